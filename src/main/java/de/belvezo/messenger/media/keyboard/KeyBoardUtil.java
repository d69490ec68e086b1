/*
 * Static helpers that work through the system InputMethodManager, which is fetched from the passed
 * context on each call, and through an activity's root window insets. Show and hide act on a given
 * view; the activity overload picks the view itself, and isOpen asks whether the IME is visible.
 */
package de.belvezo.messenger.media.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Shows and hides the soft input keyboard.
 */
public class KeyBoardUtil {

    /**
     * Private constructor, because only static members are used.
     */
    private KeyBoardUtil() {
    }

    public static void showKeyboard(Context context, View view) {
        // The view takes focus first, because showSoftInput applies to the view that is to receive
        // input.
        view.requestFocus();
        getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        // The window token is used, so any view attached to the window will do. Flags of 0 also
        // hide a keyboard that was shown explicitly.
        getInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of the view that has the focus, or of the window when none has it.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static boolean isOpen(Activity activity) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        // Insets are null when the decor view is not attached, and that case counts as closed.
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
