/* Stand-in for firebase-auth's FirebaseAuthInvalidCredentialsException; see FirebaseAuth. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Folds the error code into the message; Firebase's class keeps it for getErrorCode.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
