// Stand-in for the school portal's HTTP API on the JDK HttpServer; starting data from data.json, state in memory.
package portalserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class PortalServer {
    static final String BASE = "/app/app/mobile/";
    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject d;
    private final Map<String, List<Map<String, String>>> rec = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) throws IOException {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("PortalServer listening on 127.0.0.1:" + s.getPort());
    }

    public static PortalServer start(int port) throws IOException {
        return new PortalServer(port);
    }

    private PortalServer(int port) throws IOException {
        InputStream in = PortalServer.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream("stubs/portalserver/data.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            d = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Params of every request received on a path: "/app/app/mobile/addApp", "addApp" or "/getip.aspx". */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> l = rec.get(path.startsWith("/") ? path : BASE + path);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String p = x.getRequestURI().getPath();
            Map<String, String> q = new LinkedHashMap<>();
            parse(x.getRequestURI().getRawQuery(), q);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            InputStream in = x.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            parse(new String(bo.toByteArray(), StandardCharsets.UTF_8), q);
            Object r;
            synchronized (this) {
                rec.computeIfAbsent(p, k -> new ArrayList<>()).add(q);
                r = answer(p, q);
            }
            if (r == null) send(x, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            else if (r instanceof byte[]) send(x, 200, p.endsWith(".apk") ? "application/vnd.android.package-archive" : p.endsWith(".pdf") ? "application/pdf" : "image/png", (byte[]) r);
            else if (r instanceof String) send(x, 200, "text/html;charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
            else send(x, 200, "application/json;charset=utf-8", gson.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    private static void parse(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private Object answer(String p, Map<String, String> q) throws IOException {
        if (p.equals("/getip.aspx")) return d.get("ip");
        if (p.equals("/xxgk/xxgk/xxjj.htm"))
            return "<html><head><meta charset=\"utf-8\"><title>学校简介</title></head><body><div id=\"vsb_content\">"
                    + d.get("intro").getAsString() + "</div></body></html>";
        if (!p.startsWith(BASE)) return null;
        String n = p.substring(BASE.length()), uid = s(q, "userId");
        JsonObject u = user(uid);
        switch (n) {
            case "carouselInterface":
                return ok(d.get("banners"));
            case "apkUpdate/getApkInfo":
                return ok(d.get("apk"));
            case "getGroupApp":
                return ok(d.get("groups"));
            case "getApp": {
                List<JsonElement> l = new ArrayList<>();
                String g = s(q, "groupId"), t = s(q, "userType");
                for (JsonElement e : d.getAsJsonArray("apps")) {
                    JsonObject a = e.getAsJsonObject();
                    if ((g.isEmpty() || g.equals(str(a, "GROUPID"))) && (t.isEmpty() || allowed(str(a, "APPTARGET"), t)))
                        l.add(app(a, uid));
                }
                return page(l, q);
            }
            case "getMyApp": {
                List<JsonElement> l = new ArrayList<>();
                for (String id : mine(uid)) if (appById(id) != null) l.add(app(appById(id), uid));
                return page(l, q);
            }
            case "gg03/getNewsClass": {
                List<JsonElement> l = new ArrayList<>();
                String t = s(q, "userType");
                for (JsonElement e : d.getAsJsonArray("newsClasses"))
                    if (t.isEmpty() || allowed(str(e.getAsJsonObject(), "TARGET"), t)) l.add(e);
                return page(l, q);
            }
            case "gg03/getNews":
                return page(filter("news", "GROUPID", s(q, "groupId")), q);
            case "getMyPush":
                return page(uid.isEmpty() ? new ArrayList<>() : filter("messages", "USERID", uid), q);
            case "gg05/getUserInfo": {
                String t = s(q, "userType");
                if (u == null) return res(false, "用户不存在");
                if (!t.isEmpty() && !overlap(str(u, "type"), t)) return res(false, "用户类型不符");
                JsonArray a = new JsonArray();
                a.add(u.get("info"));
                return ok(a);
            }
            case "getUserZp": {
                String v = uid.replace(' ', '+');
                try {
                    String dec = new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
                    if (dec.startsWith("uid_")) v = dec.substring(4);
                } catch (IllegalArgumentException ignored) {
                }
                return user(v) == null ? null : png("avatar/" + v);
            }
            case "addApp":
            case "removeApp": {
                JsonObject a = appById(s(q, "appId"));
                if (u == null) return res(false, "用户不存在");
                if (a == null) return res(false, "应用不存在");
                JsonArray m = u.getAsJsonArray("apps");
                JsonPrimitive id = new JsonPrimitive(s(q, "appId"));
                if (n.equals("removeApp")) {
                    if (!m.remove(id)) return res(false, "应用未添加");
                } else if (m.contains(id)) return res(false, "应用已添加");
                else if (!allowed(str(a, "APPTARGET"), str(u, "type"))) return res(false, "无权使用该应用");
                else m.add(id);
                return res(true, "操作成功");
            }
            case "getSettingPush": {
                if (u == null) return res(false, "用户不存在");
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("push").entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("TYPE", e.getKey());
                    o.add("STATE", e.getValue());
                    a.add(o);
                }
                return ok(a);
            }
            case "setting": {
                String t = s(q, "type"), st = s(q, "state");
                if (u == null) return res(false, "用户不存在");
                if (!t.matches("[12]") || !st.matches("[01]")) return res(false, "参数错误");
                u.getAsJsonObject("push").addProperty(t, st);
                return res(true, "设置成功");
            }
            case "removeMyPush": {
                JsonArray m = d.getAsJsonArray("messages");
                for (int i = 0; i < m.size(); i++) {
                    JsonObject o = m.get(i).getAsJsonObject();
                    if (str(o, "MSGID").equals(s(q, "msgId")) && str(o, "USERID").equals(uid)) {
                        m.remove(i);
                        return res(true, "删除成功");
                    }
                }
                return res(false, "消息不存在");
            }
            case "updateDesktop": {
                JsonArray l;
                try {
                    l = JsonParser.parseString(s(q, "data")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return res(false, "数据格式错误");
                }
                Map<String, Integer> pos = new HashMap<>();
                String who = "";
                for (JsonElement e : l) {
                    JsonObject o = e.getAsJsonObject();
                    who = str(o, "userid");
                    pos.put(str(o, "appid"), o.has("orderPos") ? o.get("orderPos").getAsInt() : 0);
                }
                JsonObject w = user(who);
                if (w != null) {
                    List<String> m = mine(who);
                    m.sort(Comparator.comparingInt(k -> pos.containsKey(k) ? pos.get(k) : Integer.MAX_VALUE));
                    JsonArray na = new JsonArray();
                    for (String k : m) na.add(k);
                    w.add("apps", na);
                }
                return res(true, "同步成功");
            }
            case "monitorApkPage":
            case "collectingEquipmentInfo":
                return s(q, "data").isEmpty() ? res(false, "数据为空") : res(true, "已接收");
            case "isPermission": {
                JsonObject a = appById(s(q, "appId"));
                JsonObject r = res(true, "ok");
                r.addProperty("data", a != null && allowed(str(a, "APPTARGET"), s(q, "userType")) ? 1 : 0);
                return r;
            }
        }
        if (p.equals("/app/app/mobile" + str(d.getAsJsonObject("apk"), "url"))) {
            byte[] b = new byte[16384];
            b[0] = 'P';
            b[1] = 'K';
            for (int i = 2; i < b.length; i++) b[i] = (byte) (i * 31);
            return b;
        }
        if (d.getAsJsonObject("docs").has(n)) return pdf(d.getAsJsonObject("docs").getAsJsonArray(n));
        for (JsonElement e : d.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (p.equals(URI.create(str(a, "APPURL")).getPath()))
                return "<html><head><meta charset=\"utf-8\"><title>" + str(a, "APPNAME") + "</title></head><body><h1>"
                        + str(a, "APPNAME") + "</h1><p>" + str(a, "APPDETAIL") + "</p></body></html>";
        }
        return n.matches(".+\\.(png|jpg|jpeg|gif)") ? png(n) : null;
    }

    private static String s(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v.trim();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean overlap(String a, String b) {
        for (String x : a.split(",")) for (String y : b.split(",")) if (!x.trim().isEmpty() && x.trim().equals(y.trim())) return true;
        return false;
    }

    private static boolean allowed(String target, String types) {
        return ("," + target.replace(" ", "") + ",").contains(",0,") || overlap(target, types);
    }

    private JsonObject user(String id) {
        JsonElement e = d.getAsJsonObject("users").get(id);
        return e == null ? null : e.getAsJsonObject();
    }

    private List<String> mine(String uid) {
        List<String> l = new ArrayList<>();
        JsonObject u = user(uid);
        if (u != null) for (JsonElement e : u.getAsJsonArray("apps")) l.add(e.getAsString());
        return l;
    }

    private JsonObject appById(String id) {
        for (JsonElement e : d.getAsJsonArray("apps")) if (str(e.getAsJsonObject(), "APPID").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject app(JsonObject a, String uid) {
        JsonObject c = a.deepCopy();
        int i = mine(uid).indexOf(str(a, "APPID"));
        c.addProperty("DOWNLOAD", i >= 0 ? 1 : 0);
        c.addProperty("ORDERPOS", Math.max(i, 0));
        return c;
    }

    private List<JsonElement> filter(String list, String key, String v) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray(list)) if (v.isEmpty() || v.equals(str(e.getAsJsonObject(), key))) l.add(e);
        return l;
    }

    private static JsonObject res(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        o.addProperty("code", ok ? 200 : 400);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = res(true, "ok");
        o.add("data", data.deepCopy());
        return o;
    }

    private static JsonObject page(List<JsonElement> l, Map<String, String> q) {
        int off = 0, lim = Integer.MAX_VALUE;
        try {
            off = Math.max(0, Integer.parseInt(s(q, "offset")));
        } catch (NumberFormatException ignored) {
        }
        try {
            lim = Integer.parseInt(s(q, "limit"));
        } catch (NumberFormatException ignored) {
        }
        JsonArray a = new JsonArray();
        for (int i = off; i < l.size() && a.size() < lim; i++) a.add(l.get(i));
        return ok(a);
    }

    /** A PDF with one page per line of text (ASCII, Helvetica). */
    private static byte[] pdf(JsonArray lines) {
        int n = lines.size();
        List<String> o = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        o.add("<< /Type /Catalog /Pages 2 0 R >>");
        o.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        o.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            String t = "BT /F1 24 Tf 72 760 Td (" + lines.get(i).getAsString().replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
            o.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            o.add("<< /Length " + t.length() + " >>\nstream\n" + t + "\nendstream");
        }
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder();
        for (int i = 0; i < o.size(); i++) {
            x.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(o.get(i)).append("\nendobj\n");
        }
        int at = b.length();
        b.append("xref\n0 ").append(o.size() + 1).append("\n0000000000 65535 f \n").append(x).append("trailer\n<< /Size ")
                .append(o.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int c = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, c);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }
}
