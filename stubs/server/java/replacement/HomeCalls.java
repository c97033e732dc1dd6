/*
 * Registers Home-tab handlers on a HomeService: bizCode calls that turn a request's data object
 * into a reply, and a route for Alipay's payment notice. Each one reads and changes the shared
 * in-memory tables (signIns, estateTree, rooms, propertyBills, propertyOrders) under the
 * HomeService lock, which dataService holds around each call and the notice route holds around
 * paid. Paying follows a set order: 1009 lists unpaid bills or the monthly total with prepay
 * choices, 1014 stores an unpaid order (state "0") for one bill or for months after the room's
 * paidto, and paid sets it to "1", closes its bill, moves paidto and awards prepayCoins.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's calls for the Home tab, house binding, property fees and coins (see HomeService).
 * Seed keys: estateTree (community → building → room, roomid on rooms), rooms (keyed roomid: owner, area, parking,
 * monthly fees, paidto "yyyy-MM"), propertyBills (arrears, state "0" unpaid). Property orders live in
 * "propertyOrders" (CoreCalls' 3098 awards their coins; a paid one leaves the user a message); daily sign-ins in "signIns".
 */
final class HomeCalls {
    static final int SIGN_COINS = 5;
    private static final String[] FEES = {"fee_manage", "fee_lift", "fee_garbage", "fee_car", "fee_hot"};

    private HomeCalls() {
    }

