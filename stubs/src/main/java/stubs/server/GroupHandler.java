/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Serves groups/... (api/GroupService.kt): create, find, the public list, the four PATCH
 * changes told apart by the key in the body, invite, join, leave (with a new owner) and ban, and
 * sends the group pushes (INVITE, ADD, BAN, DELETE, JOIN, LEAVE, CHANGE_*) to the participants.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

final class GroupHandler implements RestServer.Handler {

    private final Store s;

    GroupHandler(Store store) {
        this.s = store;
    }

    @Override
    public void handle(Http h) throws IOException {
        if (h.is("POST")) {
            h.json(Store.view(create(h.object())));
        } else if (h.is("GET")) {
            String participant = h.query("participant");
            List<Object> list = new ArrayList<>();
            for (Store.Group g : s.groups.values()) {
                if (participant == null || g.has(participant)) list.add(Store.view(g));
            }
            h.json(list);
        } else if (h.is("GET", "publicly")) {
            List<Store.Group> list = s.groups.values().stream().filter(g -> g.publicly)
                    .sorted(Comparator.comparing((Store.Group g) -> g.created)).collect(Collectors.toList());
            if (Store.descending(h, true)) java.util.Collections.reverse(list);
            h.json(Store.page(list, h).stream().map(Store::view).collect(Collectors.toList()));
        } else if (h.is("GET", "*")) {
            h.json(Store.view(s.group(h.seg(1))));
        } else if (h.is("PATCH", "*")) {
            patch(s.group(h.seg(1)), h.object());
            h.ok();
        } else if (h.is("PUT", "*", "invite")) {
            invite(s.group(h.seg(1)), h.strings("member"));
            h.ok();
        } else if (h.is("PUT", "*", "join")) {
            join(s.group(h.seg(1)), Http.need(h.object(), "member"));
            h.ok();
        } else if (h.is("DELETE", "*", "leave")) {
            JsonObject body = h.object();
            leave(s.group(h.seg(1)), Http.need(body, "participant"), Http.str(body, "newOwner"));
            h.ok();
        } else if (h.is("DELETE", "*", "ban")) {
            ban(s.group(h.seg(1)), h.strings("member"));
            h.ok();
        } else {
            throw Http.fail(404, "no such resource");
        }
    }

    private Store.Group create(JsonObject body) {
        Store.Group g = new Store.Group();
        g.id = UUID.randomUUID().toString();
        g.subject = Http.need(body, "subject");
        g.publicly = Http.bool(body, "publicly");
        g.owner = s.user(Http.need(body, "owner")).userName;
        JsonElement members = body.get("members");
        if (members != null && members.isJsonArray()) {
            for (JsonElement m : members.getAsJsonArray()) {
                String n = m.getAsString();
                if (!n.equals(g.owner) && s.users.containsKey(n)) g.members.add(n);
            }
        }
        JsonElement picture = body.get("profilePicture");
        if (picture != null && picture.isJsonObject()) {
            JsonObject p = picture.getAsJsonObject();
            Store.Picture pic = new Store.Picture();
            pic.thumb = Base64.getMimeDecoder().decode(Http.need(p, "thumb"));
            pic.file = Base64.getMimeDecoder().decode(Http.need(p, "image"));
            pic.mimeType = Http.str(p, "mimeType");
            pic.checksum = ProfilePictureHandler.md5(pic.file);
            s.pictures.put(g.id, pic);
        }
        s.groups.put(g.id, g);
        for (String m : g.members) s.push(m, Store.data("INVITE", "groupJid", Store.groupJid(g.id)));
        return g;
    }

    /** The key present in the body tells which field changes; the owner, who changes it, is not told. */
    private void patch(Store.Group g, JsonObject body) {
        String gj = Store.groupJid(g.id);
        Map<String, String> push;
        if (body.has("subject")) {
            g.subject = Http.need(body, "subject");
            push = Store.data("CHANGE_TITLE", "groupJid", gj, "subject", g.subject);
        } else if (body.has("description")) {
            String old = g.description;
            String now = Http.str(body, "description");
            g.description = now == null ? "" : now;
            String key = g.description.isEmpty() ? "group_remove_description"
                    : old == null || old.isEmpty() ? "group_add_description" : "group_change_description";
            push = Store.data("CHANGE_DESCRIPTION", "groupJid", gj, "description", now, "loc-key", key);
        } else if (body.has("publicly")) {
            g.publicly = Http.bool(body, "publicly");
            push = Store.data("CHANGE_PUBLICLY", "groupJid", gj, "publicly", String.valueOf(g.publicly),
                    "loc-key", g.publicly ? "group_enable_publicly" : "group_disable_publicly");
        } else if (body.has("readOnly")) {
            g.readOnly = Http.bool(body, "readOnly");
            push = Store.data("CHANGE_READ_ONLY", "groupJid", gj, "readOnly", String.valueOf(g.readOnly),
                    "loc-key", g.readOnly ? "group_enable_read_only" : "group_disable_read_only");
        } else {
            throw Http.fail(400, "nothing to change");
        }
        s.pushAll(g.participants(), g.owner, push);
    }

    private void invite(Store.Group g, List<String> names) {
        List<String> before = g.participants();
        List<String> added = new ArrayList<>();
        for (String n : names) {
            if (s.users.containsKey(n) && !g.has(n)) {
                g.members.add(n);
                added.add(n);
            }
        }
        if (added.isEmpty()) return;
        String gj = Store.groupJid(g.id);
        for (String n : added) s.push(n, Store.data("INVITE", "groupJid", gj));
        s.pushAll(before, g.owner, Store.data("ADD", "groupJid", gj, "members", jids(added)));
    }

    private void join(Store.Group g, String member) {
        s.user(member);
        if (g.has(member)) return;
        if (!g.publicly) throw Http.fail(403, "group is not public");
        g.members.add(member);
        s.pushAll(g.participants(), member, Store.data("JOIN", "groupJid", Store.groupJid(g.id),
                "fromJid", Store.jid(member), "loc-key", "group_join"));
    }

    /**
     * A participant leaves. An owner who leaves hands the group to newOwner, or to the first other
     * member; a group left empty is removed.
     */
    void leave(Store.Group g, String participant, String newOwner) {
        if (!g.has(participant)) throw Http.fail(404, "not a participant");
        g.members.remove(participant);
        String owner = null;
        if (g.owner.equals(participant)) {
            if (g.members.isEmpty()) {
                s.groups.remove(g.id);
                s.pictures.remove(g.id);
                return;
            }
            owner = newOwner != null && g.members.contains(newOwner) ? newOwner : g.members.iterator().next();
            g.members.remove(owner);
            g.owner = owner;
        }
        s.pushAll(g.participants(), null, Store.data("LEAVE", "groupJid", Store.groupJid(g.id),
                "fromJid", Store.jid(participant), "newOwner", owner == null ? null : Store.jid(owner)));
    }

    private void ban(Store.Group g, List<String> names) {
        List<String> banned = new ArrayList<>();
        for (String n : names) {
            if (g.members.remove(n)) banned.add(n);
        }
        if (banned.isEmpty()) return;
        String gj = Store.groupJid(g.id);
        for (String n : banned) s.push(n, Store.data("BAN", "groupJid", gj));
        s.pushAll(g.participants(), g.owner, Store.data("DELETE", "groupJid", gj, "members", jids(banned)));
    }

    private static String jids(List<String> names) {
        return names.stream().map(Store::jid).collect(Collectors.joining(","));
    }
}
