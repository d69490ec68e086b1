/*
 * Implemented by tab fragments that react when their page becomes selected.
 */
package de.belvezo.messenger.mediapicker

interface TabClickListener {
    fun onTabClicked()
}
