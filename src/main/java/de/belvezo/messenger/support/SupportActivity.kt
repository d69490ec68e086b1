/*
 * Shows a screen where the user can buy a support subscription or, if already subscribed, open its
 * management page. onCreate binds the views and builds the profile picture, badges and benefit
 * rows. It then registers LiveData observers on the purchase service and wires the buttons, then
 * starts a coroutine that syncs the subscription status before redrawing. updateSubscriptionState
 * is the single redraw path: the coroutine and the observers all call it, and it switches the
 * whole layout between the subscribed and unsubscribed states. The hasSubscription flag it writes
 * is what the subscribe button's click handler and the price observer read.
 */
package de.belvezo.messenger.support

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import de.hdodenhof.circleimageview.CircleImageView
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.manager.ProfilePictureManager
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.service.ConfigService
import de.belvezo.messenger.service.PurchaseService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.ComponentUtil
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Support activity for managing subscriptions.
 */
class SupportActivity : AbstractToolbarActivity() {

    /**
     * These three services are read from the ServiceManager singleton when the activity object is
     * constructed, so they are available before onCreate runs.
     */
    private val purchaseService: PurchaseService = ServiceManager.getInstance().purchaseService
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val configService: ConfigService = ServiceManager.getInstance().configService

    private lateinit var profileImage: CircleImageView
    private lateinit var supportBadge: View
    private lateinit var earthBadge: View
    private lateinit var titleText: TextView
    private lateinit var benefitsLayout: LinearLayout
    private lateinit var subscribeButton: Button
    private lateinit var laterButton: Button
    private lateinit var privacyPolicyButton: TextView
    private lateinit var termsOfServiceButton: TextView
    private lateinit var subscriptionInfoText: TextView

