/*
 * Handles car-wash orders in washOrders, from creation through payment, washer assignment,
 * cancellation, refund and rating. Creation (3031) answers 9000 for an unknown user, an empty car
 * or parking number, or coins that are negative, above the user's balance, or worth more than half
 * the price at ten coins to one unit. For example, with price 20 and 40 coins, 4 ≤ 10 passes,
 * actual_amount is 16.00 and the coins are taken at once. The Alipay notice moves only an unpaid
 * order to paid, but it answers success for any order it finds with a success status; assign then
 * needs state 2. Cancelling an unpaid order returns its coins at once, while a paid or assigned
 * one waits at -2 until refund returns them; text that is not an integer counts as 0 coins.
 */
package replacement;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's car-wash calls: unit price (5004), create (3031), rate (3033), cancel (3034), list (3035),
 * detail (3036) and Alipay's payment notice (notify_carWashing.jsp). Orders live in table "washOrders" keyed "orderid";
 * states: 1 unpaid, 2 paid, 5 washer assigned, 3 done (CoreCalls 3088), 4 rated, -1 cancelled, -2 refunding, -3 refunded.
 * The estate office's steps are the static staff calls assign() and refund().
 */
public final class WashCalls {
    static final String TABLE = "washOrders";
    /** Keys that the detail screen (3036) reads; an order without one answers it as null. */
    private static final String[] DETAIL_KEYS = {"state", "orderid", "car_no", "totalpay", "addtime", "desc_info",
            "incar_wash", "parking_no", "washer", "washer_tel", "weidou", "actual_amount", "coinNum"};

    private WashCalls() {
    }

