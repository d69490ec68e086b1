package de.belvezo.messenger.media.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;

/**
 * The emoji button of the chat bar opens the emoji keyboard in place of the soft keyboard; a tapped
 * emoji goes into the message field and the emoji keyboard stays open. A recreated chat opens it
 * again. The button switches back to the soft keyboard; Back then closes that keyboard, and the
 * next Back closes the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest extends ServerTest {

    @Test
    public void emojiTappedOnTheEmojiKeyboardGoesIntoTheMessage() throws Exception {
        Chat ben = ServiceManager.getInstance().getChatRepository().save("4915100000002" + DOMAIN, "Ben", null, false, Type.CHAT);
        ActivityController<VoiceChatActivity> controller = Robolectric.buildActivity(VoiceChatActivity.class,
                new Intent(app, VoiceChatActivity.class).putExtra("chat", ben)).setup();
        VoiceChatActivity chat = controller.get();
        View keyboard = chat.findViewById(R.id.emoji_keyboard_fragment_container);
        assertEquals(View.GONE, keyboard.getVisibility());

        chat.findViewById(R.id.emojiButton).performClick();
        chat.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        View emoji = find(keyboard, "EmojiImageView");
        assertNotNull(emoji);
        emoji.performClick();

        EditText message = chat.findViewById(R.id.messageTextField);
        String text = message.getText().toString();
        assertFalse(text.isEmpty());
        assertTrue(EmojiUtil.INSTANCE.getEmojiInformation(text).isOnlyEmojis);
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // The chat is recreated (as when the phone turns) with the panel open: it comes back closed and opens again.
        chat = controller.recreate().get();
        keyboard = chat.findViewById(R.id.emoji_keyboard_fragment_container);
        assertEquals(View.GONE, keyboard.getVisibility());
        chat.findViewById(R.id.emojiButton).performClick();
        chat.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        message = chat.findViewById(R.id.messageTextField);
        message.setText("");
        find(keyboard, "EmojiImageView").performClick();
        String again = message.getText().toString();
        assertFalse(again.isEmpty());
        assertTrue(EmojiUtil.INSTANCE.getEmojiInformation(again).isOnlyEmojis);

        // Back to the soft keyboard: the first Back closes it, the next one leaves the chat.
        chat.findViewById(R.id.emojiButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, keyboard.getVisibility());
        chat.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(chat.isFinishing());
        chat.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(chat.isFinishing());
    }

    /** The first shown view of the class with the simple name. */
    private static View find(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName) && view.isShown() && view.getWidth() > 0) {
            return view;
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
