/*
 * Switches a chat text field between the system soft keyboard and an emoji panel shown as a
 * fragment inside a container view. setup() must run first: it hides the container and registers a
 * button click handler, a text watcher, a global layout listener and a back callback, which
 * cleanUp() removes again. The inner classes and the manager share two flags, isEmojiKeyboardOpen
 * and isKeyboardOpen, plus the current panel fragment. The panel's height is the last soft
 * keyboard height measured in portrait and kept in default shared preferences, or otherwise the
 * fallback value from Environment.getDisplayHeight(activity, 33).
 */
package de.belvezo.messenger.media.keyboard

import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.preference.PreferenceManager
import com.vanniktech.emoji.EmojiEditText
import de.belvezo.messenger.media.R
import de.belvezo.messenger.media.util.Environment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EmojiKeyboardManager(
    private val activity: FragmentActivity,
    private val containerId: Int,
    private val emojiButton: ImageView,
    private val editText: EmojiEditText
) {
    /**
     * True while the emoji panel is shown; the button icon is switched in step with it.
     */
    private var isEmojiKeyboardOpen = false

    private lateinit var emojiContainerView: FragmentContainerView

    private lateinit var keyboardHeightDetector: KeyboardHeightDetector
    private val backButtonKeyboardCloser = BackButtonKeyboardCloser()
    /**
     * Non-null only while a panel fragment added by openEmojiKeyboard is in place; it stops a
     * second one from being added.
     */
    private var emojiKeyboardFragment: EmojiKeyboardFragment? = null

    private lateinit var autoCloseEmojiKeyboard: AutoCloseEmojiKeyboard
    /**
     * The window's decor root, observed for layout passes and used to read window insets.
     */
    private val rootView: View = activity.window.decorView.rootView

    companion object {
        private const val KEYBOARD_HEIGHT_PORTRAIT_KEY = "keyboard_height_portrait"
    }

    /**
     * Must be called once before any other method, because it assigns the lateinit fields;
     * closeKeyboard or cleanUp called earlier throws UninitializedPropertyAccessException.
     */
    fun setup(): EmojiKeyboardManager {
        emojiContainerView = activity.findViewById(containerId)
        emojiContainerView.visibility = View.GONE

        emojiButton.setOnClickListener { toggleEmojiKeyboard() }

        autoCloseEmojiKeyboard = AutoCloseEmojiKeyboard()
        editText.addTextChangedListener(autoCloseEmojiKeyboard)

        val orientation = activity.resources.configuration.orientation
        keyboardHeightDetector = KeyboardHeightDetector(rootView, orientation)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(keyboardHeightDetector)

        activity.onBackPressedDispatcher.addCallback(activity, backButtonKeyboardCloser)

        return this
    }

    // shows the soft input keyboard after a short delay
    fun openKeyboard() {
        editText.postDelayed({ KeyBoardUtil.showKeyboard(activity, editText) }, 200)
    }

    fun closeKeyboard() {
        closeSoftInputKeyboard()
        closeEmojiKeyboard()
        isEmojiKeyboardOpen = false
        // Clearing isKeyboardOpen here means a later layout pass that sees an IME height of 0 does
        // not run the detector's close branch.
        isKeyboardOpen = false
    }

    /**
     * Reverses the three registrations made in setup() and cancels a pending height update.
     */
    fun cleanUp() {
        // Does not close the panel or reset the flags; it only detaches the listeners.
        editText.removeTextChangedListener(autoCloseEmojiKeyboard)
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardHeightDetector)
        keyboardHeightDetector.cancelDebounce()
        backButtonKeyboardCloser.remove()
    }

    /**
     * Set true only in toggleKeyboard, when the user switches from the panel back to the soft
     * keyboard; the layout listener and the back callback read it.
     */
    private var isKeyboardOpen = false

    private fun toggleEmojiKeyboard() {
        if (!isEmojiKeyboardOpen) {
            isKeyboardOpen = false
            closeSoftInputKeyboard()
            openEmojiKeyboard()
            // Keeps a tap on the field from raising the soft keyboard over the open panel.
            editText.showSoftInputOnFocus = false
            emojiButton.setImageResource(R.drawable.keyboard)
            isEmojiKeyboardOpen = true
        } else {
            toggleKeyboard()
        }
    }

    private fun toggleKeyboard() {
        // Set before the IME is shown, so the detector can close everything once the IME later
        // reports a height of 0.
        isKeyboardOpen = true
        closeEmojiKeyboard()
        openSoftInputKeyboard()
        editText.showSoftInputOnFocus = true
        emojiButton.setImageResource(R.drawable.emoticon_happy_outline)
        isEmojiKeyboardOpen = false
    }

    private fun openEmojiKeyboard() {
        if (emojiKeyboardFragment == null) {
            emojiContainerView.visibility = View.VISIBLE
            emojiKeyboardFragment = openEmojiKeyboardFragment()
            // Sets the container height and switches the window to ADJUST_NOTHING, so the layout
            // does not shift when the panel takes the IME's place.
            adjustEmojiKeyboard()
        }
    }

    /**
     * Runs its reset even with no fragment present: the container goes back to wrap content and
     * hidden, and ADJUST_RESIZE is restored, so calling it while closed just reasserts the closed
     * state.
     */
    private fun closeEmojiKeyboard() {
        if (emojiKeyboardFragment != null) {
            closeEmojiKeyboardFragment()
            emojiKeyboardFragment = null
        }

        val params = emojiContainerView.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        emojiContainerView.layoutParams = params
        emojiContainerView.visibility = View.GONE
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        isEmojiKeyboardOpen = false
        emojiButton.setImageResource(R.drawable.emoticon_happy_outline)
    }

    private fun openSoftInputKeyboard() {
        KeyBoardUtil.showKeyboard(activity, editText)
    }

    private fun closeSoftInputKeyboard() {
        if (KeyBoardUtil.isOpen(activity)) {
            KeyBoardUtil.hideKeyboard(activity, editText)
        }
    }

    private fun openEmojiKeyboardFragment(): EmojiKeyboardFragment {
        val emojiKeyboardFragment = EmojiKeyboardFragment(
            editText = editText,
            keyboardHeight = getKeyboardHeight()
        )

        val transaction = activity.supportFragmentManager.beginTransaction()
        // replace drops any fragment already in the container, such as a restored copy with no
        // text field; commit runs asynchronously.
        transaction.replace(containerId, emojiKeyboardFragment).commit()

        return emojiKeyboardFragment
    }

    /**
     * Removes whatever fragment sits in the container, not only the tracked one, and reports
     * whether one was found.
     */
    private fun closeEmojiKeyboardFragment(): Boolean {
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        val existingFragment: Fragment? = fragmentManager.findFragmentById(containerId)
        if (existingFragment != null) {
            transaction.remove(existingFragment)
            transaction.commit()
            return true
        }

        return false
    }

    private fun adjustEmojiKeyboard() {
        val params = emojiContainerView.layoutParams
        params.height = getKeyboardHeight()
        emojiContainerView.layoutParams = params
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    private fun saveKeyboardHeight(height: Int, orientation: Int) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val editor = preferences.edit()

        // Only portrait heights are stored; for other orientations the editor is applied with no
        // changes.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            editor.putInt(KEYBOARD_HEIGHT_PORTRAIT_KEY, height)
        }

        editor.apply()
    }

    private fun getKeyboardHeight(): Int {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val displayHeight33Percent = Environment.getDisplayHeight(
            activity,
            33
        )
        val resources = activity.resources

        // Example: in portrait with 850 saved this returns 850; in landscape it always returns the
        // fallback.
        return when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> preferences.getInt(
                KEYBOARD_HEIGHT_PORTRAIT_KEY,
                displayHeight33Percent
            )
            else -> displayHeight33Percent // not saved
        }
    }

    // reopens the emoji keyboard fragment so that it picks up the current keyboard height
    private fun reopenEmojiKeyboardFragment() {
        val fragment = activity.supportFragmentManager.findFragmentById(containerId)
        if (fragment is EmojiKeyboardFragment) {
            fragment.keyboardHeight = getKeyboardHeight()

            // Detaching and attaching with commitNow rebuilds the fragment's view synchronously,
            // so onCreateView reads the keyboardHeight just assigned.
            var ft = activity.supportFragmentManager.beginTransaction()
            ft.detach(fragment).commitNow()

            ft = activity.supportFragmentManager.beginTransaction()
            ft.attach(fragment).commitNow()
        }
    }

    private fun getImeKeyboardHeight(insets: WindowInsetsCompat): Int {
        // Example: IME inset 1100 and navigation bar 130 give 970; with the IME hidden, 0 minus
        // 130 is raised to 0.
        return (insets.getInsets(WindowInsetsCompat.Type.ime()).bottom -
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom).coerceAtLeast(0)
    }

    /**
     * orientation holds the value seen on the previous layout pass and is compared with the
     * current one on each pass.
     */
    private inner class KeyboardHeightDetector(
        private val rootView: View,
        var orientation: Int
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Whether the previous layout pass saw a positive IME height.
         */
        private var wasKeyboardOpened = false
        private var debounceJob: Job? = null

        fun cancelDebounce() {
            debounceJob?.cancel()
        }

        override fun onGlobalLayout() {
            val rootWindowInsets = ViewCompat.getRootWindowInsets(rootView)
            if (rootWindowInsets == null) {
                return
            }

            val keyboardHeight = getImeKeyboardHeight(rootWindowInsets)
            val orientation = activity.resources.configuration.orientation

            // Only a change from a positive height to 0 while isKeyboardOpen closes the panel; the
            // early return skips orientation handling for this pass.
            if (wasKeyboardOpened && keyboardHeight == 0 && isKeyboardOpen) {
                // keyboard has been hidden, close emoji keyboard as well
                wasKeyboardOpened = false
                isKeyboardOpen = false
                closeEmojiKeyboard()
                return
            }

            wasKeyboardOpened = keyboardHeight > 0

            // in portrait mode, store the current keyboard height and reopen/adjust emoji keyboard
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT && keyboardHeight > 0) {
                // Each pass with a positive height restarts the timer, so only the last height of
                // a burst is saved. Example: heights 600, 820 and 850 arriving 100 ms apart save
                // just 850, 400 ms after the last.
                debounceJob?.cancel() // Cancel the previous job if it hasn't completed yet

                // A fresh Main scope not bound to the activity's lifecycle; cleanUp cancels the
                // pending job through cancelDebounce.
                debounceJob = CoroutineScope(Dispatchers.Main).launch {
                    // debounce: wait until the keyboard height has settled
                    delay(400)

                    // avoid repeated saving when values are equal
                    if (keyboardHeight != getKeyboardHeight()) {
                        this@EmojiKeyboardManager.saveKeyboardHeight(keyboardHeight, this@KeyboardHeightDetector.orientation)

                        // If the panel is open, it is resized and rebuilt so that it matches the
                        // new height.
                        if (isEmojiKeyboardOpen) {
                            adjustEmojiKeyboard()
                            reopenEmojiKeyboardFragment()
                        }
                    }
                }
            }

            // when orientation changed, adjust or close emoji keyboard
            if (this.orientation != orientation) {
                // On a rotation an open panel takes the height for the new orientation, while a
                // closed one has its closed state reasserted.
                if (isEmojiKeyboardOpen) {
                    adjustEmojiKeyboard()
                    reopenEmojiKeyboardFragment()
                } else {
                    closeEmojiKeyboard()
                }

                // Stored so that this branch runs once for each change.
                this.orientation = orientation
            }
        }
    }

    /**
     * Enabled from the start, so it handles every back press: with neither flag set it finishes
     * the activity itself, otherwise it only closes the keyboards.
     */
    private inner class BackButtonKeyboardCloser : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!isKeyboardOpen && !isEmojiKeyboardOpen) {
                this@EmojiKeyboardManager.activity.finish()
            } else {
                closeKeyboard()
            }
        }
    }

    private inner class AutoCloseEmojiKeyboard : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // count > 0 means characters were inserted; subSequence(start, start + count) is
            // exactly that text. Example: pasting "ab" at index 5 yields the range 5 to 7.
            if (count > 0) {
                val endedChar = charSequence.subSequence(start, count + start)

                // switch back to the soft input keyboard when non-emoji text is entered
                if (!EmojiUtil.getEmojiInformation(endedChar.toString()).isOnlyEmojis && !KeyBoardUtil.isOpen(activity)) {
                    toggleKeyboard()
                }
            }
        }

        override fun afterTextChanged(editable: Editable) {}
    }
}
