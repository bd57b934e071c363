/*
 * Stand-in for the maker's account and payment server: a small local HTTP server that speaks the
 * protocol of com.solvefen.sdk.models.MyApiClient so the SDK can be run and tested without the
 * real service. Every request is a form POST with a "data" field holding a JSON object, either as
 * plain text or Base64. Every answer is HTTP 200 with {"Code":int,"Message":string,"Data":...},
 * where Code 1 means OK and anything else means refused. Accounts, sessions and orders live in
 * memory only; each decoded request body is kept in `received` so tests can inspect it.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    public final JSONObject config;
    public final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private static final Set<String> ENDPOINTS = Set.of("config", "login", "register", "logout",
            "payment/init", "payment/verify", "tracking/install", "tracking/appopen");

    private final HttpServer server;
    private final Map<String, String[]> accounts = new HashMap<>(); // type:name -> {id, password}
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private int nextUserId = 100001;

    /** A refusal: answered with the given Code and Message and no Data. */
    private static final class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public AccountServer(int port) throws IOException {
        try (InputStream in = AccountServer.class.getResourceAsStream("config.json")) {
            if (in == null) {
                throw new IOException("config.json not found beside AccountServer");
            }
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("config.json is not a JSON object", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(new AccountServer(port).start().url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/download/") && path.length() > "/download/".length()
                    && method.equals("GET")) {
                byte[] body = ("stand-in shop app package " + path.substring("/download/".length()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            String name = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
            if (!ENDPOINTS.contains(name) || !method.equals("POST")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            JSONObject answer = new JSONObject();
            try {
                Object data = answer(name, exchange);
                answer.put("Code", 1).put("Message", "OK").put("Data", data);
            } catch (Refusal r) {
                answer.put("Code", r.code).put("Message", r.getMessage());
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Computes the Data of a successful answer for endpoint name, or throws a Refusal. */
    private synchronized Object answer(String name, HttpExchange exchange) throws Exception {
        JSONObject data = decode(form(exchange).get("data"));
        received.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(data);
        switch (name) {
            case "config": {
                if (!md5(data.optString("clientid")).equals(data.optString("sign"))) {
                    throw new Refusal(-2, "Invalid sign.");
                }
                if (!data.optString("clientid").equals(config.optString("ClientId"))) {
                    throw new Refusal(-3, "Unknown client id.");
                }
                JSONObject copy = new JSONObject(config.toString());
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? url().substring("http://".length()) : host;
                return copy.put("kame_download", "http://" + host + "/download/" + config.optString("kame_filename"));
            }
            case "login":
                return signIn("", data.optString("username"), data.optString("password"));
            case "register":
                return signIn(data.optString("type"), data.optString("username"), data.optString("password"));
            case "logout":
                if (tokens.remove(data.optString("accesstoken")) == null) {
                    throw new Refusal(0, "Invalid access token.");
                }
                return null;
            case "payment/init": {
                String orderId = data.optString("orderid");
                String expected = md5(data.optString("clientid") + data.optString("serviceid") + orderId
                        + data.optString("amount") + data.optString("paymentmethod") + config.optString("ServiceKey"));
                if (!expected.equals(data.optString("signature"))) {
                    throw new Refusal(-2, "Invalid signature.");
                }
                if (orderId.isEmpty()) {
                    throw new Refusal(-1, "Missing order id.");
                }
                orders.put(orderId, data);
                verified.remove(orderId);
                return new JSONObject().put("OrderId", orderId);
            }
            case "payment/verify": {
                String orderId = data.optString("orderid");
                String transactionId = data.optString("transactionid");
                String expected = md5(data.optString("clientid") + data.optString("serviceid") + orderId
                        + config.optString("ServiceKey") + data.optString("ggserviceemail") + transactionId);
                if (!expected.equals(data.optString("signature"))) {
                    throw new Refusal(-2, "Invalid signature.");
                }
                if (!orders.containsKey(orderId)) {
                    throw new Refusal(0, "Unknown order.");
                }
                if (!verified.add(orderId)) {
                    throw new Refusal(0, "Order already verified.");
                }
                return new JSONObject().put("OrderId", orderId).put("TransactionId", transactionId);
            }
            default: // tracking/install, tracking/appopen: recorded above
                return null;
        }
    }

    /**
     * Opens a session for the account type:username, creating the account if it is new. Google
     * and Facebook accounts need no password; any other type must match the stored password.
     */
    private JSONObject signIn(String type, String username, String password) throws Exception {
        boolean social = type.equals("google") || type.equals("facebook");
        if (username.isEmpty() || (!social && password.isEmpty())) {
            throw new Refusal(-1, "Username and password are required.");
        }
        String key = type + ":" + username;
        String[] account = accounts.get(key);
        if (account == null) {
            account = new String[] {String.valueOf(nextUserId++), password};
            accounts.put(key, account);
        } else if (!social && !account[1].equals(password)) {
            throw new Refusal(0, "Wrong username or password.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return new JSONObject().put("UserId", account[0]).put("UserName", username).put("AccessToken", token);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Parses data as a JSON object given as text, or as Base64 of its text. */
    private static JSONObject decode(String data) throws Refusal {
        try {
            String text = data.trim();
            if (!text.startsWith("{")) {
                byte[] bytes = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
                text = new String(bytes, StandardCharsets.UTF_8);
            }
            return new JSONObject(text);
        } catch (Exception e) {
            throw new Refusal(-1, "Malformed data.");
        }
    }

    /** Lowercase hex MD5 of the ISO-8859-1 bytes of s, as the SDK computes it. */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
