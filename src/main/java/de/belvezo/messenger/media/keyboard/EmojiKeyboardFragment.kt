package de.belvezo.messenger.media.keyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import de.belvezo.messenger.media.R

/**
 * keyboardHeight is mutable so EmojiKeyboardManager can change it before detaching and reattaching
 * this fragment, which rebuilds the view at the new height.
 */
class EmojiKeyboardFragment(
    private val editText: EditText?,
    var keyboardHeight: Int
) : Fragment() {
    private var emojiView: EmojiView? = null

    /**
     * Used by the fragment manager when it restores this fragment into a recreated screen. Such a
     * copy has no text field and shows nothing; the screen starts with the panel closed, and
     * opening it replaces the copy.
     */
    constructor() : this(null, 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (editText == null) return null
        val view = inflater.inflate(
            R.layout.fragment_emoji_keyboard,
            container,
            false
        )

        setupEmojiView(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is rebuilt on every detach/attach cycle, so the old EmojiView is torn down here
        // before a new one is set up.
        emojiView?.tearDown()
    }

    private fun setupEmojiView(view: View) {
        val context = requireContext()

        val theming = EmojiTheming.from(context)
        // Keeps the library's default background, divider and text colors for this context and
        // overrides only the primary and secondary colors.
        val customEmojiTheming = EmojiTheming(
            /* backgroundColor = */ theming.backgroundColor,
            /* primaryColor = */ ContextCompat.getColor(context, R.color.emoji_primary_color),
            /* secondaryColor = */ ContextCompat.getColor(context, R.color.emoji_secondary_color),
            /* dividerColor = */ theming.dividerColor,
            /* textColor = */ theming.textColor,
            /* textSecondaryColor = */ theming.textSecondaryColor
        )

        emojiView = view.findViewById(R.id.emoji_view)

        emojiView?.layoutParams?.height = keyboardHeight
        // Assigning the same params object again makes the view request a new layout, so the
        // changed height takes effect.
        emojiView?.layoutParams = emojiView?.layoutParams

        emojiView?.setUp(
            /* rootView = */
            view.rootView,

            null,

            null,

            /* editText = */
            editText,

            customEmojiTheming
        )
    }
}
