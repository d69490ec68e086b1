/*
 * Runs as a WorkManager job that turns one push notification's input data into a call to a
 * matching sender or updater. All input values are first turned into strings, and the "type" key
 * is read as a NotificationType constant name to choose the branch. Each branch pulls its own
 * keys, checks the required ones for null, and skips the call if any is missing. No state is kept
 * between runs, and every run that gets past type parsing reports success, whether or not anything
 * was dispatched.
 */
package de.belvezo.messenger.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.belvezo.messenger.push.notification.NotificationContactChangeUpdater
import de.belvezo.messenger.push.notification.NotificationGroupSender
import de.belvezo.messenger.push.notification.NotificationMessageSender
import de.belvezo.messenger.push.notification.NotificationProfilePictureUpdater
import de.belvezo.messenger.push.notification.NotificationReceiptUpdater
import de.belvezo.messenger.push.notification.NotificationStateSender
import de.belvezo.messenger.push.notification.NotificationTypingSender
import de.belvezo.messenger.push.notification.NotificationUnregisterSender
import de.belvezo.messenger.push.remote.NotificationType
import timber.log.Timber

/**
 * Holds no fields beyond the log tag, so each scheduled run works only from its own
 * WorkerParameters input data.
 */
class NotificationWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    private val TAG = "NotificationWorker"

    /**
     * WorkManager calls this off the main thread, so the sender and updater calls below run
     * synchronously within this worker's execution.
     */
    override fun doWork(): Result {
        Timber.tag(TAG).i("NotificationWorker is running")
        // This local map hides the inputData property for the rest of the method. Calling toString
        // on each value lets the branches read every key as a String, so a Boolean true stored in
        // Data becomes "true", which toBoolean later turns back into true.
        val inputData = inputData.keyValueMap
            .mapValues { entry -> entry.value.toString() }

        // Without a "type" key no branch runs and the method still falls through to
        // Result.success().
        inputData["type"]?.let {
            // valueOf needs the exact constant name, so "TYPING" matches and "typing" throws
            // IllegalArgumentException, which leaves doWork before it reaches Result.success().
            when (val notificationType = NotificationType.valueOf(it)) {
                NotificationType.UNREGISTER ->
                    NotificationUnregisterSender.send(applicationContext)

                // Both types pass the whole string map, so the message sender reads whatever keys
                // it needs and this method checks none of them.
                NotificationType.MESSAGE, NotificationType.FILE ->
                    NotificationMessageSender
                        .newInstance(applicationContext)
                        .send(inputData)

                NotificationType.TYPING -> {
                    val fromJid = inputData["fromJid"]
                    val toJid = inputData["toJid"]
                    val groupJid = inputData["groupJid"]
                    // toBoolean gives true only for "true" in any letter case, so a missing key or
                    // a value such as "1" counts as not typing.
                    val typing = inputData["typing"]?.toBoolean() ?: false
                    // toJid must be present for the call to happen, even though only fromJid,
                    // groupJid and typing are passed on.
                    if (fromJid != null && toJid != null)
                        NotificationTypingSender.send(
                            applicationContext,
                            fromJid,
                            groupJid,
                            typing
                        )
                }

                NotificationType.RECEIPT -> {
                    val fromJid = inputData["fromJid"]
                    val toJid = inputData["toJid"]
                    val receiptId = inputData["receiptId"]
                    if (fromJid != null && toJid != null && receiptId != null)
                        NotificationReceiptUpdater.update(
                            applicationContext,
                            fromJid,
                            toJid,
                            receiptId
                        )
                }

                NotificationType.STATE -> {
                    val fromJid = inputData["fromJid"]
                    val toJid = inputData["toJid"]
                    val stateMode = inputData["stateMode"]
                    val stateText = inputData["stateText"]
                    // stateText is optional and may reach the sender as null, while stateMode is
                    // required.
                    if (fromJid != null && toJid != null && stateMode != null)
                        NotificationStateSender.send(
                            applicationContext,
                            fromJid,
                            toJid,
                            stateMode,
                            stateText
                        )
                }

                NotificationType.PROFILE_PICTURE -> {
                    val fromJid = inputData["fromJid"]
                    val toJid = inputData["toJid"]
                    val groupJid = inputData["groupJid"]
                    val thumb = inputData["thumb"]
                    val uri = inputData["uri"]
                    // groupJid, thumb and uri are all optional and are passed through as null when
                    // absent.
                    if (fromJid != null && toJid != null)
                        NotificationProfilePictureUpdater.update(
                            applicationContext,
                            fromJid,
                            groupJid,
                            thumb,
                            uri
                        )
                }

                NotificationType.CONTACT_CHANGE -> {
                    val fromJid = inputData["fromJid"]
                    val toJid = inputData["toJid"]
                    val action = inputData["action"]
                    if (fromJid != null && toJid != null && action != null)
                        NotificationContactChangeUpdater.update(
                            applicationContext,
                            fromJid,
                            toJid,
                            action
                        )
                }

                NotificationType.INVITE -> {
                    inputData["groupJid"]?.let { groupJid ->
                        NotificationGroupSender.sendInvitation(applicationContext, groupJid)
                    }
                }

                NotificationType.JOIN -> {
                    val groupJid = inputData["groupJid"]
                    // The sender's jid argument is read from the "fromJid" key, and the "loc-key"
                    // value is passed as the message.
                    val toJid = inputData["fromJid"]
                    val message = inputData["loc-key"]
                    if (groupJid != null && toJid != null && message != null)
                        NotificationGroupSender.sendJoin(
                            applicationContext,
                            groupJid,
                            toJid,
                            message
                        )
                }

                NotificationType.BAN -> {
                    inputData["groupJid"]?.let { groupJid ->
                        NotificationGroupSender.sendBan(applicationContext, groupJid)
                    }
                }

                NotificationType.ADD, NotificationType.DELETE -> {
                    val groupJid = inputData["groupJid"]
                    // The member list is split on commas without trimming, so "a@x,b@y" gives
                    // ["a@x", "b@y"], "a@x, b@y" keeps a leading space on the second entry, and an
                    // empty string gives a list with one empty entry.
                    val fromJids = inputData["members"]?.split(",")
                    if (groupJid != null && fromJids != null) {
                        // The outer branch admits only ADD and DELETE, so the else case here never
                        // runs and only chooses between adding and deleting the same parsed list.
                        when (notificationType) {
                            NotificationType.ADD -> {
                                NotificationGroupSender.sendAddMembers(
                                    applicationContext,
                                    groupJid,
                                    fromJids
                                )
                            }

                            NotificationType.DELETE -> {
                                NotificationGroupSender.sendDeleteMembers(
                                    applicationContext,
                                    groupJid,
                                    fromJids
                                )
                            }

                            else -> {}
                        }
                    }
                }

                NotificationType.LEAVE -> {
                    val groupJid = inputData["groupJid"]
                    val toJid = inputData["fromJid"]
                    // newOwner is optional. The leaving member's jid again comes from the
                    // "fromJid" key.
                    val newOwner = inputData["newOwner"]
                    if (groupJid != null && toJid != null)
                        NotificationGroupSender.sendLeave(
                            applicationContext,
                            groupJid,
                            toJid,
                            newOwner
                        )
                }

                NotificationType.CHANGE_TITLE -> {
                    val groupJid = inputData["groupJid"]
                    val subject = inputData["subject"]
                    if (groupJid != null && subject != null)
                        NotificationGroupSender.sendSubject(applicationContext, groupJid, subject)
                }

                NotificationType.CHANGE_DESCRIPTION -> {
                    val groupJid = inputData["groupJid"]
                    val description = inputData["description"]
                    val message = inputData["loc-key"]
                    // description may be null, but the "loc-key" message must be present for the
                    // call to happen.
                    if (groupJid != null && message != null)
                        NotificationGroupSender.sendDescription(
                            applicationContext,
                            groupJid,
                            description,
                            message
                        )
                }

                NotificationType.CHANGE_PUBLICLY -> {
                    val groupJid = inputData["groupJid"]
                    val publicly = inputData["publicly"]
                    val message = inputData["loc-key"]
                    // All three keys are required. publicly.toBoolean() maps "TRUE" to true and
                    // any other text, such as "yes", to false.
                    if (groupJid != null && message != null && publicly != null)
                        NotificationGroupSender.sendPublicly(
                            applicationContext,
                            groupJid,
                            publicly.toBoolean(),
                            message
                        )
                }

                NotificationType.CHANGE_READ_ONLY -> {
                    val groupJid = inputData["groupJid"]
                    val readOnly = inputData["readOnly"]
                    val message = inputData["loc-key"]
                    // Same rule as the public flag: readOnly counts as true only for "true" in any
                    // letter case.
                    if (groupJid != null && message != null && readOnly != null)
                        NotificationGroupSender.sendReadOnly(
                            applicationContext,
                            groupJid,
                            readOnly.toBoolean(),
                            message
                        )
                }

                else -> {}
            }
        }

        // Success is returned even when a branch skipped its call for a missing key, so
        // WorkManager does not retry such runs.
        return Result.success()
    }
}
