package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's home-cleaning calls: types and prices (3040), orders (3041, 3046, 3047), cancel (3045),
 * rating (3044), Alipay's notify page for cleaning orders, and the office's step of sending a cleaner.
 * Orders live in table "cleanOrders"; states: 1 unpaid, 2 paid, 5 cleaner sent, 3 done, 4 rated, -1 cancelled, -2 refunding.
 */
public final class CleanCalls {
    private CleanCalls() {
    }

    static void register(HomeService s) {
        s.on("3040", data -> {
            String typeid = HomeService.str(data, "clean_typeid");
            JsonObject type = s.find("cleanTypes", "clean_typeid", typeid);
            if (type == null) return HomeService.reply("9000", null);
            JsonArray resTime = HomeService.rows(s.filter("cleanTimePrices", "clean_typeid", typeid));
            JsonObject row = new JsonObject();
            row.add("resTime", resTime);
            row.add("resBase", HomeService.rows(type));
            return HomeService.ok(HomeService.rows(row));
        });
        s.on("3041", data -> {
            JsonObject user = s.user(HomeService.str(data, "userid"));
            JsonObject type = s.find("cleanTypes", "clean_typeid", HomeService.str(data, "clean_typeid"));
            if (user == null || type == null) return HomeService.reply("9000", null);
            int coins = Integer.parseInt(HomeService.str(data, "weidou"));
            if (coins < 0 || coins > Integer.parseInt(HomeService.str(user, "coin"))) return HomeService.reply("1040", null);
            float amount = Float.parseFloat(HomeService.str(data, "clean_price")) - coins / 10f
                    + ("1".equals(HomeService.str(data, "use_device")) ? Float.parseFloat(HomeService.str(s.db, "cleanDevicePrice")) : 0);
            JsonObject order = data.deepCopy();
            order.addProperty("orderid", s.nextId("BJ"));
            order.addProperty("clean_type", HomeService.str(type, "clean_type"));
            order.add("cleaner", JsonNull.INSTANCE); // none until the office sends one
            order.add("contactTel", JsonNull.INSTANCE);
            order.addProperty("actual_amount", String.format(Locale.ROOT, "%.2f", amount));
            order.addProperty("state", "1");
            order.addProperty("addtime", s.now());
            s.table("cleanOrders").add(order);
            if (coins > 0) s.addCoins(HomeService.str(user, "userid"), -coins, "CLEAN");
            JsonObject r = new JsonObject();
            r.addProperty("orderid", HomeService.str(order, "orderid"));
            return HomeService.ok(HomeService.rows(r));
        });
        s.on("3046", data -> {
            JsonArray rows = new JsonArray();
            String state = HomeService.str(data, "orderstate");
            List<JsonObject> mine = s.filter("cleanOrders", "userid", HomeService.str(data, "userid"));
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (state.isEmpty() || state.equals(HomeService.str(mine.get(i), "state"))) rows.add(mine.get(i));
            }
            return HomeService.ok(rows);
        });
        s.on("3047", data -> {
            JsonObject order = own(s, data);
            if (order == null) return HomeService.reply("9000", null);
            JsonObject row = order.deepCopy();
            if (!row.has("coinNum")) row.add("coinNum", JsonNull.INSTANCE);
            JsonObject r = HomeService.ok(HomeService.rows(row));
            r.addProperty("isRefund", HomeService.str(order, "state").matches("-[23]") ? "1" : "0");
            return r;
        });
        s.on("3045", data -> {
            JsonObject order = own(s, data);
            String state = HomeService.str(order, "state");
            if (!"1".equals(state) && !"2".equals(state) && !"5".equals(state)) return HomeService.reply("9000", null);
            boolean paid = !"1".equals(state);
            order.addProperty("state", paid ? "-2" : "-1");
            int coins = Integer.parseInt(HomeService.str(order, "weidou"));
            if (!paid && coins > 0) s.addCoins(HomeService.str(order, "userid"), coins, "CLEAN");
            s.addMessage(HomeService.str(order, "username"), paid ? "保洁订单退款中" : "保洁订单已取消",
                    "订单" + HomeService.str(order, "orderid") + (paid ? "已取消，款项退回中" : "已取消"), HomeService.str(order, "orderid"));
            JsonObject r = HomeService.ok(null);
            r.addProperty("isRefund", paid ? "1" : "0");
            return r;
        });
        s.on("3044", data -> {
            JsonObject order = own(s, data);
            if (!"3".equals(HomeService.str(order, "state"))) return HomeService.reply("9000", null);
            order.addProperty("state", "4");
            order.addProperty("stars", HomeService.str(data, "stars"));
            order.addProperty("evaluate", HomeService.str(data, "evaluate"));
            return HomeService.ok(null);
        });
        s.route("/HomeService/Alipay/notify_clean.jsp", ex -> {
            Map<String, String> form = HomeService.form(ex);
            String status = form.get("trade_status");
            boolean done;
            synchronized (s) {
                JsonObject order = s.find("cleanOrders", "orderid", String.valueOf(form.get("out_trade_no")));
                done = order != null && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status));
                if (done && "1".equals(HomeService.str(order, "state"))) {
                    order.addProperty("state", "2");
                    s.addMessage(HomeService.str(order, "username"), "保洁订单支付成功",
                            "订单" + HomeService.str(order, "orderid") + "已支付，正在为您安排保洁人员", HomeService.str(order, "orderid"));
                }
            }
            HomeService.send(ex, 200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The office sends a cleaner to a paid order. */
    public static void assign(HomeService s, String orderid, String cleaner, String cleanerTel) {
        synchronized (s) {
            JsonObject order = s.find("cleanOrders", "orderid", orderid);
            if (order == null || !"2".equals(HomeService.str(order, "state"))) throw new IllegalStateException("not a paid order: " + orderid);
            order.addProperty("state", "5");
            order.addProperty("cleaner", cleaner);
            order.addProperty("contactTel", cleanerTel);
            s.addMessage(HomeService.str(order, "username"), "保洁人员已分派", cleaner + "（" + cleanerTel + "）将按时上门服务", orderid);
        }
    }

    /** The user's own order named in the request, or null. */
    private static JsonObject own(HomeService s, JsonObject data) {
        JsonObject order = s.find("cleanOrders", "orderid", HomeService.str(data, "orderid"));
        return order != null && HomeService.str(order, "userid").equals(HomeService.str(data, "userid")) ? order : null;
    }
}
