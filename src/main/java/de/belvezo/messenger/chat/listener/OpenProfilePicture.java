/*
 * Click listener that shows the chat's profile picture through the activity's command.
 */
package de.belvezo.messenger.chat.listener;

import android.view.View;

import de.belvezo.messenger.chat.AbstractChatActivity;
import de.belvezo.messenger.command.ShowProfilePictureCommand;

public class OpenProfilePicture implements View.OnClickListener {
    private final AbstractChatActivity activity;

    public OpenProfilePicture(AbstractChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ShowProfilePictureCommand cmd = activity.getShowProfilePictureCommand();
        // The command runs only while it reports itself enabled; otherwise the click is ignored.
        if (cmd.isEnabled()) {
            cmd.execute();
        }
    }
}
