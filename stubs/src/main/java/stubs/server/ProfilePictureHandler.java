/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Serves profile-pictures/... (api/ProfilePictureService.kt): check by MD5 checksum of the
 * full picture (as manager/ProfilePictureManager computes it), upload of thumb and file, download,
 * thumb and delete, with PROFILE_PICTURE pushes to those who show the picture.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfilePictureHandler implements RestServer.Handler {

    private final Store s;

    ProfilePictureHandler(Store store) {
        this.s = store;
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(Http h) throws IOException {
        if (h.is("POST", "check")) {
            h.json(check(h));
        } else if (h.is("POST", "*")) {
            String base = known(h.seg(1));
            Map<String, Http.Part> parts = h.parts();
            Http.Part thumb = parts.get("thumb");
            Http.Part file = parts.get("file");
            if (thumb == null || file == null) throw Http.fail(400, "thumb and file parts needed");
            Store.Picture p = new Store.Picture();
            p.thumb = thumb.data;
            p.file = file.data;
            p.mimeType = file.contentType != null ? file.contentType : "image/jpeg";
            p.checksum = md5(file.data);
            s.pictures.put(base, p);
            announce(base, true);
            h.ok();
        } else if (h.is("DELETE", "*")) {
            if (s.pictures.remove(h.seg(1)) == null) throw Http.fail(404, "no picture");
            announce(h.seg(1), false);
            h.ok();
        } else if (h.is("GET", "*") || h.is("GET", "*", "thumb")) {
            Store.Picture p = s.pictures.get(h.seg(1));
            if (p == null) throw Http.fail(404, "no picture");
            h.send(200, h.size() == 3 ? p.thumb : p.file, p.mimeType);
        } else {
            throw Http.fail(404, "no such resource");
        }
    }

    /**
     * Answers only the entries that differ: a picture whose checksum is not the one sent comes back
     * with the server's checksum; a picture the server no longer has comes back deleted.
     */
    private List<Object> check(Http h) {
        JsonElement body = h.json();
        if (!body.isJsonArray()) throw Http.fail(400, "list expected");
        List<Object> out = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            String base = Http.need(entry, "baseName");
            String checksum = Http.str(entry, "checksum");
            Store.Picture p = s.pictures.get(base);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("baseName", base);
            if (p != null && !p.checksum.equalsIgnoreCase(String.valueOf(checksum))) {
                answer.put("checksum", p.checksum);
                answer.put("deleted", false);
                out.add(answer);
            } else if (p == null && checksum != null) {
                answer.put("checksum", null);
                answer.put("deleted", true);
                out.add(answer);
            }
        }
        return out;
    }

    private String known(String base) {
        if (!s.users.containsKey(base) && !s.groups.containsKey(base) && !s.bots.containsKey(base)) {
            throw Http.fail(404, "no user, group or bot " + base);
        }
        return base;
    }

    /** Users who have the owner as a contact, or a group's members, hear of a new or removed picture. */
    private void announce(String base, boolean added) {
        String thumb = added ? "profile-pictures/" + base + "/thumb" : null;
        String uri = added ? "profile-pictures/" + base : null;
        Store.Group g = s.groups.get(base);
        if (g != null) {
            String gj = Store.groupJid(g.id);
            for (String p : g.participants()) {
                if (!p.equals(g.owner)) s.push(p, Store.data("PROFILE_PICTURE", "fromJid", gj, "toJid", Store.jid(p),
                        "groupJid", gj, "thumb", thumb, "uri", uri));
            }
        } else if (s.users.containsKey(base)) {
            for (Store.User u : s.users.values()) {
                if (!u.userName.equals(base) && u.contacts.containsKey(base)) {
                    s.push(u.userName, Store.data("PROFILE_PICTURE", "fromJid", Store.jid(base), "toJid", Store.jid(u.userName),
                            "thumb", thumb, "uri", uri));
                }
            }
        }
    }
}
