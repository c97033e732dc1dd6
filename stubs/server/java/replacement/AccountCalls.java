package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The replacement server's calls for accounts, push ids, messages, the app's version and its pictures (see
 * HomeService). Users live in "users" (password = MD5 hex). Each check code sent (1031) is kept in "smsCodes"
 * {userName, types, code, time}: the SMS gateway's stand-in, where a test reads the code. Seed keys: appVersions
 * ({systemType, vercode, url} of the newest APK, served from stubs/server/files) and images_1 (guide pages),
 * images_2 (home banners): rows of {imgurl}.
 */
final class AccountCalls {
    private static final String[] PROFILE = {"area", "buildnum", "userimg", "homenum", "nickname", "userid", "roomid", "username", "coin"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountCalls() {
    }

    static void register(HomeService s) {
        // log in: the profile, and the parking spaces of the user's room as dataCar
        s.on("1001", data -> {
            JsonObject u = s.find("users", "username", HomeService.str(data, "userName"));
            if (u == null || !HomeService.str(u, "password").equals(HomeService.str(data, "userPwd"))) {
                return HomeService.reply("1001", null);
            }
            if (!HomeService.str(data, "RegistrationID").isEmpty()) {
                u.addProperty("registrationID", HomeService.str(data, "RegistrationID"));
            }
            JsonObject profile = new JsonObject();
            for (String k : PROFILE) profile.addProperty(k, HomeService.str(u, k));
            JsonObject reply = HomeService.ok(HomeService.rows(profile));
            reply.add("dataCar", HomeCalls.parking(s.find("rooms", "roomid", HomeService.str(u, "roomid"))));
            return reply;
        });
        // a check code by SMS: types "0" to register (not for a registered phone), "1" to reset a password
        s.on("1031", data -> {
            String phone = HomeService.str(data, "userName"), types = HomeService.str(data, "types");
            if (!phone.matches("1\\d{10}") || !types.matches("[01]")) return HomeService.reply("1004", null);
            boolean registered = s.find("users", "username", phone) != null;
            if ("0".equals(types) && registered) return HomeService.reply("2", null);
            if ("1".equals(types) && !registered) return HomeService.reply("1003", null);
            JsonObject sms = new JsonObject();
            sms.addProperty("userName", phone);
            sms.addProperty("types", types);
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("time", s.now());
            s.table("smsCodes").add(sms);
            return HomeService.ok(null);
        });
        s.on("1002", data -> {
            String phone = HomeService.str(data, "userName");
            if (s.find("users", "username", phone) != null) return HomeService.reply("1002", null);
            if (!useCode(s, phone, "0", HomeService.str(data, "Vcode"))) return HomeService.reply("1005", null);
            JsonObject u = new JsonObject();
            for (String k : PROFILE) u.addProperty(k, "");
            u.addProperty("userid", s.nextId(""));
            u.addProperty("username", phone);
            u.addProperty("password", HomeService.str(data, "userPwd"));
            u.addProperty("coin", "0");
            u.addProperty("sex", "");
            u.addProperty("ownername", "");
            u.addProperty("registrationID", HomeService.str(data, "RegistrationID"));
            s.table("users").add(u);
            return HomeService.ok(null);
        });
        s.on("1005", data -> {
            String phone = HomeService.str(data, "username");
            JsonObject u = s.find("users", "username", phone);
            if (u == null) return HomeService.reply("1003", null);
            if (!useCode(s, phone, "1", HomeService.str(data, "Vcode"))) return HomeService.reply("1005", null);
            u.addProperty("password", HomeService.str(data, "newpassword"));
            return HomeService.ok(null);
        });
        // the push id of the device a user signs in on
        s.on("3100", data -> {
            JsonObject u = s.find("users", "username", HomeService.str(data, "userName"));
            if (u == null) return HomeService.reply("1003", null);
            u.addProperty("registrationID", HomeService.str(data, "RegistrationID"));
            return HomeService.ok(null);
        });
        s.on("1007", data -> {
            JsonObject u = s.find("users", "userid", HomeService.str(data, "userid"));
            if (u == null) return HomeService.reply("1003", null);
            for (String k : new String[]{"nickname", "sex", "userimg"}) u.addProperty(k, HomeService.str(data, k));
            return HomeService.ok(null);
        });
        // the message centre, newest first
        s.on("1200", data -> {
            List<JsonObject> mine = new ArrayList<>(s.filter("messages", "username", HomeService.str(data, "username")));
            Collections.reverse(mine);
            JsonArray out = new JsonArray();
            for (JsonObject m : mine) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"title", "datetime", "content", "orderid"}) r.addProperty(k, HomeService.str(m, k));
                out.add(r);
            }
            return HomeService.ok(out);
        });
        s.on("5001", data -> {
            JsonObject v = s.find("appVersions", "systemType", HomeService.str(data, "systemType"));
            return v == null ? HomeService.reply("9000", null) : HomeService.ok(HomeService.rows(v.deepCopy()));
        });
        // pictures: imgtype 1 the guide pages, 2 the home banners
        s.on("5003", data -> {
            JsonElement rows = s.db.get("images_" + HomeService.str(data, "imgtype"));
            return rows == null ? HomeService.reply("9000", null) : HomeService.ok(rows.getAsJsonArray().deepCopy());
        });
    }

    /** Whether code is the latest one sent to phone for types; a right code is used up. */
    private static boolean useCode(HomeService s, String phone, String types, String code) {
        JsonObject last = null;
        for (JsonObject sms : s.filter("smsCodes", "userName", phone)) {
            if (types.equals(HomeService.str(sms, "types"))) last = sms;
        }
        if (last == null || code.isEmpty() || !code.equals(HomeService.str(last, "code"))) return false;
        s.table("smsCodes").remove(last);
        return true;
    }
}
