/*
 * Drives the home-cleaning screens end to end against the test server: booking through the type,
 * price, appointment and confirm screens, paying, listing orders by tab, and cancelling, finishing
 * and rating from the detail screen. Helpers either walk the UI (book, detail) or seed the
 * server's cleanOrders table directly (order), so each test starts from a known order state.
 * Assertions read both screen text and the server's stored rows, so they check what the app sent
 * as well as what it shows. Handlers replaced with server.on change one reply, which lets a test
 * take a failure path.
 */
package com.calnonor.intelligent.communit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.pay.AlipayManager;
import com.calnonor.intelliproperty.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.CleanCalls;
import replacement.HomeService;

public class CleanTest extends AppTestBase {

    /** Home -> cleaning type -> prices -> appointment (a 3 h slot, device) -> order confirm. */
    private OrderConfirmActivity book() {
        // Each step hands the activity that the previous click started to next(), so the steps
        // must run in this order.
        MainActivity main = loginWithHouse();
        click(main, R.id.homeclean_ll);
        HomecleanActivity types = next(main, HomecleanActivity.class);
        click(types, R.id.ll_clean_daily);
        CleandesActivity prices = next(types, CleandesActivity.class);
        ListView list = prices.findViewById(R.id.lv_time_price);
        // The price list loads asynchronously, so the adapter is null until the reply is handled;
        // counting before this wait would fail.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("整套住房，不含外窗", text(prices, R.id.tv_service_area));
        click(prices, R.id.confirm_clean_type);
        AppointmentActivity appointment = next(prices, AppointmentActivity.class);
        // Pressing next before a time is chosen must only toast; the check below accepts either no
        // started activity or one that is not the confirm screen.
        click(appointment, R.id.btn_next);
        assertEquals("请选择服务时间", latestToast());
        Intent none = shadowOf(appointment).peekNextStartedActivity();
        assertTrue(none == null || !none.getComponent().getClassName().equals(OrderConfirmActivity.class.getName()));
        click(appointment, R.id.tv_time_select);
        TimeselecttActivity time = next(appointment, TimeselecttActivity.class);
        // Picks the third duration option, then opens and confirms the start-time chooser.
        click(time, R.id.rb_time3);
        click(time, R.id.clean_time_tv);
        click(time, R.id.tv_time_choice_confirm);
        // Read after the chooser is confirmed, so it holds the picked start time that the
        // appointment screen must show.
        String start = text(time, R.id.clean_time_tv);
        click(time, R.id.btn_time_confirm);
        appointment = next(time, AppointmentActivity.class);
        assertEquals(start, text(appointment, R.id.tv_time_select));
        click(appointment, R.id.cb_use_device);
        click(appointment, R.id.btn_next);
        return next(appointment, OrderConfirmActivity.class);
    }

    private JsonObject onlyOrder() {
        // Fails unless exactly one order was stored, so callers can treat index 0 as the booked
        // order.
        assertEquals(1, server.table("cleanOrders").size());
        return server.table("cleanOrders").get(0).getAsJsonObject();
    }

    /** A cleaning order of the seeded user, as 3041 stores it, in the given state. */
    private String order(String state) {
        JsonObject o = new JsonObject();
        String id = server.nextId("BJ");
        // Keys and values alternate, so the array length must stay even or kv[i + 1] runs past the
        // end; the null values for cleaner and contactTel are stored by Gson's addProperty as JSON
        // null, giving an order with no cleaner assigned.
        String[] kv = {"orderid", id, "userid", "1", "username", "13800000001", "state", state, "clean_type", "日常保洁",
                "clean_price", "75.0", "actual_amount", "78.00", "weidou", "20", "time_info", "2030-01-02 09:00",
                "houseinfo", "1号楼1-101", "tel", "13800000001", "cleaner", null, "contactTel", null, "addtime", server.now()};
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        server.table("cleanOrders").add(o);
        return id;
    }

