/*
 * Drives the app's notice, shake, coupon, life-service and door screens in Robolectric against the
 * test server from AppTestBase, checking what each screen shows for given server data. Most tests
 * log in, click through from MainActivity, take the next started activity with next, and poll with
 * waitFor until asynchronous loads land before asserting. Server tables are edited before the
 * screen opens, so each test sets up its data first and reads the UI second. Shake tests also need
 * the shadow SensorManager to hold an accelerometer before the activity starts, and openShake
 * registers it.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonor.intelliproperty.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import replacement.NoticeCalls;

public class NoticeTest extends AppTestBase {

    private static ListView list(android.app.Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so this reads what the adapter
     * binds for that position even if the row is not laid out on screen.
     */
    private static String rowText(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void noticesListNewestFirstAndADetailShowsItsImagesInAPager() {
        // The added notice has an empty image field; it becomes the first of three rows, so the
        // list puts the newest notice on top of the two seeded ones.
        NoticeCalls.addNotice(server, "电梯年检", "2号楼电梯周五年检。", "");
        MainActivity main = loginAs("13800000001", "123456");
        click(main, R.id.notice_more_tv);
        NoticeActivity notices = next(main, NoticeActivity.class);
        ListView lv = list(notices, R.id.lv_notice);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("电梯年检", rowText(lv, 0, R.id.tv_notice_title));
        assertEquals("春季绿化养护", rowText(lv, 1, R.id.tv_notice_title));

        // Position 2 is the last and oldest row, the seeded notice whose detail carries two
        // images.
        lv.performItemClick(null, 2, 2);
        NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class);
        ViewGroup images = (ViewGroup) detail.findViewById(R.id.ll_notice_detail_img);
        // The images are added after the detail loads, so waiting for exactly two children also
        // checks that none are duplicated.
        waitFor(() -> images.getChildCount() == 2);
        assertEquals("小区停水通知", text(detail, R.id.tv_notice_detail_title));
        assertEquals("2026-03-01 09:00:00", text(detail, R.id.tv_notice_detail_time));

        // Tapping the second image adds a full-screen viewer as the last child of the content
        // frame; its pager sits at index 1 and its counter reads position plus one over the total,
        // "2/2".
        images.getChildAt(1).performClick();
        ViewGroup content = (ViewGroup) detail.findViewById(android.R.id.content);
        RelativeLayout viewer = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, ((ViewPager) viewer.getChildAt(0)).getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.getChildAt(1)).getText().toString());
        // Back is consumed by hiding the viewer, so the detail itself must not start finishing.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, viewer.getVisibility());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void noNoticesShowsNoData() {
        // Gson's JsonObject.add replaces an existing member, so the notices table becomes an empty
        // array.
        server.db.add("notices", new JsonArray());
        loginAs("13800000001", "123456");
        NoticeActivity notices = launch(NoticeActivity.class, null);
        waitFor(() -> notices.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // With no rows the no-data panel is shown in place of the list, not alongside it.
        assertEquals(View.GONE, notices.findViewById(R.id.lv_notice).getVisibility());
    }

    /**
     * Wraps the application's SensorManager each time; every call reaches the same manager, so
     * sensors and listeners added in one call are seen by the next.
     */
    private ShadowSensorManager sensors() {
        SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        return shadowOf(sm);
    }

    private ShakeActivity openShake(MainActivity main) throws Exception {
        // Without a registered accelerometer the shake screen would find no sensor to listen to.
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every media source reports a 150 ms duration and no preparation delay, so the shake
        // sound can be prepared and played in the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        click(main, R.id.shake_ll);
        ShakeActivity shake = next(main, ShakeActivity.class);
        // The counter becomes visible once the remaining shakes are loaded, which is the point at
        // which the screen is ready for a shake.
        waitFor(() -> shake.findViewById(R.id.tv_shake_counts).getVisibility() == View.VISIBLE);
        return shake;
    }

    /**
     * The x and y values lie far above the resting gravity on z, so a single event counts as a
     * shake; timeNs is the sensor timestamp in nanoseconds.
     */
    private void shakePhone(ShakeActivity shake, long timeNs) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {25f, 18f, 9.8f}).setTimestamp(timeNs).build());
    }

    @Test
    public void aShakeUsesOneShakeAndWinsAMerchantsCouponShownForTwoSeconds() throws Exception {
        ShakeActivity shake = openShake(loginAs("13800000001", "123456"));
        // The seeded daily allowance is three shakes.
        assertEquals("您今天还有3次机会", text(shake, R.id.tv_shake_counts));

        shakePhone(shake, 1_000_000_000L);
        waitFor(() -> text(shake, R.id.tv_shake_counts).contains("2"));
        // The pattern accepts either seeded merchant and either value, so the test holds whichever
        // prize is drawn.
        assertTrue(text(shake, R.id.tv_shake_result).matches("恭喜您获得了由(邻里便利店|鲜果坊)提供的价值(10|5)元的.+"));
        assertEquals(View.VISIBLE, shake.findViewById(R.id.rl_shake_result).getVisibility());
        // Exactly one coupon order is written for the user per winning shake.
        assertEquals(1, server.filter("shakeOrders", "userName", "13800000001").size());
        // 2100 ms is just past the two seconds the result panel stays up.
        idle(2100);
        assertEquals(View.GONE, shake.findViewById(R.id.rl_shake_result).getVisibility());
    }

    @Test
    public void whenTheCouponsAreGoneAShakeWinsNothing() throws Exception {
        // Stock is stored as the string "0" for every prize, leaving nothing to win.
        for (JsonElement p : server.table("shakePrizes")) p.getAsJsonObject().addProperty("stock", "0");
        ShakeActivity shake = openShake(loginAs("13800000001", "123456"));
        shakePhone(shake, 1_000_000_000L);
        waitFor(() -> text(shake, R.id.tv_shake_counts).contains("2"));
        assertEquals("亲，什么也没有摇到哦", text(shake, R.id.tv_shake_result));
        // A losing shake still uses a chance but writes no order.
        assertTrue(server.table("shakeOrders").size() == 0);
    }

    @Test
    public void withNoShakesLeftTheListenerDoesNotStart() throws Exception {
        // A daily allowance of zero makes the screen show the come-back text and never register a
        // sensor listener.
        server.db.addProperty("shakesPerDay", "0");
        ShakeActivity shake = openShake(loginAs("13800000001", "123456"));
        assertEquals("亲，改天再来吧", text(shake, R.id.tv_shake_counts));
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void myCouponsListTheCouponsWonWithStateAndCode() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        ShakeActivity shake = openShake(main);
        shakePhone(shake, 1_000_000_000L);
        waitFor(() -> server.table("shakeOrders").size() == 1);
        // The exchange code of the coupon just won; redeeming it on the server is what turns its
        // row to the used state.
        String code = server.table("shakeOrders").get(0).getAsJsonObject().get("exchange_code").getAsString();
        NoticeCalls.redeem(server, code);
        // The coupon list is reached from the Mine tab, which must be selected first.
        click(main, R.id.radio_mine);
        click(main, R.id.mine_shake);
        MyShakeOrderActivity coupons = next(main, MyShakeOrderActivity.class);
        ListView lv = list(coupons, R.id.lv_shake_list);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("已使用", rowText(lv, 0, R.id.tv_status));
        assertEquals(code, rowText(lv, 0, R.id.tv_cdkey));
    }

    @Test
    public void aUserWithNoCouponsSeesTheEmptyText() {
        // The second seeded user has never won a coupon.
        loginAs("13800000002", "123456");
        MyShakeOrderActivity coupons = launch(MyShakeOrderActivity.class, null);
        waitFor(() -> coupons.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aServiceCategoryListsItsMerchantsAndTheCallButtonDials() {
        MainActivity main = loginWithHouse();
        click(main, R.id.service_tv);
        LifeserviceActivity services = next(main, LifeserviceActivity.class);
        click(services, R.id.tv_service_deliver_water);
        ServicelistActivity merchants = next(services, ServicelistActivity.class);
        ListView lv = list(merchants, R.id.single_list_view);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("清泉桶装水", rowText(lv, 0, R.id.tv_business_name));
        // The call button only opens a confirmation dialog; confirming starts a dial intent, so
        // nothing is called directly.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_call_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent dial = shadowOf(merchants).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880001", dial.getDataString());
    }

    @Test
    public void aCategoryWithNoMerchantsShowsNoData() {
        MainActivity main = loginWithHouse();
        click(main, R.id.service_tv);
        LifeserviceActivity services = next(main, LifeserviceActivity.class);
        // The cake-shop category has no merchants in the seeded data.
        click(services, R.id.tv_service_cake_shop);
        ServicelistActivity merchants = next(services, ServicelistActivity.class);
        waitFor(() -> merchants.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals("暂无商户信息", text(merchants, R.id.tv_no_data_des));
    }

    @Test
    public void theDoorKeyOpensTheDoor() {
        MainActivity main = loginAs("13800000001", "123456");
        click(main, R.id.mj_door);
        DoorStopActivity door = next(main, DoorStopActivity.class);
        // Opening the door swaps the key button for the opened image and shows a success toast.
        click(door, R.id.mj_imageButton);
        assertEquals(View.VISIBLE, door.findViewById(R.id.mj_imageOpen).getVisibility());
        assertEquals(View.GONE, door.findViewById(R.id.mj_imageButton).getVisibility());
        assertEquals("开门成功", latestToast());
        // the unit drops the link after opening; the key comes back five seconds later
        idle(5000);
        assertEquals(View.VISIBLE, door.findViewById(R.id.mj_imageButton).getVisibility());
        assertEquals(View.GONE, door.findViewById(R.id.mj_imageOpen).getVisibility());
    }
}
