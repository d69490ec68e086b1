/*
 * Cuts the network through the shadow ConnectivityManager and sends a message that fails while the
 * network is gone. It then restores the network and checks that the message is sent again and
 * delivered as a push. Each network change swaps the active network's capabilities and calls every
 * registered network callback, and the app's reaction is read from its last connection-change
 * broadcast.
 */
package de.belvezo.messenger.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.IntentParamKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

/** The network watch: the network goes and comes back, and a message that failed meanwhile is sent again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest extends AppTest {

    private static final String ME = "4915100000061";
    private static final String KAI = "4915100000062";

    @Test
    public void failedMessageIsResentWhenTheNetworkReturns() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Ida", "Hello", false));
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Kept so the same capabilities can be put back when the network returns.
        NetworkCapabilities online = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());

        // Empty capabilities, plus onLost on each registered callback, make the network look lost.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        shadowOf(connectivity).getNetworkCallbacks().forEach(c -> c.onLost(connectivity.getActiveNetwork()));
        assertFalse(NetworkManager.INSTANCE.isConnected());
        assertEquals(NetworkManager.ConnectionType.DISCONNECTED, lastConnectionChange());

        // Kai is not on the server yet, so the message fails.
        MessageRepository messages = ServiceManager.getInstance().getMessageRepository();
        MessageManager.INSTANCE.sendMessage(app(), KAI + "@chat.example", Type.CHAT, "Are you there?");
        waitFor(() -> messages.getLastMessage(KAI + "@chat.example", Type.CHAT).getState() == Message.State.ERROR);
        // Creating Kai and his push token here lets the resend reach him; PushDelivery later
        // fetches by this token.
        http("POST", "users", "{\"userName\":\"" + KAI + "\",\"name\":\"Kai\",\"publicly\":false,\"subscription\":false}");
        http("PUT", "notifications/register", "{\"userName\":\"" + KAI + "\",\"token\":\"token-kai\"}");

        // The original capabilities and onAvailable bring the network back, which has to trigger
        // the resend without any further call.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        shadowOf(connectivity).getNetworkCallbacks().forEach(c -> c.onAvailable(connectivity.getActiveNetwork()));
        assertEquals(NetworkManager.ConnectionType.CONNECTED, lastConnectionChange());
        assertTrue(ConnectionManager.getInstance().isConnected());
        waitFor(() -> messages.getLastMessage(KAI + "@chat.example", Type.CHAT).getState() == Message.State.SEND);
        // Kai's first pushed message has to be the text that failed earlier.
        List<Map<String, String>> atKai = PushDelivery.fetch(server.apiUrl(), "token-kai");
        assertEquals("Are you there?", atKai.get(0).get("body"));
    }

    /**
     * Returns the connection type of the latest connection-change broadcast. reduce keeps the last
     * match; with no match the result is null, which fails the assertions above.
     */
    private static NetworkManager.ConnectionType lastConnectionChange() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.stream().filter(i -> BroadcastManager.CONNECTION_CHANGE_ACTION.equals(i.getAction())).reduce((a, b) -> b)
                .map(i -> (NetworkManager.ConnectionType) i.getSerializableExtra(IntentParamKey.CONNECTION_TYPE)).orElse(null);
    }
}
