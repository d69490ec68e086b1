/*
 * Exception subclass that carries only a caller-supplied message and no cause.
 */
package de.belvezo.messenger.backup.exception

class RestoreFailedException(message: String) : Exception(message)
