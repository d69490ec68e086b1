/*
 * Static helpers for form fields and views: showing or clearing a TextInputLayout error and moving
 * focus to the field, placing the cursor, and a one-turn spin. Both setError overloads end in
 * requestFocus.
 */
package de.belvezo.messenger.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class ComponentUtil {


    private ComponentUtil() {

    }

    public static void setError(Activity activity, TextInputLayout textViewLayout, TextView editText, int resId) {
        textViewLayout.setError(activity.getResources().getString(resId));
        requestFocus(activity, editText);
    }

    public static void setError(Activity activity, TextInputLayout textViewLayout, TextView editText, String error) {
        textViewLayout.setError(error);
        requestFocus(activity, editText);
    }

    public static void setValid(TextInputLayout textViewLayout) {
        textViewLayout.setErrorEnabled(false);
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus; the mode is set on
     * the whole window and stays until changed.
     */
    public static void requestFocus(Activity activity, View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static void setCursorAtEnd(EditText view) {
        view.setSelection(view.getText().length());
    }

    /**
     * rotationBy is relative, so the end action resets rotation to 0 and the next spin starts
     * level. rotateOnce(v) waits 1000 ms, then turns 360 degrees over 800 ms.
     */
    public static void rotateOnce(View view, long startDelay, long duration) {
        view.animate()
                .rotationBy(360)
                .setStartDelay(startDelay)
                .setDuration(duration)
                .withEndAction(() -> view.setRotation(0))
                .start();
    }

    public static void rotateOnce(View view) {
        rotateOnce(view, 1000, 800);
    }
}
