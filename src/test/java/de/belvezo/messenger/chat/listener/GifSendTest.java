/*
 * Serves a small GIF from a local HTTP server, points the giphy.gifs system property at it, and
 * picks the first entry of the GIF dialog in a chat with Ben. The file message sent to Ben must
 * have the GIF MIME type and, when downloaded again, the same bytes that were served. The finally
 * block clears the property and stops the server, so later tests in the same JVM don't see them.
 */
package de.belvezo.messenger.chat.listener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.imageio.ImageIO;


/**
 * The GIF button of a chat opens the Giphy dialog; the picked GIF is downloaded and sent to the
 * other user as a file message.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSendTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void pickedGifIsDownloadedAndSent() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // An 8 by 6 RGB image with all pixels zero, encoded as GIF in memory; its bytes are both
        // served and expected back.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "gif", gif);
        // Port 0 lets the system choose a free port, which is read back for the URL below; backlog
        // 0 takes the default.
        HttpServer gifs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gifs.createContext("/dance.gif", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/gif");
            // The exact length is sent, so the body has a fixed size.
            exchange.sendResponseHeaders(200, gif.size());
            exchange.getResponseBody().write(gif.toByteArray());
            exchange.close();
        });
        gifs.start();
        System.setProperty("giphy.gifs", "http://127.0.0.1:" + gifs.getAddress().getPort() + "/dance.gif");
        try {
            // The progress animation of the sending row would keep idle() busy: frames only with the clock.
            ShadowChoreographer.setPaused(true);
            user(BEN, "Ben");
            // The chat must exist locally before the activity is built with it as an extra.
            Chat ben = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
            VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class,
                    new Intent(app, VoiceChatActivity.class).putExtra("chat", ben)).setup().get();

            chat.findViewById(R.id.giphyButton).performClick();
            // Runs the pending fragment transaction at once, so the dialog can be found by its
            // tag.
            chat.getSupportFragmentManager().executePendingTransactions();
            DialogFragment giphy = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("giphy_dialog");
            ListView gifList = ((AlertDialog) giphy.requireDialog()).getListView();
            gifList.performItemClick(gifList, 0, 0);

            Map<String, String> sent = fileSentTo(BEN);
            assertEquals("image/gif", sent.get("mimeType"));
            assertArrayEquals(gif.toByteArray(), download(sent.get("uriPath")));
        } finally {
            System.clearProperty("giphy.gifs");
            gifs.stop(0);
        }
    }
}
