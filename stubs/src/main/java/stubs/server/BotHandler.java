/*
 * Part of the replacement of the app's REST server for runs and tests (the real server cannot be
 * had). Serves bots/... (api/BotService.kt) read-only: the paged list, one bot, and an owner's
 * bots. The bots come from a JSON file or from RestServer.addBot at start-up.
 */
package stubs.server;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class BotHandler implements RestServer.Handler {

    private final Store s;

    BotHandler(Store store) {
        this.s = store;
    }

    @Override
    public void handle(Http h) throws IOException {
        if (h.is("GET")) {
            String owner = h.query("owner");
            List<Store.Bot> list = s.bots.values().stream()
                    .filter(b -> owner == null || owner.equals(b.owner))
                    .sorted(Comparator.comparing((Store.Bot b) -> b.created))
                    .collect(Collectors.toList());
            if (owner != null) {
                h.json(list.stream().map(Store::view).collect(Collectors.toList()));
                return;
            }
            if (Store.descending(h, true)) Collections.reverse(list);
            h.json(Store.page(list, h).stream().map(Store::view).collect(Collectors.toList()));
        } else if (h.is("GET", "*")) {
            Store.Bot b = s.bots.get(h.seg(1));
            if (b == null) throw Http.fail(404, "bot not found");
            h.json(Store.view(b));
        } else {
            throw Http.fail(404, "no such resource");
        }
    }
}
