/*
 * Covers four pushes about a contact, each set off by a server call made as Ben and then pumped
 * into the receiver. Setup signs the app up, logs in, posts the push token, creates Ben and stores
 * Ben in the app user's contact list on the server. The deliver helper hands each push queued for
 * the app's token to the receiver and then reports whether the test's condition holds. A test
 * passes once its effect shows up in a repository, a file or the notification shadow.
 */
package de.belvezo.messenger.push.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.graphics.Bitmap;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.ProfilePictureManager;
import de.belvezo.messenger.push.PushNotificationReceiver;
import de.belvezo.messenger.service.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.server.PushDelivery;
import stubs.server.RestServer;

/** The pushes about contacts: friendship, profile picture, a deleted account, and a text under an unreadable picture. */
@RunWith(RobolectricTestRunner.class)
public class ContactPushTest extends AppTest {

    private static final String ME = "4915100000081";
    private static final String BEN = "4915100000082";
    private static final String BEN_JID = BEN + "@chat.example";
    /**
     * Set up anew before each test and used by deliver to take the pushes.
     */
    private PushNotificationReceiver receiver;

    @Before
    public void registerMeAndBen() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        ConnectionManager.getInstance().connectAndLogin(app());
        receiver = Robolectric.setupService(PushNotificationReceiver.class);
        receiver.onNewToken("token-" + ME);
        http("POST", "users", "{\"userName\":\"" + BEN + "\",\"name\":\"Ben\",\"publicly\":false,\"subscription\":false}");
        // Only the app user's side of the friendship exists until a test adds Ben's side.
        http("PUT", "users/" + ME + "/contacts", "[{\"userName\":\"" + BEN + "\",\"name\":\"Ben\"}]");
    }

    /**
     * The check hands over every push queued for the app's token before testing the condition.
     * Checked exceptions are wrapped since the check cannot throw them.
     */
    private void deliver(BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            try {
                PushDelivery.deliver(server.apiUrl(), "token-" + ME, receiver::onMessageReceived);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void acceptedFriendshipLoadsTheFriendsState() throws Exception {
        // Ben's state is posted first, so it is already on the server when the friendship becomes
        // mutual and the app loads it.
        http("POST", "users/" + BEN + "/state", "{\"mode\":\"online\",\"text\":\"On tour\"}");
        // Ben lists the app's user back, which makes the friendship mutual.
        http("PUT", "users/" + BEN + "/contacts", "[{\"userName\":\"" + ME + "\",\"name\":\"Me\"}]");
        deliver(() -> "On tour".equals(ServiceManager.getInstance().getMetadataRepository().getState(BEN_JID)));
    }

    @Test
    public void deletedAccountRemovesTheContactAndBlocksTheChat() throws Exception {
        // Stored locally so that the later delete can be seen to remove it.
        ServiceManager.getInstance().getContactRepository().save(BEN_JID, "Ben", "lookup-ben");
        // Ben's message makes the app create the chat, which the later delete must then block.
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"Bye\",\"receiptId\":\"ben-bye\"}");
        deliver(() -> ServiceManager.getInstance().getChatRepository().get(BEN_JID) != null);

        http("DELETE", "users/" + BEN, null);
        deliver(() -> ServiceManager.getInstance().getChatRepository().isBlocked(BEN_JID));
        // Besides blocking the chat, the delete also removes the contact saved above.
        assertFalse(ServiceManager.getInstance().getContactRepository().exist(BEN_JID));
    }

    @Test
    public void newProfilePictureIsDownloadedAndARemovedOneDeleted() throws Exception {
        // The same valid PNG serves as both thumb and full picture.
        byte[] png = png();
        uploadProfilePicture(png, png);
        // Reading the picture while it is written would drop the still empty file, so the wait
        // looks at the thumb, which the download writes after the picture.
        File thumb = ServiceManager.getInstance().getFileSystemService().createThumbProfilePictureFile(BEN);
        deliver(() -> thumb.length() > 0);
        assertTrue(ProfilePictureManager.INSTANCE.get(BEN_JID).isDownloaded());

        // Removing the picture on the server makes the app drop its entry.
        http("DELETE", "profile-pictures/" + BEN, null);
        deliver(() -> ProfilePictureManager.INSTANCE.get(BEN_JID) == null);
    }

    @Test
    public void textIsNotifiedThoughTheSendersThumbIsNoImage() throws Exception {
        // The thumb bytes are plain text and cannot be decoded as an image, while the full picture
        // is a valid PNG.
        uploadProfilePicture("not an image".getBytes(StandardCharsets.UTF_8), png());
        File thumb = ServiceManager.getInstance().getFileSystemService().createThumbProfilePictureFile(BEN);
        // The text is sent only once Ben's undecodable thumb has been written to disk.
        deliver(() -> thumb.length() > 0);

        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"Hi\",\"receiptId\":\"ben-hi\"}");
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // A notification tagged with Ben's JID and id 0 must still appear despite the broken
        // thumb.
        deliver(() -> shadowOf(notifications).getNotification(BEN_JID, 0) != null);
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 pixel bitmap is enough to give a decodable PNG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Ben's app uploads a profile picture, which the server announces by push. */
    private static void uploadProfilePicture(byte[] thumb, byte[] picture) throws Exception {
        // Sends thumb and full picture as multipart form parts named thumb and file to Ben's
        // picture path, authorised with the stub server's default credentials. The response is
        // closed without checking its status.
        MediaType type = MediaType.get("image/png");
        RequestBody parts = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("thumb", "thumb.png", RequestBody.create(thumb, type))
                .addFormDataPart("file", "picture.png", RequestBody.create(picture, type)).build();
        new OkHttpClient().newCall(new Request.Builder().url(server.apiUrl() + "profile-pictures/" + BEN).post(parts)
                .header("Authorization", Credentials.basic(RestServer.DEFAULT_USER, RestServer.DEFAULT_PASSWORD)).build()).execute().close();
    }
}
