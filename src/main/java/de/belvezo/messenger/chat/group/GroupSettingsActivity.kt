/*
 * Lets the user switch a group chat between public and private and between read-only and writable,
 * starting from the values in the launching intent, and saves only what changed. onCreate binds
 * the switch rows and calls updateSwitchSettings, which both switch listeners also call. Each such
 * call ends by invalidating the menu, so onCreateOptionsMenu rechecks whether the finish item is
 * enabled by comparing the switches against the intent extras. Pressing finish sends the changed
 * values to GroupChatManager on the IO dispatcher and then closes the activity.
 */
package de.belvezo.messenger.chat.group

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.service.ConfigService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.applyWebsiteLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("NOTHING_TO_INLINE")
class GroupSettingsActivity : AbstractToolbarActivity() {
    override fun getLayout(): Int = R.layout.activity_group_settings

    private val configService: ConfigService = ServiceManager.getInstance().configService

    private var publiclyTextView: TextView? = null
    private var publiclyHintTextView: TextView? = null
    private var publiclySwitch: SwitchCompat? = null

    private var readOnlyTextView: TextView? = null
    private var readOnlyHintTextView: TextView? = null
    private var readOnlySwitch: SwitchCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(R.string.group_settings)

        val publicly = findViewById<RelativeLayout>(R.id.visibility)
        val readOnly = findViewById<RelativeLayout>(R.id.permission)

        publiclyTextView = publicly.findViewById(R.id.textView)
        publiclyHintTextView = publicly.findViewById(R.id.hintTextView)
        publiclySwitch = publicly.findViewById(R.id.switchView)
        publiclySwitch?.setOnCheckedChangeListener { _, b ->
            updateSwitchSettings(b, readOnlySwitch != null && readOnlySwitch!!.isChecked)
        }

        readOnlyTextView = readOnly.findViewById(R.id.textView)
        readOnlyHintTextView = readOnly.findViewById(R.id.hintTextView)
        readOnlySwitch = readOnly.findViewById(R.id.switchView)
        readOnlySwitch?.setOnCheckedChangeListener { _, b ->
            updateSwitchSettings(publiclySwitch != null && publiclySwitch!!.isChecked, b)
        }

        updateSwitchSettings(isPublicly, isReadOnly)
    }

    private fun updateSwitchSettings(publicly: Boolean, readOnly: Boolean) {
        publiclyTextView?.text = getString(R.string.publicly)
        publiclyHintTextView?.text =
            SpannableStringBuilder(getString(R.string.publicly_hint)).applyWebsiteLink(
                configService.getWebsite(),
            )
        publiclyHintTextView?.movementMethod = LinkMovementMethod.getInstance()
        publiclySwitch?.isChecked = publicly

        readOnlyTextView?.text = getString(R.string.read_only)
        readOnlyHintTextView?.text = getString(R.string.read_only_hint)
        readOnlySwitch?.isChecked = readOnly
        // This rebuilds the options menu, so the enabled state of the finish item follows every
        // toggle.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_finish, menu)
        val finish = menu?.findItem(R.id.finish)
        finish?.isEnabled = hasPubliclyChanged() || hasReadOnlyChanged()
        // A disabled finish item keeps its icon but shows it at alpha 130 instead of full 255.
        finish?.icon?.alpha = if (finish?.isEnabled == true) 255 else 130
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * If the switch is null, let yields null and the comparison with true fails, so a missing
     * switch counts as changed.
     */
    private fun hasPubliclyChanged() =
        !(publiclySwitch?.let { isPublicly == it.isChecked } == true)

    private fun hasReadOnlyChanged() =
        !(readOnlySwitch?.let { isReadOnly == it.isChecked } == true)

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.finish -> {
                // The switch states are read on the main thread before the coroutine moves to IO,
                // so the background block never touches views.
                val publicly = publiclySwitch?.isChecked == true
                val readOnly = readOnlySwitch?.isChecked == true
                val publiclyChanged = hasPubliclyChanged()
                val readOnlyChanged = hasReadOnlyChanged()
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        // Without a groupJid extra nothing is saved, but the activity still
                        // finishes.
                        groupJid?.let { groupJid ->
                            if (publiclyChanged) {
                                GroupChatManager.updatePublicly(
                                    this@GroupSettingsActivity,
                                    groupJid,
                                    publicly,
                                )
                            }
                            if (readOnlyChanged) {
                                GroupChatManager.updateReadOnly(
                                    this@GroupSettingsActivity,
                                    groupJid,
                                    readOnly,
                                )
                            }
                        }
                    }
                    // This runs after withContext returns, back on lifecycleScope's main context.
                    // If the activity is destroyed first, the scope is cancelled and this line is
                    // skipped.
                    finish()
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    /**
     * These getters have no backing field and read the intent on every access. A missing boolean
     * extra reads as false.
     */
    private inline val groupJid: String?
        get() = intent.getStringExtra("groupJid")

    private inline val isPublicly: Boolean
        get() = intent.getBooleanExtra("publicly", false)

    private inline val isReadOnly: Boolean
        get() = intent.getBooleanExtra("chatReadOnly", false)
}
