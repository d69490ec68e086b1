/*
 * Registers this device's Firebase Cloud Messaging token with the app's notification backend and
 * sends badge counts to it. connect stores the context, checks for Google Play services, fetches
 * the token and passes it to register. register runs on a coroutine: it saves the token locally
 * when it changed, then sends it with the account's phone number, but only for a verified account.
 * register does nothing until connect has stored a context, so connect has to be called first.
 * setBadge has no such check.
 */
package de.belvezo.messenger.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import de.belvezo.messenger.api.NotificationService;
import de.belvezo.messenger.api.model.Badge;
import de.belvezo.messenger.api.model.User;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.media.util.Environment;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.util.JidUtil;
import de.belvezo.messenger.util.Settings;

import java.io.IOException;

import timber.log.Timber;

public class PushNotificationManager {
    private static final String TAG = PushNotificationManager.class.getSimpleName();

    private static PushNotificationManager instance;

    private final NotificationService notificationService;
    private final AccountRepository accountRepository;

    private Context context;

    public PushNotificationManager() {
        this.notificationService = ServiceManager.getInstance().getNotificationService();
        this.accountRepository = ServiceManager.getInstance().getAccountRepository();
    }

    public static PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }

        return instance;
    }

    public void connect(Context context) {
        // The context is stored before the Play services check. isConnected therefore turns true
        // even on devices without Play services, and tokens passed later to register are still
        // handled there.
        this.context = context;

        if (!Environment.isGooglePlayServiceAvailable(context))
            return;

        Timber.tag(TAG).i("Connect %s.", "PushNotificationManager");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token fetch is only logged, and nothing here retries it.
                    if (!task.isSuccessful()) {
                        Timber.tag(TAG).w(task.getException(), "Fetching FCM registration token failed");
                        return;
                    }

                    String token = task.getResult();
                    register(token);
                });
    }

    public boolean isConnected() {
        return context != null;
    }

    /**
     * Resends the token saved by an earlier register, using the context from connect. It does
     * nothing when no token has been saved.
     */
    public void registerLocalToken() {
        String token = Settings.Companion.getToken(context);
        if (token != null) {
            register(token);
        }
    }

    public void register(String token) {
        if (isConnected()) {
            // The CoroutineManager launch expects a value from the lambda, so each exit returns
            // null.
            CoroutineManager.INSTANCE.launch(() -> {
                String savedToken = Settings.Companion.getToken(context);
                // The token is written only when it differs from the saved one. For example, saved
                // "a" and new "b" stores "b", while saved "b" and new "b" skips the write. The
                // backend call below runs in both cases.
                if (savedToken == null || !savedToken.equals(token)) {
                    Timber.tag(TAG).i("Persist token: %s to local storage.", token);
                    Settings.Companion.setToken(context, token);
                }

                // The token stays saved even when the account is unverified or has no phone
                // number, so registerLocalToken can send it once those are in place.
                if (!accountRepository.isVerified()) {
                    Timber.tag(TAG).e("Current user is not verified.");
                    return null;
                }

                String phoneNumber = accountRepository.getPhoneNumber();
                if (phoneNumber == null) {
                    Timber.tag(TAG).e("No account with phone number registered.");
                    return null;
                }

                // execute blocks inside the coroutine. Only an IOException is caught and logged,
                // and the token is not sent again from here.
                try {
                    User user = new User(phoneNumber, token);
                    notificationService.register(user).execute();
                } catch (IOException e) {
                    Timber.tag(TAG).e(e, "Failed to connect user: %s with token: %s.", phoneNumber, token);
                }

                return null;
            });
        }
    }

    public void setBadge(String jid, int badge) {
        CoroutineManager.INSTANCE.launch(() -> {
            try {
                // The sender name is derived from the JID. When it comes back null, no badge
                // request is made.
                String sender = JidUtil.createName(jid);
                if (sender != null) {
                    notificationService.setBadge(new Badge(sender, badge)).execute();
                }
            } catch (IOException e) {
                Timber.tag(TAG).e(e, "Failed to set badge count, jid: %s, badge: %d.", jid, badge);
            }
            return null;
        });
    }
}
