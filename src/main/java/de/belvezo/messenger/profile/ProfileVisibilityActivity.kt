/*
 * Shows a switch for whether the user's profile is visible, with a description that names the user
 * and links to the configured website. onCreate takes the switch's starting state from the
 * launching Intent, falling back to the stored account setting, and builds the description through
 * createFormattedDescription. Each toggle replaces the activity result with RESULT_OK and the new
 * value. If the switch is never touched, no result is set.
 */
package de.belvezo.messenger.profile

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.service.ConfigService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.applyWebsiteLink

class ProfileVisibilityActivity : AbstractToolbarActivity() {

    private var visibilitySwitch: SwitchCompat? = null
    private var visibilityDescription: TextView? = null
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val configService: ConfigService = ServiceManager.getInstance().configService

    override fun getLayout(): Int = R.layout.activity_profile_visibility

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setToolbarTitle(R.string.profile_visibility)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        visibilitySwitch = findViewById(R.id.visibilitySwitch)
        visibilityDescription = findViewById(R.id.visibilityDescription)
        // The "profileVisibility" key is read here and written back in the result, so the caller
        // sends and receives the same extra.
        val isProfileVisible = intent.getBooleanExtra(
            "profileVisibility",
            accountRepository.isPublicly
        )
        visibilitySwitch?.isChecked = isProfileVisible
        val formattedDescription = createFormattedDescription(accountRepository.nickname)
        visibilityDescription?.text = formattedDescription
        // Needed so that clickable spans in the description react to taps.
        visibilityDescription?.movementMethod = LinkMovementMethod.getInstance()
        // Toggling back to the starting value still yields RESULT_OK, now carrying that same
        // value.
        visibilitySwitch?.setOnCheckedChangeListener { _: CompoundButton?, checked: Boolean ->
            val returnIntent = Intent()
            returnIntent.putExtra("profileVisibility", checked)
            setResult(RESULT_OK, returnIntent)
        }
    }

    private fun createFormattedDescription(nickname: String?): SpannableStringBuilder {
        // The leading space keeps the nickname apart from the word before it. For "Ana" this gives
        // " Ana", and the bold and colour spans below cover all four characters, the space
        // included.
        val nicknameText =
            if (nickname.isNullOrBlank()) "" else " $nickname"
        val fullText =
            getString(R.string.profile_visibility_description, nicknameText)
        val spannableString = SpannableString(fullText)
        val nicknameStart = fullText.indexOf(nicknameText)
        // indexOf("") returns 0, so the emptiness check is what skips styling when there is no
        // nickname. If the nickname text occurs more than once, only its first occurrence is
        // styled.
        if (nicknameStart >= 0 && nicknameText.isNotEmpty()) {
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                nicknameStart,
                nicknameStart + nicknameText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val textColor = ContextCompat.getColor(this, R.color.textColor)
            spannableString.setSpan(
                ForegroundColorSpan(textColor),
                nicknameStart,
                nicknameStart + nicknameText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val formattedDescription = SpannableStringBuilder(spannableString)
        val profileURL = configService.website
        return formattedDescription.applyWebsiteLink(profileURL)
    }
}
