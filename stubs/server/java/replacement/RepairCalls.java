/*
 * Registers handlers for repair and complaint requests on HomeService and gives the estate office
 * static steps that move a record along its statuses. Creating a record (2012, 2022) needs a known
 * user and non-empty content; the record is stored with an empty logList and marked published
 * through step, which puts a timestamped entry at the front of logList and sets status. The office
 * steps demand the exact earlier status (published, then in hand, then done) and throw
 * IllegalStateException otherwise, while the owner's calls 2013, 2014 and 2024 answer 9000 unless
 * owned finds the record is theirs and in the needed status. Lists come newest first without
 * logList, and repairs show their type's text, or an empty string for an unknown code; detail
 * calls return the log as a second row.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * The replacement server's calls for repairs and complaints (see HomeService).
 * Seed keys: repairTypes (5010, five items) and complaintTypes (5011, four items), {baseinfo_code, baseinfo_text} in the
 * order the app reads them; repairs (keyed repairid) and complaints (keyed id) hold the records, each with its
 * logList ([{addtime, content}], newest first). The estate office's steps are the static methods takeRepair,
 * takeComplaint and finishComplaint; each leaves a message whose orderid is the record's id.
 */
public final class RepairCalls {
    static final String PUBLISHED = "已发布", PROCESSING = "处理中", PROCESSED = "处理完成";

    private RepairCalls() {
    }

