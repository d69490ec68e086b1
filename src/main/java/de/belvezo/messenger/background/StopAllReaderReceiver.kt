package de.belvezo.messenger.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.util.speech.BackgroundReaderCoroutine

/**
 * Stops every message being read aloud. The stop action of a message notification
 * (NotificationActionCreator) sends "de.belvezo.messenger.background.stop.all.reader" here.
 */
class StopAllReaderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        CoroutineManager.cancelAll(BackgroundReaderCoroutine::class.java)
    }
}
