/*
 * Runs each block on a newly started thread, with no pooling or joining.
 */
package de.belvezo.messenger.task

object ThreadExecutor {
    fun execute(block: () -> Unit) {
        kotlin.concurrent.thread(block = block)
    }
}
