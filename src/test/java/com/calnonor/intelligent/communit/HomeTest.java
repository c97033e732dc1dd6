/*
 * Exercises the home tab and the property-fee flows end to end: tile navigation, daily sign-in,
 * binding a house, paying arrears or prepaying months, the banner carousel, property order lists
 * and the coin ledger. Tests log in through base-class helpers, drive screens with click, next and
 * waitFor, and check both displayed text and rows on the shared test server. Coin results are
 * traced from a starting balance of 20, as the ledger test shows (20 + 26 - 10 = 36).
 * AlipayManager.setPaid(true) switches payment from failing to succeeding partway through a test.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.AlipayManager;
import com.calnonor.intelligent.communit.myview.PickerView;
import com.calnonor.intelliproperty.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Home tab, daily sign-in, house binding, property fees and orders, coins. */
public class HomeTest extends AppTestBase {

    private void assertStarted(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so repeated calls each check one
        // new start, which the tile loop relies on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing or the view is absent, so waitFor can poll it
        // until the expected text appears.
        return d == null || !d.isShowing() || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    private int signImage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Reads which drawable resource the latest alert dialog's view background was created
        // from, or 0 when there is no dialog.
        return d == null ? 0 : shadowOf(shadowOf(d).getView().getBackground()).getCreatedFromResId();
    }

    private JsonObject order(String orderid) {
        return server.find("propertyOrders", "orderid", orderid);
    }

    private <T extends Activity> T tab(MainActivity main, int tile, Class<T> cls) {
        click(main, tile);
        return next(main, cls);
    }

    private View row(ListView list, int position) {
        // Waits until the adapter holds more rows than position, then builds that row fresh with
        // no recycled view.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void homeTabShowsBannerAndNoticeAndOpensEachTile() {
        // With the guide flag set, startApp opens MainActivity, which the cast relies on.
        sp().setGuideShow(true);
        MainActivity main = (MainActivity) startApp();
        ViewPager banner = (ViewPager) main.findViewById(R.id.slide_ad_view);
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(4, banner.getAdapter().getCount());
        // Finds the notice with the greatest adddate by string comparison, which orders dates
        // correctly only while they all share one fixed-width format; starting from the empty
        // string, any date wins the first comparison.
        String newest = "";
        String title = "";
        for (JsonElement e : server.table("notices")) {
            String date = e.getAsJsonObject().get("adddate").getAsString();
            if (date.compareTo(newest) > 0) {
                newest = date;
                title = e.getAsJsonObject().get("title").getAsString();
            }
        }
        // Copied into a final local because title is reassigned and a lambda can capture only
        // effectively final variables.
        String headline = title;
        waitFor(() -> headline.equals(text(main, R.id.notice_more_tv)));
        // Before login, the fee tile sends the user to the login screen.
        click(main, R.id.pay_tv);
        assertStarted(main, LoginActivity.class);

        MainActivity home = loginWithHouse();
        Object[][] tiles = {{R.id.pay_tv, PropertyActivity.class}, {R.id.repair_tv, FacilityRepairActivity.class},
                {R.id.complaint_tv, ComplaintActivity.class}, {R.id.service_tv, LifeserviceActivity.class},
                {R.id.notice_more_tv, NoticeActivity.class}, {R.id.shake_ll, ShakeActivity.class},
                {R.id.illegal_ll, AddIllegalCarActivity.class}, {R.id.homeclean_ll, HomecleanActivity.class},
                {R.id.carwash_ll, AddCarActivity.class}, {R.id.tv_show_all, SmartLifeActivity.class},
                {R.id.ll_smart_heater, SmartHeaterActivity.class}, {R.id.mj_door, DoorStopActivity.class}};
        // Each tile click must start its own screen; assertStarted consumes the intent, so the
        // next tile is checked against a fresh one.
        for (Object[] t : tiles) {
            click(home, (Integer) t[0]);
            assertStarted(home, (Class<?>) t[1]);
        }
    }

    @Test
    public void signInOncePerDayAddsCoinsThenShowsTheFailImage() {
        MainActivity main = loginWithHouse();
        click(main, R.id.sign_iv);
        // A first sign-in shows the success image and raises the balance from 20 to 25, locally
        // and on the server, with a SIGNIN ledger row.
        waitFor(() -> signImage() == R.drawable.bg_sign);
        assertEquals("25", sp().getCoin());
        assertEquals("25", server.user("1").get("coin").getAsString());
        JsonObject ledger = server.filter("coinRecords", "userid", "1").get(0);
        assertEquals("SIGNIN", ledger.get("operate").getAsString());
        // The sign-in dialog closes on its own within two seconds.
        idle(2000);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A second sign-in on the same day shows the failure image and adds nothing.
        click(main, R.id.sign_iv);
        waitFor(() -> signImage() == R.drawable.bg_sign_fail);
        assertEquals("25", server.user("1").get("coin").getAsString());
    }

