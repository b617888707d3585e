/*
 * Replacement of the app's backend server (the real one can't be had here): a small working HTTP
 * server on the JDK's com.sun.net.httpserver, listening on the port that config.properties names.
 * Its state lives in memory, seeded from data.json beside this file. It serves the REST API under
 * /api/ (Config.URLNew), the legacy "method=" API at /legacy/index.php (Config.URL), the H5 pages
 * under /h5/ (Config.URLH5), the legacy web pages at /web/index.php (Config.ip), images under /img/
 * and uploaded files under /upload/. Each part of the API registers its routes in register().
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BackendServer {

    /** One endpoint: computes its reply from the held state and the request. */
    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static BackendServer running;

    public final String base;
    public final String appKey = ResourceBundle.getBundle("config").getString("API_ACCESS_TOKEN");
    public JSONObject data;
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, Route> rest = new HashMap<String, Route>();
    private final Map<String, Route> legacy = new HashMap<String, Route>();
    private final Map<String, Route> pages = new LinkedHashMap<String, Route>();
    private final HttpServer http;
    /** While set, every connection is dropped unanswered, as when the network is lost; reset() clears it. */
    public volatile boolean down;
    /** The latest requests and their answers' status, for a test that waits in vain. */
    public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<String>());

    /** Starts the server once per JVM, or hands back the running one with its data seeded anew. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer();
        }
        running.reset();
        return running;
    }

    private BackendServer() throws Exception {
        URI api = URI.create(ResourceBundle.getBundle("config").getString("URLNew"));
        base = "http://" + api.getHost() + ":" + api.getPort();
        register();
        http = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 50);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** Each part of the API adds its routes here. */
    private void register() throws Exception {
        Account.register(this);
        Web.register(this);
        WorkBench.register(this);
        Profile.register(this);
        Answers.register(this);
        HomeGrid.register(this);
        Catalogue.register(this);
        CarChoice.register(this);
        Maintenance.register(this);
        CarsOutlets.register(this);
    }

    public synchronized void reset() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        data = new JSONObject(new JSONTokener(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        in.close();
        uploads.clear();
        log.clear();
        down = false;
    }

    public void rest(String path, Route route) {
        rest.put(path, route);
    }

    public void legacy(String method, Route route) {
        legacy.put(method, route);
    }

    /** A page under /h5/ or /web/index.php?app_act=, found by the longest registered prefix. */
    public void page(String prefix, Route route) {
        pages.put(prefix, route);
    }

    private void serve(HttpExchange ex) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        Reply reply;
        try {
            Call call = new Call(this, ex);
            synchronized (this) {
                reply = dispatch(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "服务出错：" + e);
        }
        log.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        if (log.size() > 20) {
            log.remove(0);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply dispatch(Call call) throws Exception {
        String p = call.uri.getPath();
        if (p.startsWith("/api/")) {
            call.path = p.substring(5);
            Route r = rest.get(call.path);
            if (r == null) {
                return Reply.text(404, "没有这个接口：" + call.path);
            }
            if ((call.path.startsWith("dealer/") || call.path.startsWith("user/"))
                    && !call.path.equals("dealer/login") && !call.path.startsWith("user/login")
                    && !call.path.equals("user/register") && !call.path.equals("user/password-reset")
                    && call.account() == null) {
                return Reply.text(401, "请先登录");
            }
            return r.handle(call);
        }
        if (p.startsWith("/legacy/")) {
            call.path = call.param("method");
            Route r = legacy.get(call.path);
            if (r == null) {
                return Reply.text(404, "no method " + call.path);
            }
            String nowtime = call.param("nowtime");
            if (!md5("method=" + call.path + nowtime + appKey).equals(call.param("va"))) {
                return Reply.legacy(-1, "签名错误", null);
            }
            return r.handle(call);
        }
        if (p.startsWith("/h5/") || p.startsWith("/web/")) {
            call.path = p.startsWith("/h5/") ? p.substring(4).replaceFirst("^/+", "") : call.param("app_act");
            String best = null;
            for (String prefix : pages.keySet()) {
                if (call.path != null && call.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            return best == null ? Reply.html("页面", "<p>" + call.path + "</p>") : pages.get(best).handle(call);
        }
        if (p.startsWith("/upload/files/")) {
            byte[] b = uploads.get(p.substring(14));
            return b == null ? Reply.text(404, "no file") : new Reply(200, "image/jpeg", b);
        }
        if (p.startsWith("/upload/")) {
            return upload(call);
        }
        return Reply.png(p);
    }

    /** The upload URL that miscellaneous/upload-url hands out: stores each file part. */
    private Reply upload(Call call) throws Exception {
        JSONArray out = new JSONArray();
        for (String key : call.files.keySet()) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uuid, call.files.get(key));
            out.put(new JSONObject().put("uuid", uuid).put("link", base + "/upload/files/" + uuid)
                    .put("name", call.fileNames.get(key)));
        }
        if (out.length() == 0) {
            return Reply.text(400, "没有上传文件");
        }
        return Reply.json(out);
    }

    public JSONArray list(String name) throws Exception {
        return data.getJSONArray(name);
    }

    /** The element of data[name] whose field key equals value (compared as text), or null. */
    public JSONObject find(String name, String key, Object value) throws Exception {
        return find(data.getJSONArray(name), key, value);
    }

    /** The element of the list whose field key equals value (compared as text), or null. */
    public static JSONObject find(JSONArray a, String key, Object value) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(String.valueOf(value))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** The next free numeric id of data[name]. */
    public int nextId(String name) throws Exception {
        return nextId(data.getJSONArray(name));
    }

    /** The next free numeric id of the list. */
    public static int nextId(JSONArray a) throws Exception {
        int max = 0;
        for (int i = 0; i < a.length(); i++) {
            max = Math.max(max, a.getJSONObject(i).optInt("id"));
        }
        return max + 1;
    }

    /** The text escaped for an HTML page. */
    public static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: path, query, form or JSON body, uploaded files, and the account of its token. */
    public static class Call {
        public final BackendServer server;
        public final URI uri;
        public final String method;
        public final Headers headers;
        public String path;
        public final Map<String, String> query = new HashMap<String, String>();
        public final Map<String, List<String>> form = new HashMap<String, List<String>>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        public Object json;

        Call(BackendServer server, HttpExchange ex) throws Exception {
            this.server = server;
            uri = ex.getRequestURI();
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            // a value the app appends unencoded arrives as its UTF-8 bytes, which the request line holds as ISO-8859-1 chars
            String raw = uri.getRawQuery();
            parseQuery(raw == null ? null : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), query, null);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(headers.getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim());
            } else if (type.contains("json") && body.length > 0) {
                json = new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), null, form);
            }
        }

        private static void parseQuery(String q, Map<String, String> one, Map<String, List<String>> all) {
            if (q == null) {
                return;
            }
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                String k = decode(i < 0 ? pair : pair.substring(0, i));
                String v = i < 0 ? "" : decode(pair.substring(i + 1));
                if (one != null && !one.containsKey(k)) {
                    one.put(k, v);
                }
                if (all != null) {
                    if (!all.containsKey(k)) {
                        all.put(k, new ArrayList<String>());
                    }
                    all.get(k).add(v);
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s; // the app appends some GET values unencoded
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (filename != null) {
                    files.put(name, content);
                    fileNames.put(name, filename);
                } else if (name != null) {
                    if (!form.containsKey(name)) {
                        form.put(name, new ArrayList<String>());
                    }
                    form.get(name).add(new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = head.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int s = i + key.length() + 3;
            return head.substring(s, head.indexOf('"', s));
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A request value: from the query, the form, or the JSON object body; "" when absent. */
        public String param(String key) {
            if (query.containsKey(key)) {
                return query.get(key);
            }
            if (form.containsKey(key)) {
                return form.get(key).get(0);
            }
            if (json instanceof JSONObject && ((JSONObject) json).has(key)) {
                return ((JSONObject) json).optString(key);
            }
            return "";
        }

        public JSONObject body() throws Exception {
            return json instanceof JSONObject ? (JSONObject) json : new JSONObject();
        }

        /** The account whose login token the request carries as EMPLOYEE-ACCESS-TOKEN, or null. */
        public JSONObject account() throws Exception {
            String token = headers.getFirst("EMPLOYEE-ACCESS-TOKEN");
            if (token == null || token.isEmpty()) {
                return null;
            }
            return server.find("accounts", "token", token);
        }

        /** The account of a legacy form's uid, or null. */
        public JSONObject user() throws Exception {
            String uid = param("uid");
            return uid.isEmpty() ? null : server.find("accounts", "id", uid);
        }
    }

    /** An answer: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object o) throws Exception {
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        /** A form error as the app reads it: HTTP 422 with [{field, message}]. */
        public static Reply invalid(String field, String message) throws Exception {
            return new Reply(422, "application/json; charset=utf-8", new JSONArray()
                    .put(new JSONObject().put("field", field).put("message", message)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }

        /** An action's answer inside HTTP 200: {success, message}. */
        public static Reply result(boolean success, String message) throws Exception {
            return json(new JSONObject().put("success", success).put("message", message));
        }

        /** A legacy "method=" answer: {responseCode, responseComment, data}. */
        public static Reply legacy(int code, String comment, Object data) throws Exception {
            JSONObject o = new JSONObject().put("responseCode", code).put("responseComment", comment);
            if (data != null) {
                o.put("data", data);
            }
            return json(o);
        }

        /** A legacy paged list: page pageNo of pageSize rows taken from all. */
        public static Reply legacyPage(Call call, JSONArray all) throws Exception {
            int pageNo = Math.max(1, parseInt(call.param("pageNo"), 1));
            int pageSize = Math.max(1, parseInt(call.param("pageSize"), 10));
            JSONArray rows = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(all.length(), pageNo * pageSize); i++) {
                rows.put(all.get(i));
            }
            JSONObject o = new JSONObject().put("responseCode", 1).put("responseComment", "ok")
                    .put("pageNo", pageNo).put("pageSize", pageSize)
                    .put("pageTotal", (all.length() + pageSize - 1) / pageSize).put("data", rows);
            return json(o);
        }

        /** A REST paged list: {pages:{current,total}, items}. */
        public static Reply page(Call call, JSONArray all, int pageSize) throws Exception {
            int current = Math.max(1, parseInt(call.param("page"), 1));
            JSONArray items = new JSONArray();
            for (int i = (current - 1) * pageSize; i < Math.min(all.length(), current * pageSize); i++) {
                items.put(all.get(i));
            }
            int total = Math.max(1, (all.length() + pageSize - 1) / pageSize);
            return json(new JSONObject().put("pages", new JSONObject().put("current", current).put("total", total))
                    .put("items", items));
        }

        public static Reply html(String title, String body) throws Exception {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        /** A small solid PNG whose colour follows the path, for any image the app asks for. */
        public static Reply png(String path) throws IOException {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0x7f7f7f);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