    static void register(HomeService s) {
        // daily sign-in: once per user and day
        s.on("1016", data -> {
            JsonObject u = s.user(HomeService.str(data, "userName"));
            if (u == null) return HomeService.reply("1003", null);
            String userid = HomeService.str(u, "userid"), today = s.now().substring(0, 10);
            for (JsonObject r : s.filter("signIns", "userid", userid)) {
                if (today.equals(HomeService.str(r, "date"))) return HomeService.reply("1010", null);
            }
            JsonObject r = new JsonObject();
            r.addProperty("userid", userid);
            r.addProperty("date", today);
            s.table("signIns").add(r);
            s.addCoins(userid, SIGN_COINS, "SIGNIN");
            return HomeService.ok(HomeService.rows(pick(u, "coin")));
        });
        // the estate tree, one level at a time
        s.on("1010", data -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : s.filter("estateTree", "father_typeid", HomeService.str(data, "father_typeid"))) {
                out.add(pick(n, "id", "textval"));
            }
            return HomeService.ok(out);
        });
        // bind the user to the room of a tree node
        s.on("1008", data -> {
            JsonObject u = s.user(HomeService.str(data, "userName"));
            JsonObject node = s.find("estateTree", "id", HomeService.str(data, "roomtreeid"));
            JsonObject room = node == null ? null : s.find("rooms", "roomid", HomeService.str(node, "roomid"));
            if (u == null || room == null) return HomeService.reply("1008", null);
            for (String k : new String[]{"roomid", "area", "buildnum", "homenum", "ownername"}) {
                u.addProperty(k, HomeService.str(room, k));
            }
            u.addProperty("ownerPhone", HomeService.str(data, "ownerPhone"));
            JsonObject reply = HomeService.ok(HomeService.rows(pick(room, "roomid", "area", "ownername", "buildnum", "homenum", "feeDesc")));
            reply.add("dataCar", parking(room));
            return reply;
        });
        // arrears ("0"), or the monthly standard and the prepay choices ("1")
        s.on("1009", data -> {
            String roomid = HomeService.str(data, "roomid");
            JsonObject room = s.find("rooms", "roomid", roomid);
            if (room == null) return HomeService.reply("9000", null);
            JsonArray bills = new JsonArray();
            for (JsonObject b : s.filter("propertyBills", "roomid", roomid)) {
                if (!"0".equals(HomeService.str(b, "state"))) continue;
                JsonObject r = pick(b, "feeyear", "feemonth", "listid");
                copyFees(b, r);
                r.addProperty("totalfee", money(total(b)));
                r.addProperty("roomID", roomid);
                bills.add(r);
            }
            if (bills.size() > 0) return HomeService.ok(bills);
            JsonObject r = new JsonObject();
            r.addProperty("id", roomid);
            r.addProperty("total_cost", money(total(room)));
            copyFees(room, r);
            r.addProperty("roomID", roomid);
            JsonArray months = new JsonArray();
            for (int m : new int[]{1, 3, 6, 12}) months.add(m + "," + (int) (total(room) * m / 10));
            JsonObject reply = HomeService.reply("1", HomeService.rows(r));
            reply.add("monthdata", months);
            return reply;
        });
        // an unpaid property order: for one bill (listid) or for months paid ahead
        s.on("1014", data -> {
            JsonObject u = s.user(HomeService.str(data, "userName"));
            JsonObject room = s.find("rooms", "roomid", HomeService.str(data, "roomid"));
            if (u == null || room == null) return HomeService.reply("9000", null);
            String listid = HomeService.str(data, "listid");
            JsonObject order = new JsonObject();
            if (!listid.isEmpty()) {
                JsonObject bill = s.find("propertyBills", "listid", listid);
                if (bill == null || !"0".equals(HomeService.str(bill, "state"))) return HomeService.reply("9000", null);
                for (JsonObject o : s.filter("propertyOrders", "listid", listid)) {
                    // the bill's order is still open: pay that one
                    if ("0".equals(HomeService.str(o, "state"))) return HomeService.reply("1031", HomeService.rows(pick(o, "orderid")));
                }
                setPeriod(order, HomeService.str(bill, "feeyear"), HomeService.str(bill, "feemonth"), 1);
                copyFees(bill, order);
            } else {
                int months;
                try {
                    months = Integer.parseInt(HomeService.str(data, "months"));
                } catch (NumberFormatException e) {
                    return HomeService.reply("9000", null);
                }
                String[] paid = HomeService.str(room, "paidto").split("-");
                int next = Integer.parseInt(paid[0]) * 12 + Integer.parseInt(paid[1]);
                setPeriod(order, String.valueOf(next / 12), String.valueOf(next % 12 + 1), months);
                copyFees(room, order);
                // the coins that monthdata promises for paying these months ahead, given when the order is paid
                order.addProperty("prepayCoins", String.valueOf((int) (total(room) * months / 10)));
            }
            order.addProperty("orderid", s.nextId("WY"));
            order.addProperty("userid", HomeService.str(u, "userid"));
            order.addProperty("roomid", HomeService.str(room, "roomid"));
            order.addProperty("listid", listid);
            order.addProperty("state", "0");
            order.addProperty("total", HomeService.str(data, "totalStr"));
            order.addProperty("addtime", s.now());
            s.table("propertyOrders").add(order);
            return HomeService.ok(HomeService.rows(pick(order, "orderid")));
        });
        // the room's orders in one state
        s.on("2016", data -> {
            JsonArray out = new JsonArray();
            for (JsonObject o : s.filter("propertyOrders", "roomid", HomeService.str(data, "roomid"))) {
                if (HomeService.str(data, "orderstate").equals(HomeService.str(o, "state"))) {
                    out.add(pick(o, "orderid", "prepaidm", "feeyear", "feeMonth", "startYear", "startMonth"));
                }
            }
            return HomeService.ok(out);
        });
        // one order's fees and the coins it gave (CoreCalls' 3098 keeps them as coinNum)
        s.on("2018", data -> {
            JsonObject o = s.find("propertyOrders", "orderid", HomeService.str(data, "orderid"));
            if (o == null) return HomeService.reply("9000", null);
            JsonObject r = pick(o, "orderid", "prepaidm");
            copyFees(o, r);
            String coins = HomeService.str(o, "coinNum");
            r.addProperty("weidou", coins.isEmpty() ? "0" : coins);
            return HomeService.ok(HomeService.rows(r));
        });
        s.on("1110", data -> {
            JsonObject u = s.user(HomeService.str(data, "userid"));
            return u == null ? HomeService.reply("1003", null) : HomeService.ok(HomeService.rows(pick(u, "coin")));
        });
        // the coin ledger, oldest first
        s.on("1111", data -> {
            JsonObject u = s.user(HomeService.str(data, "username"));
            JsonArray out = new JsonArray();
            for (JsonObject c : u == null ? List.<JsonObject>of() : s.filter("coinRecords", "userid", HomeService.str(u, "userid"))) {
                JsonObject r = pick(c, "operate", "merName");
                int n = Integer.parseInt(HomeService.str(c, "coinNum"));
                r.addProperty("addtime", HomeService.str(c, "time"));
                r.addProperty("calcType", n >= 0 ? "ADD" : "SUB");
                r.addProperty("coinNum", String.valueOf(Math.abs(n)));
                out.add(r);
            }
            return HomeService.ok(out);
        });
        // Alipay's payment notice for property orders
        s.route("/HomeService/Alipay/notify_url.jsp", ex -> {
            Map<String, String> form = HomeService.form(ex);
            boolean done;
            synchronized (s) {
                done = paid(s, form.get("out_trade_no"), form.get("trade_status"));
            }
            HomeService.send(ex, 200, "text/plain", (done ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Marks a property order paid, with its bill or the months it pays ahead. */
    static boolean paid(HomeService s, String orderid, String status) {
        JsonObject o = orderid == null ? null : s.find("propertyOrders", "orderid", orderid);
        if (o == null || !("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))) return false;
        if ("0".equals(HomeService.str(o, "state"))) {
            o.addProperty("state", "1");
            o.addProperty("paytime", s.now());
            JsonObject bill = s.find("propertyBills", "listid", HomeService.str(o, "listid"));
            if (bill != null) bill.addProperty("state", "1");
            JsonObject room = s.find("rooms", "roomid", HomeService.str(o, "roomid"));
            String end = HomeService.str(o, "feeyear") + "-" + (HomeService.str(o, "feeMonth").length() == 1 ? "0" : "") + HomeService.str(o, "feeMonth");
            if (room != null && end.compareTo(HomeService.str(room, "paidto")) > 0) room.addProperty("paidto", end);
            String coins = HomeService.str(o, "prepayCoins");
            if (!coins.isEmpty()) {
                o.addProperty("coinNum", coins);
                o.addProperty("coinsUnanswered", "1");
                s.addCoins(HomeService.str(o, "userid"), Integer.parseInt(coins), "HOUSE");
            }
            JsonObject u = s.user(HomeService.str(o, "userid"));
            if (u != null) s.addMessage(HomeService.str(u, "username"), "物业缴费成功", "您的物业费" + HomeService.str(o, "total") + "元已缴纳", orderid);
        }
        return true;
    }

    private static void setPeriod(JsonObject order, String year, String month, int months) {
        int start = Integer.parseInt(year) * 12 + Integer.parseInt(month) - 1, end = start + months - 1;
        order.addProperty("prepaidm", String.valueOf(months));
        order.addProperty("startYear", String.valueOf(start / 12));
        order.addProperty("startMonth", String.valueOf(start % 12 + 1));
        order.addProperty("feeyear", String.valueOf(end / 12));
        order.addProperty("feeMonth", String.valueOf(end % 12 + 1));
    }

    /** The room's parking spaces as the dataCar rows of 1001 and 1008. */
    static JsonArray parking(JsonObject room) {
        JsonArray cars = new JsonArray();
        for (String p : HomeService.str(room, "parking").split(",")) {
            if (p.isEmpty()) continue;
            JsonObject c = new JsonObject();
            c.addProperty("parkingNum", p);
            cars.add(c);
        }
        return cars;
    }

    private static float total(JsonObject fees) {
        float t = 0;
        for (String k : FEES) t += Float.parseFloat(HomeService.str(fees, k));
        return t;
    }

    private static void copyFees(JsonObject from, JsonObject to) {
        for (String k : FEES) to.addProperty(k, HomeService.str(from, k));
    }

    private static String money(float f) {
        return String.format(java.util.Locale.US, "%.2f", f);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            JsonElement e = from.get(k);
            if (e != null) r.add(k, e.deepCopy());
        }
        return r;
    }
}
