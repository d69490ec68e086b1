/*
 * Splits the given jids into group or bot jids and the rest. It then asks ChatManager to load
 * states for the rest and, in its callback, checks the profile pictures of every given jid.
 */
package de.belvezo.messenger.coroutine

import android.content.Context
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.util.JidUtil
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

/**
 * Coroutine to query and process metadata for given jids.
 */
class MetadataCoroutine(private val context: Context, private val jids: List<String>) : Coroutine {
    override suspend fun run() {
        // separate group and bot jids from regular jids
        val syncJids: MutableList<String?> = ArrayList()
        val jidsUtf8: MutableList<String> = ArrayList()
        for (jid in jids) {
            // If the job is cancelled partway through the split, run returns before any loading
            // starts.
            if (!coroutineContext.isActive) {
                return
            }
            if (JidUtil.isGroup(jid) || JidUtil.isBot(jid)) {
                syncJids.add(jid)
            } else {
                jidsUtf8.add(jid)
            }
        }

        // Since every jid lands in one of the two lists, this holds whenever jids is non-empty and
        // the job is still active.
        if (coroutineContext.isActive && (jidsUtf8.isNotEmpty() || syncJids.isNotEmpty())) {
            ChatManager.loadStates(context, jidsUtf8) {
                // This uses the full jids list, so group and bot jids left out of loadStates still
                // get their profile pictures checked.
                val jidArray = jids.toTypedArray()
                ProfilePictureManager.checkAndDownloadOrDelete(
                    context,
                    *jidArray
                )
            }
        }
    }
}
