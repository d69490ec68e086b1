/*
 * Counts started activities through the lifecycle callbacks it registers with the application, and
 * notifies its listeners when that count goes from zero to one or back to zero. get() keeps one
 * instance per application and registers it. addListener and removeListener fill the list that the
 * start and stop callbacks walk, and isForeground reads the same count.
 */
package de.belvezo.messenger.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started, and tells its listeners when the app comes
 * to the foreground or goes to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private final Application application;
    /**
     * Copy-on-write lets a listener add or remove listeners while a callback walks the list,
     * without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    private Foreground(Application application) {
        this.application = application;
    }

    /**
     * Registers the tracker with the application on the first call and returns it after that.
     */
    public static synchronized Foreground get(Application application) {
        // A call with another Application replaces the instance and registers the new one; the old
        // instance stays registered with its own application.
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The post-increment compares the old count, so only the start that moves it from 0 to 1
        // fires; switching screens starts the new activity before the old one stops, so the count
        // goes 1, 2, 1 and nothing fires.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
