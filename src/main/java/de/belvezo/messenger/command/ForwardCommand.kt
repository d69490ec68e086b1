/*
 * Forwards the shared messages by opening the contacts forward screen with an ArrayList copy of
 * them.
 */
package de.belvezo.messenger.command

import android.content.Context

import de.belvezo.messenger.util.ActivityManager

class ForwardCommand(context: Context) : AbstractShareCommand(context) {
    override fun execute() {
        ActivityManager.openContactsForwardActivity(context, ArrayList(sharedMessages))
    }
}
