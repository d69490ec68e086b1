/*
 * Callbacks for a file transfer: completion, failure and progress updates.
 */
package de.belvezo.messenger.coroutine.file

interface FileTransferListener {

    fun complete()

    fun error(t: Throwable)

    fun progress(value: Int)

}
