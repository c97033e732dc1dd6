/*
 * Stand-in for the estate's own server (http://203.0.113.10:8080/HomeService/..., the device servlets and the
 * outside look-ups the app calls). It runs in-process on a free port of this machine; tests and the start command
 * point the JVM's http.proxyHost/http.proxyPort at it. State lives in memory, seeded from stubs/server/seed.json;
 * files under stubs/server/files/ are served by their path. Each area registers its calls in its *Calls class.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class HomeService {
    public static final String BASE = "http://203.0.113.10:8080";
    public static final File ROOT = new File(System.getProperty("user.dir"), "stubs/server");

    public interface Route {
        void handle(HttpExchange exchange) throws IOException;
    }

    public final JsonObject db;
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<AutoCloseable> closeables = new ArrayList<>();
    private final Map<String, Function<JsonObject, JsonObject>> calls = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer http;

    private HomeService() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(ROOT, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        route("/HomeService/dataService.html", this::dataService);
        route("/HomeService/uploadFile.html", this::upload);
        CoreCalls.register(this);
        AccountCalls.register(this);
        HomeCalls.register(this);
        NoticeCalls.register(this);
        RepairCalls.register(this);
        WashCalls.register(this);
        CleanCalls.register(this);
        CarCalls.register(this);
        DeviceCalls.register(this);
    }

    public static HomeService start() {
        try {
            HomeService s = new HomeService();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::dispatch);
            s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points this JVM's HTTP clients (HttpURLConnection, OkHttp) at this server. */
    public HomeService useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        for (AutoCloseable c : closeables) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
        http.stop(0);
    }

    public void on(String bizCode, Function<JsonObject, JsonObject> call) {
        calls.put(bizCode, call);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- replies and requests ----
    public static JsonObject reply(String result, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.add("data", rows == null ? new JsonArray() : rows);
        return o;
    }

    public static JsonObject ok(JsonArray rows) {
        return reply("0", rows);
    }

    public static JsonArray rows(JsonObject... rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    public static JsonArray rows(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
            int i = part.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- state helpers ----
    public synchronized JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> filter(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (value.equals(str(e.getAsJsonObject(), key))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    public synchronized JsonObject find(String table, String key, String value) {
        List<JsonObject> l = filter(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public synchronized JsonObject user(String useridOrUsername) {
        JsonObject u = find("users", "userid", useridOrUsername);
        return u != null ? u : find("users", "username", useridOrUsername);
    }

    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public synchronized void addCoins(String userid, int delta, String operate) {
        JsonObject u = user(userid);
        if (u == null) return;
        int coin = str(u, "coin").isEmpty() ? 0 : Integer.parseInt(str(u, "coin"));
        u.addProperty("coin", String.valueOf(coin + delta));
        JsonObject r = new JsonObject();
        r.addProperty("userid", str(u, "userid"));
        r.addProperty("operate", operate);
        r.addProperty("coinNum", String.valueOf(delta));
        r.addProperty("time", now());
        table("coinRecords").add(r);
    }

    public synchronized void addMessage(String username, String title, String content, String orderid) {
        JsonObject m = new JsonObject();
        m.addProperty("username", username);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("orderid", orderid);
        m.addProperty("datetime", now());
        table("messages").add(m);
    }

    // ---- dispatch ----
    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route best = null;
            int len = -1;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > len) {
                    best = e.getValue();
                    len = e.getKey().length();
                }
            }
            if (best != null) {
                best.handle(ex);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] up = uploads.get(name);
            File f = new File(new File(ROOT, "files"), path);
            if (up != null && path.toLowerCase().contains("/uploadfiles/")) {
                send(ex, 200, "application/octet-stream", up);
            } else if (f.isFile() && f.getCanonicalPath().startsWith(new File(ROOT, "files").getCanonicalPath())) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void dataService(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(form(ex).get("userData")).getAsJsonObject();
        String bizCode = str(req, "bizCode");
        JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
        Function<JsonObject, JsonObject> call = calls.get(bizCode);
        JsonObject out;
        synchronized (this) {
            out = call == null ? reply("4000", null) : call.apply(data);
        }
        sendJson(ex, out);
    }

    /** uploadFile.html: multipart form; every file part is kept and served under /HomeService/uploadFiles/. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        JsonArray out = new JsonArray();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String sep = "--" + type.substring(b + 9).replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0 || !part.substring(0, headEnd).contains("filename=")) continue;
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String head = part.substring(0, headEnd);
                String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
                String name = nextId("img") + ext;
                uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                JsonObject r = new JsonObject();
                r.addProperty("errorinfo", "");
                r.addProperty("status", "0");
                r.addProperty("filename", BASE + "/HomeService/uploadFiles/" + name);
                out.add(r);
            }
        }
        sendJson(ex, reply(out.size() > 0 ? "0" : "1", out));
    }
}
