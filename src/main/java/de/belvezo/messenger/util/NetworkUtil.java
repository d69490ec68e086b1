/*
 * Static helper that reports whether the system's active network is connected, treating a null
 * context or no active network as not connected.
 */
package de.belvezo.messenger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    private NetworkUtil() {

    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context is logged and yields null, which isConnected reads as disconnected.
        if (context == null) {
            Log.e(TAG, "Context is null. Failed to get network info.");
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
