/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump is not served by the
 * registry here). Consent is kept in memory: the information update always succeeds, and the
 * form, once shown, records that consent was obtained.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onLoaded,
                                       OnConsentFormLoadFailureListener onFailed) {
        onLoaded.onConsentFormLoadSuccess(new ConsentForm());
    }

    public interface OnConsentFormLoadSuccessListener {

        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {

        void onConsentFormLoadFailure(FormError error);
    }

    public static class ConsentForm {

        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            listener.onConsentFormDismissed(null);
        }

        public interface OnConsentFormDismissedListener {

            void onConsentFormDismissed(FormError error);
        }
    }
}
