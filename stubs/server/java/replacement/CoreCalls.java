package replacement;

import com.google.gson.JsonObject;

/** Calls shared by several areas: confirming a service order done (3088) and the coins given for a payment (3098). */
final class CoreCalls {
    private CoreCalls() {
    }

    static String orderTable(String type) {
        return "XC".equals(type) ? "washOrders" : "BJ".equals(type) ? "cleanOrders" : "propertyOrders";
    }

    static void register(HomeService s) {
        s.on("3088", data -> {
            JsonObject order = s.find(orderTable(HomeService.str(data, "types")), "orderid", HomeService.str(data, "orderid"));
            if (order == null) return HomeService.reply("9000", null);
            order.addProperty("state", "3");
            return HomeService.ok(null);
        });
        // one coin for each whole 10 yuan paid, given once per order
        s.on("3098", data -> {
            String type = HomeService.str(data, "paytype");
            JsonObject order = s.find(orderTable(type), "orderid", HomeService.str(data, "orderid"));
            if (order == null) return HomeService.reply("9000", null);
            int coins = 0;
            // the award is kept as the order's coinNum (an order's weidou is the coins spent on it)
            if (HomeService.str(order, "coinNum").isEmpty()) {
                try {
                    coins = (int) (Float.parseFloat(HomeService.str(data, "paynum")) / 10);
                } catch (NumberFormatException e) {
                    return HomeService.reply("9000", null);
                }
                order.addProperty("coinNum", String.valueOf(coins));
                s.addCoins(HomeService.str(data, "userid"), coins, "WY".equals(type) ? "HOUSE" : "XC".equals(type) ? "CARWASHING" : "CLEAN");
            } else if (order.remove("coinsUnanswered") != null) {
                // a prepay's coins, given at Alipay's notify: answered once
                coins = Integer.parseInt(HomeService.str(order, "coinNum"));
            }
            JsonObject r = new JsonObject();
            r.addProperty("coinNum", String.valueOf(coins));
            return HomeService.ok(HomeService.rows(r));
        });
    }
}
