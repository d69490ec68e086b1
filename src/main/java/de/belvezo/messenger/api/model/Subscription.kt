/*
 * Wraps one read-only boolean named subscription as its own object.
 */
package de.belvezo.messenger.api.model

data class Subscription(val subscription: Boolean)
