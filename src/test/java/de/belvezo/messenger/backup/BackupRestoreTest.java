/*
 * Runs the backup and restore coroutines of BackupRestoreActivity against one zip file behind a
 * content URI, and checks what comes back after the database is emptied. The first test also
 * restores into an account with another number, which has to be refused with a toast and leave the
 * data as it is. The second test makes the server reject the app during a restore and checks that
 * the local group stays. Every coroutine goes through run, which waits until it has finished, so
 * the checks after it see its whole result.
 */
package de.belvezo.messenger.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.coroutine.Coroutine;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.manager.GroupChatManager;
import de.belvezo.messenger.manager.MessageManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.service.repository.MessageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import stubs.server.RestServer;

/** Backup writes a zip of JSON; restore reads it back into a database emptied in between. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest extends AppTest {

    private static final String FRED = "4915100000031";
    private static final String GINA = "4915100000032@chat.example";
    private static final String HANS = "4915100000035";

    /**
     * Launches the coroutine and blocks until CoroutineManager no longer lists its id as running.
     */
    private static void run(Coroutine coroutine) throws InterruptedException {
        CoroutineManager.INSTANCE.launch(coroutine);
        waitFor(() -> !CoroutineManager.INSTANCE.isRunning(coroutine.getId()));
    }

    @Test
    public void backupIsRestoredIntoAnEmptyDatabase() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), FRED, "Fred", "Hello", false));
        http("POST", "users", "{\"userName\":\"4915100000032\",\"name\":\"Gina\",\"publicly\":false,\"subscription\":false}");
        MessageManager.INSTANCE.sendMessage(app(), GINA, Type.CHAT, "Hi Gina");
        MessageRepository messages = ServiceManager.getInstance().getMessageRepository();
        assertEquals("Hi Gina", messages.getLastMessage(GINA, Type.CHAT).getText());
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        File zip = new File(app().getFilesDir(), "backup.zip");
        // Backup and restore both reach the zip through this URI.
        Uri document = document(zip);

        run(new BackupCoroutine(screen, document));

        Set<String> entries = new HashSet<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // The entry names form the failure message, so a missing JSON file shows what was written
        // instead.
        assertTrue(entries.toString(), entries.containsAll(Set.of("data/account.json", "data/chat.json", "data/message.json")));

        AccountRepository account = ServiceManager.getInstance().getAccountRepository();
        // Once the tables are cleared, the account is registered again with Fred's number, so the
        // restore finds the number the backup was made for; until the restore, the message is
        // gone.
        ServiceManager.getInstance().getDatabaseHandler().clearAllTables();
        account.register(FRED + "@chat.example", null, FRED, false);
        assertNull(messages.getLastMessage(GINA, Type.CHAT));

        run(new RestoreCoroutine(screen, document));

        assertEquals("Hi Gina", messages.getLastMessage(GINA, Type.CHAT).getText());
        assertEquals(FRED, account.getPhoneNumber());

        // Another number's backup is refused with a toast, throws on no thread, and leaves the data as it is.
        account.register("4915100000033@chat.example", null, "4915100000033", false);
        // Errors that escape any thread are collected, and the default handler is put back in
        // finally so later tests keep it.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            run(new RestoreCoroutine(screen, document));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The expected-number text names 4915100000033, the number the account has now, inside the
        // restore-failed toast.
        assertEquals(app().getString(R.string.toast_restore_failed,
                app().getString(R.string.restore_failed_expected_phone_number, "4915100000033")), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), uncaught);
        assertEquals("4915100000033", account.getPhoneNumber());
        // The data restored earlier is still there after the refused restore.
        assertEquals("Hi Gina", messages.getAll().get(0).getText());
    }

    @Test
    public void restoreKeepsTheGroupsWhenTheServerCannotListThem() throws Exception {
        assertTrue(ChatManager.INSTANCE.register(app(), HANS, "Hans", "Hello", false));
        // Hans owns a group on the server with no other members; synchronize brings it into the
        // local repositories.
        http("POST", "groups", "{\"subject\":\"Band\",\"publicly\":false,\"owner\":\"" + HANS + "\",\"members\":[],\"profilePicture\":null}");
        GroupChatManager.INSTANCE.synchronize(app());
        GroupChatRepository groups = ServiceManager.getInstance().getGroupChatRepository();
        // The group's jid is read from the first group chat.
        String band = ServiceManager.getInstance().getChatRepository().getAll(Type.GROUP).get(0).getJid();
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        Uri document = document(new File(app().getFilesDir(), "backup.zip"));
        run(new BackupCoroutine(screen, document));

        // The server refuses the app while the backup is restored, so the list of Hans's groups can't be had.
        server.credentials("someone", "else");
        try {
            run(new RestoreCoroutine(screen, document));
        } finally {
            server.credentials(RestServer.DEFAULT_USER, RestServer.DEFAULT_PASSWORD);
        }
        // The restore still reports success, the group is not blocked as left, and Hans stays its
        // only participant.
        assertEquals(app().getString(R.string.toast_restore_success), ShadowToast.getTextOfLatestToast());
        assertFalse("the group was left", groups.get(band).isBlocked());
        assertEquals(List.of(HANS + "@chat.example"), groups.getParticipantsJid(band));
    }

    /** The document the user picks, as a content URI of the document provider, kept in the file. */
    private static Uri document(File zip) {
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fbackup.zip");
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        // Each write opens a new FileOutputStream, which truncates the file, and each read opens a
        // new FileInputStream on it, so a restore reads exactly what the last backup wrote.
        resolver.registerOutputStreamSupplier(document, () -> {
            try {
                return new FileOutputStream(zip);
            } catch (IOException e) {
                // The supplier lambdas cannot throw checked exceptions, so the IOException is
                // rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        });
        resolver.registerInputStreamSupplier(document, () -> {
            try {
                return new FileInputStream(zip);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return document;
    }
}
