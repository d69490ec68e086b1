/*
 * Wraps a single Date as the timestamp this record carries.
 */
package de.belvezo.messenger.api.model

import java.util.Date

data class Last(
    val timestamp: Date
)
