// Stand-in for the app's backend (the sign-in and SMS service behind com.work.api.open): a plain local HTTP
// server on 127.0.0.1. POST ?method=<name> with a JSON body answers {"code":0 on success,"message","data",
// "extend"}; GET /files/<name> serves files from a folder for downFile. Data: countries.json, accounts.json.
// Start: ApiServer.start(port, filesDir) (0 = free port).
package com.work.api.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    static final String APP_ID = "solriria-passenger";
    static final String APP_SECRET = "solriria-secret-2024";
    private static final ObjectMapper JSON = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> nonces = new HashMap<>();      // nonce -> timestamp handed out
    private final Map<String, String> smsCodes = new HashMap<>();    // phone -> last code sent
    private final Map<String, Long> smsTimes = new HashMap<>();      // phone -> time the code was sent
    private final Map<String, Integer> failedLogins = new HashMap<>();
    private final JsonNode countries = load("countries.json");
    private final JsonNode accounts = load("accounts.json");
    private final File filesDir;
    private final HttpServer server;

    private ApiServer(int port, File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port, File filesDir) throws IOException {
        return new ApiServer(port, filesDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonNode load(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return JSON.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("data file " + name, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            String method = "";
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("method="))
                    method = URLDecoder.decode(pair.substring(7), "UTF-8");
            byte[] raw = readAll(ex.getRequestBody());
            JsonNode body = raw.length == 0 ? JSON.createObjectNode() : JSON.readTree(raw);
            System.out.println("ApiServer " + ex.getRequestMethod() + " " + method + " store="
                    + body.path("store").asText() + " packageName=" + body.path("packageName").asText());
            ObjectNode answer;
            synchronized (this) {
                answer = answer(method, body);
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private ObjectNode answer(String method, JsonNode body) throws Exception {
        String phone = body.path("phone").asText();
        switch (method) {
            case "getNowTimestamp": {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = String.valueOf(System.currentTimeMillis());
                nonces.put(nonce, timestamp);
                ObjectNode data = JSON.createObjectNode().put("appId", APP_ID).put("appSecret", APP_SECRET)
                        .put("timestamp", timestamp).put("nonce", nonce);
                return ok(data);
            }
            case "getSmsCode": {
                if (!signed(body))
                    return fail(101, "签名校验失败");
                if (phone.isEmpty())
                    return fail(102, "请输入手机号");
                Long last = smsTimes.get(phone);
                long now = System.currentTimeMillis();
                if (last != null && now - last < 60000)
                    return fail(106, "验证码已发送，请60秒后再试");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                smsTimes.put(phone, now);
                System.out.println("SMS to +" + dialNumber(body.path("countryCode").asText()) + " " + phone + ": " + code);
                return ok(null);
            }
            case "appLogin": {
                if (!signed(body))
                    return fail(101, "签名校验失败");
                String code = body.path("code").asText();
                String password = body.path("password").asText();
                if (!code.isEmpty()) {
                    if (!code.equals(smsCodes.get(phone)))
                        return fail(105, "验证码错误");
                    smsCodes.remove(phone);
                } else if (!password.isEmpty()) {
                    if (!password.equals(password(phone))) {
                        int times = failedLogins.getOrDefault(phone, 0) + 1;
                        failedLogins.put(phone, times);
                        ObjectNode answer = fail(107, "账号或密码错误");
                        answer.putObject("extend").put("failedLoginTimes", times);
                        return answer;
                    }
                    failedLogins.remove(phone);
                } else {
                    return fail(103, "请输入验证码或密码");
                }
                return token();
            }
            case "regAndLogin":
                return body.path("accessToken").asText().isEmpty() ? fail(104, "一键登录失败") : token();
            case "listCountry":
                return ok(countries);
            case "getSInfo":
                return ok(JSON.getNodeFactory().textNode("solriria-auth-sdk-info"));
            default:
                return fail(404, "未知方法: " + method);
        }
    }

    // sign = sha256("appId=..&timestamp=..&nonce=..&appSecret=..") over values handed out by getNowTimestamp
    private boolean signed(JsonNode body) throws Exception {
        String nonce = body.path("nonce").asText();
        String timestamp = body.path("timestamp").asText();
        if (!APP_ID.equals(body.path("appId").asText()) || !timestamp.equals(nonces.get(nonce)))
            return false;
        String plain = "appId=" + APP_ID + "&timestamp=" + timestamp + "&nonce=" + nonce + "&appSecret=" + APP_SECRET;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest)
            hex.append(String.format("%02x", b));
        return hex.toString().equals(body.path("sign").asText());
    }

    private String dialNumber(String countryCode) {
        for (JsonNode c : countries)
            if (c.path("code").asText().equals(countryCode))
                return c.path("number").asText();
        return countryCode;
    }

    private String password(String phone) {
        for (JsonNode a : accounts)
            if (a.path("phone").asText().equals(phone))
                return a.path("password").asText();
        return null;
    }

    private ObjectNode token() {
        return ok(JSON.createObjectNode().put("token", UUID.randomUUID().toString().replace("-", "")));
    }

    private static ObjectNode ok(JsonNode data) {
        ObjectNode answer = JSON.createObjectNode().put("code", 0).put("message", "成功");
        if (data != null)
            answer.set("data", data);
        return answer;
    }

    private static ObjectNode fail(int code, String message) {
        return JSON.createObjectNode().put("code", code).put("message", message);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        name = URLDecoder.decode(name, "UTF-8");
        File file = filesDir == null || name.contains("/") || name.contains("..") ? null : new File(filesDir, name);
        System.out.println("ApiServer GET /files/" + name);
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        try (InputStream in = new FileInputStream(file)) {
            send(ex, 200, type == null ? "application/octet-stream" : type, readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
