package com.wellaza.pcall.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellaza.pcall.util.RequestSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend server (the real one is not served): an in-memory server for runs and tests.
 * POST /<Endpoint>.ashx with a UTF-8 form body; replies {"code","des","result","ext"} as JSON, code > 0 = success.
 */
public class BackendServer {
    private static final long FIRST_MIDDLE = 17000000001L;
    private static final int MIDDLE_COUNT = 10;
    private static final int FREE_CALLS = 3;

    private final HttpServer server;
    private final JSONObject data;          // vip_items.json
    private final String privateKey;        // base64 PKCS#8, made once at start
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> pendingCodes = new HashMap<>();   // phone -> code not yet used
    private final Map<String, String> sentCodes = new HashMap<>();      // phone -> last code sent
    private final Map<String, Long> phoneToUser = new HashMap<>();
    private final Map<Long, String> userPhones = new HashMap<>();
    private final Map<Long, Integer> userTimes = new HashMap<>();      // calls left
    private final Map<String, String[]> bindings = new HashMap<>();    // middle -> {userid, phonea, phoneb}
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<Long, JSONArray> feedbacks = new HashMap<>();
    private long nextUserId = 10001;
    private long orderSeq = 0;

    private BackendServer(int port) throws IOException {
        String path = System.getProperty("pcall.vipdata", "stubs/com/wellaza/pcall/standin/vip_items.json");
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Feature.OrderedField);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            privateKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 该手机号最近一次发出的短信验证码，没有则 null */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** 该中间号当前是否已绑定 */
    public synchronized boolean isBound(String middleNumber) {
        return bindings.containsKey(middleNumber);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("BackendServer listening on http://127.0.0.1:" + backend.getPort() + "/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".ashx")) {
                name = name.substring(0, name.length() - 5);
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply = dispatch(name, parseForm(body));
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "DCSetMobileCode": return setMobileCode(arg(p, "phone"));
            case "DCRegister": return register(arg(p, "phone"), arg(p, "code"));
            case "DCPhoneBind": return phoneBind(userId(p), arg(p, "phonea"), arg(p, "phoneb"));
            case "DCPhoneCancel": return phoneCancel(userId(p), arg(p, "middlenumber"));
            case "DCGetMeCount": return getMeCount(userId(p));
            case "DCGetVipItem": return reply(1, "成功", data.getJSONArray("items"), data.getJSONObject("ext"));
            case "DCAddVipOrder": return addVipOrder(userId(p), arg(p, "itemid"), arg(p, "paytype"), arg(p, "timestamp"));
            case "DCAddFeedBack": return addFeedBack(userId(p), arg(p, "content"));
            case "DCGetFeedBack": return getFeedBack(userId(p));
            default: return null;
        }
    }

    // ---- endpoints ----

    private JSONObject setMobileCode(String phone) {
        if (phone.isEmpty()) {
            return reply(-1, "请输入手机号", null, null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return reply(1, "验证码已发送", null, null);
    }

    private JSONObject register(String phone, String code) {
        String kept = pendingCodes.get(phone);
        if (kept == null || !kept.equals(code)) {
            return reply(-2, "验证码错误", null, null);
        }
        pendingCodes.remove(phone);     // 验证码只能用一次
        Long id = phoneToUser.get(phone);
        if (id == null) {
            id = nextUserId++;
            phoneToUser.put(phone, id);
            userPhones.put(id, phone);
            userTimes.put(id, FREE_CALLS);
        }
        JSONObject result = new JSONObject();
        result.put("UserID", id);
        result.put("Phone", phone);
        return reply(1, "登录成功", result, null);
    }

    private JSONObject phoneBind(Long id, String phoneA, String phoneB) {
        if (id == null) {
            return noUser();
        }
        if (userTimes.get(id) <= 0) {
            return reply(-9, "通话次数已用完，请购买会员", null, null);
        }
        for (int i = 0; i < MIDDLE_COUNT; i++) {
            String middle = String.valueOf(FIRST_MIDDLE + i);
            if (!bindings.containsKey(middle)) {
                userTimes.put(id, userTimes.get(id) - 1);
                bindings.put(middle, new String[] {String.valueOf(id), phoneA, phoneB});
                JSONObject result = new JSONObject();
                result.put("MiddleNumber", middle);
                return reply(1, "绑定成功", result, null);
            }
        }
        return reply(-3, "线路繁忙，请稍后再试", null, null);
    }

    private JSONObject phoneCancel(Long id, String middle) {
        String[] bound = bindings.get(middle);
        if (id == null || bound == null || !bound[0].equals(String.valueOf(id))) {
            return reply(-1, "没有这个绑定", null, null);
        }
        bindings.remove(middle);
        return reply(1, "解绑成功", null, null);
    }

    private JSONObject getMeCount(Long id) {
        if (id == null) {
            return noUser();
        }
        JSONObject result = new JSONObject();
        result.put("Phone", userPhones.get(id));
        result.put("TimesNow", userTimes.get(id));
        return reply(1, "成功", result, null);
    }

    private JSONObject addVipOrder(Long id, String itemId, String payType, String timestamp) {
        if (id == null) {
            return noUser();
        }
        JSONObject item = null;
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getString("VipID").equals(itemId)) {
                item = items.getJSONObject(i);
            }
        }
        if (item == null) {
            return reply(-1, "没有这个套餐", null, null);
        }
        if (!payType.equals("1") && !payType.equals("2")) {
            return reply(-1, "支付方式错误", null, null);
        }
        String price = item.getString("VipPrice");
        String orderId = "PC" + timestamp + (++orderSeq);
        JSONObject order = new JSONObject();
        order.put("UserID", id);
        order.put("VipID", itemId);
        order.put("PayType", payType);
        order.put("Price", price);
        orders.put(orderId, order);

        JSONObject pay = data.getJSONObject("pay");
        JSONObject result = new JSONObject();
        result.put("OrderID", orderId);
        result.put("Price", price);
        result.put("MoneyToken", RequestSigner.sign(timestamp, price));
        result.put("PrivateKey", privateKey);
        for (String key : new String[] {"Partner", "Seller", "WXPartner", "WXKey", "WXID"}) {
            result.put(key, pay.getString(key));
        }
        return reply(1, "下单成功", result, null);
    }

    private JSONObject addFeedBack(Long id, String content) {
        if (id == null) {
            return noUser();
        }
        if (content.trim().isEmpty()) {
            return reply(-1, "请输入反馈内容", null, null);
        }
        JSONObject feedback = new JSONObject();
        feedback.put("Content", content);
        feedback.put("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        feedbacks.computeIfAbsent(id, k -> new JSONArray()).add(0, feedback);    // 新的在前
        return reply(1, "提交成功", null, null);
    }

    private JSONObject getFeedBack(Long id) {
        if (id == null) {
            return noUser();
        }
        return reply(1, "成功", feedbacks.getOrDefault(id, new JSONArray()), null);
    }

    // ---- helpers ----

    /** userid 参数对应的已注册用户；缺失、非数字或不存在都返回 null */
    private Long userId(Map<String, String> p) {
        try {
            Long id = Long.valueOf(arg(p, "userid").trim());
            return userPhones.containsKey(id) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 缺失的参数取空串 */
    private static String arg(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject noUser() {
        return reply(-1, "用户不存在", null, null);
    }

    private static JSONObject reply(int code, String des, Object result, Object ext) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("des", des);
        json.put("result", result);
        json.put("ext", ext);
        return json;
    }

    /** 解析 a=1&b=2 表单 */
    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
