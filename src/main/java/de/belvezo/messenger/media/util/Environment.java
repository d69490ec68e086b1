package de.belvezo.messenger.media.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.Pair;

/**
 * Facts about the device and the installed app: versions, screen sizes and Play services.
 */
public class Environment {

    private Environment() {
    }

    /**
     * The version name and version code of the installed app, or null when the package manager
     * does not know it.
     */
    public static Pair<String, Long> getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Pair<>(info.versionName, info.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isMinSdkVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean isMaxSdkVersion(int version) {
        return Build.VERSION.SDK_INT <= version;
    }

    public static int calculateDpToPixel(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The given percentage of the screen width, in pixels.
     */
    public static int calculateSize(Context context, int percent) {
        return context.getResources().getDisplayMetrics().widthPixels * percent / 100;
    }

    /**
     * The given percentage of the screen height, in pixels.
     */
    public static int getDisplayHeight(Activity activity, int percent) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels * percent / 100;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isGooglePlayServiceAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
