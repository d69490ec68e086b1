/*
 * Callbacks that report a file transfer's progress, its completion or its failure.
 */
package de.belvezo.messenger.xmpp.listener

interface FileTransferListener {

    fun progress(value: Int)

    fun complete()

    fun error(t: Throwable)
}
