/*
 * Replacement of the app's API server (the real one can't be had), written for this project from
 * the app's calls: the in-memory state, its changes and its JSON views. Seeded from a JSON file.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * All server state. Not thread-safe: the HTTP layer holds the store's lock while it works.
 */
final class Store {

    /** Base of the URLs this server hands out for uploaded files. */
    static final String BASE_URL = "https://www.api-host.example";
    /** "Today" and a product's day are taken in the JVM's zone, as the app does on the device. */
    static final ZoneId ZONE = ZoneId.systemDefault();

    static final class User {
        long id;
        String mobile, email, password, nickname = "", description = "", avatar = "", pushid, os, openid, unionid;
    }

    static final class Product {
        long id, threadId, inputtime;
        String title, intro, website;
        int isfounder;
        User author;
        /** Liker id to the time of the like, in like order. */
        final Map<Long, Long> likers = new LinkedHashMap<>();
    }

    static final class Comment {
        long postId, threadId, parentId, targetId, createdAt;
        /** True for a comment on a topic (targetId = topic id), false on a product. */
        boolean topic;
        User author;
        String message, source;
        final Set<Long> voters = new LinkedHashSet<>();
        final List<Comment> children = new ArrayList<>();
    }

    static final class Topic {
        long id, inputtime;
        String title, description, thumb;
        final List<Long> productIds = new ArrayList<>();
    }

    /** A notice to one user about another user's like, vote or comment. */
    static final class Notice {
        long id, productId, ref, inputtime;
        User to, from;
        String type, note;
        int isnew = 1;
    }

    static final class FileData {
        final String type;
        final byte[] bytes;

