/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Serves notifications/... (api/NotificationService.kt): register takes a device token, under
 * which the user's pushes are queued from then on (see RestServer's push endpoint); badge stores
 * the launcher badge count.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class NotificationHandler implements RestServer.Handler {

    private final Store s;

    NotificationHandler(Store store) {
        this.s = store;
    }

    @Override
    public void handle(Http h) throws IOException {
        if (h.is("PUT", "register")) {
            JsonObject user = h.object();
            String token = Http.need(user, "token");
            if (token.isBlank()) throw Http.fail(400, "token missing");
            s.register(s.user(Http.need(user, "userName")), token);
            h.ok();
        } else if (h.is("PUT", "badge")) {
            JsonObject badge = h.object();
            s.user(Http.need(badge, "userName")).badge = badge.get("value").getAsInt();
            h.ok();
        } else {
            throw Http.fail(404, "no such resource");
        }
    }
}
