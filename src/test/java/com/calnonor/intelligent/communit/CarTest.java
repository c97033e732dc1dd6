/*
 * Tests the traffic-violation query flow: adding a car with the province keys and the city list,
 * querying its fines through IllegalCarInfoActivity, reusing a saved answer for up to 48 hours,
 * refusing bad or unknown cars, and switching or deleting cars in ChangeCarActivity. SpManager
 * keeps the saved cars as one string, with cars separated by semicolons and each car written as
 * plate, engine number and frame number joined by commas, so most assertions compare that string.
 * The helpers open the edit form directly, fill it in and submit it, wait for either a finish or a
 * toast, and swipe a list row with touch events to reveal its delete button.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppTestBase {
    /**
     * Each car is the full plate (province character plus the rest), then the engine number and
     * the frame number.
     */
    private static final String CAR_A = "冀A12345,E12345,F54321";
    private static final String CAR_B = "京B67890,E67890,F09876";
    private static final String CAR_C = "粤C13579,E13579,F97531";

    /** Home's violation tile, logged in, with the cars already saved. */
    private MainActivity home(String carInfos) {
        MainActivity main = loginAs("13800000001", "123456");
        // Stored after login so that Home's tile sees them when it is clicked; an empty string
        // means there is no car, and the tile then opens AddIllegalCarActivity.
        sp().setCarInfos(carInfos);
        click(main, R.id.illegal_ll);
        return main;
    }

    /** Edit mode, as ChangeCarActivity's tap opens the form. */
    private IllegalCarInfoActivity editForm() {
        // With isAddMode false the form fills itself from the first saved car, as the A12345 check
        // below shows.
        return launch(IllegalCarInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IllegalCarInfoActivity.class).putExtra("isAddMode", false));
    }

    private void query(IllegalCarInfoActivity form, String rest, String engine, String frame) {
        type(form, R.id.et_car_number, rest);
        type(form, R.id.et_engine_number, engine);
        type(form, R.id.et_frame_number, frame);
        click(form, R.id.btn_query_illegal);
        // Ends on either outcome, since success finishes the form and refusal shows a toast; a
        // toast left from an earlier query also ends it, which callers handle with
        // ShadowToast.reset or a second wait.
        waitFor(() -> form.isFinishing() || latestToast() != null);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so its text can be read even for rows that are
        // not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** A finger slides the row leftwards across the list. */
    private static void swipe(ListView list, int position) {
        // Layout has to be done first so that getChildAt and the row's top are valid.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The finger starts 10 px from the right edge at the row's middle; five moves of 60 px
        // each end 300 px to the left, and the up event at x - 300 completes the slide.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    private static View visibleDelete(ListView list, int position) {
        View delete = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.delete);
        // The swipe must have revealed the button.
        assertEquals(View.VISIBLE, delete.getVisibility());
        return delete;
    }

    private IllegalListActivity fines(IllegalCarInfoActivity form) {
        // A successful query finishes the form before it starts the list.
        assertTrue(form.isFinishing());
        return next(form, IllegalListActivity.class);
    }

    @Test
    public void addACarThroughProvinceKeysAndCityListThenSeeItsFines() {
        MainActivity main = home("");
        AddIllegalCarActivity add = next(main, AddIllegalCarActivity.class);
        click(add, R.id.btn_add_car);
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isAddMode", false));
        ActivityController<IllegalCarInfoActivity> controller = Robolectric.buildActivity(IllegalCarInfoActivity.class, intent).setup();
        IllegalCarInfoActivity form = controller.get();

        // every key enters the character it shows
        ViewGroup keys = (ViewGroup) ((ViewGroup) form.findViewById(R.id.layout_area_choice)).getChildAt(0);
        // Walks every TextView in every row of the province keys; reopening the chooser each time
        // hides the query button, and picking a key must show it again with the key's text.
        for (int r = 0; r < keys.getChildCount(); r++) {
            ViewGroup keyRow = (ViewGroup) keys.getChildAt(r);
            for (int k = 0; k < keyRow.getChildCount(); k++) {
                if (!(keyRow.getChildAt(k) instanceof TextView)) continue;
                click(form, R.id.tv_area_choice);
                assertEquals(View.GONE, form.findViewById(R.id.btn_query_illegal).getVisibility());
                TextView key = (TextView) keyRow.getChildAt(k);
                key.performClick();
                assertEquals(key.getText().toString(), text(form, R.id.tv_area_choice));
                assertEquals(View.VISIBLE, form.findViewById(R.id.btn_query_illegal).getVisibility());
            }
        }
        // Leaves 冀 chosen, the province of CAR_A.
        click(form, R.id.tv_area_ji);

        click(form, R.id.tv_city_choice);
        CityChoiceActivity cities = next(form, CityChoiceActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.single_list_view);
        waitFor(() -> list.getAdapter() != null);
        // Position 1 of the first level is 河北; tapping it replaces the list with its cities, the
        // first being 石家庄, and choosing a city finishes the activity.
        assertEquals("河北", ((TextView) row(list, 1)).getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals("石家庄", ((TextView) row(list, 0)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        // The form shows the chosen city only after going through pause and resume.
        controller.pause().resume();
        assertEquals("石家庄", text(form, R.id.tv_city_choice));

        query(form, "A12345", "E12345", "F54321");
        // The saved string joins the chosen province key with the typed rest of the plate and both
        // numbers.
        assertEquals(CAR_A, sp().getCarInfos());
        IllegalListActivity illegal = fines(form);
        assertEquals("冀A12345", text(illegal, R.id.tv_car_number));
        ListView lv = (ListView) illegal.findViewById(R.id.lv_illegal_info);
        // The server has two fines for this car; the fields of row 1 are checked one by one, and
        // the no-fines notice stays hidden.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("2024-04-18 17:40:00", rowText(lv, 1, R.id.tv_date));
        assertEquals("二环路北段", rowText(lv, 1, R.id.tv_illegal_area));
        assertEquals("超速行驶未达20%", rowText(lv, 1, R.id.tv_illegal_act));
        assertEquals("罚款200元", rowText(lv, 1, R.id.tv_fine));
        assertEquals("扣3分", rowText(lv, 1, R.id.tv_points));
        assertEquals(View.GONE, illegal.findViewById(R.id.rl_no_illegal_des).getVisibility());

        // with a car saved, Home opens the list directly
        click(launch(MainActivity.class, null), R.id.illegal_ll);
        // Robolectric records started activities in shared instrumentation, so main's shadow also
        // sees the start made by the freshly launched MainActivity.
        assertEquals(IllegalListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAnswerIsReusedFor48HoursThenAskedAgain() {
        sp().setCarInfos(CAR_A);
        // A saved car and city let the edit form query without using the choosers.
        sp().setCityCode("HB_SJZ");
        IllegalCarInfoActivity form = editForm();
        assertEquals("A12345", text(form, R.id.et_car_number));
        query(form, "A12345", "E12345", "F54321");
        fines(form);
        // The time of the first query; the later steps move this time back instead of moving the
        // clock.
        long askedAt = sp().getIllegalRequestTime();
        // From here on the server answers with no fines, so a count of 2 means the saved answer
        // was reused and 0 means the server was asked again.
        server.db.add("illegals", new JsonArray());

        // the app reads the real clock: 47, then 49 hours on
        sp().setIllegalRequestTime(askedAt - 47 * 3600 * 1000L);
        IllegalCarInfoActivity cached = editForm();
        query(cached, "A12345", "E12345", "F54321");
        assertEquals(2, ((ListView) fines(cached).findViewById(R.id.lv_illegal_info)).getAdapter().getCount());

        // 49 hours lies outside it, so the server is asked, and its empty answer shows the
        // no-fines notice.
        sp().setIllegalRequestTime(askedAt - 49 * 3600 * 1000L);
        IllegalCarInfoActivity again = editForm();
        query(again, "A12345", "E12345", "F54321");
        IllegalListActivity none = fines(again);
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_illegal_info)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_no_illegal_des).getVisibility());
    }

    @Test
    public void aBadPlateIsRefusedAndAnUnknownCarShowsTheReasonAndIsDropped() {
        sp().setCarInfos(CAR_B);
        sp().setCityCode("BJ");
        // Add mode with province 京 and CAR_B saved, to show that refusals leave the saved cars
        // alone.
        IllegalCarInfoActivity form = launch(IllegalCarInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IllegalCarInfoActivity.class).putExtra("isAddMode", true));
        click(form, R.id.tv_area_jing);
        // The rest 12345 fails the app's local plate check before any request is sent.
        query(form, "12345", "E1", "F1");
        assertEquals("车牌号码格式错误", latestToast());
        assertEquals(CAR_B, sp().getCarInfos());

        query(form, "Z99999", "E1", "F1");
        // The format toast is still the latest one, so the test waits until the server's refusal
        // replaces it.
        waitFor(() -> !"车牌号码格式错误".equals(latestToast()));
        assertEquals("未查询到该车辆的信息，请核对后重试", latestToast());
        assertEquals(CAR_B, sp().getCarInfos());
        // The form stays open so that the entry can be corrected.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aFailedQueryWhileEditingKeepsTheSavedCars() {
        sp().setCarInfos(CAR_A + ";" + CAR_B);
        sp().setCityCode("HB_SJZ");
        IllegalCarInfoActivity form = editForm();
        query(form, "A12345", "E00000", "F54321");
        assertEquals("未查询到该车辆的信息，请核对后重试", latestToast());
        // In edit mode the first saved car takes the typed numbers even though the query failed,
        // and the other cars keep their order.
        assertEquals("冀A12345,E00000,F54321;" + CAR_B, sp().getCarInfos());

        sp().setCarInfos(CAR_A);
        // Resets the toasts so that this query's wait is not satisfied by the previous refusal.
        ShadowToast.reset();
        IllegalCarInfoActivity only = editForm();
        query(only, "A12345", "E00000", "F54321");
        // With a single car saved, the same overwrite happens.
        assertEquals("冀A12345,E00000,F54321", sp().getCarInfos());
    }

    @Test
    public void switchOrDeleteCarsFromTheList() {
        MainActivity main = home(CAR_A + ";" + CAR_B + ";" + CAR_C);
        IllegalListActivity illegal = next(main, IllegalListActivity.class);
        click(illegal, R.id.tv_change_car);
        ChangeCarActivity change = next(illegal, ChangeCarActivity.class);
        ListView list = (ListView) change.findViewById(R.id.single_list_view);
        assertEquals("京B67890", rowText(list, 1, R.id.tv_hphm));

        // Swiping row 1 (CAR_B) reveals its delete button; a tap on another row while the button
        // shows must not open the form, so the page stays.
        swipe(list, 1);
        View delete = visibleDelete(list, 1);
        list.performItemClick(null, 2, 2);
        assertFalse(change.isFinishing());
        delete.performClick();
        // Deleting removes CAR_B from both the saved string and the adapter, which leaves two
        // rows.
        assertEquals(CAR_A + ";" + CAR_C, sp().getCarInfos());
        assertEquals(2, list.getAdapter().getCount());

        // a tap after the delete moves the tapped car first, without the deleted one
        list.performItemClick(null, 1, 1);
        // Row 1 is now CAR_C; the tap moves it to the front of the saved string and opens the form
        // in edit mode on that car.
        assertEquals(CAR_C + ";" + CAR_A, sp().getCarInfos());
        Intent edit = shadowOf(change).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra("isAddMode", true));
        assertEquals("C13579", text(launch(IllegalCarInfoActivity.class, edit), R.id.et_car_number));

        ChangeCarActivity adding = launch(ChangeCarActivity.class, null);
        // The title bar's right button opens the form in add mode.
        click(adding, R.id.rightBtn);
        assertTrue(shadowOf(adding).getNextStartedActivity().getBooleanExtra("isAddMode", false));
    }

    @Test
    public void deletingTheLastCarLeadsToAddingOne() {
        sp().setCarInfos(CAR_A);
        ChangeCarActivity change = launch(ChangeCarActivity.class, null);
        ListView list = (ListView) change.findViewById(R.id.single_list_view);
        swipe(list, 0);
        visibleDelete(list, 0).performClick();
        // Deleting the only car leaves an empty string, so the page finishes and sends the user on
        // to AddIllegalCarActivity.
        assertEquals("", sp().getCarInfos());
        assertTrue(change.isFinishing());
        assertEquals(AddIllegalCarActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }
}
