/*
 * Callback that receives a message whose media should be played.
 */
package de.belvezo.messenger.command

import de.belvezo.messenger.service.domain.Message

interface PlayCallback {

    fun play(message: Message)
}
