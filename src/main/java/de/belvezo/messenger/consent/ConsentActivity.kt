/*
 * Shows a consent screen with a tinted shield, three benefit rows and an accept button. Pressing
 * the button runs the consent form flow through ConsentManager, records that the dialog was shown
 * and closes the screen. onCreate binds the lateinit views before the three setup steps run,
 * because each step reads those fields.
 */
package de.belvezo.messenger.consent

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.util.Settings

class ConsentActivity : AbstractToolbarActivity() {

    private lateinit var benefitsLayout: LinearLayout
    private lateinit var shieldIcon: ImageView
    private lateinit var acceptButton: Button

    override fun getLayout(): Int {
        return R.layout.activity_consent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.consent_menu_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        shieldIcon = findViewById(R.id.shield_icon)
        acceptButton = findViewById(R.id.accept_button)
        benefitsLayout = findViewById(R.id.benefits_layout)

        setupConsentCard()
        setupBenefits()
        setupButton()
    }

    private fun setupConsentCard() {
        // Tint the shield icon turquoise
        val tintColor = ContextCompat.getColor(this, R.color.turquoise)
        shieldIcon.setColorFilter(tintColor)
    }

    /**
     * Describes one benefit row: the icon drawable, the circle background color, the icon tint and
     * the text, all as resource ids.
     */
    private data class BenefitData(
        val iconResId: Int,
        val iconBgColor: Int,
        val iconFgColor: Int,
        val textResId: Int
    )

    private fun setupBenefits() {
        /**
         * Clearing first keeps the rows from doubling if this runs again on the same layout.
         */
        benefitsLayout.removeAllViews()

        // Define the benefits data
        val benefits = listOf(
            BenefitData(R.drawable.account_circle, R.color.pink, R.color.white, R.string.consent_bullet_personalized),
            BenefitData(R.drawable.google_analytics_custom, R.color.blue, R.color.white, R.string.consent_bullet_measurement),
            BenefitData(R.drawable.lock_custom, R.color.orange, R.color.white, R.string.consent_bullet_device_info)
        )

        val inflater = layoutInflater

        /**
         * Each row is inflated against benefitsLayout without attaching it, so it receives
         * LinearLayout.LayoutParams, which the margin cast below relies on. The row is then added
         * explicitly.
         */
        benefits.forEach { benefit ->
            val row = inflater.inflate(R.layout.benefit_row, benefitsLayout, false)

            val iconFrame = row.findViewById<android.widget.FrameLayout>(R.id.benefitIconFrame)
            val iconView = row.findViewById<ImageView>(R.id.benefitIcon)
            val titleView = row.findViewById<TextView>(R.id.benefitTitle)
            val descriptionView = row.findViewById<TextView>(R.id.benefitDescription)

            // Set the dynamic values
            iconView.setImageResource(benefit.iconResId)
            iconView.setColorFilter(ContextCompat.getColor(this, benefit.iconFgColor))

            // An oval filled with the row's background color gives the tinted icon a circular
            // backdrop.
            val circleDrawable = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.OVAL
                setColor(ContextCompat.getColor(this@ConsentActivity, benefit.iconBgColor))
            }
            iconFrame.background = circleDrawable

            // Only the description view shows the benefit text; the title view is hidden.
            titleView.visibility = View.GONE
            descriptionView.apply {
                text = getString(benefit.textResId)
                setTextColor(ContextCompat.getColor(this@ConsentActivity, R.color.textColorSecondary))
                visibility = View.VISIBLE
            }

            benefitsLayout.addView(row)

            // Add 12dp margin bottom except for the last row
            if (benefit != benefits.last()) {
                val params = row.layoutParams as LinearLayout.LayoutParams
                // Converts dp to pixels: at density 3.0 this gives 36 pixels, and toInt truncates
                // any fraction.
                params.bottomMargin = (12 * resources.displayMetrics.density).toInt()
                // Reassigning the params makes the row, which is already attached, lay out again
                // with the new margin.
                row.layoutParams = params
            }
        }
    }

    private fun setupButton() {
        acceptButton.setOnClickListener {
            // The completion's flag is ignored. The dialog is marked as shown and the screen is
            // finished whether the form succeeded or failed.
            ConsentManager.showUMPForm(this) { gdprApplies ->
                Settings.setUMPDialogShown(this, true)
                finish()
            }
        }
    }
}
