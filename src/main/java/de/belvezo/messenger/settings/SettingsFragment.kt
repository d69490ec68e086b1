/*
 * Builds the main settings screen from R.xml.settings, looks up its preferences by key and
 * attaches listeners that turn clicks and changes into theme switches, server updates, account
 * deletion or navigation. A theme change goes through selectTheme, which applies the theme and
 * restarts the visible activities. A last-online toggle launches LastOnlineVisibilityCoroutine
 * only when the network is connected. A confirmed account deletion sets accountDeleted and
 * finishes the activity, so that onDestroy then kills the process. Two broadcast receivers
 * registered in onCreatePreferences and unregistered in onDestroy re-sync the switches after a
 * backup restore and redraw the support entry when the subscription changes.
 */
package de.belvezo.messenger.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Process
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.ConnectionManager
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.ProgressDialogCoroutine
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.PurchaseService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.update.Version
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.Settings
import de.belvezo.messenger.util.ThemeManager
import org.apache.commons.lang3.ArrayUtils
import timber.log.Timber

class SettingsFragment : AbstractSettingsFragment() {
    companion object {
        private const val TAG = "SettingsFragment"
    }

    /**
     * Set only on the UI thread after the server reports a successful deletion, and read in
     * onDestroy to decide whether to end the process.
     */
    var accountDeleted = false
    /**
     * These stay null when the XML has no preference with the looked-up key, which is why every
     * use below is guarded.
     */
    private var themePreference: ListPreference? = null
    private var lastOnlinePreference: SwitchPreferenceCompat? = null
    private var autoReadPreference: SwitchPreferenceCompat? = null
    private var autoDownloadPreference: SwitchPreferenceCompat? = null
    private var backupRestorePreference: Preference? = null
    private var deletePreference: Preference? = null
    private var helpPreference: Preference? = null
    private var supportPreference: Preference? = null

    /**
     * Assigned in onCreatePreferences and unregistered in onDestroy, so onDestroy relies on
     * onCreatePreferences having run first.
     */
    private lateinit var restoreCompletedReceiver: RestoreCompletedReceiver
    private lateinit var subscriptionUpdateReceiver: SubscriptionUpdateReceiver

    private inner class ThemeChangeListener : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
            val currentTheme = (preference as ListPreference).value

