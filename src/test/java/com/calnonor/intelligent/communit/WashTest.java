/*
 * Covers the car-wash flow against the server tables washOrders, coinRecords and messages. This
 * includes entering the plate and space and the refusals, ordering with coins, paying through
 * AlipayManager, the tabs of the order list, and the detail screen's cancel, finish, rating and
 * buy-again actions. order writes an order row directly, so a detail test can start from any
 * state. clockAt moves the default time zone so the app's wall clock reads a chosen hour. The
 * default zone is JVM-wide, so it is saved when the test object is built and restored after each
 * test.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.pay.AlipayManager;
import com.calnonor.intelliproperty.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import replacement.HomeService;
import replacement.WashCalls;

public class WashTest extends AppTestBase {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The app reads the wall clock: a time zone where it is now the given hour. */
    private void clockAt(int hour) {
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Picks the UTC offset that makes the local hour equal hour, folded into -11..12. For hour
        // 10 at 23:00 UTC, floorMod(10 - 23, 24) = 11, so UTC+11 reads 10:00. For hour 20 at 03:00
        // UTC, 17 becomes -7, which reads 20:00 of the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }

    /** Home -> car wash during service hours: AddCarActivity once the unit price has come. */
    private AddCarActivity addCar() {
        // Ten o'clock is inside service hours; the refusal test uses 20 to be outside them.
        clockAt(10);
        MainActivity main = loginWithHouse();
        click(main, R.id.carwash_ll);
        AddCarActivity add = next(main, AddCarActivity.class);
        // The unit price comes from the server, and the screen is ready once it shows 30.00.
        waitFor(() -> "30.00".equals(text(add, R.id.tv_unit_price)));
        return add;
    }

    /** The plate through CarInfoActivity, a note and the in-car wash, then buy: the confirm screen. */
    private ConfirmWashCarOrder orderWash() {
        AddCarActivity add = addCar();
        click(add, R.id.rl_carinfo);
        CarInfoActivity info = next(add, CarInfoActivity.class);
        // The parking space arrives already filled in as A-012.
        assertEquals("A-012", text(info, R.id.et_parking_space));
        type(info, R.id.et_platenum, "京A12345");
        click(info, R.id.btn_confirm);
        // Confirming returns to a new AddCarActivity, not the first one, and it has to load the
        // price again.
        AddCarActivity again = next(info, AddCarActivity.class);
        waitFor(() -> "30.00".equals(text(again, R.id.tv_unit_price)));
        assertEquals("京A12345", text(again, R.id.tv_platenum));
        assertEquals("A-012", text(again, R.id.tv_parkingsapce));
        type(again, R.id.et_des, "轻擦车漆");
        ((CheckBox) again.findViewById(R.id.cb_incar_wash)).setChecked(true);
        click(again, R.id.btn_buy_now);
        // The confirm screen starts only after the server has answered, so its start is awaited.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        return next(again, ConfirmWashCarOrder.class);
    }

    private JsonObject onlyOrder() {
        // Fails unless exactly one order exists.
        assertEquals(1, server.table("washOrders").size());
        return server.table("washOrders").get(0).getAsJsonObject();
    }

    /** A wash order of the seeded user as 3031 stores it (20 coins taken off 30.00), in the given state. */
    private String order(String state) {
        JsonObject o = new JsonObject();
        String id = server.nextId("XC");
        String[] kv = {"orderid", id, "userid", "1", "username", "13800000001", "state", state, "car_no", "京A12345",
                "parking_no", "A-012", "desc_info", "", "incar_wash", "0", "weidou", "20", "totalpay", "30.00",
                "price", "30.00", "actual_amount", "28.00", "washer", "", "washer_tel", "", "addtime", server.now()};
        // The array alternates names and values, and the loop adds each pair as a string property.
        // A totalpay of 30.00 less 20 coins, worth 2.00, gives an actual_amount of 28.00.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        server.table("washOrders").add(o);
        // Takes the order's 20 coins from user 1, recorded as CARWASHING.
        server.addCoins("1", -20, "CARWASHING");
        return id;
    }

    private WashCarOrderDetailActivity detail(String orderid, String status) {
        loginWithHouse();
        WashCarOrderDetailActivity d = launch(WashCarOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WashCarOrderDetailActivity.class).putExtra("orderid", orderid));
        waitFor(() -> status.equals(text(d, R.id.tv_order_status)));
        return d;
    }

    private String state(String orderid) {
        return HomeService.str(server.find("washOrders", "orderid", orderid), "state");
    }

    private void confirmDialog() {
        // Presses confirm on the most recent dialog, which is the confirmation the previous click
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    private int image(Activity a, int id) {
        // The resource id that the image's drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void orderingAWashTakesThePriceCoinsForAtMostHalfPlateAndSpaceAndCreatesAnUnpaidOrder() {
        server.user("1").addProperty("coin", "1000");
        ConfirmWashCarOrder confirm = orderWash();
        assertEquals("30.00", text(confirm, R.id.tv_wash_price));
        // With 1000 coins, coins may cover at most half of 30.00, which is 15.00, or 150 coins at
        // ten per yuan. That leaves 850 coins and 15.00 to pay.
        assertEquals("15.00", text(confirm, R.id.tv_coin_replace));
        assertEquals("15.00", text(confirm, R.id.tv_order_total));
        JsonObject order = onlyOrder();
        // The new order is unpaid, state 1, and the checked in-car wash is stored as 1.
        assertEquals("1", HomeService.str(order, "state"));
        assertEquals("京A12345", HomeService.str(order, "car_no"));
        assertEquals("A-012", HomeService.str(order, "parking_no"));
        assertEquals("轻擦车漆", HomeService.str(order, "desc_info"));
        assertEquals("1", HomeService.str(order, "incar_wash"));
        assertEquals("150", HomeService.str(order, "weidou"));
        assertEquals("850", HomeService.str(server.user("1"), "coin"));
    }

    @Test
    public void theServiceContentOpensFromTheHeader() {
        AddCarActivity add = addCar();
        click(add, R.id.contentTv);
        ServiceContentActivity content = next(add, ServiceContentActivity.class);
        assertEquals("服务内容", text(content, R.id.titleTv));
    }

    @Test
    public void anEmptyPlateOrSpaceOrAnHourOutOfServiceIsRefused() {
        AddCarActivity add = addCar();
        // Checked in turn: an empty plate, a bad plate format, an empty space in CarInfoActivity,
        // then an empty stored space and a late hour, each on a newly launched AddCarActivity.
        click(add, R.id.btn_buy_now);
        assertEquals("车牌号码不能为空", latestToast());
        click(add, R.id.rl_carinfo);
        CarInfoActivity info = next(add, CarInfoActivity.class);
        type(info, R.id.et_platenum, "A1");
        click(info, R.id.btn_confirm);
        assertEquals("车牌格式不正确", latestToast());
        type(info, R.id.et_platenum, "京A12345");
        type(info, R.id.et_parking_space, "");
        click(info, R.id.btn_confirm);
        assertEquals("信息不能为空！", latestToast());
        // Plate and space are put in the preferences, where a newly launched AddCarActivity reads
        // them.
        sp().setPlatenum("京A12345");
        sp().setParkingNum("");
        AddCarActivity noSpace = launch(AddCarActivity.class, null);
        waitFor(() -> "30.00".equals(text(noSpace, R.id.tv_unit_price)));
        click(noSpace, R.id.btn_buy_now);
        assertEquals("车位号不能为空", latestToast());
        sp().setParkingNum("A-012");
        clockAt(20);
        AddCarActivity late = launch(AddCarActivity.class, null);
        waitFor(() -> "30.00".equals(text(late, R.id.tv_unit_price)));
        click(late, R.id.btn_buy_now);
        assertEquals("洗车小哥已下班，明日为您服务哦", latestToast());
        idle(500);
        // After the late-hour refusal no screen starts and no order is stored.
        assertNull(shadowOf(late).getNextStartedActivity());
        assertEquals(0, server.table("washOrders").size());
    }

    @Test
    public void unpaidShowsTheFailureAndAPaidOrderIsMarkedPaidAndLeadsToItsDetail() {
        ConfirmWashCarOrder confirm = orderWash();
        // AlipayManager reports failure until setPaid(true), so the first payment leaves the order
        // at state 1.
        click(confirm, R.id.btn_buy_now);
        waitFor(() -> "支付失败".equals(latestToast()));
        assertEquals("1", HomeService.str(onlyOrder(), "state"));
        AlipayManager.setPaid(true);
        click(confirm, R.id.btn_buy_now);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        WashCarPaySuccessActivity paid = next(confirm, WashCarPaySuccessActivity.class);
        String id = HomeService.str(onlyOrder(), "orderid");
        // A successful payment sets state 2 and adds a message about the wash for this order.
        assertEquals("2", state(id));
        assertTrue(HomeService.str(server.find("messages", "orderid", id), "title").contains("洗车"));
        assertEquals(paid.getString(R.string.arrange_message), text(paid, R.id.tv_arranging));
        click(paid, R.id.btn_view_details);
        WashCarOrderDetailActivity d = next(paid, WashCarOrderDetailActivity.class);
        waitFor(() -> "正在分派".equals(text(d, R.id.tv_order_status)));
        assertEquals("¥28.00", text(d, R.id.tv_final_pay));
    }

    @Test
    public void payingFromTheDetailMarksTheWashPaid() {
        String id = order("1");
        payFromTheDetail(id);
    }

    private void payFromTheDetail(String id) {
        WashCarOrderDetailActivity d = detail(id, "提交订单");
        AlipayManager.setPaid(true);
        click(d, R.id.btn_continue_pay);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        next(d, PaySuccessActivity.class);
        assertEquals("2", state(id));
    }

    @Test
    public void payingAnOrderWithoutACoinCountStartsThePayment() {
        String id = order("1");
        // An order row without weidou still reaches the payment.
        server.find("washOrders", "orderid", id).remove("weidou");
        payFromTheDetail(id);
    }

    @Test
    public void myWashOrdersListsEachTabsOrdersAndOpensTheDetail() {
        String unpaid = order("1");
        String paid = order("2");
        MainActivity main = loginWithHouse();
        click(main, R.id.radio_mine);
        click(main, R.id.mine_carwash);
        MyWashCarOrderActivity orders = next(main, MyWashCarOrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_wash_order);
        // The first tab lists only the unpaid order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(unpaid, ((TextView) row.findViewById(R.id.tv_orderid)).getText().toString());
        assertEquals("待付款", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.tv_plate)).getText().toString());
        // The second tab lists the paid order.
        click(orders, R.id.btn_un_process);
        waitFor(() -> paid.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_orderid)).getText().toString()));
        // The started detail carries the paid order's id, which is the item at position 0 now.
        list.performItemClick(row, 0, 0);
        assertEquals(paid, shadowOf(orders).getNextStartedActivity().getStringExtra("orderid"));
        click(orders, R.id.btn_processing);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // No order is being processed, so the list is empty and the empty image shows.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.iv_empty).getVisibility());
        click(orders, R.id.btn_all);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void theDetailShowsTheSentWasherTheProgressAndThePriceWithCoins() {
        String id = order("2");
        // Assigning a washer stores the washer's name and phone on the order, and the detail then
        // shows the home-service status.
        WashCalls.assign(server, id, "李师傅", "13900000000");
        WashCarOrderDetailActivity d = detail(id, "上门服务");
        assertEquals("李师傅", text(d, R.id.tv_cleaner));
        assertEquals("13900000000", text(d, R.id.tv_cleaner_tel));
        assertEquals(R.drawable.status_service_ok, image(d, R.id.iv_service));
        assertEquals(R.drawable.status_finish, image(d, R.id.iv_finish));
        // Price 30.00, 20 coins and 28.00 to pay, as order stores them.
        assertEquals("¥30.00", text(d, R.id.tv_price));
        assertEquals("20", text(d, R.id.tv_coin));
        assertEquals("¥28.00", text(d, R.id.tv_final_pay));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_confirm_finish).getVisibility());
    }

    @Test
    public void cancellingAnUnpaidOrderCancelsItAndAPaidOneGoesToRefunding() {
        String unpaid = order("1");
        WashCarOrderDetailActivity d = detail(unpaid, "提交订单");
        click(d, R.id.btn_left_cancle_order);
        confirmDialog();
        waitFor(() -> "订单取消".equals(text(d, R.id.tv_order_status)));
        // Cancelling the unpaid order sets state -1, and the user's coin balance then reads 20.
        assertEquals("-1", state(unpaid));
        assertEquals("20", HomeService.str(server.user("1"), "coin"));

        String paid = order("2");
        // The paid order is opened with the first detail screen as context, so no new login is
        // needed.
        WashCarOrderDetailActivity d2 = launch(WashCarOrderDetailActivity.class,
                new Intent(d, WashCarOrderDetailActivity.class).putExtra("orderid", paid));
        waitFor(() -> "正在分派".equals(text(d2, R.id.tv_order_status)));
        click(d2, R.id.btn_right_cancel_order);
        confirmDialog();
        waitFor(() -> "退款中".equals(text(d2, R.id.tv_order_status)));
        // Cancelling a paid order moves it to refunding, state -2, and offers to buy again.
        assertEquals("-2", state(paid));
        assertEquals(View.VISIBLE, d2.findViewById(R.id.btn_bye_again).getVisibility());
    }

    @Test
    public void confirmingDoneGivesCoinsToTheBalanceAndLedgerAndShowsThem() {
        String id = order("2");
        WashCalls.assign(server, id, "李师傅", "13900000000");
        WashCarOrderDetailActivity d = detail(id, "上门服务");
        click(d, R.id.btn_confirm_finish);
        confirmDialog();
        waitFor(() -> "服务完成".equals(text(d, R.id.tv_order_status)));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.tv_give_dou_num) != null
                && "2".equals(((TextView) dialog.findViewById(R.id.tv_give_dou_num)).getText().toString())));
        // Finishing gives 2 coins: they are shown in a dialog and on the screen, added to the
        // balance, and logged as one coinRecords entry of 2.
        assertEquals("2", text(d, R.id.tv_give_coin));
        assertEquals("2", HomeService.str(server.user("1"), "coin"));
        assertEquals(1, server.filter("coinRecords", "coinNum", "2").size());
    }

    @Test
    public void ratingNeedsACommentThenSendsTheStars() {
        String id = order("2");
        WashCalls.assign(server, id, "李师傅", "13900000000");
        // State 3 is written to the row directly, so the detail shows a completed order with the
        // rating button.
        server.find("washOrders", "orderid", id).addProperty("state", "3");
        WashCarOrderDetailActivity d = detail(id, "服务完成");
        click(d, R.id.btn_evaluate);
        WashCarJudgeActivity judge = next(d, WashCarJudgeActivity.class);
        assertEquals("李师傅", text(judge, R.id.tv_wash_bro));
        click(judge, R.id.btn_judge_submit);
        assertEquals("评价内容不能为空", latestToast());
        // Without a comment the submit is refused and the rating screen stays open.
        assertFalse(judge.isFinishing());
        ((RatingBar) judge.findViewById(R.id.rating_judge)).setRating(4);
        type(judge, R.id.et_judge_content, "洗得很干净");
        click(judge, R.id.btn_judge_submit);
        waitFor(judge::isFinishing);
        JsonObject order = server.find("washOrders", "orderid", id);
        // Rating moves the order to state 4 and stores the stars as 4.0 along with the comment.
        assertEquals("4", HomeService.str(order, "state"));
        assertEquals("4.0", HomeService.str(order, "stars"));
        assertEquals("洗得很干净", HomeService.str(order, "evaluate"));
    }

    @Test
    public void buyingAgainLeadsBackToOrderingAWash() {
        // An order written as cancelled, with state -1.
        WashCarOrderDetailActivity d = detail(order("-1"), "订单已取消");
        assertEquals("京A12345", text(d, R.id.tv_plate));
        click(d, R.id.btn_bye_again);
        next(d, AddCarActivity.class);
        // Buying again opens AddCarActivity and closes the detail screen.
        assertTrue(d.isFinishing());
    }
}
