/*
 * Validators report an error string resource, or null when valid, through a callback.
 */
package de.belvezo.messenger.common

import java.io.Serializable

interface EditValidator : Serializable {
    fun validate(text: String?, completion: (Int?) -> Void);
}