            val theme = value.toString()
            // Picking the current theme again is accepted without a restart. Any other value is
            // accepted only if selectTheme finds it among the entry values. Returning false makes
            // the ListPreference keep its old value.
            return currentTheme == theme || selectTheme(theme, false)
        }
    }

    private inner class DeleteAccountListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // Offline, no confirmation dialog is shown and the click is reported as unhandled.
            if (!NetworkManager.checkConnected(requireContext())) {
                return false
            }
            DialogUtil.openConfirmDialog(requireContext(), R.string.delete_account, R.string.confirm_delete_account, R.string.delete, R.string.cancel) {_, result ->
                if(result == DialogInterface.BUTTON_POSITIVE) {
                    val deleteCoroutine = object : ProgressDialogCoroutine(requireContext(), R.string.delete_account_wait, R.string.delete_account_success, R.string.delete_account_fail) {
                        override suspend fun progress(): Boolean {
                            // The result is posted to the UI thread so that the flag, the
                            // disconnect and finishing the activity happen there, and it is also
                            // returned so ProgressDialogCoroutine can pick between its success and
                            // failure strings.
                            val deleteSuccess = ChatManager.deleteAccount(this@SettingsFragment.requireContext())
                            this@SettingsFragment.requireActivity().runOnUiThread {
                                if(deleteSuccess) {
                                    accountDeleted = true
                                    ConnectionManager.getInstance().disconnect()
                                    // Finishing the activity leads to onDestroy, where
                                    // accountDeleted triggers the process kill.
                                    this@SettingsFragment.requireActivity().finish()
                                }
                            }
                            return deleteSuccess
                        }
                    }
                    CoroutineManager.launch(deleteCoroutine)
                }
            }
            // Returns true as soon as the dialog is shown, because the user's answer arrives later
            // in the callback.
            return true
        }
    }

    private inner class LastOnlineListener : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // By the time a click listener runs, a switch preference has already toggled itself,
            // so this is the newly chosen state. A preference that is not a switch counts as
            // false.
            val isChecked = preference is SwitchPreferenceCompat && preference.isChecked()

            return updateLastOnlineVisibility(isChecked)
        }
    }

    private inner class OpenBackupRestoreActivity : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            ActivityManager.openBackupRestoreActivity(context, false)
            return true
        }
    }

    private inner class OpenHelpActivity : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            ActivityManager.openHelpActivity(context)
            return true
        }
    }

    private inner class OpenSupportActivity : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            ActivityManager.openSupportActivity(context)
            return true
        }
    }

    private inner class RestoreCompletedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action is checked again, so any other intent delivered to this receiver is
            // ignored.
            if ("de.belvezo.messenger.backup.restore.completed" == intent.action) {
                val theme = Settings.getTheme(context)
                val lastOnline = Settings.isLastOnline(context)
                val autoRead = Settings.getAutoRead(context)
                val autoDownload = Settings.getAutoDownload(context)

                // The theme is only reapplied when the restored value differs from the shown one.
                // Calling selectTheme unconditionally would restart the activities after every
                // restore.
                if(themePreference != null && theme != null && themePreference!!.value != theme) {
                    themePreference!!.value = theme
                    selectTheme(theme, true)
                }
                // The server update runs only when the restored flag differs from the switch,
                // which avoids a needless network call.
                if(lastOnlinePreference != null && lastOnlinePreference!!.isChecked != lastOnline) {
                    lastOnlinePreference!!.isChecked = lastOnline
                    updateLastOnlineVisibility(lastOnline)
                }
                // Auto-read and auto-download only update the UI switches; no other action is
                // started for them.
                if(autoReadPreference != null) {
                    autoReadPreference!!.isChecked = autoRead
                }
                if(autoDownloadPreference != null) {
                    autoDownloadPreference!!.isChecked = autoDownload
                }
            }
        }
    }

    private inner class SubscriptionUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("de.belvezo.messenger.chat.profilesubscription" == intent.getAction()) {
                updateSupportPreference()
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Each listener is attached only if its key exists in the XML layout.
        themePreference = preferenceScreen.findPreference("theme")
        if(themePreference != null) {
            themePreference!!.onPreferenceChangeListener = ThemeChangeListener()
        }

        // The shown value is taken from the theme ThemeManager has actually applied, not from
        // whatever the ListPreference had stored.
        val currentThemeType = ThemeManager.getInstance().getThemeType(context)
        val theme = currentThemeType.themeName
        themePreference?.value = theme
        setSummary(theme)

        autoReadPreference = preferenceScreen.findPreference("auto_read")

        lastOnlinePreference = preferenceScreen.findPreference("last_online")
        if(lastOnlinePreference != null) {
            lastOnlinePreference!!.onPreferenceClickListener = LastOnlineListener()
        }

        autoDownloadPreference = preferenceScreen.findPreference("auto_download")

        backupRestorePreference = preferenceScreen.findPreference("backup_restore")
        if(backupRestorePreference != null) {
            backupRestorePreference!!.onPreferenceClickListener = OpenBackupRestoreActivity()
        }

        deletePreference = preferenceScreen.findPreference("delete_account")
        if(deletePreference != null) {
            deletePreference!!.onPreferenceClickListener = DeleteAccountListener()
        }

        helpPreference = preferenceScreen.findPreference("help")
        if(helpPreference != null) {
            helpPreference!!.onPreferenceClickListener = OpenHelpActivity()
        }

        supportPreference = preferenceScreen.findPreference("support")
        if(supportPreference != null) {
            supportPreference!!.onPreferenceClickListener = OpenSupportActivity()
        }
        // Run here as well as in onResume so the entry is correct as soon as the screen is built.
        updateSupportPreference()

        val versionPreference = preferenceScreen.findPreference<Preference>("version")
        val version = Environment.getVersion(requireContext())
        // With no version pair the summary from the XML stays unchanged.
        if (version != null) {
            val versionSummary = Version(version.first, version.second).fullVersion
            if (versionPreference != null) {
                versionPreference.summary = versionSummary
            }
        }

        restoreCompletedReceiver = RestoreCompletedReceiver()
        // The action strings in these filters must match the ones each receiver compares in
        // onReceive.
        BroadcastManager.registerReceiver(requireContext(), restoreCompletedReceiver, IntentFilter("de.belvezo.messenger.backup.restore.completed"))

        subscriptionUpdateReceiver = SubscriptionUpdateReceiver()
        BroadcastManager.registerReceiver(requireContext(), subscriptionUpdateReceiver, IntentFilter("de.belvezo.messenger.chat.profilesubscription"))
    }

    override fun onResume() {
        super.onResume()
        updateSupportPreference()
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.unregisterReceiver(requireContext(), restoreCompletedReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), subscriptionUpdateReceiver)

        // Clearing the listeners drops the inner-class instances, which hold references to this
        // fragment.
        if(themePreference != null) {
            themePreference!!.onPreferenceChangeListener = null
        }
        if(lastOnlinePreference != null) {
            lastOnlinePreference!!.onPreferenceChangeListener = null
        }
        if(backupRestorePreference != null) {
            backupRestorePreference!!.onPreferenceChangeListener = null
        }
        if(deletePreference != null) {
            deletePreference!!.onPreferenceClickListener = null
        }
        if(helpPreference != null) {
            helpPreference!!.onPreferenceClickListener = null
        }
        if(supportPreference != null) {
            supportPreference!!.onPreferenceClickListener = null
        }

        // Terminate the app once the account has been deleted
        if(accountDeleted) {
            // Ends the whole app process, not just this screen, after the shared cleanup above has
            // run.
            Process.killProcess(Process.myPid())
        }
    }

    override fun getPreferencesLayout(): Int = R.xml.settings

    override fun isDividerVisible(): Boolean = false

    override fun getPadding(): IntArray = intArrayOf(0, -10, 0, 30)

    /**
     * Finds value among the entry values and shows the entry label at the same index as the
     * summary. For example, with entry values ["light", "dark"] and entries ["Light", "Dark"], the
     * value "dark" gives index 1 and the summary "Dark". An unknown value, or a missing
     * preference, gives -1 from ArrayUtils.indexOf and returns false with the summary left
     * unchanged.
     */
    fun setSummary(value: String) : Boolean {
        val entryIndex = ArrayUtils.indexOf(themePreference?.entryValues, value)
        if (entryIndex >= 0) {
            themePreference?.setSummary(themePreference?.entries?.get(entryIndex))
            return true
        } else {
            return false
        }
    }

    /**
     * An unknown theme returns false before anything is applied. Otherwise the current activity is
     * finished and fresh ones are started so they pick up the new theme. After a backup restore,
     * settings is opened and then backup-restore on top of it. After a normal change, the tab
     * layout is opened with argument 3 and then settings on top of it.
     */
    private fun selectTheme(theme: String, restoredFromBackup: Boolean) : Boolean {
        if(setSummary(theme)) {
            ThemeManager.getInstance().setTheme(ThemeManager.ThemeType.findByThemeName(theme))
            if (activity != null) {
                activity!!.finish()
            }
            if(restoredFromBackup){
                ActivityManager.openSettingsActivity(context)
                ActivityManager.openBackupRestoreActivity(context, false)
            } else {
                ActivityManager.openTabLayoutActivity(requireActivity(), 3)
                ActivityManager.openSettingsActivity(context)
            }
            return true
        }
        return false
    }

    /**
     * Returns true once the coroutine is launched, before the server has answered; a server
     * failure is reported later by the coroutine's toast. It returns false when offline or when
     * launching throws.
     */
    private fun updateLastOnlineVisibility(isChecked: Boolean): Boolean {
        if (NetworkManager.checkConnected(requireContext())) {
            try {
                CoroutineManager.launch(LastOnlineVisibilityCoroutine(requireContext(), isChecked))
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to execute last online coroutine.")
                return false
            }
            return true
        } else {
            return false
        }
    }

    private fun updateSupportPreference() {
        val accountRepository = ServiceManager.getInstance().accountRepository
        val purchaseService: PurchaseService = ServiceManager.getInstance().purchaseService
        // Either source is enough to count as subscribed. A null value from the purchase service
        // counts as not subscribed, because of the comparison with true.
        val isSubscribed = accountRepository.hasSubscription() || purchaseService.isSubscribed.value == true
        if (isSubscribed) {
            // The safe calls make this a no-op when the XML has no support entry.
            supportPreference?.title = getString(R.string.support_footer_title_subscribed)
            supportPreference?.summary = getString(R.string.support_thank_you_subscribed)
            supportPreference?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.heart_badge_icon)
        } else {
            supportPreference?.title = getString(R.string.support_banner_title)
            supportPreference?.summary = getString(R.string.support_banner_subtitle)
            supportPreference?.icon = ContextCompat.getDrawable(requireContext(), R.drawable.heart_badge_icon_gray)
        }
    }
}
