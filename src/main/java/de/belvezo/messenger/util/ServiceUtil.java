package de.belvezo.messenger.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import de.belvezo.messenger.media.util.Environment;

/**
 * Utility class for {@link android.app.Service} handling.
 */
public class ServiceUtil {

    private ServiceUtil() { }

    /**
     * Checks, if a Service of the specified type is currently running.
     *
     * @param context Current context of the application.
     * @param serviceClass Class of the {@link android.app.Service}.
     * @return True, if the {@link android.app.Service} is currently running, false otherwise.
     */
    public static boolean isRunning(Context context, Class<? extends Service> serviceClass) {
        // Matches running services by fully qualified class name. Integer.MAX_VALUE puts no cap on
        // how many services are listed.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return (true);
            }
        }

        return (false);
    }

    /**
     * Starts the desired {@link Service}. On API 26 and up, a non-foreground start is done via
     * {@link ContextCompat#startForegroundService(Context, Intent)}.
     *
     * @param context The Context of the caller.
     * @param serviceClass The Class instance of the Service.
     * @param foreground Whether the Service is started in foreground mode; passed to the Service as "isForeground" extra.
     */
    public static void startService(Context context, Class<? extends Service> serviceClass, boolean foreground) {
        Intent serviceIntent = new Intent(context, serviceClass);
        // The flag travels as the "isForeground" extra so the started service can read it.
        serviceIntent.putExtra("isForeground", foreground);

        // On API 26 and up, a service started through startForegroundService must call
        // startForeground shortly after starting, or the system stops it.
        if (!foreground && Environment.isMinSdkVersion(Build.VERSION_CODES.O)) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Stops the Service of the given class.
     *
     * @param context The current context instance.
     * @param serviceClass The Class instance of the Service.
     */
    public static void stopService(Context context, Class<? extends Service> serviceClass) {
        // stopService stops the service no matter how many times it was started.
        context.stopService(new Intent(context, serviceClass));
    }
}
