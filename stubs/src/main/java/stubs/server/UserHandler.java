/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Serves users/...: registration, names and nicknames, devices, subscription, publicly,
 * states with their STATE pushes, last online, log uploads, and the contact lists with
 * contacts/exists and the CONTACT_CHANGE pushes (api/UserService.kt, api/ContactService.kt).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class UserHandler implements RestServer.Handler {

    /** The app's own rule (common/NicknameValidator): lower case, 3 to 30 of a-z, 0-9, _ and -. */
    static final Pattern NICKNAME = Pattern.compile("^[a-z0-9_-]{3,30}$");
    static final int MAX_LOGS = 20;

    private final Store s;
    private final GroupHandler groups;

    UserHandler(Store store, GroupHandler groups) {
        this.s = store;
        this.groups = groups;
    }

    @Override
    public void handle(Http h) throws IOException {
        if (h.is("POST")) {
            register(h);
        } else if (h.is("POST", "find")) {
            List<Object> found = new ArrayList<>();
            for (String n : h.strings("userName")) {
                Store.User u = s.users.get(n);
                if (u != null) found.add(Store.view(u));
            }
            h.json(found);
        } else if (h.is("POST", "check-nickname")) {
            checkNickname(Http.need(h.object(), "nickname"), null);
            h.ok();
        } else if (h.is("GET", "*", "registered")) {
            h.json(s.users.containsKey(h.seg(1)));
        } else if (h.is("DELETE", "*")) {
            delete(s.user(h.seg(1)));
            h.ok();
        } else if (h.size() == 3 || h.size() == 4) {
            Store.User u = s.user(h.seg(1));
            String route = h.method + " " + h.seg(2) + (h.size() == 4 ? "/" + h.seg(3) : "");
            perUser(h, u, route);
        } else {
            throw Http.fail(404, "no such resource");
        }
    }

    private void perUser(Http h, Store.User u, String route) throws IOException {
        switch (route) {
            case "PUT nickname" -> {
                u.nickname = checkNickname(Http.need(h.object(), "nickname"), u);
                h.ok();
            }
            case "POST login" -> {
                u.device = device(h.json());
                h.ok();
            }
            case "PUT subscription" -> {
                u.subscription = Http.bool(h.object(), "subscription");
                h.ok();
            }
            case "PUT publicly" -> {
                u.publicly = Http.bool(h.object(), "publicly");
                h.ok();
            }
            case "GET publicly" -> {
                List<Object> list = new ArrayList<>();
                for (Store.User other : s.users.values()) {
                    if (other.publicly && other != u) list.add(Store.view(other));
                }
                h.json(Store.page(list, h));
            }
            case "GET state" -> {
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("mode", u.mode);
                state.put("text", u.text);
                h.json(state);
            }
            case "POST state" -> {
                setState(u, h.object());
                h.ok();
            }
            case "GET last-online" -> {
                if (!u.lastOnlineVisible || u.lastOnline == null) throw Http.fail(404, "last online hidden");
                h.json(Map.of("timestamp", u.lastOnline));
            }
            case "PUT last-online" -> {
                u.lastOnlineVisible = Http.bool(h.object(), "visible");
                if (u.lastOnlineVisible) u.lastOnline = new Date();
                h.ok();
            }
            case "POST log" -> {
                Http.Part file = h.parts().get("file");
                if (file == null) throw Http.fail(400, "file part missing");
                if (s.logs.size() >= MAX_LOGS) s.logs.remove(0);
                s.logs.add(file.data);
                h.ok();
            }
            case "PUT contacts" -> {
                addContacts(u, h);
                h.ok();
            }
            case "DELETE contacts" -> {
                for (String c : h.strings("userName")) {
                    if (u.contacts.remove(c) != null && s.users.containsKey(c) && s.users.get(c).contacts.containsKey(u.userName)) {
                        s.push(c, Store.data("CONTACT_CHANGE", "fromJid", Store.jid(u.userName), "toJid", Store.jid(c), "action", "DECLINE"));
                    }
                }
                h.ok();
            }
            case "POST contacts/exists" -> {
                Map<String, Boolean> exists = new LinkedHashMap<>();
                for (String c : h.strings("userName")) exists.put(c, s.friends(u.userName, c));
                h.json(exists);
            }
            default -> {
                // PUT users/{u}/{name}: the name travels as the last path segment.
                if (h.method.equals("PUT") && h.size() == 3) {
                    u.name = h.seg(2);
                    h.ok();
                } else {
                    throw Http.fail(404, "no such resource");
                }
            }
        }
    }

    private void register(Http h) throws IOException {
        JsonObject body = h.object();
        String userName = Http.need(body, "userName");
        Store.User u = s.users.get(userName);
        if (u == null) {
            u = new Store.User();
            u.userName = userName;
            u.subscription = Http.bool(body, "subscription");
            String nickname = Http.str(body, "nickname");
            if (nickname != null) u.nickname = checkNickname(nickname, u);
            s.users.put(userName, u);
        }
        String name = Http.str(body, "name");
        if (name != null) u.name = name;
        u.publicly = Http.bool(body, "publicly");
        if (body.has("device") && !body.get("device").isJsonNull()) u.device = device(body.get("device"));
        h.json(Store.view(u));
    }

    private static Map<String, String> device(JsonElement e) {
        Map<String, String> d = new LinkedHashMap<>();
        if (e != null && e.isJsonObject()) {
            for (String key : new String[]{"os", "osVersion", "appVersion"}) d.put(key, Http.str(e.getAsJsonObject(), key));
        }
        return d;
    }

    /** Answers 400 nickname_invalid_format or 409 nickname_already_exists; returns the lower-case form. */
    String checkNickname(String nickname, Store.User self) {
        String n = nickname.toLowerCase(Locale.ROOT);
        if (!NICKNAME.matcher(n).matches()) throw Http.fail(400, "nickname_invalid_format");
        for (Store.User other : s.users.values()) {
            if (other != self && n.equalsIgnoreCase(other.nickname)) throw Http.fail(409, "nickname_already_exists");
        }
        return n;
    }

    private void setState(Store.User u, JsonObject body) {
        String mode = Http.need(body, "mode").toLowerCase(Locale.ROOT);
        if (!mode.equals("online") && !mode.equals("offline")) throw Http.fail(400, "mode must be online or offline");
        String text = Http.str(body, "text");
        u.mode = mode;
        u.text = text == null ? "" : text;
        u.lastOnline = new Date();
        // Friends (each in the other's list) see the state; the push carries the StateMode name.
        for (String c : u.contacts.keySet()) {
            if (s.friends(u.userName, c)) {
                s.push(c, Store.data("STATE", "fromJid", Store.jid(u.userName), "toJid", Store.jid(c),
                        "stateMode", mode.toUpperCase(Locale.ROOT), "stateText", u.text));
            }
        }
    }

    private void addContacts(Store.User u, Http h) {
        JsonElement e = h.json();
        if (!e.isJsonArray()) throw Http.fail(400, "list expected");
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) throw Http.fail(400, "contact expected");
            String c = Http.need(item.getAsJsonObject(), "userName");
            if (c.equals(u.userName)) continue;
            boolean known = u.contacts.containsKey(c);
            u.contacts.put(c, Http.str(item.getAsJsonObject(), "name"));
            // A contact that already had this user becomes a friend, and hears of it.
            if (!known && s.friends(u.userName, c)) {
                s.push(c, Store.data("CONTACT_CHANGE", "fromJid", Store.jid(u.userName), "toJid", Store.jid(c), "action", "ACCEPT"));
            }
        }
    }

    /** Deletes an account: it leaves its groups, and whoever had it as a contact hears DELETE. */
    private void delete(Store.User u) {
        for (Store.Group g : new ArrayList<>(s.groups.values())) {
            if (g.has(u.userName)) groups.leave(g, u.userName, null);
        }
        for (Store.User other : s.users.values()) {
            if (other != u && other.contacts.containsKey(u.userName)) {
                s.push(other.userName, Store.data("CONTACT_CHANGE", "fromJid", Store.jid(u.userName),
                        "toJid", Store.jid(other.userName), "action", "DELETE"));
            }
        }
        s.users.remove(u.userName);
        s.spool.remove(u.userName);
        s.pending.remove(u.userName);
        s.pictures.remove(u.userName);
    }
}
