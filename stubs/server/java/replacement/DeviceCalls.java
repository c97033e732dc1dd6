package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device server, the weather look-up and a stand-in for the heater/lamp gateway.
 * - /DeviceServlet/Search, /CalnoNorServlet/Search: tableName plus equality filters, rows newest first; none found is
 *   result "1" with no rows. /CalnoNorServlet/Insert: tableName plus the row's fields (uploadTime set by the server);
 *   a binding of a solarSn that no deviceinfo row has is result "1".
 * - /weather/index (the outside weather look-up): today's weather of the named city from the seed key weather.
 * - The gateway: a TCP socket on 127.0.0.1 (its port goes into every deviceinfo row at start), one JSON object per
 *   line {solarSn, type, content}. It stands in for the heaters and lamps behind it: a heating command is stored in
 *   devicestatus and echoed; "openzigbee" reports the device's lamps (and later paired ones) until "closezigbee";
 *   "control" stores the lamp's name and status in zigbeedeviceinfo and echoes them. A device whose deviceinfo
 *   connectStatus is not "1" is offline and answers nothing. report() and pairLamp() are the devices' own steps.
 * Seed keys: bindingphoneinfo, deviceinfo, devicestatus, datacollection, zigbeedeviceinfo, weather.
 */
public final class DeviceCalls {
    static final String[] TABLES = {"bindingphoneinfo", "deviceinfo", "devicestatus", "datacollection", "zigbeedeviceinfo"};

    private DeviceCalls() {
    }

    static void register(HomeService s) {
        s.route("/DeviceServlet/Search", ex -> HomeService.sendJson(ex, search(s, HomeService.form(ex))));
        s.route("/CalnoNorServlet/Search", ex -> HomeService.sendJson(ex, search(s, HomeService.form(ex))));
        s.route("/CalnoNorServlet/Insert", ex -> HomeService.sendJson(ex, insert(s, HomeService.form(ex))));
        s.route("/weather/index", ex -> HomeService.sendJson(ex, weather(s, HomeService.form(ex).get("cityname"))));
        Gateway gateway = new Gateway(s);
        s.closeables.add(gateway);
        gateway.start();
    }

    private static boolean known(String table) {
        return table != null && java.util.Arrays.asList(TABLES).contains(table);
    }

