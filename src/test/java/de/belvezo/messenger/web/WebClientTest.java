/*
 * Tests the web client from start to end, with the test acting as the browser. A user, a chat with
 * Ivan and one message are set up. A STOMP relay is started on a free port, and its URL is set as
 * the system property for the app. The browser connects with its uuid and subscribes to that
 * uuid's chat and message topics. The phone's activity is then handed the uuid as a scanned QR
 * code. The test waits for a chat list that names Ivan and for the connected switch, then asks for
 * Ivan's messages and waits for "Hi Ivan".
 */
package de.belvezo.messenger.web;

import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.stomp.StompRelay;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

/**
 * The web client: the phone scans the browser's QR code, connects to the STOMP relay, sends the chat
 * list and answers the browser's request for a chat's messages. The test plays the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest extends AppTest {

    private static final String IVAN = "4915100000042@chat.example";
    private StompRelay relay;
    private StompClient browser;

    /**
     * The browser is disconnected before the relay stops. The null checks cover a test that failed
     * before either was created.
     */
    @After
    public void stopRelay() {
        if (browser != null) {
            browser.disconnect();
        }
        if (relay != null) {
            relay.stop();
        }
    }

    @Test
    public void phoneSendsTheChatsAndAnswersTheBrowsersRequest() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), "4915100000041", "Hana", "Hello", false));
        ServiceManager.getInstance().getChatRepository().save(IVAN, "Ivan", null, false, Type.CHAT);
        MessageManager.INSTANCE.sendMessage(app(), IVAN, Type.CHAT, "Hi Ivan");
        // start(0) lets the relay pick a free port, and url() then reports the real address.
        relay = new StompRelay().start(0);
        // The property is set before WebClientActivity is built, so the phone connects to this
        // relay.
        System.setProperty("messenger.websocket.url", relay.url());

        UUID uuid = UUID.randomUUID();
        browser = Stomp.over(Stomp.ConnectionProvider.OKHTTP, relay.url());
        // The headers carry the same uuid that the QR code holds, with type "web" marking this
        // client as the browser.
        browser.connect(List.of(new StompHeader("uuid", uuid.toString()), new StompHeader("type", "web")));
        waitFor(browser::isConnected);
        // Subscription callbacks add from another thread while waitFor reads from the test thread,
        // so the lists are copy-on-write.
        List<String> chats = new CopyOnWriteArrayList<>();
        List<String> messages = new CopyOnWriteArrayList<>();
        browser.topic("/topic/" + uuid + "/chat/web").subscribe(m -> chats.add(m.getPayload()));
        browser.topic("/topic/" + uuid + "/message/web").subscribe(m -> messages.add(m.getPayload()));

        WebClientActivity phone = Robolectric.buildActivity(WebClientActivity.class).setup().get();
        scan(phone.findViewById(R.id.webQRCodeScanner), uuid.toString());

        waitFor(() -> chats.stream().anyMatch(c -> c.contains(IVAN)));
        waitFor(() -> phone.findViewById(R.id.connectedSwitch).isEnabled());
        // The request asks for page 0 with at most 20 messages. send returns a lazy RxJava
        // Completable, so subscribe() is needed for anything to be sent.
        browser.send("/voiceapp/" + uuid + "/message/request/mobile",
                "{\"jid\":\"" + IVAN + "\",\"type\":\"CHAT\",\"page\":0,\"max\":20}").subscribe();
        waitFor(() -> messages.stream().anyMatch(m -> m.contains("Hi Ivan")));
    }

    /** Hands a decoded QR code to the scanner's callback, as the camera would. */
    private static void scan(DecoratedBarcodeView scanner, String text) throws Exception {
        // BarcodeView's private callback field holds the callback the activity registered. It is
        // read through reflection and called directly with a QR_CODE result that has no raw bytes,
        // points or source image.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }
}
