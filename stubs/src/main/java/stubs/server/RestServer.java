/*
 * The replacement of the app's REST server for runs and tests (the real server cannot be had).
 * It serves every endpoint of api/*Service.kt under a base path (/chat/api/ by default) on the
 * loopback address, keeps its data in memory (Store), checks HTTP Basic auth as the app's
 * VoiceAppApiBuilder sends it, and queues the pushes the real server would send through FCM under
 * each device token. Outside the API paths, GET /push/{token} returns and drains that queue as a
 * JSON list of data maps (PushDelivery hands them to the app).
 *
 * In a test: RestServer server = new RestServer().start(0); then point the app at it with
 * System.setProperty("messenger.api.url", server.apiUrl()), and server.stop() at the end.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RestServer {

    /** One family of resources under the base path, chosen by the first path segment. */
    interface Handler {
        void handle(Http h) throws IOException;
    }

    /** ConfigService.getVoiceAppApiUser() and getVoiceAppApiPassword(). */
    public static final String DEFAULT_USER = "API_USER_PLACEHOLDER";
    public static final String DEFAULT_PASSWORD = "API_PASSWORD_PLACEHOLDER";
    public static final String DEFAULT_BASE_PATH = "/chat/api/";
    public static final String PUSH_PATH = "/push/";

    private final Store store = new Store();
    private final Map<String, Handler> handlers;
    private String user = DEFAULT_USER;
    private String password = DEFAULT_PASSWORD;
    private String basePath = DEFAULT_BASE_PATH;
    private HttpServer server;
    private ExecutorService executor;

    public RestServer() {
        GroupHandler groups = new GroupHandler(store);
        MessageHandler messages = new MessageHandler(store);
        handlers = Map.of(
                "users", new UserHandler(store, groups),
                "groups", groups,
                "bots", new BotHandler(store),
                "messages", messages,
                "files", messages,
                "links", messages,
                "notifications", new NotificationHandler(store),
                "profile-pictures", new ProfilePictureHandler(store));
    }

    /** The Basic auth user and password the server accepts. */
    public RestServer credentials(String user, String password) {
        this.user = user;
        this.password = password;
        return this;
    }

    public RestServer basePath(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        this.basePath = p.endsWith("/") ? p : p + "/";
        return this;
    }

    /** Adds a read-only bot; its id must start with "bot-", as the app's JidUtil.isBot expects. */
    public RestServer addBot(String id, String subject, String description, String owner, Date created) {
        if (id == null || !id.startsWith("bot-")) throw new IllegalArgumentException("bot id must start with bot-: " + id);
        Store.Bot b = new Store.Bot();
        b.id = id;
        b.subject = subject != null ? subject : id;
        b.description = description != null ? description : "";
        b.owner = owner;
        if (created != null) b.created = created;
        synchronized (store) {
            store.bots.put(id, b);
        }
        return this;
    }

    /** Reads bots from a JSON list of {id, subject, description, owner, created (ISO-8601)}. */
    public RestServer loadBots(Path file) throws IOException {
        JsonElement list = Http.GSON.fromJson(Files.readString(file), JsonElement.class);
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            String created = Http.str(b, "created");
            addBot(Http.str(b, "id"), Http.str(b, "subject"), Http.str(b, "description"), Http.str(b, "owner"),
                    created == null ? null : Http.parseDate(created));
        }
        return this;
    }

    /** Binds the loopback address; port 0 picks a free port. */
    public synchronized RestServer start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(basePath, this::api);
        server.createContext(PUSH_PATH, this::push);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "rest-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the root of the push endpoint. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    /** The value for the "messenger.api.url" system property, ending in a slash. */
    public String apiUrl() {
        return url() + basePath;
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // OkHttp's Credentials.basic encodes as ISO-8859-1.
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        return header != null && MessageDigest.isEqual(header.trim().getBytes(StandardCharsets.ISO_8859_1),
                expected.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void api(HttpExchange ex) {
        serve(ex, basePath, h -> {
            if (!authorized(ex)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
                h.text(401, "unauthorized");
                return;
            }
            Handler handler = handlers.get(h.seg(0));
            if (handler == null) throw Http.fail(404, "no such resource");
            handler.handle(h);
        });
    }

    private void push(HttpExchange ex) {
        serve(ex, PUSH_PATH, h -> {
            if (!h.method.equals("GET") || h.size() != 1) throw Http.fail(404, "GET /push/{token}");
            h.json(store.drain(h.seg(0)));
        });
    }

    private void serve(HttpExchange ex, String prefix, Handler handler) {
        Http h = null;
        try {
            h = new Http(ex, prefix);
            synchronized (store) {
                handler.handle(h);
            }
        } catch (Http.Fail f) {
            answer(h, f.status, f.body);
        } catch (RuntimeException e) {
            // Malformed bodies (wrong JSON types, missing values) are the client's fault.
            answer(h, 400, String.valueOf(e));
        } catch (IOException e) {
            System.err.println("rest-server: " + e);
        } finally {
            ex.close();
        }
    }

    private static void answer(Http h, int status, String body) {
        if (h == null || h.sent()) return;
        try {
            h.text(status, body);
        } catch (IOException e) {
            System.err.println("rest-server: " + e);
        }
    }
}
