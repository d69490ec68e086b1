/*
 * Runs one round trip between two users. The app signs up Anna and posts her push token, while the
 * test creates Ben and his token on the stub server over HTTP. Anna's text goes out, Ben's copy is
 * fetched from his push queue, and Ben's receipt and answer are posted for him. Pushes queued for
 * Anna's token are then handed to the receiver until the answer is stored, and Anna's text must
 * end up receipted.
 */
package de.belvezo.messenger.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.MessageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

/**
 * The app registers, sends a text to a second user whose side this test plays over HTTP, gets
 * that user's answer through the push path and sees the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowTest extends AppTest {

    private static final String ANNA = "4915100000001";
    private static final String BEN = "4915100000002";

    @Test
    public void textGoesOutAndTheAnswerAndReceiptComeBackThroughPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built through Robolectric as a running service, so the test can call its token and
        // message callbacks directly.
        PushNotificationReceiver receiver = Robolectric.setupService(PushNotificationReceiver.class);
        MessageRepository messages = ServiceManager.getInstance().getMessageRepository();

        assertTrue(ChatManager.INSTANCE.register(app, ANNA, "Anna", "Hello", false));
        receiver.onNewToken("token-anna");
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        http("PUT", "notifications/register", "{\"userName\":\"" + BEN + "\",\"token\":\"token-ben\"}");

        MessageManager.INSTANCE.sendMessage(app, BEN + "@chat.example", Type.CHAT, "Hi Ben");
        // Read right after sending, before the message is marked sent; only its receipt id is used
        // later, to name this message in Ben's receipt.
        Message sent = messages.getLastMessage(BEN + "@chat.example", Type.CHAT);
        waitFor(() -> messages.getLastMessage(BEN + "@chat.example", Type.CHAT).getState() == Message.State.SEND);

        // Ben's queue must hold exactly one push, and its body must be the text just sent.
        List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-ben");
        assertEquals(1, atBen.size());
        assertEquals("Hi Ben", atBen.get(0).get("body"));
        http("POST", "messages/receipt", "{\"from\":\"" + BEN + "\",\"to\":\"" + ANNA + "\",\"receiptId\":\"" + sent.getReceiptId() + "\"}");
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ANNA + "\",\"text\":\"Hi Anna\",\"receiptId\":\"ben-1\"}");

        // Each check first hands every push queued for Anna's token to the receiver, then asks
        // whether the newest chat message is Ben's answer. Checked exceptions are wrapped because
        // the check cannot throw them.
        waitFor(() -> {
            try {
                PushDelivery.deliver(server.apiUrl(), "token-anna", receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Message last = messages.getLastMessage(BEN + "@chat.example", Type.CHAT);
            return last != null && "Hi Anna".equals(last.getText());
        });
        // This check delivers nothing more, so Ben's receipt must already have come through the
        // deliveries above.
        waitFor(() -> messages.getMessages(BEN + "@chat.example", Type.CHAT).stream()
                .anyMatch(m -> "Hi Ben".equals(m.getText()) && m.getState() == Message.State.RECEIPTED));
    }
}
