/*
 * Tests of the rules of the replacement of the app's REST server for runs and tests, over HTTP on
 * the loopback address, as the app calls it.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test gets a new RestServer started on port 0 and stopped afterwards, and drives it over
 * HTTP with the app's Basic credentials through call and ok. Pushes a user received are read back
 * with PushDelivery.fetch and the token that user registered.
 */
public class RestServerTest {

    /**
     * HTTP Basic value, the Base64 of DEFAULT_USER:DEFAULT_PASSWORD in ISO-8859-1, sent on every
     * call made through ok.
     */
    private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString(
            (RestServer.DEFAULT_USER + ":" + RestServer.DEFAULT_PASSWORD).getBytes(StandardCharsets.ISO_8859_1));

    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private RestServer server;

    @Before
    public void start() throws Exception {
        server = new RestServer().start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private HttpResponse<String> call(String method, String path, String json, String auth) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.apiUrl() + path))
                .timeout(Duration.ofSeconds(10))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (auth != null) b.header("Authorization", auth);
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private String ok(String method, String path, String json) throws Exception {
        HttpResponse<String> r = call(method, path, json, AUTH);
        assertEquals(method + " " + path + ": " + r.body(), 200, r.statusCode());
        return r.body();
    }

    /** Registers a user the way ChatManager.register and PushNotificationManager.register do. */
    private void user(String phone, String name) throws Exception {
        // The second request registers the push token "token-" plus the phone, the same token
        // pushes() later fetches with.
        ok("POST", "users", "{\"userName\":\"" + phone + "\",\"token\":null,\"name\":\"" + name + "\",\"nickname\":null,"
                + "\"publicly\":false,\"subscription\":false,\"device\":{\"os\":\"Android\",\"osVersion\":\"15\",\"appVersion\":\"4.8.1\"}}");
        ok("PUT", "notifications/register", "{\"userName\":\"" + phone + "\",\"token\":\"token-" + phone + "\",\"name\":null,"
                + "\"nickname\":null,\"publicly\":false,\"subscription\":false,\"device\":null}");
    }

    private List<Map<String, String>> pushes(String phone) throws Exception {
        return PushDelivery.fetch(server.apiUrl(), "token-" + phone);
    }

    @Test
    public void refusesCallsWithoutTheAppsCredentials() throws Exception {
        assertEquals(401, call("GET", "users/491701/registered", null, null).statusCode());
        String wrong = "Basic " + Base64.getEncoder().encodeToString("API_USER_PLACEHOLDER:nope".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(401, call("GET", "users/491701/registered", null, wrong).statusCode());
        assertEquals("false", ok("GET", "users/491701/registered", null));
    }

    @Test
    public void groupMessageReachesEveryMemberAndReceiptsCountDownToTheSender() throws Exception {
        user("4901", "Anna");
        user("4902", "Ben");
        user("4903", "Cleo");
        JsonObject group = JsonParser.parseString(ok("POST", "groups",
                "{\"subject\":\"Choir\",\"publicly\":false,\"owner\":\"4901\",\"members\":[\"4902\",\"4903\"],\"profilePicture\":null}"))
                .getAsJsonObject();
        String id = group.get("id").getAsString();
        String groupJid = id + "@conference.chat.example";
        for (String member : List.of("4902", "4903")) {
            // Each member's push list holds exactly one INVITE, naming the group's id followed by
            // @conference.chat.example.
            assertEquals(List.of(Map.of("type", "INVITE", "groupJid", groupJid)), pushes(member));
        }

        String receipt = ok("POST", "messages/send", "{\"from\":\"4901\",\"to\":\"" + id + "\",\"text\":\"hi\",\"receiptId\":\"r-1\",\"typing\":null}");
        assertEquals("{\"receiptId\":\"r-1\"}", receipt);
        for (String member : List.of("4902", "4903")) {
            Map<String, String> push = pushes(member).get(0);
            assertEquals("MESSAGE", push.get("type"));
            assertEquals("4901@chat.example", push.get("fromJid"));
            assertEquals(member + "@chat.example", push.get("toJid"));
            assertEquals(groupJid, push.get("groupJid"));
            assertEquals("GROUP", push.get("chatType"));
            assertEquals("Anna @ Choir", push.get("title"));
            assertEquals("hi", push.get("body"));
        }
        JsonArray spool = JsonParser.parseString(ok("GET", "messages/spool/4903", null)).getAsJsonArray();
        assertEquals("r-1", spool.get(0).getAsJsonObject().getAsJsonObject("data").get("receiptId").getAsString());

        // Owner plus two members gives totalCount 2, the recipients other than the sender. After
        // 4902's receipt, deliveredCount is 1 and 4902's spool is empty.
        String status = "{\"from\":\"4901\",\"receiptIds\":[\"r-1\"]}";
        ok("POST", "messages/receipt", "{\"from\":\"4902\",\"to\":\"4901\",\"text\":null,\"receiptId\":\"r-1\",\"typing\":null}");
        JsonObject counts = JsonParser.parseString(ok("POST", "messages/receipt-status", status)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, counts.get("totalCount").getAsInt());
        assertEquals(1, counts.get("deliveredCount").getAsInt());
        assertEquals("[]", ok("GET", "messages/spool/4902", null));

        ok("POST", "messages/receipt", "{\"from\":\"4903\",\"to\":\"4901\",\"text\":null,\"receiptId\":\"r-1\",\"typing\":null}");
        // 4903's receipt is posted twice, yet 4901 gets one RECEIPT push per member and
        // deliveredCount reaches 2, not 3.
        ok("POST", "messages/receipt", "{\"from\":\"4903\",\"to\":\"4901\",\"text\":null,\"receiptId\":\"r-1\",\"typing\":null}");
        List<Map<String, String>> receipts = pushes("4901");
        assertEquals(List.of(
                Map.of("type", "RECEIPT", "fromJid", "4902@chat.example", "toJid", "4901@chat.example", "receiptId", "r-1"),
                Map.of("type", "RECEIPT", "fromJid", "4903@chat.example", "toJid", "4901@chat.example", "receiptId", "r-1")), receipts);
        counts = JsonParser.parseString(ok("POST", "messages/receipt-status", status)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, counts.get("deliveredCount").getAsInt());
    }

    @Test
    public void contactsExistOnlyBetweenUsersWhoListEachOther() throws Exception {
        user("4901", "Anna");
        user("4902", "Ben");
        ok("PUT", "users/4901/contacts", "[{\"userName\":\"4902\",\"name\":\"Ben\"}]");
        String exists = "[\"4902\",\"4999\"]";
        // 4901 listing 4902 is not enough, so 4902 reads false; only after 4902 lists 4901 does it
        // read true. Unregistered 4999 stays false.
        assertEquals("{\"4902\":false,\"4999\":false}", ok("POST", "users/4901/contacts/exists", exists));

        ok("PUT", "users/4902/contacts", "[{\"userName\":\"4901\",\"name\":\"Anna\"}]");
        assertEquals("{\"4902\":true,\"4999\":false}", ok("POST", "users/4901/contacts/exists", exists));
        assertEquals(List.of(Map.of("type", "CONTACT_CHANGE", "fromJid", "4902@chat.example", "toJid", "4901@chat.example",
                "action", "ACCEPT")), pushes("4901"));

        ok("POST", "users/4902/state", "{\"mode\":\"online\",\"text\":\"Busy\"}");
        assertEquals(List.of(Map.of("type", "STATE", "fromJid", "4902@chat.example", "toJid", "4901@chat.example",
                "stateMode", "ONLINE", "stateText", "Busy")), pushes("4901"));
    }

    @Test
    public void nicknameCheckAnswersTheErrorTheAppMaps() throws Exception {
        user("4901", "Anna");
        HttpResponse<String> r = call("POST", "users/check-nickname", "{\"nickname\":\"a!\"}", AUTH);
        assertEquals(400, r.statusCode());
        assertEquals("nickname_invalid_format", r.body());

        ok("PUT", "users/4901/nickname", "{\"nickname\":\"anna_b\"}");
        // The clash is found despite different case: "Anna_B" against the stored "anna_b".
        r = call("POST", "users/check-nickname", "{\"nickname\":\"Anna_B\"}", AUTH);
        assertEquals(409, r.statusCode());
        assertEquals("nickname_already_exists", r.body());
        ok("POST", "users/check-nickname", "{\"nickname\":\"ben-2\"}");
        // Keeping one's own nickname is no clash.
        ok("PUT", "users/4901/nickname", "{\"nickname\":\"anna_b\"}");
    }

    @Test
    public void profilePictureCheckComparesChecksums() throws Exception {
        user("4901", "Anna");
        byte[] image = "full picture".getBytes(StandardCharsets.UTF_8);
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] part : new String[][]{{"thumb", "small"}, {"file", "full picture"}}) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"; filename=\"4901.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n" + part[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> upload = client.send(HttpRequest.newBuilder(URI.create(server.apiUrl() + "profile-pictures/4901"))
                .header("Authorization", AUTH).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, upload.statusCode());
        assertEquals("small", ok("GET", "profile-pictures/4901/thumb", null));

        String md5 = ProfilePictureHandler.md5(image);
        // A matching checksum gives an empty list; a null checksum gets back the stored MD5 with
        // deleted false.
        assertEquals("[]", ok("POST", "profile-pictures/check", "[{\"baseName\":\"4901\",\"checksum\":\"" + md5 + "\",\"deleted\":null}]"));
        JsonElement changed = JsonParser.parseString(ok("POST", "profile-pictures/check", "[{\"baseName\":\"4901\",\"checksum\":null,\"deleted\":null}]"));
        assertEquals(md5, changed.getAsJsonArray().get(0).getAsJsonObject().get("checksum").getAsString());
        assertTrue(!changed.getAsJsonArray().get(0).getAsJsonObject().get("deleted").getAsBoolean());

        ok("DELETE", "profile-pictures/4901", null);
        JsonObject gone = JsonParser.parseString(ok("POST", "profile-pictures/check",
                "[{\"baseName\":\"4901\",\"checksum\":\"" + md5 + "\",\"deleted\":null}]")).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(gone.get("deleted").getAsBoolean());
        assertEquals(404, call("GET", "profile-pictures/4901", null, AUTH).statusCode());
    }
}
