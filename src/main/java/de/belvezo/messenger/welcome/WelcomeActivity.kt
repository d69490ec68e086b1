package de.belvezo.messenger.welcome

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.ActivityManager

/**
 * First screen of a new or unregistered user: the welcome text, links to the terms of service and
 * the privacy policy, and accept, which goes on to the number entry with the "phoneNumber" extra
 * this screen was opened with, if any.
 */
class WelcomeActivity : AbstractToolbarActivity() {

    override fun getLayout(): Int = R.layout.activity_welcome

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configService = ServiceManager.getInstance().configService
        findViewById<TextView>(R.id.welcomeTextView).setText(R.string.welcome)
        val termsPrivacyTextView = findViewById<TextView>(R.id.termsPrivacyTextView)
        // The string holds the two links around %1$s and %2$s; LinkMovementMethod opens them in the browser.
        termsPrivacyTextView.text = Html.fromHtml(
            getString(R.string.terms_of_service_privacy_policy, configService.termsOfServiceURL, configService.privacyPolicyURL),
            Html.FROM_HTML_MODE_LEGACY
        )
        termsPrivacyTextView.movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(R.id.acceptButton).setOnClickListener {
            ActivityManager.openVerifyActivity(this, intent.getStringExtra("phoneNumber"))
            finish()
        }
    }
}
