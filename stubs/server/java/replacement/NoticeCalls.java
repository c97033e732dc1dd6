package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Notices (1100, 1101), shake for a coupon (3010: shakes left today and the draw; 3011: the coupons won) and the
 * life-service merchants (3021). Seed keys: notices, shakesPerDay, shakePrizes (a merchant's coupon with its stock),
 * shakeCounts, shakeOrders, lifeServices.
 */
public final class NoticeCalls {
    private static final Random RANDOM = new SecureRandom();

    private NoticeCalls() {
    }

    static void register(HomeService s) {
        // all notices, newest first
        s.on("1100", data -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.table("notices")) rows.add(0, e.getAsJsonObject());
            rows.sort((a, b) -> HomeService.str(b, "adddate").compareTo(HomeService.str(a, "adddate")));
            return HomeService.ok(HomeService.rows(rows));
        });
        s.on("1101", data -> {
            JsonObject notice = s.find("notices", "newsid", HomeService.str(data, "newsid"));
            return notice == null ? HomeService.reply("9000", null) : HomeService.ok(HomeService.rows(notice));
        });
        // shake "0" only counts; shake "1" uses one of today's shakes and draws from the merchants' coupons in stock
        s.on("3010", data -> {
            String userName = HomeService.str(data, "userName");
            JsonObject today = today(s, userName);
            int left = Integer.parseInt(HomeService.str(today, "left"));
            JsonArray won = new JsonArray();
            if ("1".equals(HomeService.str(data, "shake"))) {
                if (left <= 0) return HomeService.reply("1021", null);
                today.addProperty("left", String.valueOf(--left));
                JsonObject prize = draw(s);
                if (prize != null) {
                    JsonObject coupon = new JsonObject();
                    coupon.addProperty("userName", userName);
                    for (String key : new String[]{"merName", "merTitle", "money"}) {
                        coupon.addProperty(key, HomeService.str(prize, key));
                    }
                    coupon.addProperty("state", "0");
                    coupon.addProperty("exchange_code", String.format("%08d", RANDOM.nextInt(100000000)));
                    coupon.addProperty("addtime", s.now());
                    s.table("shakeOrders").add(coupon);
                    won.add(coupon);
                }
            }
            JsonObject out = HomeService.ok(won);
            out.addProperty("shakenum", String.valueOf(left));
            return out;
        });
        // the user's coupons, newest first
        s.on("3011", data -> {
            List<JsonObject> rows = s.filter("shakeOrders", "userName", HomeService.str(data, "userName"));
            Collections.reverse(rows);
            return HomeService.ok(HomeService.rows(rows));
        });
        s.on("3021", data -> HomeService.ok(HomeService.rows(s.filter("lifeServices", "typeid", HomeService.str(data, "typeid")))));
    }

    /** Today's row of a user's shakes (created with shakesPerDay left). */
    private static JsonObject today(HomeService s, String userName) {
        String day = s.now().substring(0, 10);
        for (JsonObject r : s.filter("shakeCounts", "userName", userName)) {
            if (day.equals(HomeService.str(r, "day"))) return r;
        }
        JsonObject r = new JsonObject();
        r.addProperty("userName", userName);
        r.addProperty("day", day);
        r.addProperty("left", HomeService.str(s.db, "shakesPerDay"));
        s.table("shakeCounts").add(r);
        return r;
    }

    /** One coupon drawn at random, each in proportion to its stock, which it lowers; null when all are gone. */
    private static JsonObject draw(HomeService s) {
        int total = 0;
        for (JsonElement e : s.table("shakePrizes")) total += Integer.parseInt(HomeService.str(e.getAsJsonObject(), "stock"));
        if (total <= 0) return null;
        int ticket = RANDOM.nextInt(total);
        for (JsonElement e : s.table("shakePrizes")) {
            JsonObject prize = e.getAsJsonObject();
            int stock = Integer.parseInt(HomeService.str(prize, "stock"));
            if (ticket < stock) {
                prize.addProperty("stock", String.valueOf(stock - 1));
                return prize;
            }
            ticket -= stock;
        }
        return null;
    }

    /** Office step: publishes a notice and tells every user in the message centre; returns its newsid. */
    public static String addNotice(HomeService s, String title, String content, String imgurl) {
        JsonObject notice = new JsonObject();
        String newsid = s.nextId("N");
        notice.addProperty("newsid", newsid);
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("adddate", s.now());
        notice.addProperty("imgurl", imgurl);
        synchronized (s) {
            s.table("notices").add(notice);
            for (JsonElement u : s.table("users")) {
                s.addMessage(HomeService.str(u.getAsJsonObject(), "username"), "社区公告：" + title, content, newsid);
            }
        }
        return newsid;
    }

    /** Merchant step: takes a coupon in by its exchange code (state "1" = used). */
    public static void redeem(HomeService s, String exchangeCode) {
        synchronized (s) {
            s.find("shakeOrders", "exchange_code", exchangeCode).addProperty("state", "1");
        }
    }
}
