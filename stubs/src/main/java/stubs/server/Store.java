/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Everything it knows lives here, in memory: users and devices, contacts, groups, bots,
 * sent messages with their receipts, spools, files, profile pictures, logs and the push queues.
 * Every request runs under this object's lock.
 */
package stubs.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    /** The hosts the app's util.JidUtil builds JIDs on. */
    static final String HOST = "chat.example";
    static final String GROUP_HOST = "conference." + HOST;
    /** Pushes kept per token before the oldest is dropped. */
    static final int MAX_QUEUE = 2000;

    static final class User {
        String userName;
        String name;
        String nickname;
        boolean publicly;
        boolean subscription;
        Map<String, String> device;
        String token;
        Integer badge;
        /** Contact list: user name to the name the owner gave it. */
        final Map<String, String> contacts = new LinkedHashMap<>();
        String mode = "offline";
        String text = "";
        Date lastOnline;
        boolean lastOnlineVisible = true;
        final Date created = new Date();
    }

    static final class Group {
        String id;
        String subject;
        String description = "";
        boolean publicly;
        boolean readOnly;
        Date created = new Date();
        String owner;
        final Set<String> members = new LinkedHashSet<>();

        List<String> participants() {
            List<String> all = new ArrayList<>();
            all.add(owner);
            for (String m : members) if (!m.equals(owner)) all.add(m);
            return all;
        }

        boolean has(String userName) {
            return owner.equals(userName) || members.contains(userName);
        }
    }

    static final class Bot {
        String id;
        String subject;
        String description = "";
        String owner;
        Date created = new Date();
    }

    /** A sent message, kept for its receipts. */
    static final class Sent {
        String receiptId;
        String from;
        String to;
        final Set<String> recipients = new LinkedHashSet<>();
        final Set<String> delivered = new LinkedHashSet<>();
    }

    /** An uploaded message file; links counts the group recipients that have not deleted theirs. */
    static final class Blob {
        byte[] data;
        String mimeType;
        int links;
    }

    static final class Picture {
        byte[] thumb;
        byte[] file;
        String mimeType;
        String checksum;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Bot> bots = new LinkedHashMap<>();
    final Map<String, Sent> sent = new HashMap<>();
    /** Spooled message notifications per recipient user name, in the app's Notification shape. */
    final Map<String, List<Map<String, Object>>> spool = new HashMap<>();
    final Map<String, Blob> files = new HashMap<>();
    final Map<String, Picture> pictures = new HashMap<>();
    final List<byte[]> logs = new ArrayList<>();
    /** Push data maps per device token, as FCM would deliver them. */
    final Map<String, Deque<Map<String, String>>> queues = new HashMap<>();
    /** Pushes for users that have not registered a token yet. */
    final Map<String, List<Map<String, String>>> pending = new HashMap<>();

    static String jid(String userName) {
        return userName + "@" + HOST;
    }

    static String groupJid(String id) {
        return id + "@" + GROUP_HOST;
    }

    User user(String userName) {
        User u = users.get(userName);
        if (u == null) throw Http.fail(404, "user not found");
        return u;
    }

    Group group(String id) {
        Group g = groups.get(id);
        if (g == null) throw Http.fail(404, "group not found");
        return g;
    }

    /** Both have each other in their contact lists. */
    boolean friends(String a, String b) {
        User ua = users.get(a);
        User ub = users.get(b);
        return ua != null && ub != null && ua.contacts.containsKey(b) && ub.contacts.containsKey(a);
    }

    /** Builds a push data map from key/value pairs; pairs with a null value are left out. */
    static Map<String, String> data(String type, String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("type", type);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Queues a push for a user under its device token, or keeps it until the user registers one. */
    void push(String userName, Map<String, String> data) {
        User u = users.get(userName);
        if (u == null) return;
        if (u.token != null) {
            enqueue(u.token, data);
        } else {
            pending.computeIfAbsent(userName, k -> new ArrayList<>()).add(data);
        }
    }

    void pushAll(Iterable<String> userNames, String except, Map<String, String> data) {
        for (String n : userNames) {
            if (!n.equals(except)) push(n, new LinkedHashMap<>(data));
        }
    }

    void enqueue(String token, Map<String, String> data) {
        Deque<Map<String, String>> q = queues.computeIfAbsent(token, k -> new ArrayDeque<>());
        if (q.size() >= MAX_QUEUE) q.removeFirst();
        q.addLast(data);
    }

    List<Map<String, String>> drain(String token) {
        Deque<Map<String, String>> q = queues.remove(token);
        return q == null ? new ArrayList<>() : new ArrayList<>(q);
    }

    /** A device registers its token; a user moving to another token gets UNREGISTER on the old one. */
    void register(User u, String token) {
        if (u.token != null && !u.token.equals(token)) enqueue(u.token, data("UNREGISTER"));
        u.token = token;
        List<Map<String, String>> held = pending.remove(u.userName);
        if (held != null) held.forEach(d -> enqueue(token, d));
    }

    /** The User shape of api/model/User.kt; the token is never handed out. */
    static Map<String, Object> view(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userName", u.userName);
        m.put("token", null);
        m.put("name", u.name);
        m.put("nickname", u.nickname);
        m.put("publicly", u.publicly);
        m.put("subscription", u.subscription);
        m.put("device", null);
        return m;
    }

    static Map<String, Object> view(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("subject", g.subject);
        m.put("description", g.description == null ? "" : g.description);
        m.put("publicly", g.publicly);
        m.put("readOnly", g.readOnly);
        m.put("createdDate", g.created);
        m.put("owner", g.owner);
        List<String> members = new ArrayList<>(g.members);
        members.remove(g.owner);
        m.put("members", members);
        return m;
    }

    static Map<String, Object> view(Bot b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("subject", b.subject);
        m.put("description", b.description == null ? "" : b.description);
        m.put("created", b.created);
        return m;
    }

    /** Spring-style paging: page from 0, size 20 unless given. */
    static <T> List<T> page(List<T> all, Http h) {
        int page = Math.max(0, h.queryInt("page", 0));
        int size = h.queryInt("size", 20);
        if (size <= 0) size = 20;
        long from = (long) page * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** Whether a Spring sort parameter such as "created,desc" asks for descending order. */
    static boolean descending(Http h, boolean fallback) {
        String sort = h.query("sort");
        if (sort == null) return fallback;
        return sort.toLowerCase().endsWith(",desc");
    }
}
