package de.belvezo.messenger.discover

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import de.belvezo.messenger.R

/**
 * Custom banner view that can be used for profile visibility and support messages
 */
class InfoBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    
    private var infoIcon: ImageView
    private var customBadge: View
    private var customBadgeBackground: ImageView
    private var customBadgeIcon: ImageView
    private var titleText: TextView
    private var subtitleText: TextView
    private var actionButton: Button
    private var closeButton: ImageView
    
    private var onActionClick: (() -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null
    private var isPublic = false
    
    init {
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.info_banner_view, this, true)
        
        // Find views
        infoIcon = findViewById(R.id.info_icon)
        customBadge = findViewById(R.id.custom_badge)
        customBadgeBackground = findViewById(R.id.custom_badge_background)
        customBadgeIcon = findViewById(R.id.custom_badge_icon)
        titleText = findViewById(R.id.title_text)
        subtitleText = findViewById(R.id.subtitle_text)
        actionButton = findViewById(R.id.action_button)
        closeButton = findViewById(R.id.close_button)
        
        setupClickListeners()
    }
    
    private fun setupClickListeners() {
        // The callback field is read on each click, so listeners can be set or replaced at any
        // time; a null callback makes the click do nothing.
        actionButton.setOnClickListener {
            onActionClick?.invoke()
        }
        
        closeButton.setOnClickListener {
            onCloseClick?.invoke()
        }
    }
    
    /**
     * Set banner content with default or custom values
     * @param badgeIconResId If provided, shows a custom badge instead of the info icon
     * @param badgeBackgroundColor If provided, adds colored background behind badge icon
     */
    fun setContent(
        title: String? = null,
        subtitle: String? = null,
        buttonText: String? = null,
        iconResId: Int? = null,
        iconTintColor: Int? = null,
        badgeIconResId: Int? = null,
        badgeBackgroundColor: Int? = null
    ) {
        // A null argument leaves the current text unchanged rather than clearing it.
        title?.let { titleText.text = it }
        subtitle?.let { subtitleText.text = it }
        buttonText?.let { actionButton.text = it }
        
        // Handle custom badge vs regular icon
        if (badgeIconResId != null) {
            // Use custom badge
            customBadge.visibility = View.VISIBLE
            infoIcon.visibility = View.GONE
            customBadgeIcon.setImageResource(badgeIconResId)
            
            // Clear any tint so the badge displays with its original colors
            customBadgeIcon.colorFilter = null
            customBadgeIcon.imageTintList = null
            
            // Handle background if provided
            if (badgeBackgroundColor != null) {
                customBadgeBackground.visibility = View.VISIBLE
                // badgeBackgroundColor is a color resource id resolved through getColor, not a
                // color value.
                customBadgeBackground.setColorFilter(context.getColor(badgeBackgroundColor))
            } else {
                // Hide background completely
                customBadgeBackground.visibility = View.GONE
            }
        } else {
            // Use regular info icon
            customBadge.visibility = View.GONE
            infoIcon.visibility = View.VISIBLE
            // A null iconResId keeps whatever image was last set. Switching back from a badge
            // therefore shows the previous icon, not a default one.
            iconResId?.let { infoIcon.setImageResource(it) }
            // iconTintColor is also a color resource id, resolved through getColor.
            iconTintColor?.let { infoIcon.setColorFilter(context.getColor(it)) }
        }
    }
    
    /**
     * Set profile visibility state and update banner accordingly
     */
    fun setProfileVisibility(isPublic: Boolean) {
        // Stored before updating because updateProfileVisibility reads this field.
        this.isPublic = isPublic
        updateProfileVisibility()
    }
    
    /**
     * Update banner content based on profile visibility
     */
    private fun updateProfileVisibility() {
        // No badge arguments are passed, so either branch replaces any support badge with the
        // regular info icon.
        if (isPublic) {
            // Profile is public, show option to make it private
            setContent(
                title = context.getString(R.string.makeProfilePrivate),
                subtitle = context.getString(R.string.makeProfilePrivateDescription),
                buttonText = context.getString(R.string.makePrivate)
            )
        } else {
            // Profile is private, show option to make it public
            setContent(
                title = context.getString(R.string.makeProfilePublic),
                subtitle = context.getString(R.string.makeProfilePublicDescription),
                buttonText = context.getString(R.string.makePublic)
            )
        }
    }
    
    /**
     * Set action button click listener
     */
    fun setOnActionClickListener(listener: (() -> Unit)?) {
        this.onActionClick = listener
    }
    
    /**
     * Set close button click listener
     */
    fun setOnCloseClickListener(listener: (() -> Unit)?) {
        this.onCloseClick = listener
    }
    
    /**
     * Show the banner
     */
    fun show() {
        visibility = View.VISIBLE
    }
    
    /**
     * Hide the banner
     */
    fun hide() {
        visibility = View.GONE
    }
    
    /**
     * Check if banner is visible
     */
    fun isVisible(): Boolean {
        // Only VISIBLE counts. An INVISIBLE banner reports false, so toggle() on it calls show().
        return visibility == View.VISIBLE
    }
    
    /**
     * Get current profile visibility state
     */
    fun isPublic(): Boolean {
        return isPublic
    }
    
    /**
     * Toggle banner visibility
     */
    fun toggle() {
        if (isVisible()) hide() else show()
    }
    
    /**
     * Set up support banner
     * @param title Custom title (optional, uses default if null)
     * @param subtitle Custom subtitle (optional, uses default if null) 
     * @param buttonText Custom button text (optional, uses default if null)
     */
    fun setSupportBanner(
        title: String? = null,
        subtitle: String? = null,
        buttonText: String? = null
    ) {
        // The heart badge is always used with no background color, so the badge background is
        // hidden.
        setContent(
            title = title ?: context.getString(R.string.support_banner_title),
            subtitle = subtitle ?: context.getString(R.string.support_banner_subtitle),
            buttonText = buttonText ?: context.getString(R.string.support_button),
            badgeIconResId = R.drawable.heart_badge_icon
        )
    }
}
