/*
 * Holds a country's name, code and dial code, shown as "+49".
 */
package de.belvezo.messenger.verify

data class Country(
    val name: String,
    val code: String,
    val dialCode: Int
) {
    val dialCodeString: String
        get() = "+$dialCode"
}
