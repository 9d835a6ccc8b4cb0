/*
 * Stand-in for the game's servers (not rebuilt): the SDK server (login, quick register, orders, H5 pay page,
 * ad feedback) and the host framework's extra-info server, in-process on 127.0.0.1. Users, orders and
 * products are kept in memory; every request's sign is checked with the keys it was given.
 */
package standin;

import com.ijunhai.sdk.common.util.Security;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {
    /** Product name to the good_id that the extra-info answer gives. */
    public final Map<String, String> products = new ConcurrentHashMap<>();
    /** Pay way ids that take orders; others answer PAY_WAY_CLOSE. */
    public final Set<String> payWays = ConcurrentHashMap.newKeySet();
    /** conv_type of each ad feedback whose sign was right, in arrival order. */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();
    /** The key that order answers give as platpkey. */
    public final String platformKey = UUID.randomUUID().toString();

    private final String appId, appKey, adAppKey, paySign;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private HttpServer server;
    private String base;

    public StandInServer(String appId, String appKey, String adAppKey, String paySign) {
        this.appId = appId;
        this.appKey = appKey;
        this.adAppKey = adAppKey;
        this.paySign = paySign;
    }

    public void addUser(String name, String pwd, boolean bindMobile) {
        users.put(name, new String[]{pwd, String.valueOf(ids.incrementAndGet()), bindMobile ? "1" : "0"});
    }

    /** Starts on a free port of 127.0.0.1 and gives the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            switch (exchange.getRequestURI().getPath()) {
                case "/sdk_login.php": body = login(p); break;
                case "/sdk_quick_register.php": body = register(p); break;
                case "/sdk_orders.php": body = order(p, false); break;
                case "/sdk_iap_h5_orders.php": body = order(p, true); break;
                case "/sdk_h5_pay.php": body = h5Page(p); break;
                case "/ad_feedback.php": body = feedback(p); break;
                case "/order/extra_info": body = extraInfo(p); break;
                default: status = 404; body = "not found";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(Map<String, String> p) throws Exception {
        String error = checkSdk(p, "user_name", "password");
        if (error != null) return error;
        String[] user = users.get(p.get("user_name"));
        if (user == null) return info("USER_NOT_EXISTS");
        if (!user[0].equals(p.get("password"))) return info("USER_PASS_ERROR");
        return new JSONObject().put("info", "LOGIN_SUCCESS").put("user_id", Long.parseLong(user[1]))
                .put("user_name", p.get("user_name")).put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("is_bind_mobile", Integer.parseInt(user[2])).toString();
    }

    private String register(Map<String, String> p) throws Exception {
        String error = checkSdk(p);
        if (error != null) return error;
        String name = "dyb" + (ids.get() + 1);
        String pwd = UUID.randomUUID().toString().substring(0, 8);
        addUser(name, pwd, false);
        return new JSONObject().put("info", "REGISTER_SUCCESS").put("user_id", Long.parseLong(users.get(name)[1]))
                .put("user_name", name).put("password", pwd)
                .put("token", UUID.randomUUID().toString().replace("-", "")).toString();
    }

    private String order(Map<String, String> p, boolean iapH5) throws Exception {
        String error = checkOrder(p);
        if (error != null) return error;
        String orderId = createOrder(p);
        JSONObject answer = new JSONObject().put("info", "SDK_ORDER_SUCCESS").put("order_id", orderId);
        if (iapH5) return answer.put("pay_url", base + "/sdk_h5_pay.php?order_id=" + orderId).toString();
        return answer.put("trans_id", "T" + orderId).put("app_id", appId).put("platpkey", platformKey).toString();
    }

    /** The H5 cashier: an order made here from signed fields, or one made before, by its order_id. */
    private String h5Page(Map<String, String> p) throws Exception {
        String orderId = p.get("order_id");
        if (orderId == null) {
            String error = checkOrder(p);
            if (error != null) return "<html><body>" + new JSONObject(error).getString("info") + "</body></html>";
            orderId = createOrder(p);
        }
        Map<String, String> order = orders.get(orderId);
        if (order == null) return "<html><body>ORDER_NOT_EXISTS</body></html>";
        return "<html><body><p>订单 " + orderId + "，金额 " + order.get("rmb") + " 分</p>"
                + "<a href=\"weixin://wap/pay?order_id=" + orderId + "\">微信支付</a> "
                + "<a href=\"alipays://platformapi/startApp?order_id=" + orderId + "\">支付宝支付</a></body></html>";
    }

    private String feedback(Map<String, String> p) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!Security.generateMD5String(text + adAppKey).equals(sign)) return info("SIGN_ERROR");
        feedbacks.add(p.get("conv_type"));
        return info("FEEDBACK_SUCCESS");
    }

    private String extraInfo(Map<String, String> p) throws Exception {
        String text = "channel_id=" + p.get("channel_id") + "&game_channel_id=" + p.get("game_channel_id")
                + "&game_id=" + p.get("game_id") + "&order_sn=" + p.get("order_sn") + "&pay_sign=" + paySign
                + "&time=" + p.get("time");
        if (!Security.generateMD5String(text).equals(p.get("sign"))) return new JSONObject().put("ret", 0).put("msg", "sign error").toString();
        String product = new JSONObject(URLDecoder.decode(p.get("extra_info"), "UTF-8")).optString("product_name");
        String goodId = products.get(product);
        if (goodId == null) return new JSONObject().put("ret", 0).put("msg", "unknown product " + product).toString();
        return new JSONObject().put("ret", 1).put("msg", "ok").put("content", new JSONObject().put("good_id", goodId)).toString();
    }

    private String checkOrder(Map<String, String> p) throws Exception {
        String error = checkSdk(p, "waresid", "rmb", "cporderid", "user_name", "pay_way");
        if (error != null) return error;
        if (!users.containsKey(p.get("user_name"))) return info("USER_NOT_EXISTS");
        for (String way : p.get("pay_way").split(",")) {
            if (payWays.contains(way)) return null;
        }
        return new JSONObject().put("info", "PAY_WAY_CLOSE").put("close_reason", "该支付方式暂未开放").toString();
    }

    private String createOrder(Map<String, String> p) {
        String orderId = String.valueOf(ids.incrementAndGet());
        orders.put(orderId, new LinkedHashMap<>(p));
        return orderId;
    }

    /** An SDK request: right app_id, the named fields, and sign = MD5 of the fields before it, k=v joined by &, + app key. */
    private String checkSdk(Map<String, String> p, String... required) throws Exception {
        if (!appId.equals(p.get("app_id"))) return info("APP_ID_ERROR");
        for (String name : required) {
            if (p.get(name) == null || p.get(name).isEmpty()) return info("ARGS_ERROR");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("sign")) {
                return Security.generateMD5String(text + appKey).equals(e.getValue()) ? null : info("SIGN_ERROR");
            }
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return info("SIGN_ERROR");
    }

    private static String info(String info) throws Exception {
        return new JSONObject().put("info", info).toString();
    }

    /** Query and form fields in the order sent, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String form = body.toString(StandardCharsets.UTF_8);
        String all = (query == null ? "" : query) + "&" + form;
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : all.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
