/*
 * Creates a group chat behind a progress dialog, whose creating, success and failure texts are
 * passed to the superclass. progress() turns each checked contact's jid into a member name with
 * JidUtil.createName. If a picture was chosen, it encodes the thumbnail and full-size files as
 * Base64. It then sends a CreateGroup request carrying the account's phone number to
 * GroupChatManager. The hosting activity is finished whenever progress() ends, whether it returns
 * or throws.
 */
package de.belvezo.messenger.chat.group

import android.app.Activity
import de.belvezo.messenger.R
import de.belvezo.messenger.api.model.CreateGroup
import de.belvezo.messenger.contact.model.CheckContact
import de.belvezo.messenger.coroutine.ProgressDialogCoroutine
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.FileUtil
import de.belvezo.messenger.util.JidUtil
import java.io.File
import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import org.apache.commons.collections4.CollectionUtils
import timber.log.Timber

class CreateGroupCoroutine(
    activity: Activity,
    private val profilePicture: ProfilePicture?,
    private val subject: String,
    private val checkedContacts: ArrayList<CheckContact>?,
    private val publicly: Boolean
) : ProgressDialogCoroutine(
    activity,
    R.string.group_create,
    R.string.group_created,
    R.string.saving_fail
) {

    private val accountRepository: AccountRepository =
        ServiceManager.getInstance().accountRepository

    override suspend fun progress(): Boolean {
        // Members are computed before the cancellation check, so this mapping runs even when
        // creation is then skipped.
        val members : List<String> = ArrayList(CollectionUtils.collect(checkedContacts) { checkedContact: CheckContact -> JidUtil.createName(checkedContact.jid) })
        try {
            // If the coroutine is no longer active, nothing is created and false is returned, but
            // the activity is still finished.
            if (currentCoroutineContext().isActive) {
                var profilePictureApi: de.belvezo.messenger.api.model.ProfilePicture? = null
                if (profilePicture != null) {
                    try {
                        profilePictureApi = de.belvezo.messenger.api.model.ProfilePicture(
                            FileUtil.encodeBase64(File(profilePicture.thumb)),
                            FileUtil.encodeBase64(File(profilePicture.uri)),
                            profilePicture.mimeType!!
                        )
                    }catch(e: IOException){
                        Timber.tag(TAG).e(e, "Failed to encode profile picture to base 64 string.")
                    }
                }
                GroupChatManager.create(
                    context,
                    CreateGroup(
                        subject,
                        publicly,
                        accountRepository.phoneNumber,
                        members,
                        profilePictureApi
                    )
                )
                // The local picture files are deleted only after create returns normally; if it
                // throws, they stay on disk.
                if (profilePicture != null) {
                    File(profilePicture.thumb).delete()
                    File(profilePicture.uri).delete()
                }
                return true
            }
        } finally {
            (context as Activity).finish()
        }
        return false
    }

    companion object {
        private const val TAG = "CreateGroupCoroutine"
    }
}
