/*
 * A received video message from Ben is stored, the chat screen is opened and laid out by hand so
 * its last row exists, and a tap on that row's image view must start VideoPlayerActivity. The
 * intent it starts is used to build the player screen. That screen's PlayerView must hold a player
 * whose current item has the stored file's URI and whose play-when-ready flag is on.
 */
package de.belvezo.messenger.media.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

/**
 * A tap on a received video in the chat opens the video player, which binds a player to that
 * video and starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends ServerTest {

    /**
     * Ben's full address, the bare number plus the DOMAIN suffix, used both as the chat partner
     * and as the message sender.
     */
    private static final String BEN = "4915100000002" + DOMAIN;

    /**
     * Gives each run a fresh directory for the video file, removed once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappedVideoPlaysInThePlayer() throws Exception {
        // The player's buffering spinner would keep idle() busy: frames only with the clock.
        ShadowChoreographer.setPaused(true);
        Chat ben = ServiceManager.getInstance().getChatRepository().save(BEN, "Ben", null, false, Type.CHAT);
        File video = folder.newFile("clip.mp4");
        // A thousand zero bytes give the file a size under a .mp4 name; the assertions only look
        // at which URI the player is handed, never at decoded frames.
        Files.write(video.toPath(), new byte[1000]);
        Message message = new Message();
        message.setFrom(BEN);
        message.setTo(ME + DOMAIN);
        message.setType(Type.CHAT);
        message.setTimestamp(new Date());
        message.setState(Message.State.READ);
        message.setMimeType("video/mp4");
        message.setUri(video.toURI());
        message.setReceiptId(UUID.randomUUID().toString());
        ServiceManager.getInstance().getMessageRepository().save(message);

        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class,
                new Intent(app, VoiceChatActivity.class).putExtra("chat", ben)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.messages_list);
        waitFor(() -> messages.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list at 1000 by 2000 pixels makes it bind its view holders,
        // so the lookup below finds the last row instead of null.
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 2000);
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.image_view).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        Player bound = ((PlayerView) player.findViewById(de.belvezo.messenger.media.R.id.player_view)).getPlayer();
        // The player's item URI is compared as an android Uri parsed from the java.net.URI string
        // the message was saved with, so both sides use the same form.
        assertEquals(Uri.parse(video.toURI().toString()), bound.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(true, bound.getPlayWhenReady());
    }
}
