package de.belvezo.messenger;

import android.app.Application;
import android.content.Context;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import de.belvezo.messenger.background.StateObserver;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.push.PushNotificationManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.Foreground;

import timber.log.Timber;

/**
 * Does the start-up that everything else relies on: the services first, then logging, emojis,
 * push, the network watch, and the foreground tracking that sends the online state.
 */
public class VoiceAppApplication extends Application {

    public static VoiceAppApplication getApplication(Context context) {
        return (VoiceAppApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceManager.getInstance().connect(this);
        Timber.plant(new Timber.DebugTree());
        EmojiManager.install(new GoogleEmojiProvider());
        PushNotificationManager.getInstance().connect(this);
        NetworkManager.INSTANCE.startMonitoring(this);
        Foreground.get(this).addListener(new StateObserver(this));
    }

    public boolean isForeground() {
        return Foreground.get(this).isForeground();
    }

    public boolean isBackground() {
        return Foreground.get(this).isBackground();
    }
}
