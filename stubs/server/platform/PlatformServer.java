/* Stand-in for the SDK's platform server (game settings, users, orders, data upload): see README, "Stand-ins". */
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the SDK's POSTs under /api/v1/ with {code, msg, data}; users, sessions, orders and
 * uploaded documents live in memory. Listens on a free port of 127.0.0.1.
 */
public class PlatformServer {

    /** One game's settings, sent by game/init. */
    public static class Game {
        public int pay_style = 1;
        public String lv_limit = "0";
        public boolean is_log = true;
        public String payview;
        public String return_url;
        public String request_country = "ID";
    }

    static class Order {
        String userDataId;
        String productId;
        double productPrice;
        boolean paid;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Game> games = new HashMap<>();
    /** Firebase uid -> user_data_id */
    private final Map<String, String> users = new HashMap<>();
    /** session -> user_data_id */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> documents = Collections.synchronizedList(new ArrayList<>());

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers a game; its pay view and return address are on this server. */
    public synchronized Game addGame(String appId) {
        Game game = new Game();
        game.payview = url() + "/payview/";
        game.return_url = url() + "/pay/return";
        games.put(appId, game);
        return game;
    }

    /** The uploaded documents of one type, newest last. */
    public List<JsonObject> documents(String docType) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (documents) {
            for (JsonObject document : documents) {
                if (docType.equals(document.get("doc_type").getAsString())) {
                    found.add(document);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!body.has("data") || !body.get("data").isJsonObject()) {
                reply = error(10400, "data missing");
            } else {
                reply = route(exchange.getRequestURI().getPath().substring("/api/v1/".length()), body.getAsJsonObject("data"));
            }
        } catch (RuntimeException e) {
            reply = error(10400, "bad request: " + e.getMessage());
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Map<String, Object> route(String path, JsonObject data) {
        switch (path) {
            case "game/init":
                return init(data);
            case "user/login":
                return login(data);
            case "order/submit":
                return submit(data);
            case "order/pay_verify":
                return verify(data);
            case "order/price":
                return price(data);
            case "manager/db/client_upload_data":
                documents.add(data);
                return ok(null);
            default:
                return error(10404, "no such api: " + path);
        }
    }

    private Map<String, Object> init(JsonObject data) {
        Game game = games.get(string(data, "app_id"));
        return game == null ? error(10404, "unknown app") : ok(game);
    }

    /** A Firebase ID token names its user: "<uid>.<version>". */
    private Map<String, Object> login(JsonObject data) {
        if (!games.containsKey(string(data, "app_id"))) {
            return error(10404, "unknown app");
        }
        String uid = string(data, "user_id");
        if (uid.isEmpty() || !string(data, "IDToken").startsWith(uid + ".")) {
            return error(10401, "invalid token");
        }
        String userDataId = users.get(uid);
        if (userDataId == null) {
            userDataId = String.valueOf(100001 + users.size());
            users.put(uid, userDataId);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, userDataId);
        Map<String, Object> user = new HashMap<>();
        user.put("user_data_id", userDataId);
        user.put("session", session);
        return ok(user);
    }

    private Map<String, Object> submit(JsonObject data) {
        String userDataId = sessions.get(string(data, "session"));
        if (userDataId == null || !userDataId.equals(string(data, "user_id"))) {
            return error(10402, "invalid session");
        }
        if (string(data, "product_id").isEmpty()) {
            return error(10400, "product_id missing");
        }
        Order order = new Order();
        order.userDataId = userDataId;
        order.productId = string(data, "product_id");
        order.productPrice = data.get("product_price").getAsDouble();
        String orderSer = "XCK" + (10000 + orders.size());
        orders.put(orderSer, order);
        return ok(Collections.singletonMap("order_ser", orderSer));
    }

    /** The receipt must be the store's signed receipt of this order's product, for this order. */
    private Map<String, Object> verify(JsonObject data) {
        String orderSer = string(data, "order_id");
        Order order = orders.get(orderSer);
        if (order == null) {
            return error(20404, "order not found");
        }
        if (order.paid) {
            return error(20401, "order already paid");
        }
        JsonObject receipt = JsonParser.parseString(string(data, "receipt_data")).getAsJsonObject();
        String originalJson = string(receipt, "mOriginalJson");
        JsonObject purchase = JsonParser.parseString(originalJson).getAsJsonObject();
        // The signature passes when it is the Base64 SHA-256 digest of mOriginalJson, unlike
        // Google Play Billing, whose purchase signature is an RSA signature that must be checked
        // with the app's public key.
        if (!sha256(originalJson).equals(string(receipt, "mSignature"))
                || !order.productId.equals(string(purchase, "productId"))
                || !orderSer.equals(string(purchase, "obfuscatedAccountId"))) {
            return error(20400, "invalid receipt");
        }
        order.paid = true;
        return ok(null);
    }

    private Map<String, Object> price(JsonObject data) {
        Order order = orders.get(string(data, "order_id"));
        if (order == null) {
            return error(20404, "order not found");
        }
        return ok(Collections.singletonMap("product_price", order.productPrice));
    }

    /** Creates an order the way the web pay view does, for a logged-in user's session. */
    public synchronized String submitOrder(String session, String productId, double price) {
        JsonObject data = new JsonObject();
        data.addProperty("session", session);
        data.addProperty("user_id", sessions.get(session));
        data.addProperty("product_id", productId);
        data.addProperty("product_price", price);
        return String.valueOf(((Map<?, ?>) submit(data).get("data")).get("order_ser"));
    }

    public synchronized boolean isPaid(String orderSer) {
        Order order = orders.get(orderSer);
        return order != null && order.paid;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static String sha256(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", 0);
        reply.put("msg", "success");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}
