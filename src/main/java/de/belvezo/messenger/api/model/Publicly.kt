/*
 * Wraps one mutable boolean named publicly as its own object.
 */
package de.belvezo.messenger.api.model

data class Publicly(var publicly: Boolean)