        FileData(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    /** Mobile to the last SMS code sent to it. */
    final Map<String, String> codes = new HashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    /** Every comment by post_id, replies and topic comments included. */
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, FileData> files = new HashMap<>();
    JsonObject splash = new JsonObject();
    long nextUser = 1, nextProduct = 1, nextPost = 1, nextNotice = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate dayOf(long time) {
        return Instant.ofEpochSecond(time).atZone(ZONE).toLocalDate();
    }

    // ---- changes

    User addUser(String mobile, String password) {
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    Product publish(User author, String title, String intro, String website, int isfounder, long time) {
        Product p = new Product();
        p.id = nextProduct++;
        p.threadId = p.id;
        p.author = author;
        p.title = title;
        p.intro = intro == null ? "" : intro;
        p.website = website == null ? "" : website;
        p.isfounder = isfounder;
        p.inputtime = time;
        products.put(p.id, p);
        return p;
    }

    /** Sets whether u likes p (the wanted state, so repeating it changes nothing). */
    void setLike(User u, Product p, boolean on, long time) {
        if (on && !p.likers.containsKey(u.id)) {
            p.likers.put(u.id, time);
            notify(p.author, u, "digg", p.id, p.id, p.title, time);
        } else if (!on && p.likers.remove(u.id) != null) {
            unnotify("digg", u, p.id);
        }
    }

    /** Sets whether u voted for c, as setLike. */
    void setVote(User u, Comment c, boolean on, long time) {
        Product content = contentOf(c);
        if (on && c.voters.add(u.id)) {
            notify(c.author, u, "commentvote", content == null ? 0 : content.id, c.postId, titleOf(c), time);
        } else if (!on && c.voters.remove(u.id)) {
            unnotify("commentvote", u, c.postId);
        }
    }

    /** Adds a comment (parent null) or a reply, and tells the product's and the parent's authors. */
    Comment addComment(User u, boolean topic, long target, long threadId, Comment parent, String source,
                       String message, long time) {
        Comment c = new Comment();
        c.postId = nextPost++;
        c.topic = topic;
        c.targetId = target;
        c.threadId = threadId;
        c.parentId = parent == null ? 0 : parent.postId;
        c.author = u;
        c.source = source == null ? "" : source;
        c.message = message;
        c.createdAt = time;
        comments.put(c.postId, c);
        if (parent != null) parent.children.add(c);
        Product content = contentOf(c);
        Set<User> told = new LinkedHashSet<>();
        if (!topic && content != null) told.add(content.author);
        if (parent != null) told.add(parent.author);
        for (User to : told) {
            notify(to, u, "comments", content == null ? 0 : content.id, c.postId, titleOf(c), time);
        }
        return c;
    }

    private void notify(User to, User from, String type, long productId, long ref, String note, long time) {
        if (to == null || to == from) return;
        Notice n = new Notice();
        n.id = nextNotice++;
        n.to = to;
        n.from = from;
        n.type = type;
        n.productId = productId;
        n.ref = ref;
        n.note = note;
        n.inputtime = time;
        notices.add(n);
    }

    private void unnotify(String type, User from, long ref) {
        notices.removeIf(n -> n.type.equals(type) && n.from == from && n.ref == ref);
    }

    // ---- queries

    /** The product a comment belongs to: its own, or for a topic comment the product of its thread. */
    Product contentOf(Comment c) {
        if (!c.topic) return products.get(c.targetId);
        for (Product p : products.values()) {
            if (p.threadId == c.threadId) return p;
        }
        return null;
    }

    String titleOf(Comment c) {
        Product p = contentOf(c);
        if (p != null) return p.title;
        Topic t = c.topic ? topics.get(c.targetId) : null;
        return t == null ? "" : t.title;
    }

    User byAccount(String account) {
        for (User u : users.values()) {
            if (account != null && !account.isEmpty()
                    && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    static final Comparator<Product> NEWEST =
            Comparator.comparingLong((Product p) -> p.inputtime).thenComparingLong(p -> p.id).reversed();
    static final Comparator<Comment> NEWEST_COMMENT =
            Comparator.comparingLong((Comment c) -> c.createdAt).thenComparingLong(c -> c.postId).reversed();

    /** The items that pass, in the given order. */
    static <T> List<T> select(Collection<T> all, Predicate<T> keep, Comparator<T> order) {
        List<T> list = new ArrayList<>();
        for (T t : all) {
            if (keep.test(t)) list.add(t);
        }
        list.sort(order);
        return list;
    }

    List<Product> newest() {
        return select(products.values(), p -> true, NEWEST);
    }

    List<Product> productsOn(LocalDate day) {
        return select(products.values(), p -> dayOf(p.inputtime).equals(day), NEWEST);
    }

    /** Products whose title or intro holds the keyword, ignoring case. */
    List<Product> search(String keyword) {
        String k = keyword.toLowerCase();
        return select(products.values(),
                p -> p.title.toLowerCase().contains(k) || p.intro.toLowerCase().contains(k), NEWEST);
    }

    /** Products u liked, last liked first. */
    List<Product> likedBy(User u) {
        return select(products.values(), p -> p.likers.containsKey(u.id),
                Comparator.comparingLong((Product p) -> p.likers.get(u.id)).thenComparingLong(p -> p.id).reversed());
    }

    List<Product> publishedBy(User u) {
        return select(products.values(), p -> p.author == u, NEWEST);
    }

    /** Comments and replies u wrote. */
    List<Comment> commentsBy(User u) {
        return select(comments.values(), c -> c.author == u, NEWEST_COMMENT);
    }

    /** Comments and replies on a product (topic false) or a topic. */
    List<Comment> commentsOn(boolean topic, long target) {
        return select(comments.values(), c -> c.topic == topic && c.targetId == target, NEWEST_COMMENT);
    }

    List<Comment> topLevel(boolean topic, long target) {
        return select(commentsOn(topic, target), c -> c.parentId == 0, NEWEST_COMMENT);
    }

    List<Notice> noticesTo(User u, String... types) {
        List<String> wanted = Arrays.asList(types);
        return select(notices, n -> n.to == u && wanted.contains(n.type),
                Comparator.comparingLong((Notice n) -> n.inputtime).thenComparingLong(n -> n.id).reversed());
    }

    // ---- JSON views (field names as the app's entities read them)

    JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.id);
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("nickname", u.nickname);
        o.addProperty("description", u.description);
        o.addProperty("avatar", u.avatar);
        o.addProperty("likes", likedBy(u).size());
        o.addProperty("publishs", publishedBy(u).size());
        o.addProperty("comments", commentsBy(u).size());
        return o;
    }

    /** A product as lists and the detail show it; viewer (may be null) decides ilike. */
    JsonObject product(Product p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("thread_id", p.threadId);
        o.addProperty("title", p.title);
        o.addProperty("intro", p.intro);
        o.addProperty("website", p.website);
        o.addProperty("isfounder", p.isfounder);
        o.addProperty("likes", p.likers.size());
        o.addProperty("ilike", viewer != null && p.likers.containsKey(viewer.id) ? 1 : 0);
        o.addProperty("comments", commentsOn(false, p.id).size());
        o.addProperty("comments2", topLevel(false, p.id).size());
        o.addProperty("inputtime", p.inputtime);
        o.addProperty("author_id", p.author.id);
        o.add("author", user(p.author));
        o.add("likesData", likers(p));
        return o;
    }

    /** The users who like p, last liker first. */
    JsonArray likers(Product p) {
        List<Long> ids = new ArrayList<>(p.likers.keySet());
        Collections.reverse(ids);
        JsonArray a = new JsonArray();
        for (Long id : ids) a.add(user(users.get(id)));
        return a;
    }

    JsonObject comment(Comment c, User viewer) {
        Product content = contentOf(c);
        JsonObject o = new JsonObject();
        o.addProperty("post_id", c.postId);
        o.addProperty("thread_id", c.threadId);
        o.addProperty("parent_id", c.parentId);
        o.addProperty("content_id", content == null ? 0 : content.id);
        o.addProperty("title", titleOf(c));
        o.addProperty("author_id", c.author.id);
        o.addProperty("author_name", c.author.nickname);
        o.addProperty("author_avatar", c.author.avatar);
        o.add("author", user(c.author));
        o.addProperty("message", c.message);
        o.addProperty("source", c.source);
        o.addProperty("created_at", c.createdAt);
        o.addProperty("likes", c.voters.size());
        o.addProperty("vote", viewer != null && c.voters.contains(viewer.id) ? 1 : 0);
        JsonArray children = new JsonArray();
        for (Comment r : c.children) children.add(comment(r, viewer));
        o.add("childData", children);
        return o;
    }

    JsonObject notice(Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("type", n.type);
        o.addProperty("author_id", n.from.id);
        o.addProperty("author_avatar", n.from.avatar);
        o.addProperty("note", n.note);
        o.addProperty("inputtime", n.inputtime);
        o.addProperty("product_id", n.productId);
        o.addProperty("isnew", n.isnew);
        return o;
    }

    JsonObject topic(Topic t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("description", t.description);
        o.addProperty("thumb", t.thumb);
        o.addProperty("inputtime", t.inputtime);
        return o;
    }

    // ---- seed

    /**
     * Loads users, products (with likes and comments), topics and splash data. A product's "day" is
     * counted back from today (0 = today); its likes, votes and comments go through the same code as
     * live requests, so they make notices too.
     */
    void seed(String path) throws IOException {
        JsonObject s;
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            s = JsonParser.parseReader(in).getAsJsonObject();
        }
        long now = now();
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            nextUser = o.get("id").getAsLong();
            User u = addUser(text(o, "mobile"), text(o, "password"));
            u.email = o.has("email") ? text(o, "email") : null;
            u.nickname = text(o, "nickname");
            u.description = text(o, "description");
            u.avatar = text(o, "avatar");
        }
        Map<Integer, Integer> perDay = new HashMap<>();
        for (JsonElement e : s.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            int day = o.get("day").getAsInt();
            int index = perDay.merge(day, 1, Integer::sum) - 1;
            LocalDate date = LocalDate.now(ZONE).minusDays(day);
            long start = date.atStartOfDay(ZONE).toEpochSecond();
            long time = Math.max(start, (day == 0 ? now : start + 21 * 3600) - index * 47 * 60);
            nextProduct = o.get("id").getAsLong();
            Product p = publish(users.get(o.get("author").getAsLong()), text(o, "title"), text(o, "intro"),
                    text(o, "website"), o.get("isfounder").getAsInt(), time);
            int k = 0;
            for (JsonElement liker : list(o, "likers")) {
                setLike(users.get(liker.getAsLong()), p, true, Math.min(now, time + 600 * ++k));
            }
            seedComments(list(o, "comments"), false, p.id, p.threadId, null, time, now);
        }
        int i = 0;
        for (JsonElement e : s.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = o.get("id").getAsLong();
            t.title = text(o, "title");
            t.description = text(o, "description");
            t.thumb = text(o, "thumb");
            t.inputtime = now - 86400L * i++;
            for (JsonElement id : list(o, "products")) t.productIds.add(id.getAsLong());
            topics.put(t.id, t);
            long thread = t.productIds.isEmpty() ? 0 : products.get(t.productIds.get(0)).threadId;
            seedComments(list(o, "comments"), true, t.id, thread, null, t.inputtime, now);
        }
        splash = s.getAsJsonObject("splash");
    }

    private void seedComments(JsonArray list, boolean topic, long target, long thread, Comment parent,
                              long time, long now) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            time = Math.min(now, time + 900);
            Comment c = addComment(users.get(o.get("author").getAsLong()), topic, target, thread, parent,
                    "android", text(o, "message"), time);
            for (JsonElement voter : list(o, "voters")) setVote(users.get(voter.getAsLong()), c, true, time);
            seedComments(list(o, "replies"), topic, target, thread, c, time, now);
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }
}
