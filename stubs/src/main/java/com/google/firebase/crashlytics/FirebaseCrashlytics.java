/*
 * Stand-in for firebase-crashlytics' FirebaseCrashlytics, a crash-reporting service that is not
 * rebuilt: the real library needs a started FirebaseApp and sends reports to that service. This
 * one writes each recorded exception to the log under the tag "CrashlyticsStandIn".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("CrashlyticsStandIn", "recorded exception", throwable);
    }
}
