/*
 * Callback taking an integer progress value, which ProgressRequestBody supplies as a percentage.
 */
package de.belvezo.messenger.api.requestBody

interface ProgressListener {
    fun progress(value: Int)
}
