/*
 * Shows short or long toasts from a string or a string resource. It silently drops them when the
 * context is an Activity that is finishing or destroyed.
 */
package de.belvezo.messenger.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void showShort(Context context, @StringRes int message) {
        // The resource is resolved before the activity check, so getString runs even when the
        // toast is then dropped.
        showShort(context, context.getString(message));
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, @StringRes int message) {
        showLong(context, context.getString(message));
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String message, int duration) {
        if (isActivityInvalid(context)) {
            return;
        }

        Toast.makeText(context, message, duration).show();
    }

    private static boolean isActivityInvalid(Context context) {
        // Non-Activity contexts, such as the application context, are never treated as invalid and
        // always show the toast.
        if (!(context instanceof Activity)) {
            return false;
        }

        return ((Activity) context).isFinishing() || ((Activity) context).isDestroyed();
    }
}
