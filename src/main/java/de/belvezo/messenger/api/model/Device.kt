package de.belvezo.messenger.api.model

/**
 * Every field defaults to null, so Device() is valid with nothing known.
 */
data class Device(
    /**
     * The mobile OS
     */
    var os: String? = null,

    /**
     * The version of the OS
     */
    var osVersion: String? = null,

    /**
     * The version of the VoiceApp
     */
    var appVersion: String? = null
)
