/*
 * Re-runs the recent emoji cleanup for version 0.93.0; its own class name gives it a separate
 * installed flag from the parent update.
 */
package de.belvezo.messenger.update;

import android.content.Context;

public class RecentEmojiCleaner2Update extends RecentEmojiCleanerUpdate {

    public RecentEmojiCleaner2Update(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_93_0();
    }

}