    private HomeCleanDetailActivity detail(String orderid, String status) {
        // Logs in first so the detail screen has a session; the returned MainActivity is not
        // needed.
        loginWithHouse();
        HomeCleanDetailActivity d = launch(HomeCleanDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeCleanDetailActivity.class).putExtra("orderid", orderid));
        // Waiting for the expected status text both lets the detail request finish and checks
        // which state the screen mapped the order to.
        waitFor(() -> status.equals(text(d, R.id.tv_order_status)));
        return d;
    }

    private void confirmDialog() {
        // Takes whichever dialog was shown last, so it must be called right after the click that
        // opens the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void bookingTakesCoinsForAtMostHalfThePriceAndLeavesTheOrderUnpaid() {
        // 1000 coins is more than the cap allows, so the offset is limited to half the ¥80.00
        // price, -¥40.00; the stored balance drops by 400 to 600, which is 10 coins per yuan.
        server.user("1").addProperty("coin", "1000");
        OrderConfirmActivity confirm = book();
        assertEquals("家庭保洁/日常保洁", text(confirm, R.id.service_type_tv));
        assertEquals("¥80.00", text(confirm, R.id.order_price_tv));
        // Captures the start and end times after the closing parenthesis at the end of the text;
        // the end must be three hours after the start, e.g. 09:00-12:00, since LocalTime prints
        // whole minutes as HH:mm.
        Matcher range = Pattern.compile("\\)(\\d\\d:\\d\\d)-(\\d\\d:\\d\\d)$").matcher(text(confirm, R.id.service_time_tv));
        assertTrue(range.find());
        assertEquals(LocalTime.parse(range.group(1)).plusHours(3).toString(), range.group(2));
        assertEquals("-¥40.00", text(confirm, R.id.offset_price_tv));
        assertEquals("40.00", text(confirm, R.id.actual_price_tv));
        click(confirm, R.id.btn_confirm_pay);
        // Payment is not marked paid here, so the test waits for the failure toast; the order must
        // still exist in state 1 with the reduced amount and the coins already taken, and the
        // confirm screen stays open.
        waitFor(() -> "支付失败".equals(latestToast()));
        JsonObject order = onlyOrder();
        assertEquals("1", HomeService.str(order, "state"));
        assertEquals("40.00", HomeService.str(order, "actual_amount"));
        assertEquals("600", HomeService.str(server.user("1"), "coin"));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void aPaidOrderIsMarkedPaidAndPaySuccessOpensItsDetail() {
        OrderConfirmActivity confirm = book();
        // Marks payment as succeeding, so confirming leads to the success screen instead of the
        // failure toast.
        AlipayManager.setPaid(true);
        click(confirm, R.id.btn_confirm_pay);
        // The success screen starts only after the asynchronous pay result, so the test polls for
        // a started activity before taking it.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        PaySuccessActivity paid = next(confirm, PaySuccessActivity.class);
        String id = HomeService.str(onlyOrder(), "orderid");
        assertEquals("2", HomeService.str(onlyOrder(), "state"));
        // Payment also stores a message for the order id whose title mentions cleaning.
        assertTrue(HomeService.str(server.find("messages", "orderid", id), "title").contains("保洁"));
        click(paid, R.id.btn_view_details);
        HomeCleanDetailActivity d = next(paid, HomeCleanDetailActivity.class);
        waitFor(() -> "正在分派".equals(text(d, R.id.tv_order_status)));
        assertEquals("（正在分派中…）", text(d, R.id.tv_cleaner));
        // ¥78.00 is ¥80.00 less ¥2.00, which matches the 20-coin starting balance at the 10 coins
        // per yuan rate shown in the first test.
        assertEquals("¥78.00", text(d, R.id.tv_final_pay));
    }

    @Test
    public void myOrdersListsEachTabsOrdersAndOpensTheDetail() {
        // One order per state, so each single-state tab should list exactly one of them.
        String unpaid = order("1");
        String paid = order("2");
        MainActivity main = loginWithHouse();
        click(main, R.id.radio_mine);
        click(main, R.id.mine_cleaning);
        MyCleaningOrderActivity orders = next(main, MyCleaningOrderActivity.class);
        ListView list = orders.findViewById(R.id.lv_clean_order);
        // The default tab lists only the unpaid order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(unpaid, ((TextView) row.findViewById(R.id.tv_orderid)).getText().toString());
        assertEquals("待付款", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // The second tab lists only the paid order; the wait checks the id because the count is 1
        // on both tabs.
        click(orders, R.id.btn_un_process);
        waitFor(() -> list.getAdapter().getCount() == 1
                && paid.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_orderid)).getText().toString()));
        // The row view built for the unpaid order is reused, yet the intent carries the paid id,
        // so the click handler reads the order from the current list data by position, not from
        // the view.
        list.performItemClick(row, 0, 0);
        assertEquals(paid, shadowOf(orders).getNextStartedActivity().getStringExtra("orderid"));
        click(orders, R.id.btn_all);
        // The all tab lists both seeded orders.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // a failed request says so and leaves no other tab's orders in the list
        server.on("3046", data -> {
            throw new IllegalStateException("database down");
        });
        click(orders, R.id.btn_un_pay);
        waitFor(() -> "获取订单失败，请检查网络后重试".equals(latestToast()));
        // Either no adapter or an empty one passes; rows left from the all tab would fail.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }

    @Test
    public void theDetailShowsTheSentCleanerAndKeepsTheCoinBalanceANumber() {
        String id = order("2");
        // Assigns a cleaner on the server, so the paid order shows as in service.
        CleanCalls.assign(server, id, "王阿姨", "13900000000");
        HomeCleanDetailActivity d = detail(id, "上门服务");
        assertEquals("王阿姨", text(d, R.id.tv_cleaner));
        assertEquals("13900000000", text(d, R.id.tv_cleaner_tel));
        // tv_coin shows the order's weidou of 20, and the stored balance must still read 20 after
        // the detail has loaded.
        assertEquals("20", text(d, R.id.tv_coin));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_confirm_finish).getVisibility());
        assertEquals("20", sp().getCoin());
    }

    @Test
    public void cancellingAnUnpaidOrderCancelsItAndAPaidOneGoesToRefunding() {
        String unpaid = order("1");
        HomeCleanDetailActivity d = detail(unpaid, "提交订单");
        // The unpaid order offers the left cancel button, and the server marks it -1.
        click(d, R.id.btn_left_cancle_order);
        confirmDialog();
        waitFor(() -> "订单取消".equals(text(d, R.id.tv_order_status)));
        assertEquals("-1", HomeService.str(server.find("cleanOrders", "orderid", unpaid), "state"));

        String paid = order("2");
        // Started from the first detail screen, reusing the same login.
        HomeCleanDetailActivity d2 = launch(HomeCleanDetailActivity.class,
                new Intent(d, HomeCleanDetailActivity.class).putExtra("orderid", paid));
        waitFor(() -> "正在分派".equals(text(d2, R.id.tv_order_status)));
        // A paid order is cancelled through the right button and goes to state -2, not -1.
        click(d2, R.id.btn_right_cancel_order);
        confirmDialog();
        waitFor(() -> "退款中".equals(text(d2, R.id.tv_order_status)));
        assertEquals("-2", HomeService.str(server.find("cleanOrders", "orderid", paid), "state"));
    }

    @Test
    public void confirmingDoneGivesCoinsShowsThemAndAddsThemToTheBalance() {
        String id = order("2");
        CleanCalls.assign(server, id, "王阿姨", "13900000000");
        HomeCleanDetailActivity d = detail(id, "上门服务");
        click(d, R.id.btn_confirm_finish);
        confirmDialog();
        waitFor(() -> "服务完成".equals(text(d, R.id.tv_order_status)));
        // After finishing, a dialog showing the granted coins stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 7 coins are granted, so the balance goes from 20 to 27 both in local storage and on the
        // server.
        assertEquals("7", text(d, R.id.tv_give_coin));
        assertEquals("27", sp().getCoin());
        assertEquals("27", HomeService.str(server.user("1"), "coin"));

        // opening the finished order again shows its coins and gives none again
        HomeCleanDetailActivity again = launch(HomeCleanDetailActivity.class,
                new Intent(d, HomeCleanDetailActivity.class).putExtra("orderid", id));
        waitFor(() -> "服务完成".equals(text(again, R.id.tv_order_status)));
        assertEquals("7", text(again, R.id.tv_give_coin));
        // Still 27, not 34, which would mean the 7 coins were granted a second time.
        assertEquals("27", sp().getCoin());
    }

    @Test
    public void aRefusedCancelLeavesTheOrderAsItWas() {
        String paid = order("2");
        HomeCleanDetailActivity d = detail(paid, "正在分派");
        AtomicBoolean asked = new AtomicBoolean();
        // The handler records that the cancel request arrived and answers with code 9000 plus
        // isRefund 1; the screen must then leave the order untouched.
        server.on("3045", data -> {
            asked.set(true);
            JsonObject r = HomeService.reply("9000", null);
            r.addProperty("isRefund", "1");
            return r;
        });
        click(d, R.id.btn_right_cancel_order);
        confirmDialog();
        waitFor(asked::get);
        // After the request is seen, waits a further 500 ms of wall-clock time so any late screen
        // update would have happened before the checks.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("正在分派", text(d, R.id.tv_order_status));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_right_cancel_order).getVisibility());
    }

    @Test
    public void aPriceReplyWithoutRowsLeavesThePricesEmpty() {
        // The price request answers success with no data.
        server.on("3040", data -> HomeService.ok(null));
        MainActivity main = loginWithHouse();
        click(main, R.id.homeclean_ll);
        HomecleanActivity types = next(main, HomecleanActivity.class);
        click(types, R.id.ll_clean_daily);
        CleandesActivity prices = next(types, CleandesActivity.class);
        // The loading dialog closing shows the empty reply has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ((ListView) prices.findViewById(R.id.lv_time_price)).getAdapter());
        // Confirming still reaches the appointment screen with no prices loaded.
        click(prices, R.id.confirm_clean_type);
        next(prices, AppointmentActivity.class);
    }

    @Test
    public void ratingNeedsACommentThenSendsTheStars() {
        String id = order("2");
        CleanCalls.assign(server, id, "王阿姨", "13900000000");
        // State 3 is set directly on the stored order, so the detail shows the finished status and
        // offers rating.
        server.find("cleanOrders", "orderid", id).addProperty("state", "3");
        HomeCleanDetailActivity d = detail(id, "服务完成");
        click(d, R.id.btn_evaluate);
        HomeCleanJudgeActivity judge = next(d, HomeCleanJudgeActivity.class);
        assertEquals("王阿姨", text(judge, R.id.tv_clean_aunty));
        // Submitting with no comment is refused with a toast and the screen stays open.
        click(judge, R.id.btn_judge_submit);
        assertEquals("评价内容不能为空", latestToast());
        ((RatingBar) judge.findViewById(R.id.rating_judge)).setRating(4);
        type(judge, R.id.et_judge_content, "很干净");
        click(judge, R.id.btn_judge_submit);
        waitFor(judge::isFinishing);
        JsonObject order = server.find("cleanOrders", "orderid", id);
        // Rating moves the order to state 4, and the float rating 4 is stored as the string 4.0.
        assertEquals("4", HomeService.str(order, "state"));
        assertEquals("4.0", HomeService.str(order, "stars"));
        assertEquals("很干净", HomeService.str(order, "evaluate"));
    }
}
