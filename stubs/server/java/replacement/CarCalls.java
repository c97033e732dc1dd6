package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the outside traffic-fine look-up http://v.juhe.cn/wz/query, which the proxy setting sends here. The
 * cars it knows are table "illegalCars" {hphm, engineno, classno, city}; their fines are table "illegals"
 * {hphm, date, area, act, fen, money}. A car is found only when plate, engine number, frame number
 * (classno) and city code all match; the answer carries the look-up's own shape (error_code, reason, result).
 * The cars screens call nothing on dataService.html.
 */
final class CarCalls {
    static final String NOT_FOUND = "未查询到该车辆的信息，请核对后重试";

    private CarCalls() {
    }

    static void register(HomeService s) {
        s.route("/wz/query", ex -> {
            Map<String, String> q = HomeService.form(ex);
            JsonObject reply;
            synchronized (s) {
                reply = query(s, q);
            }
            HomeService.sendJson(ex, reply);
        });
    }

    private static JsonObject query(HomeService s, Map<String, String> q) {
        String hphm = q.getOrDefault("hphm", "");
        String city = q.getOrDefault("city", "");
        JsonObject car = null;
        for (JsonObject c : s.filter("illegalCars", "hphm", hphm)) {
            if (HomeService.str(c, "engineno").equals(q.get("engineno"))
                    && HomeService.str(c, "classno").equals(q.get("classno"))
                    && HomeService.str(c, "city").equals(city)) {
                car = c;
            }
        }
        JsonObject reply = new JsonObject();
        if (car == null) {
            reply.addProperty("reason", NOT_FOUND);
            reply.add("result", JsonNull.INSTANCE);
            reply.addProperty("error_code", 1);
            return reply;
        }
        JsonArray lists = new JsonArray();
        for (JsonObject fine : s.filter("illegals", "hphm", hphm)) {
            JsonObject row = fine.deepCopy();
            row.remove("hphm");
            lists.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("hphm", hphm);
        result.add("lists", lists);
        reply.addProperty("reason", "查询成功");
        reply.add("result", result);
        reply.addProperty("error_code", 0);
        return reply;
    }
}
