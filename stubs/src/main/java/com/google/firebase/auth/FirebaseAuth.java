/*
 * Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served by the
 * registry here). Signing in checks the code against the one PhoneAuthProvider made up for the
 * verification; there is no session, so signing out does nothing.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        String code = PhoneAuthProvider.codes.get(credential.getVerificationId());
        return code != null && code.equals(credential.getSmsCode())
                ? Tasks.forResult(null)
                : Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
    }

    public void signOut() {
    }
}
