/*
 * Wraps one mutable nickname string as its own object.
 */
package de.belvezo.messenger.api.model

data class Nickname(var nickname: String)
