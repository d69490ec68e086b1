/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). One request as the handlers see it: decoded path segments, query, body as JSON or
 * multipart parts, and the answers they send.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

    /** Dates go out as ISO-8601 in UTC, which the app's default Gson reads. */
    static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) out.nullValue(); else out.value(value.toInstant().toString());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
                    return parseDate(in.nextString());
                }
            })
            .create();

    /** A failed request: the status and an optional plain-text body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String body;

        Fail(int status, String body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    static Fail fail(int status, String body) {
        return new Fail(status, body);
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    final HttpExchange exchange;
    final String method;
    final List<String> seg = new ArrayList<>();
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] body;
    private boolean sent;

    Http(HttpExchange exchange, String prefix) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String raw = exchange.getRequestURI().getRawPath().substring(prefix.length());
        // Segments are split before decoding, so an encoded "/" inside a name stays in its segment.
        for (String s : raw.split("/")) {
            if (!s.isEmpty()) seg.add(decode(s.replace("+", "%2B")));
        }
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        this.body = exchange.getRequestBody().readAllBytes();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Date parseDate(String text) {
        try {
            return Date.from(Instant.parse(text));
        } catch (RuntimeException e) {
            return Date.from(LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant());
        }
    }

    int size() {
        return seg.size();
    }

    String seg(int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    /** True when the method and the segments after the first one match; "*" matches any segment. */
    boolean is(String method, String... rest) {
        if (!this.method.equals(method) || seg.size() != rest.length + 1) return false;
        for (int i = 0; i < rest.length; i++) {
            if (!rest[i].equals("*") && !rest[i].equals(seg.get(i + 1))) return false;
        }
        return true;
    }

    String query(String key) {
        return query.get(key);
    }

    int queryInt(String key, int fallback) {
        String v = query.get(key);
        try {
            return v == null ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw fail(400, "bad " + key);
        }
    }

    JsonElement json() {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw fail(400, "invalid json");
        }
    }

    JsonObject object() {
        JsonElement e = json();
        if (!e.isJsonObject()) throw fail(400, "object expected");
        return e.getAsJsonObject();
    }

    /** A JSON list of strings, or a list of objects whose given field is read. */
    List<String> strings(String field) {
        JsonElement e = json();
        if (!e.isJsonArray()) throw fail(400, "list expected");
        List<String> out = new ArrayList<>();
        for (JsonElement item : (JsonArray) e) {
            JsonElement v = item.isJsonObject() ? item.getAsJsonObject().get(field) : item;
            if (v != null && !v.isJsonNull()) out.add(v.getAsString());
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null) throw fail(400, key + " missing");
        return v;
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    /** Parses a multipart/form-data body into its parts by name. */
    Map<String, Part> parts() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/")) throw fail(400, "multipart expected");
        String boundary = param(type, "boundary");
        if (boundary == null) throw fail(400, "no boundary");
        byte[] open = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, open, 0);
        while (pos >= 0) {
            int start = pos + open.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, blank, start);
            if (headerEnd < 0) break;
            int end = indexOf(body, next, headerEnd + 4);
            if (end < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-disposition")) {
                    part.name = param(value, "name");
                    part.fileName = param(value, "filename");
                } else if (name.equals("content-type")) {
                    part.contentType = value;
                }
            }
            part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
            if (part.name != null) parts.put(part.name, part);
            pos = end + 2;
        }
        return parts;
    }

    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            String t = p.trim();
            if (t.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = t.substring(key.length() + 1);
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    boolean sent() {
        return sent;
    }

    /** 200 with no body, as the app's Call<Void> expects. */
    void ok() throws IOException {
        send(200, null, null);
    }

    void json(Object value) throws IOException {
        send(200, GSON.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    void text(int status, String text) throws IOException {
        send(status, text == null ? null : text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    void send(int status, byte[] data, String type) throws IOException {
        sent = true;
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        if (data == null || data.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
