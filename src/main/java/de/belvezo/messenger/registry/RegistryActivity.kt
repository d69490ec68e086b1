/*
 * Registration screen that hosts a ProfileImageFragment wrapping a RegistryFragment, and registers
 * the account when the finish menu item passes validation. Control runs from onOptionsItemSelected
 * to register(). If a different phone number is already stored, register() first asks whether to
 * delete media. It then calls register(Boolean), which launches RegistryCoroutine through
 * CoroutineManager. The coroutine shows a progress dialog on the main dispatcher, clears old local
 * data and calls ChatManager.register, then returns to the main dispatcher to either open the tab
 * layout or show a failure dialog. Profile picture callbacks are forwarded to a
 * ContactPictureChangeListener created in onCreate.
 */
package de.belvezo.messenger.registry

import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.ConnectionManager
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.BotChatManager
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.profile.ContactPictureChangeListener
import de.belvezo.messenger.profile.ProfileImageFragment
import de.belvezo.messenger.profile.ProfilePictureChangeListener
import de.belvezo.messenger.push.PushNotificationManager
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.DatabaseHandler
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.ContactRepository
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.FragmentManager
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.Settings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class RegistryActivity : AbstractToolbarActivity(), ProfilePictureChangeListener {

    companion object {
        private val TAG = RegistryActivity::class.java.simpleName
        /**
         * Request code matched in onRequestPermissionsResult: a granted result registers with
         * media deletion, and a denied one registers without it.
         */
        private const val DELETE_VOICEAPP_DIRECTORY_REQUEST_CODE = 1
    }

    private val databaseHandler: DatabaseHandler = ServiceManager.getInstance().databaseHandler
    private val fileSystemService: FileSystemService = ServiceManager.getInstance().fileSystemService
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val contactRepository: ContactRepository = ServiceManager.getInstance().contactRepository

    /**
     * Re-read from the intent extras on every access. If the extra is absent this is null, and the
     * coroutine then reports failure instead of calling ChatManager.register.
     */
    private val phoneNumber: String?
        get() = intent.extras?.getString("phoneNumber")

    private lateinit var profileImageFragment: ProfileImageFragment

    /**
     * Nullable and assigned in onCreate, so the forwarding overrides below do nothing if they are
     * called before that.
     */
    private var contactPictureChangeListener: ContactPictureChangeListener? = null

    override fun getLayout(): Int {
        return R.layout.layout_empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val profilePicture = fileSystemService.getProfilePicture(phoneNumber)
        val jid = JidUtil.createJid(phoneNumber)

        profileImageFragment = ProfileImageFragment.create(RegistryFragment::class.java, R.string.register, R.drawable.user, profilePicture, jid, false, true, true)
        contactPictureChangeListener = ContactPictureChangeListener(this, profileImageFragment)

        FragmentManager.openFragment(supportFragmentManager, R.id.empty_layout, profileImageFragment)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_finish, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.finish -> {
                // Read here with a non-null type, while the coroutine reads it as nullable and
                // treats a missing fragment as a failed registration.
                val registryFragment = profileImageFragment.getSubFragment<RegistryFragment>()
                // When validation fails, false is returned and nothing is registered. Menu items
                // other than finish fall through to super.
                return if (registryFragment.validate()) {
                            register()
                            true
                        } else {
                            false
                        }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun register() {
        // Example: stored number "111" and intent number "222" opens the confirm dialog. A stored
        // null, or a stored "222", registers directly without deleting media.
        val registeredWithOtherPhoneNumber = isRegisteredWithOtherPhoneNumber()

        if (registeredWithOtherPhoneNumber) {
            // Yes registers and also deletes the external voice app directory, and No registers
            // without deleting it. Any other button type matches the empty branch, so no
            // registration starts.
            DialogUtil.openConfirmDialog(this, R.string.re_register_delete_media, R.string.yes, R.string.no, OnClickListener { _: DialogInterface?, buttonType: Int ->
                when (buttonType) {
                    DialogInterface.BUTTON_NEGATIVE -> register(false)
                    DialogInterface.BUTTON_POSITIVE -> register(true)
                    else -> { }
                }
            })
        } else {
            register(false)
        }
    }

    private fun register(deleteVoiceAppDirectory: Boolean) {
        val registryCoroutine = RegistryCoroutine(deleteVoiceAppDirectory)
        CoroutineManager.launch(registryCoroutine)
    }

    override fun setEditable(editable: Boolean) {
        contactPictureChangeListener?.setEditable(editable)
    }

    override fun setProfilePicture(jid: String, profilePicture: ProfilePicture?) {
        contactPictureChangeListener?.setProfilePicture(jid, profilePicture)
    }

    override fun downloadProfilePicture(jid: String) {
        contactPictureChangeListener?.downloadProfilePicture(jid)
    }

    /**
     * Lets the edit button proceed only while NetworkManager reports a connection.
     */
    override fun onPreExecuteEditButton(): Boolean {
        return NetworkManager.isConnected()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == DELETE_VOICEAPP_DIRECTORY_REQUEST_CODE) {
            // Registration runs either way; only the media deletion flag depends on the permission
            // result.
            val deleteVoiceAppDirectory = PermissionUtil.checkPermissionResult(permissions, grantResults)
            register(deleteVoiceAppDirectory)
        }
    }

    private fun isRegisteredWithOtherPhoneNumber(): Boolean {
        val registeredPhoneNumber = accountRepository.getPhoneNumber()
        // False when no account number is stored. True when an account number is stored and the
        // intent has no phone number, since null differs from any stored string.
        return registeredPhoneNumber != null && registeredPhoneNumber != phoneNumber
    }

    inner class RegistryCoroutine(private val deleteVoiceAppDirectory: Boolean) : Coroutine {
        /**
         * Assigned inside the first main-dispatcher block and dismissed in the last one, whatever
         * the outcome.
         */
        var progressDialog: AlertDialog? = null

        override suspend fun run() {
            withContext(Dispatchers.Main) {
                val progressDialogPair = DialogUtil.openCircularProgressDialog(this@RegistryActivity, null, resources.getString(R.string.registry_wait))
                progressDialog = progressDialogPair.first
            }

            var success = false
            val registryFragment = profileImageFragment.getSubFragment<RegistryFragment?>()
            val name = registryFragment?.name
            // A missing fragment gives a null name, which makes success false, and isPublicly
            // defaults to false.
            val publicly = registryFragment?.isPublicly ?: false
            val phoneNumber = phoneNumber
            try {
                // A different phone number was registered before: clear all stored data
                val registeredWithOtherPhoneNumber = isRegisteredWithOtherPhoneNumber()
                if (registeredWithOtherPhoneNumber) {
                    databaseHandler.clearAllTables()
                    if (deleteVoiceAppDirectory) {
                        fileSystemService.deleteVoiceAppDirectory()
                    }
                    deleteInternalVoiceAppDirectory()
                    // Settings.deleteAll is called with the key "token" after the database and
                    // directories have been cleared.
                    Settings.deleteAll(this@RegistryActivity, "token")
                } else {
                    contactRepository.deleteAll()
                }

                if (phoneNumber != null && name != null) {
                    val status = resources.getString(R.string.default_state)
                    success = ChatManager.register(this@RegistryActivity, phoneNumber, name, status, publicly)

                    // Follow-up steps run only after a successful ChatManager.register: mark the
                    // nickname dialog as shown, connect and log in, register the local push token,
                    // then synchronize group and bot chats.
                    if (success) {
                        Settings.setNicknameDialogShown(this@RegistryActivity, true)
                        ConnectionManager.getInstance().connectAndLogin(this@RegistryActivity)
                        PushNotificationManager.getInstance().registerLocalToken()

                        GroupChatManager.synchronize(this@RegistryActivity)
                        BotChatManager.synchronize(this@RegistryActivity)
                    }
                } else {
                    success = false
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to register user, phone number %s.", phoneNumber)
                success = false
            }

            // UI work goes back to the main dispatcher. The keyboard is hidden and the progress
            // dialog dismissed in both outcomes.
            withContext(Dispatchers.Main) {
                registryFragment?.hideKeyboard()

                progressDialog?.dismiss()

                if (!success) {
                    DialogUtil.openOkDialog(this@RegistryActivity, R.string.registry_fail)
                } else {
                    ActivityManager.openTabLayoutActivity(this@RegistryActivity, 0)
                    // finish() removes the registration screen from the back stack, so pressing
                    // back from the tab layout does not return here.
                    finish()
                }
            }
        }

        /**
         * Builds a File from the thumb path only when a profile picture with a thumb exists,
         * otherwise passes null, and hands it to the service with the delete request.
         */
        private fun deleteInternalVoiceAppDirectory() {
            val profilePicture: ProfilePicture? = profileImageFragment.getProfilePicture()
            var profilePictureIcon: File? = null
            if (profilePicture != null && profilePicture.hasThumb()) {
                profilePictureIcon = File(profilePicture.thumb)
            }

            fileSystemService.deleteInternalVoiceAppDirectory(profilePictureIcon)
        }
    }
}
