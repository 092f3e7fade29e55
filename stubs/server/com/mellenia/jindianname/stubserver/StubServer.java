// Stand-in for the app's own HTTP server (names, search, banners, brief news, goods, orders, WeChat login,
// feedback), on the JDK's com.sun.net.httpserver, bound to the loopback address only. It reads the bundled
// src/main/assets/names.json and dictionary.json and its own stubs/data files, relative to the project root.
package com.mellenia.jindianname.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    private static final String PREFIX = "/api/v1";
    private static final String ELEMENTS = " 金木水火土"; // index = element id, as WuxingScorer numbers them
    private static final long KEY_LIFETIME = 30 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final byte[] signKey = new byte[32];
    private final AtomicInteger counter = new AtomicInteger();

    private final JsonArray names;
    private final Map<String, JsonObject> dictionary = new HashMap<>();
    private final JsonArray banners;
    private final JsonArray goods;

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>(); // uid -> user
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // WeChat code -> uid
    private final Map<String, String[]> keys = new ConcurrentHashMap<>(); // secretId -> key, token, expiry
    private final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> news = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());

    private StubServer(int port) throws IOException {
        Path root = Paths.get(System.getProperty("jindianname.root", ""));
        names = read(root.resolve("src/main/assets/names.json"));
        for (JsonElement e : read(root.resolve("src/main/assets/dictionary.json"))) {
            dictionary.put(e.getAsJsonObject().get("character").getAsString(), e.getAsJsonObject());
        }
        banners = read(root.resolve("stubs/data/banners.json"));
        goods = read(root.resolve("stubs/data/goods.json"));
        random.nextBytes(signKey);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX + "/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // stop(0) waits for no exchange in progress, and users, codes, keys, orders, news and
        // feedback live only in memory, so they are lost with the process.
        http.stop(0);
        pool.shutdownNow();
    }

    /** Stored feedback (uid, content, contact, picture sizes), oldest first. */
    public List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Orders created, oldest first. */
    public List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server: http://127.0.0.1:" + server.port() + PREFIX);
    }

    private static JsonArray read(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonArray();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + PREFIX;
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5)));
                return;
            }
            JsonElement out;
            switch (path) {
                case "/names": out = page(listOf(names), num(q, "page", 1), num(q, "size", 20)); break;
                case "/names/search": out = search(q); break;
                case "/banners": out = banners(base); break;
                case "/news/brief": out = brief(); break;
                case "/goods/list": out = goods; break;
                case "/order/create": out = order(q); break;
                case "/user/wxlogin": out = login(q.get("code"), base); break;
                case "/feedback/key": out = key(); break;
                case "/feedback/submit": out = submit(ex); break;
                default:
                    send(ex, 404, "application/json", fail("not found").toString().getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", fail(String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int num(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", false);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", true);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private static List<JsonObject> listOf(JsonArray arr) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    /** Page numbers count from 1; past the end gives an empty array. */
    private static JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray out = new JsonArray();
        size = Math.max(1, size);
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++) out.add(list.get(i));
        return out;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------- names ----------

    /** Element id of a character from the dictionary, 0 when unknown. */
    private int element(char c) {
        JsonObject w = dictionary.get(String.valueOf(c));
        return w == null || !w.has("wx") ? 0 : Math.max(0, ELEMENTS.indexOf(w.get("wx").getAsString()));
    }

    /**
     * 60 plus, for each character of the name, 20 when its element is the chart's 用神, 15 for 喜神,
     * 8 for 闲神, 3 for 仇神 and 0 for 忌神; 0 without a chart.
     */
    private int score(String name, int[] roles) {
        if (roles[0] == 0) return 0;
        int[] points = {20, 15, 8, 3, 0};
        int s = 60;
        for (char c : name.toCharArray()) {
            int e = element(c);
            for (int r = 0; r < roles.length; r++) {
                if (e != 0 && e == roles[r]) {
                    s += points[r];
                    break;
                }
            }
        }
        return Math.min(100, s);
    }

    private JsonArray search(Map<String, String> q) {
        int sex = num(q, "sex", 0);
        String contain = q.getOrDefault("contain", "");
        String surname = q.getOrDefault("surname", "");
        Set<String> books = new HashSet<>();
        if (q.get("books") != null && !q.get("books").isEmpty()) books.addAll(Arrays.asList(q.get("books").split(",")));
        int[] roles = {num(q, "yong", 0), num(q, "xi", 0), num(q, "xian", 0), num(q, "chou", 0), num(q, "ji", 0)};
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject n : listOf(names)) {
            String name = n.get("name").getAsString();
            int lean = n.has("sex") ? n.get("sex").getAsInt() : 0;
            if (sex != 0 && lean != 0 && lean != sex) continue;
            if (!contain.isEmpty() && !name.contains(contain)) continue;
            if (!books.isEmpty()) {
                boolean found = false;
                for (JsonElement f : n.getAsJsonArray("froms")) {
                    JsonElement book = f.getAsJsonObject().get("book");
                    found |= book != null && books.contains(book.getAsString());
                }
                if (!found) continue;
            }
            n.addProperty("total_score", score(name, roles));
            n.addProperty("sex", sex != 0 ? sex : lean);
            n.addProperty("firstname", surname);
            for (String k : new String[]{"year", "month", "day", "hour"}) n.addProperty(k, num(q, k, 0));
            hits.add(n);
        }
        if ("1".equals(q.get("sort"))) {
            hits.sort(Comparator.comparingInt((JsonObject n) -> n.get("total_score").getAsInt()).reversed());
        }
        // Brief news here comes only from first-page searches with at least one hit made against
        // this process, newest first and kept to 20, of which brief() returns 10.
        if (num(q, "page", 1) == 1 && !hits.isEmpty()) {
            JsonObject user = users.get(q.getOrDefault("uid", ""));
            String who = user != null ? user.get("nickName").getAsString() : "访客";
            JsonObject item = new JsonObject();
            item.addProperty("user", who.charAt(0) + "**");
            item.addProperty("sex", sex);
            item.addProperty("name", surname + hits.get(0).get("name").getAsString());
            synchronized (news) {
                news.add(0, item);
                if (news.size() > 20) news.remove(20);
            }
        }
        return page(hits, num(q, "page", 1), num(q, "size", 20));
    }

    private JsonArray brief() {
        JsonArray out = new JsonArray();
        synchronized (news) {
            for (int i = 0; i < Math.min(10, news.size()); i++) out.add(news.get(i));
        }
        return out;
    }

    // ---------- banners ----------

    private JsonObject banners(String base) {
        JsonArray data = new JsonArray();
        for (JsonObject b : listOf(banners)) {
            String url = base + b.get("url").getAsString();
            if (b.has("today") && b.remove("today").getAsBoolean() && names.size() > 0) {
                // today's name turns with the day of the year
                JsonObject name = names.get((int) (System.currentTimeMillis() / 86400000L % names.size())).getAsJsonObject();
                String n = name.get("name").getAsString();
                b.addProperty("title", b.get("title").getAsString() + "：" + n);
                url += "?name=" + URLEncoder.encode(n, StandardCharsets.UTF_8);
                b.add("nameObject", name.deepCopy());
            }
            b.addProperty("url", url);
            b.addProperty("img", base + "/img/" + b.get("img").getAsString());
            data.add(b);
        }
        return ok(data);
    }

    /** A small solid picture whose colour follows the file name. */
    private static byte[] png(String name) throws IOException {
        // Every /img/ path ending in .png gets a generated picture, so banner, avatar and unknown
        // names alike answer 200; nothing is read from disk.
        boolean banner = name.startsWith("banner");
        BufferedImage img = new BufferedImage(banner ? 360 : 96, banner ? 150 : 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------- users and orders ----------

    private JsonObject login(String code, String base) {
        if (code == null || code.isEmpty()) return fail("缺少code");
        // WeChat login codes are single-use, but here any non-empty code is accepted and repeating
        // one returns the same user from the codes map.
        String uid = codes.computeIfAbsent(code, c -> {
            String id = "u" + hex(6);
            JsonObject user = new JsonObject();
            user.addProperty("uid", id);
            user.addProperty("nickName", "微信用户" + id.substring(id.length() - 4));
            user.addProperty("headImg", base + "/img/avatar_" + id + ".png");
            user.addProperty("vip", false);
            users.put(id, user);
            return id;
        });
        return ok(users.get(uid).deepCopy());
    }

    private JsonObject order(Map<String, String> q) {
        JsonObject user = users.get(q.getOrDefault("uid", ""));
        JsonObject sku = null;
        for (JsonElement g : goods) {
            if (g.getAsJsonObject().get("goods_id").getAsInt() == num(q, "goods_id", -1)) sku = g.getAsJsonObject();
        }
        int payType = num(q, "pay_type", 0);
        if (user == null) return fail("未知用户");
        if (sku == null) return fail("未知商品");
        if (payType != 1 && payType != 2) return fail("未知支付方式");
        String no = "JD" + System.currentTimeMillis() + counter.incrementAndGet();
        JsonObject order = new JsonObject();
        order.addProperty("order_no", no);
        order.addProperty("uid", user.get("uid").getAsString());
        order.addProperty("goods_id", sku.get("goods_id").getAsInt());
        order.addProperty("pay_type", payType);
        order.addProperty("amount", sku.get("currentPrice").getAsFloat());
        order.addProperty("channel_id", q.getOrDefault("channel_id", ""));
        order.addProperty("mobile", q.getOrDefault("mobile", ""));
        order.addProperty("paid", false);
        orders.add(order);
        JsonObject data = new JsonObject();
        if (payType == 2) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", no);
            biz.addProperty("total_amount", String.format("%.2f", sku.get("currentPrice").getAsFloat()));
            biz.addProperty("subject", sku.get("title").getAsString());
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            // Alipay signs its orderString with the merchant's RSA key; here sign is a Base64
            // HMAC-SHA256 of the unsigned text under signKey, random per run, so only this process
            // could check it.
            String unsigned = "app_id=stub&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=HMAC-SHA256&timestamp=" + System.currentTimeMillis() / 1000;
            data.addProperty("orderString", unsigned + "&sign=" + URLEncoder.encode(hmac(signKey, unsigned), StandardCharsets.UTF_8));
        } else {
            // WeChat Pay's app parameters also carry an appid and sign the sorted key=value pairs
            // with the merchant key; here appid is absent and sign is an HMAC of this object's
            // JSON text as built so far.
            data.addProperty("partnerid", "stub-mch");
            data.addProperty("prepayid", "wx" + no);
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", hex(16));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", hmac(signKey, data.toString()));
        }
        return ok(data);
    }

    // ---------- feedback ----------

    private JsonObject key() {
        String id = "AKID" + hex(16);
        String secret = hex(20);
        String token = hex(24);
        keys.put(id, new String[]{secret, token, String.valueOf(System.currentTimeMillis() + KEY_LIFETIME)});
        JsonObject data = new JsonObject();
        data.addProperty("secretId", id);
        data.addProperty("secretKey", secret);
        data.addProperty("token", token);
        data.addProperty("expiredTime", System.currentTimeMillis() / 1000 + KEY_LIFETIME / 1000);
        return ok(data);
    }

    /** Pictures need the secret id and token of a live key, and the content signed with its secret key. */
    private JsonObject submit(HttpExchange ex) throws IOException {
        JsonObject in;
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            in = new JsonParser().parse(r).getAsJsonObject();
        }
        String content = in.has("content") ? in.get("content").getAsString() : "";
        if (content.isEmpty()) return fail("内容为空");
        JsonArray sizes = new JsonArray();
        if (in.has("pictures") && in.getAsJsonArray("pictures").size() > 0) {
            String id = in.has("secretId") ? in.get("secretId").getAsString() : "";
            String[] k = keys.get(id);
            if (k == null || Long.parseLong(k[2]) < System.currentTimeMillis()
                    || !in.has("token") || !k[1].equals(in.get("token").getAsString())
                    || !in.has("sign") || !hmac(k[0].getBytes(StandardCharsets.UTF_8), content).equals(in.get("sign").getAsString())) {
                return fail("凭证无效");
            }
            for (JsonElement p : in.getAsJsonArray("pictures")) sizes.add(Base64.getDecoder().decode(p.getAsString()).length);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", feedback.size() + 1);
        item.addProperty("uid", in.has("uid") && !in.get("uid").isJsonNull() ? in.get("uid").getAsString() : "");
        item.addProperty("content", content);
        item.addProperty("contact", in.has("contact") ? in.get("contact").getAsString() : "");
        item.add("pictures", sizes);
        feedback.add(item);
        JsonObject data = new JsonObject();
        data.addProperty("id", item.get("id").getAsInt());
        return ok(data);
    }
}