    static void register(HomeService s) {
        s.on("5004", data -> {
            JsonObject r = new JsonObject();
            r.addProperty("price", HomeService.str(s.db, "washPrice"));
            return HomeService.ok(HomeService.rows(r));
        });
        s.on("3031", data -> {
            JsonObject user = s.user(HomeService.str(data, "userid"));
            String carNo = HomeService.str(data, "carNo");
            String parkingNo = HomeService.str(data, "parkingNo");
            int coins = number(HomeService.str(data, "weidou"));
            float price = Float.parseFloat(HomeService.str(s.db, "washPrice"));
            if (user == null || carNo.isEmpty() || parkingNo.isEmpty() || coins < 0
                    || coins > number(HomeService.str(user, "coin")) || coins / 10f > price / 2) {
                return HomeService.reply("9000", null);
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderid", s.nextId("XC"));
            order.addProperty("userid", HomeService.str(user, "userid"));
            order.addProperty("username", HomeService.str(user, "username"));
            order.addProperty("state", "1");
            order.addProperty("car_no", carNo);
            order.addProperty("parking_no", parkingNo);
            order.addProperty("desc_info", HomeService.str(data, "desc_info"));
            order.addProperty("incar_wash", HomeService.str(data, "incar_wash"));
            order.addProperty("finish_time", HomeService.str(data, "finish_time"));
            order.addProperty("weidou", String.valueOf(coins));
            order.addProperty("totalpay", HomeService.str(s.db, "washPrice"));
            order.addProperty("price", HomeService.str(s.db, "washPrice"));
            order.addProperty("actual_amount", String.format(Locale.ROOT, "%.2f", price - coins / 10f));
            order.addProperty("washer", "");
            order.addProperty("washer_tel", "");
            order.addProperty("addtime", s.now());
            s.table(TABLE).add(order);
            if (coins > 0) s.addCoins(HomeService.str(user, "userid"), -coins, "CARWASHING");
            JsonObject r = new JsonObject();
            r.addProperty("orderid", HomeService.str(order, "orderid"));
            r.addProperty("price", HomeService.str(order, "price"));
            return HomeService.ok(HomeService.rows(r));
        });
        s.on("3035", data -> {
            String state = HomeService.str(data, "orderstate");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : s.filter(TABLE, "userid", HomeService.str(data, "userid"))) {
                if (state.isEmpty() || state.equals(HomeService.str(o, "state"))) mine.add(o);
            }
            Collections.reverse(mine);
            return HomeService.ok(HomeService.rows(mine));
        });
        s.on("3036", data -> {
            JsonObject order = s.find(TABLE, "orderid", HomeService.str(data, "orderid"));
            if (order == null) return HomeService.reply("9000", null);
            JsonObject r = order.deepCopy();
            for (String key : DETAIL_KEYS) {
                if (!r.has(key)) r.add(key, JsonNull.INSTANCE);
            }
            return HomeService.ok(HomeService.rows(r));
        });
        // unpaid: cancelled at once; paid: refunding until the office refunds. Done or rated orders stay.
        s.on("3034", data -> {
            JsonObject order = s.find(TABLE, "orderid", HomeService.str(data, "orderid"));
            String userid = HomeService.str(data, "userid");
            if (order == null || (!userid.isEmpty() && !userid.equals(HomeService.str(order, "userid")))) {
                return HomeService.reply("9000", null);
            }
            String state = HomeService.str(order, "state");
            JsonObject r;
            if ("1".equals(state)) {
                order.addProperty("state", "-1");
                r = HomeService.ok(null);
                r.addProperty("isRefund", "0");
                giveBackCoins(s, order);
                s.addMessage(HomeService.str(order, "username"), "洗车订单已取消", "您的洗车订单已取消", HomeService.str(order, "orderid"));
            } else if ("2".equals(state) || "5".equals(state)) {
                order.addProperty("state", "-2");
                r = HomeService.ok(null);
                r.addProperty("isRefund", "1");
                s.addMessage(HomeService.str(order, "username"), "洗车订单退款中", "您的洗车订单已取消，款项正在退回", HomeService.str(order, "orderid"));
            } else {
                r = HomeService.reply("1", null);
            }
            return r;
        });
        s.on("3033", data -> {
            JsonObject order = s.find(TABLE, "orderid", HomeService.str(data, "orderid"));
            String state = order == null ? "" : HomeService.str(order, "state");
            if (!"3".equals(state) && !"4".equals(state) || HomeService.str(data, "evaluate").isEmpty()) {
                return HomeService.reply("9000", null);
            }
            order.addProperty("state", "4");
            order.addProperty("stars", HomeService.str(data, "stars"));
            order.addProperty("evaluate", HomeService.str(data, "evaluate"));
            return HomeService.ok(null);
        });
        // Alipay's asynchronous payment notice: the order is paid.
        s.route("/HomeService/Alipay/notify_carWashing.jsp", ex -> {
            Map<String, String> form = HomeService.form(ex);
            boolean done = false;
            synchronized (s) {
                JsonObject order = s.find(TABLE, "orderid", String.valueOf(form.get("out_trade_no")));
                String status = String.valueOf(form.get("trade_status"));
                if (order != null && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))) {
                    if ("1".equals(HomeService.str(order, "state"))) {
                        order.addProperty("state", "2");
                        s.addMessage(HomeService.str(order, "username"), "洗车订单支付成功", "正在为您安排洗车小哥", HomeService.str(order, "orderid"));
                    }
                    done = true;
                }
            }
            HomeService.send(ex, 200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Staff step: the office sends a washer to a paid order. */
    public static void assign(HomeService s, String orderid, String washer, String washerTel) {
        synchronized (s) {
            JsonObject order = s.find(TABLE, "orderid", orderid);
            if (order == null || !"2".equals(HomeService.str(order, "state"))) throw new IllegalStateException("not a paid order: " + orderid);
            order.addProperty("state", "5");
            order.addProperty("washer", washer);
            order.addProperty("washer_tel", washerTel);
            s.addMessage(HomeService.str(order, "username"), "洗车小哥已接单", washer + "（" + washerTel + "）将上门为您洗车", orderid);
        }
    }

    /** Staff step: the office pays back a refunding order, coins included. */
    public static void refund(HomeService s, String orderid) {
        synchronized (s) {
            JsonObject order = s.find(TABLE, "orderid", orderid);
            if (order == null || !"-2".equals(HomeService.str(order, "state"))) throw new IllegalStateException("not refunding: " + orderid);
            order.addProperty("state", "-3");
            giveBackCoins(s, order);
            s.addMessage(HomeService.str(order, "username"), "洗车订单已退款", "您的洗车订单款项已退回", orderid);
        }
    }

    private static void giveBackCoins(HomeService s, JsonObject order) {
        int coins = number(HomeService.str(order, "weidou"));
        if (coins > 0) s.addCoins(HomeService.str(order, "userid"), coins, "CARWASHING");
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
