/*
 * Combines a Mode, either online or offline, with free text.
 */
package de.belvezo.messenger.api.model

data class State(val mode: Mode, val text: String)