    static JsonObject search(HomeService s, Map<String, String> form) {
        String table = form.remove("tableName");
        if (!known(table)) return HomeService.reply("1", null);
        synchronized (s) {
            List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonElement e : s.table(table)) {
                JsonObject row = e.getAsJsonObject();
                boolean match = true;
                for (Map.Entry<String, String> f : form.entrySet()) {
                    match &= f.getValue().equals(HomeService.str(row, f.getKey()));
                }
                if (match) rows.add(0, row);
            }
            return HomeService.reply(rows.isEmpty() ? "1" : "0", HomeService.rows(rows));
        }
    }

    static JsonObject insert(HomeService s, Map<String, String> form) {
        String table = form.remove("tableName");
        if (!known(table) || form.isEmpty()) return HomeService.reply("1", null);
        // a phone binds only a device that the server knows
        if ("bindingphoneinfo".equals(table) && s.find("deviceinfo", "solarSn", form.getOrDefault("solarSn", "")) == null) {
            return HomeService.reply("1", null);
        }
        JsonObject row = new JsonObject();
        form.forEach(row::addProperty);
        row.addProperty("uploadTime", s.now());
        synchronized (s) {
            s.table(table).add(row);
        }
        return HomeService.ok(HomeService.rows(row));
    }

    static JsonObject weather(HomeService s, String city) {
        JsonObject out = new JsonObject();
        JsonObject row = s.find("weather", "city", city == null ? "" : city);
        if (row == null) {
            out.addProperty("error_code", 203902);
            return out;
        }
        JsonObject id = new JsonObject();
        id.addProperty("fa", HomeService.str(row, "fa"));
        JsonObject today = new JsonObject();
        for (String key : new String[]{"weather", "wind"}) {
            today.addProperty(key, HomeService.str(row, key));
        }
        today.add("weather_id", id);
        JsonObject result = new JsonObject();
        result.add("today", today);
        out.add("result", result);
        out.addProperty("error_code", 0);
        return out;
    }

    /** The device uploads a reading (fields of datacollection); the servlets serve it as the newest. */
    public static void report(HomeService s, String solarSn, Map<String, String> reading) {
        JsonObject row = new JsonObject();
        row.addProperty("solarSn", solarSn);
        for (String key : new String[]{"waterTemperature", "waterGage", "outsideTemperature", "outsideHumidity",
                "insideTemperature", "insideHumidity", "illuminance", "pm", "sensorType", "errorType"}) {
            row.addProperty(key, reading.getOrDefault(key, ""));
        }
        row.addProperty("uploadTime", s.now());
        synchronized (s) {
            s.table("datacollection").add(row);
        }
    }

    /** A new lamp joins the device's Zigbee network: it is stored unnamed and off, and reported where lamps are open. */
    public static void pairLamp(HomeService s, String solarSn, String address) {
        JsonObject lamp = new JsonObject();
        lamp.addProperty("solarSn", solarSn);
        lamp.addProperty("address", address);
        lamp.addProperty("name", "");
        lamp.addProperty("status", "0");
        lamp.addProperty("uploadTime", s.now());
        synchronized (s) {
            s.table("zigbeedeviceinfo").add(lamp);
        }
        Gateway gateway = Gateway.of(s);
        for (Gateway.Link link : gateway == null ? List.<Gateway.Link>of() : gateway.links) {
            if (link.open.contains(solarSn)) link.send(lampMessage(solarSn, "", lamp));
        }
    }

    static JsonObject message(String solarSn, String type, JsonObject content) {
        JsonObject m = new JsonObject();
        m.addProperty("solarSn", solarSn);
        m.addProperty("type", type);
        m.add("content", content);
        return m;
    }

    static JsonObject lampMessage(String solarSn, String action, JsonObject lamp) {
        JsonObject c = new JsonObject();
        c.addProperty("action", action);
        for (String key : new String[]{"address", "name", "status"}) c.addProperty(key, HomeService.str(lamp, key));
        return message(solarSn, "zigbeeDevice", c);
    }

    /** The gateway's TCP server; one Link per connected app. */
    static final class Gateway implements AutoCloseable {
        private static final Map<HomeService, Gateway> ALL = new java.util.concurrent.ConcurrentHashMap<>();
        final HomeService s;
        final ServerSocket server;
        final List<Link> links = new CopyOnWriteArrayList<>();

        Gateway(HomeService s) {
            this.s = s;
            try {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            synchronized (s) {
                for (JsonElement e : s.table("deviceinfo")) {
                    e.getAsJsonObject().addProperty("networkIp", "127.0.0.1");
                    e.getAsJsonObject().addProperty("connectPort", String.valueOf(server.getLocalPort()));
                }
            }
            ALL.put(s, this);
        }

        static Gateway of(HomeService s) {
            return ALL.get(s);
        }

        void start() {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        Link link = new Link(server.accept());
                        links.add(link);
                        Thread r = new Thread(link::run, "gateway-link");
                        r.setDaemon(true);
                        r.start();
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }, "gateway");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void close() throws IOException {
            ALL.remove(s);
            server.close();
            for (Link link : links) link.socket.close();
        }

        final class Link {
            final Socket socket;
            final Set<String> open = new HashSet<>();

            Link(Socket socket) {
                this.socket = socket;
            }

            void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                        synchronized (s) {
                            handle(HomeService.str(m, "solarSn"), HomeService.str(m, "type"), m.getAsJsonObject("content"));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // the app went away or sent what no device understands: drop the link
                } finally {
                    links.remove(this);
                }
            }

            void handle(String sn, String type, JsonObject c) {
                JsonObject device = s.find("deviceinfo", "solarSn", sn);
                if (device == null || !"1".equals(HomeService.str(device, "connectStatus"))) return;
                if ("waterHeater".equals(type)) {
                    JsonObject status = s.find("devicestatus", "solarSn", sn);
                    if (status == null) {
                        status = new JsonObject();
                        status.addProperty("solarSn", sn);
                        s.table("devicestatus").add(status);
                    }
                    boolean on = "1".equals(HomeService.str(c, "heatingStatus"));
                    status.addProperty("heatingStatus", on ? "10" : "0");
                    status.addProperty("heatingTemperature", HomeService.str(c, "heatingTemperature"));
                    status.addProperty("uploadTime", s.now());
                    JsonObject echo = new JsonObject();
                    echo.addProperty("heatingStatus", on ? "1" : "0");
                    echo.addProperty("heatingTemperature", HomeService.str(c, "heatingTemperature"));
                    send(message(sn, "waterHeater", echo));
                } else if ("zigbeeDevice".equals(type)) {
                    String action = HomeService.str(c, "action");
                    if ("openzigbee".equals(action)) {
                        open.add(sn);
                        for (JsonObject lamp : s.filter("zigbeedeviceinfo", "solarSn", sn)) send(lampMessage(sn, "", lamp));
                    } else if ("closezigbee".equals(action)) {
                        open.remove(sn);
                    } else if ("control".equals(action)) {
                        for (JsonObject lamp : s.filter("zigbeedeviceinfo", "solarSn", sn)) {
                            if (!HomeService.str(lamp, "address").equals(HomeService.str(c, "address"))) continue;
                            lamp.addProperty("name", HomeService.str(c, "name"));
                            lamp.addProperty("status", HomeService.str(c, "status"));
                            lamp.addProperty("uploadTime", s.now());
                            send(lampMessage(sn, "control", lamp));
                        }
                    }
                }
            }

            synchronized void send(JsonObject m) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((m + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // the link is gone; its reader drops it
                }
            }
        }
    }
}
