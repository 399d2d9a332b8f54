/*
 * Stand-in for the app's back end (the server behind com.dornevex.app.network.NetApi) and for the
 * scanning SDK's decode report server (com.priberio.lib.net.environment.NetEnvironment).
 * Plain HTTP on 127.0.0.1:8088 (system property stub.port), form POSTs answered as
 * {"code":0,"msg":...,"exe_time":...,"data":...}. Users, scan history and decode reports live in
 * memory; prompts, banners and articles come from data.json in stub.dir (default stubs/server).
 * start() also starts WeChatStub, the stand-in for WeChat's OAuth endpoints.
 */
package com.dornevex.stub;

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
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {

    static final String TOKEN = "dornevex_app_token";
    // 验证接口里不属于码本身的参数
    private static final List<String> NOT_CODE = Arrays.asList("access_token", "ip", "user_id", "addr");

    static String base;
    private static HttpServer server;
    private static File dir;
    private static JsonObject data;
    // 用户 id = 下标 + 1
    private static final List<JsonObject> users = new ArrayList<>();
    private static final Map<String, JsonObject> usersByUnionid = new HashMap<>();
    private static final Map<String, List<JsonObject>> history = new HashMap<>();
    private static final Map<String, Integer> checks = new HashMap<>();
    private static final JsonArray reports = new JsonArray();
    private static int recordId = 0;

    /** Starts the back end and the WeChat stand-in once per JVM; later calls do nothing. */
    public static synchronized void start() {
        try {
            if (server == null) {
                int port = Integer.getInteger("stub.port", 8088);
                dir = new File(System.getProperty("stub.dir", "stubs/server"));
                data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8")).getAsJsonObject();
                base = "http://127.0.0.1:" + port + "/";
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange ex) throws IOException {
                        serve(ex);
                    }
                });
                s.start();
                server = s;
            }
            WeChatStub.start();
        } catch (BindException e) {
            // 端口已被占用：用已经在运行的服务（README 的命令所起）
            System.out.println("stub ports in use, using the servers already running there");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("App back end: " + base + "  (decode reports: GET " + base + "decodeinfos)");
        System.out.println("WeChat OAuth stand-in: https://api.weixin.qq.com/sns/ on 127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        long t0 = System.nanoTime();
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String body = body(ex);
            if (path.startsWith("api/")) {
                p.putAll(form(body));
                JsonObject o = TOKEN.equals(p.get("access_token")) ? api(path, p) : answer(1, "token error", null);
                if (o == null) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                o.addProperty("exe_time", String.format(Locale.US, "%.4f", (System.nanoTime() - t0) / 1e9));
                json(ex, o);
            } else if (path.equals("decodeinfos/insert")) {
                reports.add(JsonParser.parseString(body));
                json(ex, answer(0, "success", null));
            } else if (path.equals("decodeinfos")) {
                json(ex, reports);
            } else if (path.matches("uploads/\\w+\\.png") && new File(dir, path.substring(8)).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dir, path.substring(8)).toPath()));
            } else if (path.equals("result")) {
                send(ex, 200, "text/html; charset=utf-8", resultPage(p));
            } else if (path.equals("prompt")) {
                StringBuilder sb = new StringBuilder("<h3>扫码小贴士</h3><ul>");
                for (JsonElement e : data.getAsJsonObject("prompt").getAsJsonArray("list")) {
                    sb.append("<li>").append(esc(e.getAsString())).append("</li>");
                }
                send(ex, 200, "text/html; charset=utf-8", page("扫码小贴士", sb.append("</ul>").toString()));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private static JsonObject api(String path, Map<String, String> p) throws UnsupportedEncodingException {
        switch (path) {
            case "api/user/wxlogin": {
                if (p.get("unionid") == null) {
                    return answer(1, "unionid missing", null);
                }
                JsonObject u = usersByUnionid.get(p.get("unionid"));
                if (u == null) {
                    u = new JsonObject();
                    u.addProperty("id", users.size() + 1);
                    u.addProperty("unionid", p.get("unionid"));
                    for (String k : new String[]{"nickname", "sex", "province", "city", "country", "headimgurl"}) {
                        u.addProperty(k, p.get(k));
                    }
                    u.addProperty("mobile", "");
                    u.addProperty("addr", "");
                    users.add(u);
                    usersByUnionid.put(p.get("unionid"), u);
                }
                return answer(0, u.get("id").getAsInt(), null);
            }
            case "api/user/info": {
                JsonObject u = user(p.get("user_id"));
                return u == null ? answer(1, "user not found", null) : answer(0, "success", u);
            }
            case "api/user/update": {
                JsonObject u = user(p.get("user_id"));
                if (u == null) {
                    return answer(1, "user not found", null);
                }
                u.addProperty("nickname", p.get("nickname"));
                u.addProperty("mobile", p.get("mobile"));
                u.addProperty("addr", p.get("addr"));
                return answer(0, "success", null);
            }
            case "api/code/check": {
                // 码的参数（pid 在前），作为结果页地址的参数
                String pid = p.containsKey("pid") ? p.get("pid") : "";
                StringBuilder query = new StringBuilder("pid=" + URLEncoder.encode(pid, "UTF-8"));
                StringBuilder params = new StringBuilder();
                for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
                    if (!NOT_CODE.contains(e.getKey()) && !e.getKey().equals("pid")) {
                        query.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        params.append(params.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                    }
                }
                checks.put(pid, checks.containsKey(pid) ? checks.get(pid) + 1 : 1);
                String url = base + "result?" + query;
                String uid = p.get("user_id");
                if (uid != null && !uid.equals("-1")) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", ++recordId);
                    r.addProperty("pid", pid);
                    r.addProperty("addr", p.containsKey("addr") ? p.get("addr") : params.length() > 0 ? params.toString() : "IP " + p.get("ip"));
                    r.addProperty("return_url", url);
                    r.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    if (!history.containsKey(uid)) {
                        history.put(uid, new ArrayList<JsonObject>());
                    }
                    history.get(uid).add(0, r);
                }
                return answer(0, url, null);
            }
            case "api/code/history": {
                List<JsonObject> list = history.get(p.get("user_id"));
                return answer(0, "success", page(list == null ? new ArrayList<JsonObject>() : list, p));
            }
            case "api/code/prompt": {
                JsonObject pr = data.getAsJsonObject("prompt").deepCopy();
                pr.addProperty("return_url", base + pr.get("return_url").getAsString());
                return answer(0, pr.toString(), null);
            }
            case "api/article/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("articles")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.remove("content");
                    list.add(a);
                }
                return answer(0, "success", page(list, p));
            }
            case "api/article/details":
                for (JsonElement e : data.getAsJsonArray("articles")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(p.get("article_id"))) {
                        JsonObject a = e.getAsJsonObject().deepCopy();
                        a.remove("name");
                        return answer(0, "success", a);
                    }
                }
                return answer(1, "article not found", null);
            case "api/article/banner":
                return answer(0, "success", data.getAsJsonArray("banners"));
            default:
                return null;
        }
    }

    private static JsonObject user(String id) {
        int i = id == null ? 0 : Integer.parseInt(id);
        return i >= 1 && i <= users.size() ? users.get(i - 1) : null;
    }

    /** One page of list (list_rows, page), in the paged shape the beans parse. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> p) {
        int rows = Integer.parseInt(p.containsKey("list_rows") ? p.get("list_rows") : "10");
        int page = Integer.parseInt(p.containsKey("page") ? p.get("page") : "1");
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(list.size(), page * rows); i++) {
            items.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("current_page", String.valueOf(page));
        o.add("data", items);
        o.addProperty("last_page", Math.max(1, (list.size() + rows - 1) / rows));
        o.addProperty("per_page", String.valueOf(rows));
        o.addProperty("total", list.size());
        return o;
    }

    private static String resultPage(Map<String, String> p) {
        String pid = p.containsKey("pid") ? p.get("pid") : "";
        Integer n = checks.get(pid);
        String text;
        if (!pid.matches("[1-9][0-9]*")) {
            text = "<p>无效的防伪码，请谨防假冒。</p>";
        } else if (n == null || n <= 1) {
            text = "<p>正品。此码为首次查询。</p>";
        } else {
            text = "<p>正品。此码已被查询 " + n + " 次，如非本人查询请谨防假冒。</p>";
        }
        StringBuilder sb = new StringBuilder("<h3>验证结果</h3><p>编号：" + esc(pid) + "</p>" + text);
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("pid")) {
                sb.append("<p>").append(esc(e.getKey())).append("：").append(esc(e.getValue())).append("</p>");
            }
        }
        return page("验证结果", sb.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject answer(int code, Object msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (msg instanceof Number) {
            o.addProperty("msg", (Number) msg);
        } else {
            o.addProperty("msg", (String) msg);
        }
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    // 以下也供 WeChatStub 使用

    static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", e.toString());
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes("UTF-8"));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
