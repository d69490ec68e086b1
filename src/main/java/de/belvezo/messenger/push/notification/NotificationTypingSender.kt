/*
 * Turns a typing event into a local broadcast of the text to show for a chat, then schedules that
 * text to be cleared. In a group, the broadcast goes to the group jid and the text names the
 * sender; in a direct chat it goes to the sender's jid with a fixed text. A typing event posts a
 * delayed runnable on the main-thread handler that broadcasts null after the configured interval.
 * A stop event broadcasts null at once and cancels that runnable.
 */
package de.belvezo.messenger.push.notification

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import de.belvezo.messenger.R
import de.belvezo.messenger.service.ConfigService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.service.repository.MetadataRepository
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

/**
 * Each chat keeps its own reset runnable, so a typing or stop event cancels only the clear that is
 * still pending for the same jid.
 */
internal object NotificationTypingSender {
    private val TAG = NotificationTypingSender::class.java.simpleName

    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository
    private val metadataRepository: MetadataRepository = ServiceManager.getInstance().metadataRepository
    private val configService: ConfigService = ServiceManager.getInstance().configService

    private val resetTypingTimer = Handler(Looper.getMainLooper())

    private val resetTypingRunnables = ConcurrentHashMap<String, Runnable>()

    /**
     * A null typingText is the broadcast's "not typing" value, so stop events clear the indicator
     * immediately without building any text.
     */
    fun send(context: Context, fromJid: String, groupJid: String?, isTyping: Boolean) {
        Timber.tag(TAG).d("Process typing state: from=$fromJid, groupJid=$groupJid, isTyping=$isTyping")

        var jid = fromJid
        val resources: Resources = context.resources
        val typingText: String?

        if (groupJid != null) {
            typingText = if (isTyping) {
                // The sender's name is looked up only for typing events in groups, because only
                // that text includes a name.
                val contactName = resolveContactName(fromJid)
                resources.getString(R.string.group_writing).format(contactName)
            } else {
                null
            }
            // From here on, jid is the chat the indicator belongs to, so the group's jid keys both
            // the broadcast and the reset timer.
            jid = groupJid
        } else {
            typingText = if (isTyping) {
                resources.getString(R.string.chat_writing)
            } else {
                null
            }
        }

        // send local broadcast
        BroadcastManager.sendTypingText(context, jid, typingText)

        // reset typing timer
        if (isTyping) {
            // The interval goes to Handler.postDelayed, so it is read as milliseconds; each new
            // typing event restarts the countdown.
            resetTypingTimer(jid, configService.resetTypingInterval, context)
        } else {
            invalidateTypingTimer(jid)
        }
    }

    /**
     * Falls back in order: saved contact name, then the profile name from metadata, then a name
     * built from the jid itself, so a String is always returned.
     */
    private fun resolveContactName(jid: String): String {
        val name = contactRepository.getName(jid)
        if (name != null) {
            return name
        }

        val profileName = metadataRepository.getProfileName(jid)
        if (profileName != null) {
            return profileName
        }

        return JidUtil.createName(jid)
    }

    private fun resetTypingTimer(jid: String, timeout: Int, context: Context) {
        // An earlier pending clear must be cancelled first, or it would fire and blank the text
        // before the new interval ends.
        invalidateTypingTimer(jid)
        val runnable = Runnable {
            BroadcastManager.sendTypingText(context, jid, null)
        }
        // The runnable is stored so a later stop event or typing event can find and cancel it.
        resetTypingRunnables[jid] = runnable
        resetTypingTimer.postDelayed(runnable, timeout.toLong())
    }

    private fun invalidateTypingTimer(jid: String) {
        // If nothing is pending for this jid, remove returns null and the handler is left alone.
        val runnable = resetTypingRunnables.remove(jid)
        if (runnable != null) {
            resetTypingTimer.removeCallbacks(runnable)
        }
    }
}