    @Test
    public void newUserBindsAHouseThroughSelectAndInfocheck() {
        // User 2 has no house bound, so the fee tile asks to bind one first.
        MainActivity main = loginAs("13800000002", "123456");
        click(main, R.id.pay_tv);
        assertEquals(main.getString(R.string.binding_house), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        BindingActivity binding = next(main, BindingActivity.class);
        // Submitting with no room chosen is refused.
        click(binding, R.id.binding_submit);
        assertEquals("请选择楼栋房号", latestToast());

        click(binding, R.id.building_select_ll);
        SelectActivity select = next(binding, SelectActivity.class);
        ListView buildings = (ListView) select.findViewById(R.id.left_location_lv);
        assertEquals("1号楼", ((TextView) row(buildings, 0).findViewById(R.id.tv_location)).getText().toString());
        buildings.performItemClick(row(buildings, 0), 0, 0);
        ListView rooms = (ListView) select.findViewById(R.id.right_location_lv);
        // Row 1 of building 0's rooms is 1-102.
        rooms.performItemClick(row(rooms, 1), 1, 1);
        assertEquals(select.getString(R.string.community_name) + "1号楼1-102", text(select, R.id.location_now_tv));
        click(select, R.id.confirmTV);
        binding = next(select, BindingActivity.class);
        assertEquals("1号楼1-102", text(binding, R.id.binding_location_tv));

        // A seven-digit number is rejected; clearing the field lets the submit go through, so an
        // empty phone is accepted.
        type(binding, R.id.userphone_et, "1380000");
        click(binding, R.id.binding_submit);
        assertEquals(binding.getString(R.string.toast_input_phone_error), latestToast());
        type(binding, R.id.userphone_et, "");
        click(binding, R.id.binding_submit);
        // Lets ten seconds pass so the binding request and what follows it can finish before the
        // check that the screen closed.
        idle(10000);
        // Final copy for the lambda, since binding is reassigned above.
        BindingActivity bound = binding;
        waitFor(() -> bound.isFinishing());
        InfocheckActivity info = next(binding, InfocheckActivity.class);
        assertEquals("1号楼1-102", text(info, R.id.room_name_tv));
        assertEquals("120㎡", text(info, R.id.area_tv));
        // The binding is saved both in local storage and on the server's user 2 row.
        assertTrue(sp().isBindingHouse());
        assertEquals("102", sp().getRoomId());
        assertEquals("102", server.user("2").get("roomid").getAsString());

        // With a house bound, the fee tile opens the fee screen directly.
        click(main, R.id.pay_tv);
        assertStarted(main, PropertyActivity.class);
    }

    @Test
    public void arrearsArePaidFromTheirDetailAndGiveCoins() {
        MainActivity main = loginWithHouse();
        PropertyActivity fees = tab(main, R.id.pay_tv, PropertyActivity.class);
        ListView arrears = (ListView) fees.findViewById(R.id.lv_arrearage);
        View bill = row(arrears, 0).findViewById(R.id.tv_property_fee_des);
        assertEquals("2026年11月物业费", ((TextView) bill).getText().toString());
        bill.performClick();
        PropertyDetailActivity detail = next(fees, PropertyDetailActivity.class);
        assertEquals("269.50", text(detail, R.id.tv_fee_total));

        // The unpaid attempt shows the failure toast and leaves WY901 in state 0.
        click(detail, R.id.tv_fee_pay);
        waitFor(() -> "支付失败".equals(latestToast()));
        assertEquals("0", order("WY901").get("state").getAsString());

        AlipayManager.setPaid(true);
        click(detail, R.id.tv_fee_pay);
        // Once paid, the coin dialog shows 26, the order and bill 5001 become state 1, and the
        // balance is 20 + 26 = 46.
        waitFor(() -> "26".equals(dialogText(R.id.tv_give_dou_num)));
        assertEquals("1", order("WY901").get("state").getAsString());
        assertEquals("1", server.find("propertyBills", "listid", "5001").get("state").getAsString());
        assertEquals("46", server.user("1").get("coin").getAsString());
        JsonObject message = server.filter("messages", "username", "13800000001").get(0);
        assertEquals("物业缴费成功/WY901", message.get("title").getAsString() + "/" + message.get("orderid").getAsString());

        // Reopened with no arrears, the screen shows the advance-payment panel with the 269.50
        // monthly standard.
        PropertyActivity again = launch(PropertyActivity.class, null);
        waitFor(() -> again.findViewById(R.id.ll_pay_advance).getVisibility() == View.VISIBLE);
        assertEquals("269.50元/月", text(again, R.id.tv_pay_standard));
    }

    @Test
    public void withoutArrearsMonthsArePickedAndPrepaid() {
        // Marking bill 5001 paid removes the arrears, so the screen opens on the advance panel.
        server.find("propertyBills", "listid", "5001").addProperty("state", "1");
        MainActivity main = loginWithHouse();
        PropertyActivity fees = tab(main, R.id.pay_tv, PropertyActivity.class);
        waitFor(() -> fees.findViewById(R.id.ll_pay_advance).getVisibility() == View.VISIBLE);
        // Paying before a length is picked is refused with a toast.
        click(fees, R.id.btn_pay_now);
        assertEquals(fees.getString(R.string.pay_length_choice), latestToast());

        pickThreeMonths(fees);

        // This first attempt fails and leaves an unpaid prepay order on the server, which is paid
        // later from the order list.
        click(fees, R.id.btn_pay_now);
        waitFor(() -> "支付失败".equals(latestToast()));
        AlipayManager.setPaid(true);
        click(fees, R.id.btn_pay_now);
        // Once paid, three months grant 80 coins, the newest order records 3 months, the room is
        // paid to 2027-01, and the balance is 20 + 80 = 100.
        waitFor(() -> "80".equals(dialogText(R.id.tv_give_dou_num)));
        JsonArray all = server.table("propertyOrders");
        JsonObject paid = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("1", paid.get("state").getAsString());
        assertEquals("3", paid.get("prepaidm").getAsString());
        assertEquals("2027-01", server.find("rooms", "roomid", "101").get("paidto").getAsString());
        assertEquals("100", server.user("13800000001").get("coin").getAsString());

        // The standard's detail hides the total row and shows its own amount.
        click(fees, R.id.ll_pay_standard);
        PropertyDetailActivity standard = next(fees, PropertyDetailActivity.class);
        assertEquals(View.GONE, standard.findViewById(R.id.ll_fee_total).getVisibility());
        assertEquals("¥119.50", text(standard, R.id.tv_total_property));

        // the unpaid attempt, paid later from its detail, shows the coins that its payment gave
        ShadowDialog.getLatestDialog().dismiss();
        // With the coin dialog dismissed, goes to the property order list under the mine tab.
        click(main, R.id.radio_mine);
        ProOrderListActivity orders = tab(main, R.id.mine_property, ProOrderListActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_order_data);
        // Steps through rows until one whose description contains a dash, the prepay order, unlike
        // the monthly bill; row() waits for each position, so without such a row the wait cannot
        // succeed.
        int prepay = 0;
        while (!((TextView) row(list, prepay).findViewById(R.id.tv_order_des)).getText().toString().contains("-")) prepay++;
        list.performItemClick(row(list, prepay), prepay, prepay);
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        PropertyDetailActivity detail = next(orders, PropertyDetailActivity.class);
        // Paying the earlier failed attempt also grants 80 coins, so the balance is 100 + 80 =
        // 180.
        click(detail, R.id.tv_fee_pay);
        waitFor(() -> "80".equals(dialogText(R.id.tv_give_dou_num)));
        assertEquals("180", server.user("13800000001").get("coin").getAsString());
    }

    private void pickThreeMonths(PropertyActivity fees) {
        // Opens the length picker and drags it upward by one step; the final assertion shows this
        // selects three months, and the move and up events must share the shifted y.
        click(fees, R.id.ll_pay_length);
        PickerView picker = (PickerView) fees.findViewById(R.id.pv_pay_length_choice);
        // 25 sp converted to pixels with the screen's scaled density, so the drag covers the same
        // distance on any test density.
        float step = 25 * fees.getResources().getDisplayMetrics().scaledDensity;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - step, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - step, 0));
        click(fees, R.id.tv_length_choice_confirm);
        assertEquals("3个月", text(fees, R.id.tv_pay_length));
    }

    @Test
    public void monthsPrepaidOfAFeeWithCentsAskTheExactSum() {
        // With arrears cleared and this part of the fee at 89.55, the monthly standard becomes
        // 269.55, 0.05 above the usual 269.50.
        server.find("propertyBills", "listid", "5001").addProperty("state", "1");
        server.find("rooms", "roomid", "101").addProperty("fee_manage", "89.55");
        MainActivity main = loginWithHouse();
        PropertyActivity fees = tab(main, R.id.pay_tv, PropertyActivity.class);
        waitFor(() -> fees.findViewById(R.id.ll_pay_advance).getVisibility() == View.VISIBLE);
        assertEquals("269.55元/月", text(fees, R.id.tv_pay_standard));
        pickThreeMonths(fees);
        click(fees, R.id.btn_pay_now);
        waitFor(() -> "支付失败".equals(latestToast()));
        JsonArray all = server.table("propertyOrders");
        // The total string must equal 808.65 exactly, which is 3 × 269.55, so any rounding error
        // or extra digits fail.
        assertEquals("808.65", all.get(all.size() - 1).getAsJsonObject().get("total").getAsString());
    }

    @Test
    public void bannerFilesAreSavedApartTheirThreadsEndAndTheCarouselStopsWithItsView() {
        // Mounted external storage lets the banner images be written to the homeAd folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager banner = (ViewPager) home.get().findViewById(R.id.slide_ad_view);
        waitFor(() -> banner.getAdapter() != null);
        assertEquals(4, new File(Environment.getExternalStorageDirectory(), "homeAd").list().length);
        // Waits until no live thread has a class name ending in $DLPThread, so the banner file
        // threads have ended.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("$DLPThread")));
        idle(3000);
        // After three seconds the carousel has moved one page, from 0 to 1.
        assertEquals(1, banner.getCurrentItem());

        // back from another screen the tab has a new view, and its banner turns on
        home.pause().resume();
        ViewPager again = (ViewPager) home.get().findViewById(R.id.slide_ad_view);
        int at = again.getCurrentItem();
        idle(3000);
        // The new view's banner advances by one page in three seconds.
        assertEquals(at + 1, again.getCurrentItem());
        // once the screen is gone, the carousel stops
        home.pause().stop().destroy();
        at = again.getCurrentItem();
        idle(6000);
        // Even six seconds after destroy, the page must not change.
        assertEquals(at, again.getCurrentItem());
    }

    @Test
    public void ordersListPerStateAndOpenThroughTheirDetail() {
        MainActivity main = loginWithHouse();
        click(main, R.id.radio_mine);
        ProOrderListActivity orders = tab(main, R.id.mine_property, ProOrderListActivity.class);
        ListView list = (ListView) orders.findViewById(R.id.lv_order_data);
        // The first row of the unpaid tab is the November bill.
        View open = row(list, 0);
        assertEquals("2026年11月物业费", ((TextView) open.findViewById(R.id.tv_order_des)).getText().toString());
        assertEquals("未支付", ((TextView) open.findViewById(R.id.tv_order_status)).getText().toString());
        list.performItemClick(open, 0, 0);
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        PropertyDetailActivity unpaid = next(orders, PropertyDetailActivity.class);
        assertEquals("269.50", text(unpaid, R.id.tv_fee_total));
        AlipayManager.setPaid(true);
        click(unpaid, R.id.tv_fee_pay);
        // Paying it from the detail grants 26 coins, as in the arrears test.
        waitFor(() -> "26".equals(dialogText(R.id.tv_give_dou_num)));
        assertEquals("1", order("WY901").get("state").getAsString());

        ProOrderListActivity again = launch(ProOrderListActivity.class, null);
        // Reopened, the unpaid tab is empty and shows the no-data view.
        waitFor(() -> again.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        click(again, R.id.rb_right);
        ListView paid = (ListView) again.findViewById(R.id.lv_order_data);
        // On the paid tab the just-paid order is at position 1, so another paid order is listed
        // before it.
        View justPaid = row(paid, 1);
        assertEquals("已支付", ((TextView) justPaid.findViewById(R.id.tv_order_status)).getText().toString());
        paid.performItemClick(justPaid, 1, 1);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        PropertyDetailActivity done = next(again, PropertyDetailActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.ll_fee_detail).getVisibility());
        assertEquals("269.50", text(done, R.id.tv_pay_total));
        // The paid detail shows the amount and the 26 coins the payment gave.
        assertEquals("26个", text(done, R.id.num_get_dou));
    }

    @Test
    public void coinRecordShowsBalanceAndLedgerNewestFirst() {
        // 20 + 26 - 10 gives the balance of 36 that is waited for below.
        server.addCoins("1", 26, "HOUSE");
        server.addCoins("1", -10, "CLEAN");
        MainActivity main = loginWithHouse();
        click(main, R.id.radio_mine);
        MyCoinRecordActivity coins = tab(main, R.id.mine_coin, MyCoinRecordActivity.class);
        waitFor(() -> "36".equals(text(coins, R.id.total_coins)));
        ListView ledger = (ListView) coins.findViewById(R.id.lv_coin_record);
        // Waits for at least two ledger rows before reading them.
        row(ledger, 1);
        View newest = ledger.getAdapter().getView(0, null, ledger);
        // The ledger is newest first, so the later CLEAN entry of -10 is row 0 and the HOUSE entry
        // of +26 is row 1.
        assertEquals("支付保洁订单", ((TextView) newest.findViewById(R.id.tv_operate)).getText().toString());
        assertEquals("- 10", ((TextView) newest.findViewById(R.id.tv_count)).getText().toString());
        View house = ledger.getAdapter().getView(1, null, ledger);
        assertEquals("物业缴费", ((TextView) house.findViewById(R.id.tv_operate)).getText().toString());
        assertEquals("+ 26", ((TextView) house.findViewById(R.id.tv_count)).getText().toString());
    }
}
