/*
 * Brings one message from Ben into the repository through the push path and opens his chat. For
 * each action, click() long-presses the bubble anew and fires one item of the action mode. The
 * actions are copy to the clipboard, forward to the contact picker, share through a chooser, read
 * aloud twice, and delete after confirming. The activity field is shared by the test and click().
 * actionMenu() finds the action mode's menu by walking the window's view tree.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.contact.ContactsForwardActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;

/**
 * Ben's text is in the open chat; a long press on its bubble opens the action mode, whose items
 * copy, forward, share, delete and read the text aloud.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageContextMenuTest extends ServerTest {

    private static final String BEN = "4915100000002";
    /**
     * The one text that every action is checked against.
     */
    private static final String TEXT = "See you at eight";

    private VoiceChatActivity activity;

    @Test
    public void actionModeCopiesForwardsSharesReadsAloudAndDeletesTheText() throws Exception {
        user(BEN, "Ben");
        // The receiptId is the key that exist() looks up below.
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"" + TEXT + "\",\"receiptId\":\"ben-1\"}");
        waitFor(() -> {
            deliverPushes();
            return ServiceManager.getInstance().getMessageRepository().exist("ben-1");
        });
        Chat chat = ServiceManager.getInstance().getChatRepository().get(BEN + DOMAIN);
        Intent open = shadowOf(ActivityManager.createChatPendingIntent(app, chat, false, false)).getSavedIntent();
        // visible() shows the window, so its decor view holds the views that actionMenu()
        // searches.
        activity = Robolectric.buildActivity(VoiceChatActivity.class, open).setup().visible().get();

        click(R.id.copy);
        assertEquals(TEXT, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.forward);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsForwardActivity.class.getName(), forward.getComponent().getClassName());
        // The forward intent carries the messages as a serializable list; its first element must
        // hold the text.
        assertEquals(TEXT, ((Message) ((List<?>) forward.getSerializableExtra("messages")).get(0)).getText());

        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser under EXTRA_INTENT, with the text as its
        // EXTRA_TEXT.
        assertEquals(TEXT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.read);
        // The speech engine is ready; the dialog starts reading one second after it shows and closes when done.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow only stores the init listener; calling it with SUCCESS reports the engine as
        // ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Moves the main looper's clock on by the one second before reading starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> TEXT.equals(shadowOf(tts).getLastSpokenText()) && !ShadowDialog.getLatestDialog().isShowing());
        // An engine that answers only after the dialog has started reading is waited for.
        click(R.id.read);
        // Each read creates a new TextToSpeech, so the newest instance is the one for this dialog.
        TextToSpeech late = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A real pause plus an idle lets the dialog's start pass while the engine has not
        // answered, and the dialog must still be showing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only now does the engine report ready, and the waiting dialog must then read and close.
        shadowOf(late).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> TEXT.equals(shadowOf(late).getLastSpokenText()) && !ShadowDialog.getLatestDialog().isShowing());

        click(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getMessageAdapter().getItemCount() == 0);
        // The message must be gone from the repository as well as from the adapter.
        assertTrue(ServiceManager.getInstance().getMessageRepository().getMessages(BEN + DOMAIN, Type.CHAT).isEmpty());
    }

    /** Long-presses the newest bubble and picks an item of the action mode's menu, as a tap on it does. */
    private void click(int item) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.messages_list);
        // Layout is done on each call so the view holder at position 0 exists.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 0 is Ben's message, the only one in the chat.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bubble_card).performLongClick();
        waitFor(() -> actionMenu(activity.getWindow().getDecorView()) != null);
        ActionMenuView menu = actionMenu(activity.getWindow().getDecorView());
        // The item must be offered for this message, not merely exist in the menu.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        // performIdentifierAction runs the item's action as a tap does, and returns true only if
        // it was handled.
        assertTrue(menu.getMenu().performIdentifierAction(item, 0));
        // A condition that is already true still idles the main looper once, so the action's
        // posted work runs before the next step.
        waitFor(() -> true);
    }
    /**
     * Depth-first search for the ActionMenuView whose parent is an ActionBarContextView, which
     * tells the action mode's menu apart from a toolbar's; returns null if there is none.
     */
    private static ActionMenuView actionMenu(View view) {
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) {
            return (ActionMenuView) view;
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                ActionMenuView found = actionMenu(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Neither this view nor any child held the menu.
        return null;
    }
}
