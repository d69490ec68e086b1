/*
 * Receives Firebase messages and token changes. Each message's data map is copied into WorkManager
 * Data and queued for NotificationWorker as a unique job, so the notification work runs outside
 * this callback. Each new token goes to PushNotificationManager.register.
 */
package de.belvezo.messenger.push;

import androidx.work.Data;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.belvezo.messenger.worker.NotificationWorker;
import de.belvezo.messenger.worker.WorkerExecutor;

import java.util.HashMap;

import timber.log.Timber;

public class PushNotificationReceiver extends FirebaseMessagingService {
    private static final String TAG = PushNotificationReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Timber.tag(TAG).d("Firebase cloud message received: %s.", message.getData());

        // Data.Builder.putAll takes a Map of Object values, so the String map is copied into a
        // HashMap typed for that.
        HashMap<String, Object> data = new HashMap<>(message.getData());

        Data.Builder builder = new Data.Builder();
        builder.putAll(data);

        WorkerExecutor.executeUniqueJob(getApplicationContext(), NotificationWorker.class, builder.build(), true);
    }

    @Override
    public void onNewToken(String token) {
        Timber.tag(TAG).d("Receive and register new token: %s.", token);
        // The token is dropped if connect has not yet run in this process.
        PushNotificationManager.getInstance().register(token);
    }
}
