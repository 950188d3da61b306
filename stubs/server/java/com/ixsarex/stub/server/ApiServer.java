// Stand-in for the app's own API server (https://api.service.example/), which can't be had here:
// serves the endpoints the app calls, from the data files in stubs/server/data (or -Dstub.data).
package com.ixsarex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final Set<String> PROTECTED = Set.of("/api/v1/vipInfo", "/api/v1/bizorder",
            "/api/v1/makePay", "/api/v1/queryPay", "/api/v1/upload", "/test.php");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path data = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    private final Map<String, Long> tokens = new ConcurrentHashMap<>(); // token -> expiry, epoch s
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger orderSeq = new AtomicInteger();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final File uploads;
    private final HttpServer server;

    private ApiServer() throws IOException {
        uploads = Files.createTempDirectory("stub-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    /** Marks the token as expired (known to the server even if it never issued it), so it gets code 402. */
    public void expire(String token) { tokens.put(token, 0L); }

    /** Every request so far, oldest first (live list, clear() allowed): method, path, query, body, header names in lowercase. */
    public List<Map<String, String>> requests() { return requests; }

    public File uploadsDir() { return uploads; }

    /** A fresh access token, valid for two hours. */
    public String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() / 1000 + 7200);
        return token;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("method", ex.getRequestMethod());
        rec.put("path", path);
        rec.put("query", ex.getRequestURI().getRawQuery());
        ex.getRequestHeaders().forEach((k, v) -> rec.put(k.toLowerCase(), String.join(",", v)));
        rec.put("body", new String(body, StandardCharsets.UTF_8));
        requests.add(rec);

        Path media = data.resolve("media").resolve(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/media/") && Files.isRegularFile(media)) {
            send(ex, 200, "audio/mpeg", Files.readAllBytes(media));
            return;
        }
        Object reply;
        try {
            reply = route(path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body);
        } catch (RuntimeException | IOException e) {
            reply = fail(500, String.valueOf(e));
        }
        int status = reply == null ? 404 : 200;
        if (reply == null) reply = fail(404, "not found: " + path);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> q, Headers h, byte[] body) throws IOException {
        if (path.equals("/api/v1/token")) return token(q);
        if (path.equals("/api/v1/config")) return ok(read("config.json"));
        if (!PROTECTED.contains(path)) return null;
        Object denied = checkToken(h.getFirst("authentication"));
        if (denied != null) return denied;
        switch (path) {
            case "/api/v1/vipInfo": {
                JsonElement user = read("vipinfo.json").getAsJsonObject().get(String.valueOf(h.getFirst("loginusertoken")));
                return user == null ? fail(404, "user not found") : ok(user);
            }
            case "/api/v1/bizorder": {
                JsonObject o = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!o.has("biz_id") || o.get("biz_id").getAsString().isEmpty()) return fail(400, "biz_id required");
                String id = "YK" + System.currentTimeMillis() + orderSeq.incrementAndGet();
                orders.add(id);
                return ok(order(id));
            }
            case "/api/v1/makePay":
                return orders.contains(q.get("order_id")) ? ok(wechatPay()) : fail(404, "order not found");
            case "/api/v1/queryPay":
                return orders.contains(q.get("order_id")) ? ok(order(q.get("order_id"))) : fail(404, "order not found");
            case "/api/v1/upload":
                return upload(h.getFirst("Content-Type"), body);
            default: { // /test.php
                JsonArray list = read("playlist.json").getAsJsonArray();
                for (JsonElement item : list) {
                    JsonObject o = item.getAsJsonObject();
                    o.addProperty("item_mp3", baseUrl() + o.get("item_mp3").getAsString());
                }
                return ok(list);
            }
        }
    }

    private Object token(Map<String, String> q) {
        String signed = "appid=" + q.get("appid") + "&appsercet=" + APP_SECRET
                + "&nonce=" + q.get("nonce") + "&timestamp=" + q.get("timestamp");
        if (!md5(signed).equals(q.get("sign"))) return fail(400, "invalid sign");
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("access_token", issueToken());
        t.put("expires_time", now + 7200);
        t.put("refresh_expires_time", now + 30 * 86400);
        t.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        return ok(t);
    }

    /** Null when the "TOKEN base64(test:<token>)" header names a live token, else the 401/402 failure. */
    private Object checkToken(String header) {
        String token = "";
        try {
            if (header != null && header.startsWith("TOKEN ")) {
                token = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException ignored) {
        }
        Long expiry = token.startsWith("test:") ? tokens.get(token.substring(5)) : null;
        if (expiry == null) return fail(401, "invalid token");
        return expiry <= System.currentTimeMillis() / 1000 ? fail(402, "token expired") : null;
    }

    private Map<String, Object> wechatPay() throws IOException {
        JsonObject pay = read("pay.json").getAsJsonObject();
        Map<String, Object> p = new TreeMap<>();
        p.put("appid", pay.get("appid").getAsString());
        p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", pay.get("partnerid").getAsString());
        p.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        p.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        p.put("sign", md5(s + "key=" + pay.get("key").getAsString()).toUpperCase());
        return p;
    }

    private Object upload(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return fail(400, "multipart boundary missing");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + contentType.substring(b + 9).replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end < 0 ? "" : part.substring(0, end);
            int f = head.indexOf("filename=\"");
            if (!head.contains(" name=\"file\"") || f < 0) continue;
            String name = new File(head.substring(f + 10, head.indexOf('"', f + 10))).getName();
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(new File(uploads, name).toPath(), content);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("name", name);
            r.put("size", content.length);
            return ok(r);
        }
        return fail(400, "file part missing");
    }

    private static Map<String, Object> order(String id) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("is_pay", 0);
        o.put("order_id", id);
        return o;
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(file)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = fail(0, "ok");
        r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
