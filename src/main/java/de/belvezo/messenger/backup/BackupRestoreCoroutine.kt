/*
 * Base for backup and restore coroutines. It fixes the relative entry paths inside the archive
 * under data, media and preferences folders. It gives subclasses read and write access to the
 * recent-emoji string kept in its own shared preferences file. It also offers helpers that update
 * progress text or show a toast on the main thread from background work.
 */
package de.belvezo.messenger.backup

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import de.belvezo.messenger.coroutine.Coroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BackupRestoreCoroutine(private val context: Context) : Coroutine {
    /**
     * Opened lazily on first access, through the application context so it does not keep the
     * passed context alive.
     */
    private val emojiRecentManagerPreferences by lazy {
        context.applicationContext.getSharedPreferences(
            RECENT_EMOJI_PREFERENCE_NAME,
            Context.MODE_PRIVATE
        )
    }

    companion object {
        private const val DATA_DIR = "data"
        private const val MEDIA_DIR = "media"
        /**
         * Paths are built from the folder names, so INTERNAL_DIR is "media/internal" and
         * ACCOUNT_JSON is "data/account.json".
         */
        const val INTERNAL_DIR = "$MEDIA_DIR/internal"
        const val EXTERNAL_DIR = "$MEDIA_DIR/external"
        const val PREFERENCES_DIR = "preferences"

        const val ACCOUNT_JSON = "$DATA_DIR/account.json"
        const val CHAT_JSON = "$DATA_DIR/chat.json"
        const val GROUP_EVENT_JSON = "$DATA_DIR/group_event.json"
        const val MESSAGE_JSON = "$DATA_DIR/message.json"
        const val METADATA_JSON = "$DATA_DIR/metadata.json"
        const val PARTICIPANT_JSON = "$DATA_DIR/participant.json"

        const val VOICEAPP_PREFERENCES_JSON = "$PREFERENCES_DIR/voiceapp_preferences.json"
        const val RECENT_EMOJIS_JSON = "$PREFERENCES_DIR/recent_emojis.json"

        private const val RECENT_EMOJIS_KEY = "recent-emojis"
        private const val RECENT_EMOJI_PREFERENCE_NAME = "emoji-recent-manager"
    }

    protected fun getRecentEmojis(): String? {
        // Returns null when no recent emojis have been stored.
        return emojiRecentManagerPreferences.getString(RECENT_EMOJIS_KEY, null)
    }

    protected fun saveRecentEmojis(emojisString: String) {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        emojiRecentManagerPreferences.edit().putString(RECENT_EMOJIS_KEY, emojisString).apply()
    }

    suspend fun setProgressDialogMessage(textView: TextView?, message: String?) {
        // Views must be touched on the main thread; the caller suspends until the update is done,
        // and a null textView is skipped.
        withContext(Dispatchers.Main) {
            textView?.text = message
        }
    }

    suspend fun showToast(context: Context?, message: String?) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCanceled() {
        super.onCanceled()
    }
}