    /**
     * Starts false and is written by the isSubscribed observer and by updateSubscriptionState. It
     * decides whether the subscribe button opens the purchase flow or the management page, and
     * whether a price update may relabel that button.
     */
    private var hasSubscription = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.support)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // These assignments must come before the setup calls below, because each of those calls
        // reads these lateinit fields and would throw UninitializedPropertyAccessException
        // otherwise.
        profileImage = findViewById(R.id.profile_image)
        supportBadge = findViewById(R.id.support_badge)
        earthBadge = findViewById(R.id.earth_badge)
        titleText = findViewById(R.id.title_text)
        benefitsLayout = findViewById(R.id.benefits_layout)
        subscribeButton = findViewById(R.id.subscribe_button)
        laterButton = findViewById(R.id.later_button)
        privacyPolicyButton = findViewById(R.id.privacy_policy_button)
        termsOfServiceButton = findViewById(R.id.terms_of_service_button)
        subscriptionInfoText = findViewById(R.id.subscription_info_text)

        setupProfilePicture()
        setupBadges()
        setupBenefits()
        // Observers use this activity as their lifecycle owner. LiveData delivers any value
        // already held once the activity starts, so updateSubscriptionState can run several times
        // during startup.
        setupObservers()
        setupButtons()

        // Sync subscription status, refresh the UI, then prefetch product details
        lifecycleScope.launch {
            purchaseService.checkAndSyncSubscriptionStatusSuspend()
            updateSubscriptionState()
            purchaseService.prefetchProduct()
        }
    }

    /**
     * Supplies the layout resource for the toolbar base class.
     */
    override fun getLayout(): Int {
        return R.layout.activity_support
    }

    private fun setupProfilePicture() {
        // The work is posted to the view's message queue. If there is no stored picture, the
        // bitmap is null or decoding throws, the layout's default image stays. The rotation runs
        // in every case.
        profileImage.post {
            ProfilePictureManager.get()?.let { profilePictureFile ->
                try {
                    val bitmap = ProfilePictureManager.getBitmap(this, profilePictureFile)
                    if (bitmap != null) {
                        val circularBitmap = BitmapUtil.createCircleBitmap(bitmap)
                        profileImage.setImageBitmap(circularBitmap)
                    }
                } catch (e: Exception) {
                    Timber.tag("SupportActivity").e(e, "Failed to load profile picture")
                }
            }
            ComponentUtil.rotateOnce(profileImage)
        }
    }

    /**
     * The billing observer ignores the delivered value, because updateSubscriptionState reads
     * isBillingAvailable itself.
     */
    private fun setupObservers() {
        // Observe subscription status
        purchaseService.isSubscribed.observe(this) { isSubscribed ->
            hasSubscription = isSubscribed ?: false
            // This call immediately recomputes hasSubscription. When the LiveData value is null it
            // falls back to the account repository, so the false assigned just above does not
            // last.
            updateSubscriptionState()
        }

        // Observe price
        purchaseService.priceText.observe(this) { priceText ->
            if (priceText.isNotEmpty()) {
                subscriptionInfoText.text = getString(R.string.support_subscription_info, priceText)
                // While subscribed, the button reads "manage subscription", so a price update must
                // not overwrite that label.
                if (!hasSubscription) {
                    subscribeButton.text = getString(R.string.support_subscribe_button, priceText)
                }
            }
        }

        // Observe billing availability
        purchaseService.isBillingAvailable.observe(this) { _ ->
            updateSubscriptionState() // Update UI when billing availability changes
        }
    }

    private fun setupButtons() {
        subscribeButton.setOnClickListener {
            // The flag decides the branch at click time. On a failed purchase nothing happens and
            // the screen stays open. On success, finish runs only inside the completion callback
            // of ChatManager.setSubscription, so the activity closes after the status is recorded.
            if (hasSubscription) {
                // Open subscription settings
                openSubscriptionSettings()
            } else {
                // Attempt to purchase subscription
                purchaseService.purchase(this) { success ->
                    if (success) {
                        // Set subscription status in ChatManager
                        ChatManager.setSubscription(this, true) {
                            finish()
                        }
                    }
                }
            }
        }

        laterButton.setOnClickListener {
            finish()
        }

        // If the config service returns no URL, the click does nothing. The same holds for the
        // terms link below.
        privacyPolicyButton.setOnClickListener {
            configService.getPrivacyPolicyURL()?.let { privacyPolicyUrl ->
                ActivityManager.openBrowser(this, privacyPolicyUrl.toString().toUri())
            }
        }

        termsOfServiceButton.setOnClickListener {
            configService.getTermsOfServiceURL()?.let { termsOfServiceUrl ->
                ActivityManager.openBrowser(this, termsOfServiceUrl.toString().toUri())
            }
        }
    }

    /**
     * Runs on creation and again on every updateSubscriptionState, so the earth badge follows the
     * repository's current public flag.
     */
    private fun setupBadges() {
        // Support badge is always shown, earth badge only for public accounts
        val isPubliclySubscribed = accountRepository.isPublicly()

        supportBadge.visibility = View.VISIBLE
        earthBadge.visibility = if (isPubliclySubscribed) View.VISIBLE else View.GONE
    }

    /**
     * All five fields are resource ids. The two colors are color resources that are resolved
     * through ContextCompat when a row is built.
     */
    private data class BenefitData(
        val iconResId: Int,
        val iconBgColor: Int,
        val iconFgColor: Int,
        val titleResId: Int,
        val descriptionResId: Int
    )

    private fun setupBenefits() {
        /**
         * Clearing first means rows are not duplicated if this method runs again.
         */
        benefitsLayout.removeAllViews()

        val benefits = listOf(
            BenefitData(
                R.drawable.advertisements_off,
                R.color.orange,
                R.color.white,
                R.string.support_benefit_ad_free_title,
                R.string.support_benefit_ad_free_desc
            ),
            BenefitData(
                R.drawable.heart,
                R.color.pink,
                R.color.white,
                R.string.support_benefit_badge_title,
                R.string.support_benefit_badge_desc
            ),
            BenefitData(
                R.drawable.rotate_right,
                R.color.blue,
                R.color.white,
                R.string.support_benefit_rotate_title,
                R.string.support_benefit_rotate_desc
            ),
            BenefitData(
                R.drawable.star,
                R.color.yellow,
                R.color.white,
                R.string.support_benefit_appreciation_title,
                R.string.support_benefit_appreciation_desc
            )
        )

        /**
         * Each row is inflated with benefitsLayout as parent but not attached. That gives it
         * LinearLayout.LayoutParams, which the cast below relies on before addView.
         */
        for (benefit in benefits) {
            // Inflate benefit row layout
            val row = layoutInflater.inflate(R.layout.benefit_row, benefitsLayout, false)

            val iconFrame = row.findViewById<FrameLayout>(R.id.benefitIconFrame)
            val icon = row.findViewById<ImageView>(R.id.benefitIcon)
            val title = row.findViewById<TextView>(R.id.benefitTitle)
            val desc = row.findViewById<TextView>(R.id.benefitDescription)

            // Set icon style
            icon.setImageResource(benefit.iconResId)
            icon.setColorFilter(ContextCompat.getColor(this, benefit.iconFgColor))

            // Each row gets its own oval drawable filled with that benefit's background color.
            iconFrame.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(this@SupportActivity, benefit.iconBgColor))
            }

            // Set texts
            title.text = getString(benefit.titleResId)
            desc.text = getString(benefit.descriptionResId)

            benefitsLayout.addView(row)

            // Add some space between benefits
            if (benefit != benefits.last()) {
                // last() is compared with data-class equality, so the last row, and any row equal
                // to it, gets no margin. Example: 14 dp at density 2.75 is 38.5, which toInt
                // truncates to 38 px.
                val params = row.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = (14 * resources.displayMetrics.density).toInt()
                row.layoutParams = params
            }
        }
    }

    /**
     * The status comes from the LiveData value, or from the repository when that value is null.
     * Billing counts as available while its value is null, and a null price becomes an empty
     * string. Example: isSubscribed is null and the repository says true, which gives the
     * subscribed layout.
     */
    private fun updateSubscriptionState() {
        // Get current subscription status
        hasSubscription = purchaseService.isSubscribed.value ?: accountRepository.hasSubscription()

        // Check if billing is available - default to true if value hasn't loaded yet
        val isBillingAvailable = purchaseService.isBillingAvailable.value ?: true

        // Update price and subscription info
        val priceText = purchaseService.priceText.value ?: ""
        if (priceText.isNotEmpty()) {
            subscriptionInfoText.text = getString(R.string.support_subscription_info, priceText)
        } else {
            // With no price known, the resource is set without a formatting argument.
            subscriptionInfoText.setText(R.string.support_subscription_info)
        }

        // Update UI based on subscription status
        if (hasSubscription) {
            // Active subscription
            titleText.setText(R.string.support_subscription_active)
            // Benefits are hidden once subscribed, leaving only the title and the management
            // button.
            benefitsLayout.visibility = View.GONE
            subscribeButton.setText(R.string.support_manage_subscription)
            subscribeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.red_light))
            // The management button stays enabled whatever the billing state, because it only
            // opens a URL.
            subscribeButton.isEnabled = true
            laterButton.setText(R.string.close)
        } else {
            // No subscription
            titleText.setText(R.string.support_banner_title)
            benefitsLayout.visibility = View.VISIBLE
            if (priceText.isNotEmpty()) {
                subscribeButton.text = getString(R.string.support_subscribe_button, priceText)
            } else {
                subscribeButton.setText(R.string.support_subscribe_button)
            }
            subscribeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.turquoise))
            // Disabled only when billing is reported as false. A null value keeps the button
            // usable.
            subscribeButton.isEnabled = isBillingAvailable
            laterButton.setText(R.string.nickname_dialog_later_button)
        }

        // Update badges
        setupBadges()
    }

    /**
     * A null settings URL makes the click do nothing. Unlike the policy links, this one builds an
     * ACTION_VIEW intent directly rather than going through ActivityManager.openBrowser.
     */
    private fun openSubscriptionSettings() {
        val settingsUrl = configService.getSubscriptionSettingsURL()
        if (settingsUrl != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsUrl))
            startActivity(intent)
        }
    }

}
