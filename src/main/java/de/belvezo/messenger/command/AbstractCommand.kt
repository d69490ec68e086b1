/*
 * Gives each command a context of type C and an optional value.
 */
package de.belvezo.messenger.command

abstract class AbstractCommand<C, T>(var context: C, var value: T? = null) : de.belvezo.messenger.command.Command
