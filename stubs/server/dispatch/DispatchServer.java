package dispatch;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the dispatch server (the real one cannot be had here), for the tests and the tries;
 * it never goes into the app. It serves the endpoints the app calls under /api/v1/ and /api/v2/
 * on a free loopback port, answers {"code", "message", "data"} from its seed (seed.json: drivers
 * and orders) and from what it was sent, keeps every accepted request's fields (a file as its
 * size in bytes), and checks each signed request's token: the MD5 of "k=v&..." over the signed
 * fields in the order the app signs them.
 */
public class DispatchServer {

    private static final Map<String, String[]> SIGNED = new HashMap<>();

    static {
        SIGNED.put("onlined", new String[]{"appKey", "timestamp", "id"});
        SIGNED.put("bindDevice", new String[]{"appKey", "timestamp", "driverID", "deviceType", "channelID", "userID"});
        SIGNED.put("getOrderInfo", new String[]{"appKey", "timestamp", "orderId"});
        SIGNED.put("driverApply", new String[]{"appKey", "timestamp", "realname", "idCard", "phone", "introducer"});
    }

    private final HttpServer http;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> kept = new HashMap<>();

    private DispatchServer() throws IOException {
        JsonObject seed = new Gson().fromJson(new InputStreamReader(
                DispatchServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement driver : seed.getAsJsonArray("drivers")) {
            drivers.put(driver.getAsJsonObject().get("id").getAsString(), driver.getAsJsonObject());
        }
        for (JsonElement order : seed.getAsJsonArray("orders")) {
            orders.put(order.getAsJsonObject().get("id").getAsString(), order.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public static DispatchServer start() throws IOException {
        return new DispatchServer();
    }

    /** The base address the app's "server" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The accepted requests to an endpoint, oldest first. */
    public synchronized List<Map<String, String>> kept(String endpoint) {
        return new ArrayList<>(kept.getOrDefault(endpoint, Collections.emptyList()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = parse(exchange.getRequestHeaders().getFirst("Content-Type"),
                readAll(exchange.getRequestBody()));
        JsonObject answer;
        synchronized (this) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), fields);
        }
        byte[] bytes = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> f) {
        String[] signed = SIGNED.get(endpoint);
        if (signed != null && !token(f, signed).equals(f.get("token"))) {
            return result(-2, "签名错误", null);
        }
        switch (endpoint) {
            case "onlined":
                return drivers.containsKey(f.get("id")) ? keep(endpoint, f, drivers.get(f.get("id")))
                        : result(-14, "司机不存在", null);
            case "bindDevice":
                return drivers.containsKey(f.get("driverID")) ? keep(endpoint, f, null) : result(-1, "司机不存在", null);
            case "getOrderInfo":
                return orders.containsKey(f.get("orderId")) ? keep(endpoint, f, orders.get(f.get("orderId")))
                        : result(-1, "订单不存在", null);
            case "getDeviceInfo":
                return keep(endpoint, f, null);
            case "updateEmployLocation":
                for (JsonObject driver : drivers.values()) {
                    if (driver.get("employToken").getAsString().equals(f.get("employToken"))) {
                        return keep(endpoint, f, null);
                    }
                }
                return result(-1, "登录已过期", null);
            case "driverApply":
                if (!f.containsKey("photo") || !f.containsKey("idCardPhoto") || !f.containsKey("license")) {
                    return result(-1, "请上传照片", null);
                }
                List<Map<String, String>> applied = kept(endpoint);
                for (JsonObject driver : drivers.values()) {
                    applied.add(Collections.singletonMap("phone", driver.get("phone").getAsString()));
                }
                for (Map<String, String> other : applied) {
                    if (other.get("phone").equals(f.get("phone"))) {
                        return result(-1, "该手机号已提交过申请", null);
                    }
                }
                return keep(endpoint, f, null);
            default:
                return null;
        }
    }

    private JsonObject keep(String endpoint, Map<String, String> fields, JsonObject data) {
        kept.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(fields);
        return result(0, "成功", data);
    }

    private static JsonObject result(int code, String message, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }

    private static String token(Map<String, String> fields, String[] signed) {
        StringBuilder text = new StringBuilder();
        for (String name : signed) {
            text.append(text.length() > 0 ? "&" : "").append(name).append('=').append(fields.get(name));
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a form or of a multipart body, whose files are kept as their size. */
    private static Map<String, String> parse(String contentType, byte[] body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : text.split(boundary)) {
                int head = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (head < 0 || nameAt < 0 || nameAt > head) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(head + 4, part.length() - 2);
                fields.put(name, part.substring(0, head).contains("filename=") ? String.valueOf(value.length())
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone until killed, printing its address. */
    public static void main(String[] args) throws IOException {
        System.out.println("dispatch server stand-in at " + start().url());
    }
}
