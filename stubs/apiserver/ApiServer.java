/*
 * Replacement of the app's API server (the real one can't be had), written for this project from
 * the app's calls: HTTPS, sessions and the endpoints the app calls. State lives in Store.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code java apiserver.ApiServer stubs/seed.json}, from the project root (the key store is
 * stubs/server.p12). Only 200 is success; "no session" answers 403; unknown ids 404 (but a product's
 * detail then answers 200 with an empty body, which the app shows as 没有内容); bad input 400.
 */
public final class ApiServer implements HttpHandler {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;

    private ApiServer(Store store) {
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        Store store = new Store();
        store.seed(args[0]);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new ApiServer(store));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("API server replacement listening on https://www.api-host.example (127.0.0.1:443)");
    }

    /** Ends a request with a non-200 status. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        String cookie;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** One request: path segments after the leading "/", query, raw body, and the session's user. */
    private static final class Req {
        HttpExchange ex;
        String method;
        List<String> seg;
        Map<String, String> query = new HashMap<>();
        byte[] raw;
        Store.User user;

        /** The JSON body; an empty body counts as {}. */
        JsonObject body() {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "body is no JSON object");
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.seg = Arrays.asList(ex.getRequestURI().getPath().substring(1).split("/", -1));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) r.query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
            r.raw = readAll(ex.getRequestBody());
            synchronized (store) {
                r.user = sessionUser(ex);
                reply = route(r);
            }
        } catch (Fail f) {
            reply = fail(f.status, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(500, String.valueOf(e));
        }
        if (reply.cookie != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- routing (literal segments before ids)

    private Reply route(Req r) {
        List<String> s = r.seg;
        boolean get = r.method.equals("GET"), post = r.method.equals("POST");
        if (get && s.size() == 2 && s.get(0).equals("files")) {
            Store.FileData f = store.files.get(s.get(1));
            if (f == null) throw new Fail(404, "no such file");
            return new Reply(200, f.bytes, f.type);
        }
        if (s.size() < 2 || !s.get(0).equals("api")) throw new Fail(404, "no such path");
        int n = s.size() - 2;
        String a = n > 0 ? s.get(2) : null, b = n > 1 ? s.get(3) : null;
        switch (s.get(1)) {
            case "account":
                if (n == 1) return account(r, a, get, post);
                break;
            case "product":
                if (n == 0 && get) return productList(r);
                if (n == 0 && post) return publish(r);
                if (n == 1 && get) return store.products.containsKey(id(a)) ? json(store.product(product(a), r.user))
                        : new Reply(200, new byte[0], "application/json; charset=utf-8");
                if (n == 2 && b.equals("likes") && get) return json(store.likers(product(a)));
                if (n == 2 && b.equals("likes") && post) return like(r, product(a));
                if (n == 2 && b.equals("comments") && get) return comments(r, false, product(a).id);
                if (n == 2 && b.equals("comments") && post) return addComment(r, false, product(a).id);
                if (n == 2 && b.equals("vote") && post) return vote(r, a);
                break;
            case "topic":
                if (n == 0 && get) return topics(r);
                if (n == 1 && get) return topicProducts(r, topic(a));
                if (n == 2 && b.equals("comments") && get) return comments(r, true, topic(a).id);
                if (n == 2 && b.equals("comments") && post) return addComment(r, true, topic(a).id);
                break;
            case "me":
                if (n == 0 && get) return json(store.user(need(r)));
                if (n == 1 && a.equals("splash") && get) return json(store.splash);
                if (n == 1 && a.equals("product") && post) return userList(r);
                if (n == 1 && get) return json(store.user(userById(a)));
                break;
            case "notice":
                if (n == 1 && a.equals("likes") && get) return notices(r, "digg", "commentvote");
                if (n == 1 && a.equals("comments") && get) return notices(r, "comments");
                break;
            default:
        }
        throw new Fail(404, "no such endpoint");
    }

    // ---- account

    private Reply account(Req r, String what, boolean get, boolean post) {
        if (what.equals("logout") && get) {
            for (String sid : sids(r.ex)) store.sessions.remove(sid);
            return json(new JsonObject());
        }
        if (!post) throw new Fail(404, "no such endpoint");
        if (what.equals("avatar")) return avatar(r);
        JsonObject b = r.body();
        String mobile = str(b, "mobile"), password = str(b, "password");
        switch (what) {
            case "checkmobile":
                if (store.byAccount(mobile) != null) throw new Fail(400, "mobile already registered");
                return json(new JsonObject());
            case "code": {
                if (empty(mobile)) throw new Fail(400, "no mobile");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                store.codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": code " + code);
                return json(new JsonObject());
            }
            case "register": {
                if (empty(mobile) || empty(password)) throw new Fail(400, "mobile and password needed");
                if (store.byAccount(mobile) != null) throw new Fail(400, "mobile already registered");
                useCode(mobile, str(b, "code"));
                Store.User u = store.addUser(mobile, password);
                u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
                u.pushid = str(b, "pushid");
                u.os = str(b, "os");
                return signIn(u);
            }
            case "login": {
                Store.User u = store.byAccount(mobile);
                if (u == null || password == null || !password.equalsIgnoreCase(u.password)) {
                    throw new Fail(400, "wrong account or password");
                }
                u.pushid = str(b, "pushid");
                u.os = str(b, "os");
                return signIn(u);
            }
            case "weixin":
                return weixin(b);
            case "password": {
                Store.User u = store.byAccount(mobile);
                if (u == null || empty(password)) throw new Fail(400, "unknown account");
                useCode(mobile, str(b, "code"));
                u.password = password;
                return json(new JsonObject());
            }
            case "update":
                return update(r, b);
            default:
                throw new Fail(404, "no such endpoint");
        }
    }

    private void useCode(String mobile, String code) {
        if (code == null || !code.equals(store.codes.get(mobile))) throw new Fail(400, "wrong code");
        store.codes.remove(mobile);
    }

    private Reply signIn(Store.User u) {
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        StringBuilder sid = new StringBuilder();
        for (byte x : token) sid.append(String.format("%02x", x));
        store.sessions.put(sid.toString(), u);
        Reply reply = json(store.user(u));
        reply.cookie = "sid=" + sid + "; Path=/";
        return reply;
    }

    /** Finds the user by unionid or openid, or makes one from the WeChat profile. */
    private Reply weixin(JsonObject b) {
        String openid = str(b, "openid"), unionid = str(b, "unionid");
        if (empty(openid) && empty(unionid)) throw new Fail(400, "openid or unionid needed");
        Store.User found = null;
        for (Store.User u : store.users.values()) {
            if ((!empty(unionid) && unionid.equals(u.unionid)) || (!empty(openid) && openid.equals(u.openid))) {
                found = u;
            }
        }
        if (found == null) {
            found = store.addUser(null, null);
            found.nickname = empty(str(b, "nickname")) ? "微信用户" : str(b, "nickname");
            found.avatar = empty(str(b, "headimgurl")) ? "" : str(b, "headimgurl");
        }
        if (!empty(openid)) found.openid = openid;
        if (!empty(unionid)) found.unionid = unionid;
        return signIn(found);
    }

    /** Changes only the fields sent; a new password needs the old one. */
    private Reply update(Req r, JsonObject b) {
        Store.User u = need(r);
        String password = str(b, "password"), old = str(b, "oldpassword");
        if (password != null && (old == null || !old.equalsIgnoreCase(u.password))) {
            throw new Fail(400, "old password does not match");
        }
        if (password != null) u.password = password;
        if (str(b, "nickname") != null) u.nickname = str(b, "nickname");
        if (str(b, "description") != null) u.description = str(b, "description");
        return json(store.user(u));
    }

    /** Stores the multipart field "bin" as a file served under /files/ and makes it the avatar. */
    private Reply avatar(Req r) {
        Store.User u = need(r);
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!m.find()) throw new Fail(400, "no multipart body");
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            if (!Pattern.compile("(?i)content-disposition:[^\r\n]*[;\\s]name=\"bin\"").matcher(head).find()) continue;
            String data = part.substring(end + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
            Matcher ext = Pattern.compile("filename=\"[^\"]*(\\.[A-Za-z0-9]{1,5})\"").matcher(head);
            String name = "avatar-" + u.id + "-" + (store.files.size() + 1) + (ext.find() ? ext.group(1) : "");
            store.files.put(name, new Store.FileData(ct.find() ? ct.group(1) : "application/octet-stream",
                    data.getBytes(StandardCharsets.ISO_8859_1)));
            u.avatar = Store.BASE_URL + "/files/" + name;
            return json(store.user(u));
        }
        throw new Fail(400, "no field bin");
    }

    // ---- products

    /** GET /api/product: by date (one day), by keyword (search) or else all, newest first. */
    private Reply productList(Req r) {
        List<Store.Product> list;
        String date = r.query.get("date"), keyword = r.query.get("keyword");
        if (date != null) {
            list = store.productsOn(parseDate(date));
        } else if (keyword != null) {
            list = store.search(keyword);
        } else {
            list = store.newest();
        }
        List<JsonElement> items = new ArrayList<>();
        for (Store.Product p : list) items.add(store.product(p, r.user));
        JsonObject env = envelope(items, num(r.query.get("page"), 1), num(r.query.get("pagesize"), 10));
        if (date != null) env.addProperty("date", parseDate(date).toString());
        return json(env);
    }

    /** Any year-month-day form: the first three numbers, or one of eight digits. */
    private static LocalDate parseDate(String text) {
        List<Integer> parts = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (m.find()) {
            String d = m.group();
            if (d.length() == 8 && parts.isEmpty()) {
                parts.addAll(Arrays.asList(Integer.valueOf(d.substring(0, 4)), Integer.valueOf(d.substring(4, 6)),
                        Integer.valueOf(d.substring(6))));
            } else if (d.length() < 8) {
                parts.add(Integer.valueOf(d));
            }
        }
        try {
            if (parts.size() >= 3) return LocalDate.of(parts.get(0), parts.get(1), parts.get(2));
        } catch (DateTimeException e) {
            // falls through to the 400 below
        }
        throw new Fail(400, "bad date " + text);
    }

    /** 401 without a title, 402 for the same title or website as an existing product. */
    private Reply publish(Req r) {
        Store.User u = need(r);
        JsonObject b = r.body();
        String title = str(b, "title") == null ? "" : str(b, "title").trim();
        String website = str(b, "website") == null ? "" : str(b, "website").trim();
        if (title.isEmpty()) throw new Fail(401, "no title");
        for (Store.Product p : store.products.values()) {
            if (p.title.equalsIgnoreCase(title) || (!website.isEmpty() && p.website.equalsIgnoreCase(website))) {
                throw new Fail(402, "product exists");
            }
        }
        Store.Product p = store.publish(u, title, str(b, "description"), website, "1".equals(str(b, "isfounder")) ? 1 : 0,
                Store.now());
        return json(store.product(p, u));
    }

    private Reply like(Req r, Store.Product p) {
        Store.User u = need(r);
        store.setLike(u, p, flag(r.body(), "like"), Store.now());
        return json(store.product(p, u));
    }

    // ---- comments

    private Reply comments(Req r, boolean topic, long target) {
        List<JsonElement> items = new ArrayList<>();
        for (Store.Comment c : store.topLevel(topic, target)) items.add(store.comment(c, r.user));
        return json(page(items, num(r.query.get("page"), 1), num(r.query.get("pagesize"), 10)));
    }

    /** A comment (parent_id 0) or a reply to a comment under the same product or topic. */
    private Reply addComment(Req r, boolean topic, long target) {
        Store.User u = need(r);
        JsonObject b = r.body();
        String message = str(b, "message");
        if (empty(message)) throw new Fail(400, "no message");
        Store.Comment parent = null;
        long parentId = lenientLong(str(b, "parent_id"));
        if (parentId != 0) {
            parent = store.comments.get(parentId);
            if (parent == null || parent.topic != topic || parent.targetId != target) {
                throw new Fail(400, "no such parent comment here");
            }
        }
        Store.Comment c = store.addComment(u, topic, target, lenientLong(str(b, "thread_id")), parent,
                str(b, "source"), message, Store.now());
        return json(store.comment(c, u));
    }

    /** The path holds a comment's post_id. */
    private Reply vote(Req r, String postId) {
        Store.User u = need(r);
        Store.Comment c = store.comments.get(id(postId));
        if (c == null) throw new Fail(404, "no such comment");
        store.setVote(u, c, flag(r.body(), "vote"), Store.now());
        return json(store.comment(c, u));
    }

    // ---- topics, users, notices

    private Reply topics(Req r) {
        List<JsonElement> items = new ArrayList<>();
        for (Store.Topic t : store.topics.values()) items.add(store.topic(t));
        return json(page(items, num(r.query.get("page"), 1), num(r.query.get("pagesize"), 10)));
    }

    private Reply topicProducts(Req r, Store.Topic t) {
        JsonArray a = new JsonArray();
        for (Long id : t.productIds) {
            Store.Product p = store.products.get(id);
            if (p != null) a.add(store.product(p, r.user));
        }
        return json(a);
    }

    /** POST /api/me/product: type 0 liked, 1 published, 2 comments written, by any user. */
    private Reply userList(Req r) {
        JsonObject b = r.body();
        Store.User u = userById(str(b, "userid"));
        List<JsonElement> items = new ArrayList<>();
        String type = String.valueOf(str(b, "type"));
        if (type.equals("0") || type.equals("1")) {
            for (Store.Product p : type.equals("0") ? store.likedBy(u) : store.publishedBy(u)) {
                items.add(store.product(p, r.user));
            }
        } else if (type.equals("2")) {
            for (Store.Comment c : store.commentsBy(u)) items.add(store.comment(c, r.user));
        } else {
            throw new Fail(400, "type is 0, 1 or 2");
        }
        return json(envelope(items, num(str(b, "page"), 1), num(str(b, "pagesize"), 10)));
    }

    /** The session user's notices of these types, newest first; once listed they are no longer new. */
    private Reply notices(Req r, String... types) {
        List<Store.Notice> list = store.noticesTo(need(r), types);
        List<JsonElement> items = new ArrayList<>();
        for (Store.Notice n : list) items.add(store.notice(n));
        int page = num(r.query.get("page"), 1), size = num(r.query.get("pagesize"), 20);
        JsonObject env = envelope(items, page, size);
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) list.get(i).isnew = 0;
        return json(env);
    }

    // ---- helpers

    private Store.User need(Req r) {
        if (r.user == null) throw new Fail(403, "login needed");
        return r.user;
    }

    private Store.Product product(String id) {
        Store.Product p = store.products.get(id(id));
        if (p == null) throw new Fail(404, "no such product");
        return p;
    }

    private Store.Topic topic(String id) {
        Store.Topic t = store.topics.get(id(id));
        if (t == null) throw new Fail(404, "no such topic");
        return t;
    }

    private Store.User userById(String id) {
        Store.User u = store.users.get(id(id));
        if (u == null) throw new Fail(404, "no such user");
        return u;
    }

    private static long id(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            throw new Fail(404, "no such id " + text);
        }
    }

    /** The first session among the sid cookies of all Cookie headers. */
    private Store.User sessionUser(HttpExchange ex) {
        for (String sid : sids(ex)) {
            Store.User u = store.sessions.get(sid);
            if (u != null) return u;
        }
        return null;
    }

    /** Every sid value in the Cookie headers, read leniently ("a=1; sid=x; Path=/;sid=y"). */
    private static List<String> sids(HttpExchange ex) {
        List<String> sids = new ArrayList<>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return sids;
        for (String h : headers) {
            for (String pair : h.split("[;,]")) {
                int i = pair.indexOf('=');
                if (i > 0 && pair.substring(0, i).trim().equals("sid")) sids.add(pair.substring(i + 1).trim());
            }
        }
        return sids;
    }

    /** Page of a list, page 1-based: {page, pages, pagesize, total, items}. */
    private static JsonObject envelope(List<JsonElement> all, int page, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pages", (all.size() + size - 1) / size);
        o.addProperty("pagesize", size);
        o.addProperty("total", all.size());
        o.add("items", page(all, page, size));
        return o;
    }

    private static JsonArray page(List<JsonElement> all, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) a.add(all.get(i));
        return a;
    }

    /** "1" is on, "0" is off, anything else a 400. */
    private static boolean flag(JsonObject b, String key) {
        String v = str(b, key);
        if (!"1".equals(v) && !"0".equals(v)) throw new Fail(400, key + " is \"1\" or \"0\"");
        return v.equals("1");
    }

    /** A positive number, or the default. */
    private static int num(String text, int dflt) {
        try {
            int n = Integer.parseInt(text.trim());
            return n > 0 ? n : dflt;
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static long lenientLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A JSON value as text (numbers too); null when missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, e.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply fail(int status, String why) {
        JsonObject o = new JsonObject();
        o.addProperty("error", why);
        return new Reply(status, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
