/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Serves messages/..., files/... and links/... (api/MessageService.kt): a message or file
 * sent to a user or a group reaches each recipient's spool and push queue (MESSAGE/FILE); receipts
 * count down and tell the sender by RECEIPT push; receipt-status, typing (TYPING push), the spool,
 * and the uploaded files, downloadable by the path the push gives and deletable by it.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class MessageHandler implements RestServer.Handler {

    private final Store s;

    MessageHandler(Store store) {
        this.s = store;
    }

    /** Paths of an uploaded file and its thumb, relative to the API base, and its mime type. */
    private record Attachment(String uriPath, String thumbPath, String mimeType) {
    }

    @Override
    public void handle(Http h) throws IOException {
        String family = h.seg(0);
        if (!family.equals("messages")) {
            files(h, family);
        } else if (h.is("POST", "send")) {
            JsonObject m = h.object();
            h.json(receipt(send(Http.need(m, "from"), Http.need(m, "to"), Http.str(m, "text"), Http.str(m, "receiptId"), null)));
        } else if (h.is("POST", "send-file")) {
            h.json(receipt(sendFile(h)));
        } else if (h.is("POST", "receipt")) {
            JsonObject m = h.object();
            receipt(Http.need(m, "from"), Http.need(m, "receiptId"));
            h.ok();
        } else if (h.is("POST", "receipt-status")) {
            JsonObject r = h.object();
            String from = Http.need(r, "from");
            List<Object> out = new ArrayList<>();
            for (var id : r.getAsJsonArray("receiptIds")) {
                Store.Sent m = s.sent.get(id.getAsString());
                if (m == null || !m.from.equals(from)) continue;
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("receiptId", m.receiptId);
                status.put("totalCount", (long) m.recipients.size());
                status.put("deliveredCount", (long) m.delivered.size());
                out.add(status);
            }
            h.json(out);
        } else if (h.is("POST", "typing")) {
            JsonObject m = h.object();
            typing(Http.need(m, "from"), Http.need(m, "to"), Http.bool(m, "typing"));
            h.ok();
        } else if (h.is("GET", "spool", "*")) {
            List<Map<String, Object>> spooled = s.spool.remove(s.user(h.seg(2)).userName);
            h.json(spooled == null ? List.of() : spooled);
        } else {
            throw Http.fail(404, "no such resource");
        }
    }

    private static Map<String, String> receipt(String receiptId) {
        return Map.of("receiptId", receiptId);
    }

    /** Delivers a message to every recipient's spool and push queue and returns its receipt id. */
    String send(String from, String to, String text, String receiptId, Attachment file) {
        Store.User sender = s.user(from);
        String senderName = sender.name != null ? sender.name : from;
        Store.Group group = s.groups.get(to);
        List<String> recipients = new ArrayList<>();
        String chatType;
        String title = senderName;
        if (group != null) {
            if (!group.has(from)) throw Http.fail(403, "not a participant");
            if (group.readOnly && !group.owner.equals(from)) throw Http.fail(403, "group is read-only");
            for (String p : group.participants()) if (!p.equals(from)) recipients.add(p);
            chatType = "GROUP";
            title = senderName + " @ " + group.subject;
        } else if (s.bots.containsKey(to)) {
            chatType = "BOT";
        } else {
            recipients.add(s.user(to).userName);
            chatType = "CHAT";
        }
        String id = receiptId != null ? receiptId : UUID.randomUUID().toString();
        Store.Sent m = s.sent.get(id);
        if (m != null && !m.from.equals(from)) throw Http.fail(409, "receipt id in use");
        if (m == null) {
            m = new Store.Sent();
            m.receiptId = id;
            m.from = from;
            m.to = to;
            m.recipients.addAll(recipients);
            s.sent.put(id, m);
        }
        String type = file == null ? "MESSAGE" : "FILE";
        String sent = String.valueOf(System.currentTimeMillis());
        String groupJid = group == null ? null : Store.groupJid(group.id);
        for (String r : m.recipients) {
            // A resent message only goes to those that have not confirmed it.
            if (m.delivered.contains(r)) continue;
            Map<String, String> data = Store.data(type, "fromJid", Store.jid(from), "toJid", Store.jid(r),
                    "groupJid", groupJid, "chatType", chatType, "body", text, "sent", sent, "receiptId", id,
                    "title", title, "thumbPath", file == null ? null : file.thumbPath,
                    "uriPath", file == null ? null : file.uriPath, "mimeType", file == null ? null : file.mimeType);
            s.push(r, data);
            Map<String, String> extra = Store.data(type, "groupJid", groupJid, "receiptId", id, "sent", sent,
                    "thumbPath", file == null ? null : file.thumbPath, "uriPath", file == null ? null : file.uriPath,
                    "mimeType", file == null ? null : file.mimeType);
            extra.remove("type");
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("title", title);
            n.put("body", text);
            n.put("titleLocalization", null);
            n.put("bodyLocalization", null);
            n.put("from", from);
            n.put("to", List.of(r));
            n.put("data", extra);
            n.put("type", type);
            n.put("chatType", chatType);
            List<Map<String, Object>> spool = s.spool.computeIfAbsent(r, k -> new ArrayList<>());
            spool.removeIf(old -> id.equals(receiptIdOf(old)));
            spool.add(n);
        }
        return id;
    }

    private String sendFile(Http h) {
        Map<String, Http.Part> parts = h.parts();
        Http.Part file = parts.get("file");
        Http.Part message = parts.get("message");
        if (file == null || message == null) throw Http.fail(400, "file and message parts needed");
        JsonObject m;
        try {
            m = JsonParser.parseString(new String(message.data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw Http.fail(400, "message part is no JSON object");
        }
        String from = Http.need(m, "from");
        String to = Http.need(m, "to");
        s.user(from);
        // Group media go under links/, counted per recipient; one-to-one media under files/.
        Store.Group group = s.groups.get(to);
        String family = group != null ? "links" : "files";
        int links = group != null ? group.participants().size() - 1 : 1;
        String folder = UUID.randomUUID().toString();
        String mime = file.contentType != null ? file.contentType : "application/octet-stream";
        String uriPath = store(family, folder + "/" + name(file.fileName, "file"), file.data, mime, links);
        Http.Part thumb = parts.get("thumb");
        String thumbPath = thumb == null ? null : store(family, folder + "/thumb/" + name(thumb.fileName, "thumb"),
                thumb.data, thumb.contentType, links);
        try {
            return send(from, to, Http.str(m, "text"), Http.str(m, "receiptId"), new Attachment(uriPath, thumbPath, mime));
        } catch (Http.Fail f) {
            s.files.keySet().removeIf(k -> k.startsWith(family + ":" + folder + "/"));
            throw f;
        }
    }

    private static String name(String fileName, String fallback) {
        return fileName == null || fileName.isBlank() ? fallback : fileName.replace('/', '_');
    }

    private String store(String family, String path, byte[] data, String mimeType, int links) {
        Store.Blob b = new Store.Blob();
        b.data = data;
        b.mimeType = mimeType;
        b.links = Math.max(1, links);
        s.files.put(family + ":" + path, b);
        return family + "/download?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }

    private void files(Http h, String family) throws IOException {
        String path = h.query("path");
        if (path == null) throw Http.fail(400, "path missing");
        String key = family + ":" + path;
        Store.Blob b = s.files.get(key);
        if (b == null) throw Http.fail(404, "file not found");
        if (h.is("GET", "download")) {
            h.send(200, b.data, b.mimeType != null ? b.mimeType : "application/octet-stream");
        } else if (h.is("DELETE", "delete")) {
            // A group file stays until every recipient has deleted its link to it.
            if (family.equals("files") || --b.links <= 0) s.files.remove(key);
            h.ok();
        } else {
            throw Http.fail(404, "no such resource");
        }
    }

    /** A recipient confirms a message: its spool entry goes, and the sender gets a RECEIPT push. */
    void receipt(String from, String receiptId) {
        Store.Sent m = s.sent.get(receiptId);
        if (m == null) throw Http.fail(404, "unknown receipt id");
        if (!m.recipients.contains(from)) throw Http.fail(403, "not a recipient");
        if (!m.delivered.add(from)) return;
        List<Map<String, Object>> spool = s.spool.get(from);
        if (spool != null) spool.removeIf(n -> receiptId.equals(receiptIdOf(n)));
        s.push(m.from, Store.data("RECEIPT", "fromJid", Store.jid(from), "toJid", Store.jid(m.from), "receiptId", receiptId));
    }

    private static Object receiptIdOf(Map<String, Object> notification) {
        return ((Map<?, ?>) notification.get("data")).get("receiptId");
    }

    private void typing(String from, String to, boolean typing) {
        s.user(from);
        Store.Group g = s.groups.get(to);
        if (g != null) {
            if (!g.has(from)) throw Http.fail(403, "not a participant");
            for (String p : g.participants()) {
                if (!p.equals(from)) s.push(p, Store.data("TYPING", "fromJid", Store.jid(from), "toJid", Store.jid(p),
                        "groupJid", Store.groupJid(g.id), "typing", String.valueOf(typing)));
            }
        } else if (!s.bots.containsKey(to)) {
            s.push(s.user(to).userName, Store.data("TYPING", "fromJid", Store.jid(from), "toJid", Store.jid(to),
                    "typing", String.valueOf(typing)));
        }
    }
}