    static void register(HomeService s) {
        s.on("5010", data -> HomeService.ok(s.table("repairTypes").deepCopy()));
        s.on("5011", data -> HomeService.ok(s.table("complaintTypes").deepCopy()));
        // repair list: the user's personal (types "0") and public (types "1") reports, newest first
        s.on("2010", data -> {
            JsonArray personal = new JsonArray(), common = new JsonArray();
            for (JsonObject r : newestFirst(s.filter("repairs", "userName", HomeService.str(data, "userName")))) {
                ("0".equals(HomeService.str(r, "types")) ? personal : common).add(repairRow(s, r));
            }
            JsonObject lists = new JsonObject();
            lists.add("PrivateList", personal);
            lists.add("PublicList", common);
            return HomeService.ok(HomeService.rows(lists));
        });
        s.on("2011", data -> {
            JsonObject r = s.find("repairs", "repairid", HomeService.str(data, "repairid"));
            return r == null ? HomeService.reply("9000", null) : HomeService.ok(HomeService.rows(repairRow(s, r), log(r)));
        });
        s.on("2012", data -> {
            String userName = HomeService.str(data, "userName");
            if (s.user(userName) == null) return HomeService.reply("1003", null);
            if (HomeService.str(data, "content").isEmpty()) return HomeService.reply("9000", null);
            String repairid = s.nextId("");
            JsonObject r = new JsonObject();
            r.addProperty("repairid", repairid);
            r.addProperty("oderid", "BX" + repairid);
            for (String k : new String[]{"userName", "types", "repairType", "content", "imgurl", "contactName", "contactTel"}) {
                r.addProperty(k, HomeService.str(data, k));
            }
            r.addProperty("addtime", s.now());
            r.addProperty("serviceuer", "");
            r.addProperty("servicetel", "");
            r.add("logList", new JsonArray());
            step(s, r, PUBLISHED);
            s.table("repairs").add(r);
            s.addMessage(userName, "报修已提交", "您的报修单" + "BX" + repairid + "已发布", repairid);
            return HomeService.ok(null);
        });
        // the owner confirms that the repair is done
        s.on("2013", data -> {
            JsonObject r = owned(s, "repairs", "repairid", HomeService.str(data, "repairid"), data, PROCESSING);
            if (r == null) return HomeService.reply("9000", null);
            step(s, r, PROCESSED);
            return HomeService.ok(null);
        });
        s.on("2014", data -> {
            JsonObject r = owned(s, "repairs", "repairid", HomeService.str(data, "repairid"), data, PROCESSED);
            if (r == null) return HomeService.reply("9000", null);
            r.addProperty("stars", HomeService.str(data, "stars"));
            r.addProperty("comment", HomeService.str(data, "comment"));
            step(s, r, "已评价");
            return HomeService.ok(null);
        });
        s.on("2020", data -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : newestFirst(s.filter("complaints", "userName", HomeService.str(data, "userName")))) {
                out.add(withoutLog(c));
            }
            return HomeService.ok(out);
        });
        s.on("2021", data -> {
            JsonObject c = s.find("complaints", "id", HomeService.str(data, "complainid"));
            return c == null ? HomeService.reply("9000", null) : HomeService.ok(HomeService.rows(withoutLog(c), log(c)));
        });
        s.on("2022", data -> {
            String userName = HomeService.str(data, "userName");
            if (s.user(userName) == null) return HomeService.reply("1003", null);
            if (HomeService.str(data, "content").isEmpty()) return HomeService.reply("9000", null);
            String id = s.nextId("");
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("oderid", "TS" + id);
            c.addProperty("infotype", HomeService.str(data, "infoType"));
            for (String k : new String[]{"userName", "content", "imgurl", "contacts", "contactsTel"}) {
                c.addProperty(k, HomeService.str(data, k));
            }
            c.addProperty("addtime", s.now());
            c.addProperty("processor", "");
            c.addProperty("processorTel", "");
            c.addProperty("complaint_results", "");
            c.add("logList", new JsonArray());
            step(s, c, PUBLISHED);
            s.table("complaints").add(c);
            s.addMessage(userName, "投诉已提交", "您的投诉单" + "TS" + id + "已发布", id);
            return HomeService.ok(null);
        });
        s.on("2024", data -> {
            JsonObject c = owned(s, "complaints", "id", HomeService.str(data, "complainid"), data, PROCESSED);
            if (c == null) return HomeService.reply("9000", null);
            c.addProperty("stars", HomeService.str(data, "stars"));
            c.addProperty("comment", HomeService.str(data, "comment"));
            step(s, c, "投诉评价");
            return HomeService.ok(null);
        });
    }

    // ---- the estate office's steps ----

    /** The office takes a published repair on and names its handler. */
    public static void takeRepair(HomeService s, String repairid, String handler, String tel) {
        synchronized (s) {
            JsonObject r = inState(s, "repairs", "repairid", repairid, PUBLISHED);
            r.addProperty("serviceuer", handler);
            r.addProperty("servicetel", tel);
            step(s, r, PROCESSING);
            s.addMessage(HomeService.str(r, "userName"), "报修处理中",
                    "您的报修单" + HomeService.str(r, "oderid") + "已由" + handler + "处理", repairid);
        }
    }

    /** The office takes a published complaint on and names its handler. */
    public static void takeComplaint(HomeService s, String complainid, String handler, String tel) {
        synchronized (s) {
            JsonObject c = inState(s, "complaints", "id", complainid, PUBLISHED);
            c.addProperty("processor", handler);
            c.addProperty("processorTel", tel);
            step(s, c, PROCESSING);
            s.addMessage(HomeService.str(c, "userName"), "投诉处理中",
                    "您的投诉单" + HomeService.str(c, "oderid") + "已由" + handler + "处理", complainid);
        }
    }

    /** The office marks a complaint in hand as done, with its result. */
    public static void finishComplaint(HomeService s, String complainid, String result) {
        synchronized (s) {
            JsonObject c = inState(s, "complaints", "id", complainid, PROCESSING);
            c.addProperty("complaint_results", result);
            step(s, c, PROCESSED);
            s.addMessage(HomeService.str(c, "userName"), "投诉处理完成",
                    "您的投诉单" + HomeService.str(c, "oderid") + "已处理完成：" + result, complainid);
        }
    }

    // ---- helpers ----

    private static JsonObject inState(HomeService s, String table, String key, String id, String status) {
        JsonObject r = s.find(table, key, id);
        if (r == null || !status.equals(HomeService.str(r, "status"))) {
            throw new IllegalStateException(table + " " + id + " is not " + status);
        }
        return r;
    }

    /** The record named in the request, if it belongs to its userName and stands in the given status. */
    private static JsonObject owned(HomeService s, String table, String key, String id, JsonObject data, String status) {
        JsonObject r = s.find(table, key, id);
        boolean ok = r != null && HomeService.str(r, "userName").equals(HomeService.str(data, "userName"))
                && status.equals(HomeService.str(r, "status"));
        return ok ? r : null;
    }

    private static void step(HomeService s, JsonObject r, String status) {
        JsonObject entry = new JsonObject();
        entry.addProperty("addtime", s.now());
        entry.addProperty("content", status);
        JsonArray log = new JsonArray();
        log.add(entry);
        log.addAll(r.getAsJsonArray("logList"));
        r.add("logList", log);
        r.addProperty("status", status);
    }

    private static JsonObject log(JsonObject r) {
        JsonObject o = new JsonObject();
        o.add("logList", r.getAsJsonArray("logList").deepCopy());
        return o;
    }

    private static JsonObject withoutLog(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("logList");
        return o;
    }

    /** A repair as the app shows it: the project's text in place of its code. */
    private static JsonObject repairRow(HomeService s, JsonObject r) {
        JsonObject o = withoutLog(r);
        JsonObject type = s.find("repairTypes", "baseinfo_code", HomeService.str(r, "repairType"));
        o.addProperty("repairType", type == null ? "" : HomeService.str(type, "baseinfo_text"));
        return o;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }
}
