/*
 * Reads a list of texts aloud in a dialog, showing the current text and a position such as 2 / 5.
 * The dialog is built in the constructor and starts reading one second after show by clicking its
 * own speech button. Each click toggles a ReaderCoroutine launched through CoroutineManager. The
 * reader waits for the TextReader to initialize, then speaks the remaining texts in order. It
 * advances speechIndex after each one, so a later reader resumes at the first unfinished text. The
 * exit button or the end of the list shuts the engine down and closes the dialog.
 */
package de.belvezo.messenger.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.vanniktech.emoji.EmojiTextView

import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.CoroutineManager

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class SpeechDialog(
    private val context: Context,
    private val speechList: List<String>
) {

    val textReader: TextReader
    private var dialog: AlertDialog? = null
    private var speechButton: ImageView? = null
    private var currentTextView: TextView? = null
    private var textView: EmojiTextView? = null
    /**
     * Index of the text being read. It only grows as texts finish, and it marks where the next
     * reader's sublist starts.
     */
    private var speechIndex = 0

    private var readerCoroutine: ReaderCoroutine? = null

    init {
        this.textReader = TextReader(context)
        init()
    }

    private fun init() {
        val builder = AlertDialog.Builder(context, R.style.AlertDialog)

        val inflate = View.inflate(context, R.layout.dialog_speech, null)

        speechButton = inflate.findViewById(R.id.speechButton)
        speechButton?.setOnClickListener(ReadListener())

        currentTextView = inflate.findViewById(R.id.currentTextView)
        currentTextView?.text = currentPosition

        textView = inflate.findViewById(R.id.textView)
        // speechList must not be empty, because index 0 is read here during construction.
        textView?.text = speechList[speechIndex]

        builder.setView(inflate)

        builder.setPositiveButton(R.string.exit) { dialog, whichButton ->
            if (readerCoroutine != null && CoroutineManager.isRunning(readerCoroutine!!.id)) {
                CoroutineManager.cancel(readerCoroutine!!.id)
            }
            textReader.shutdown()
            dialog.dismiss()
        }
        // Closed with Back or a tap outside, the dialog stops reading and shuts the engine down too.
        builder.setOnCancelListener {
            CoroutineManager.cancel(readerCoroutine)
            textReader.shutdown()
        }

        dialog = builder.create()
    }

    val currentPosition: String
        get() = (speechIndex + 1).toString() + " / " + speechList.size

    fun show() {
        dialog?.show()

        // The delayed click starts the first reader without user input, and the reader polls until
        // the engine is ready.
        speechButton?.postDelayed(
            Runnable { speechButton?.performClick() },
            1000L
        )
    }

    private inner class ReadListener : View.OnClickListener {

        override fun onClick(view: View) {
            // A click while a reader runs cancels it; the next click starts a new reader.
            if (readerCoroutine != null) {
                if (CoroutineManager.isRunning(readerCoroutine!!.id)) {
                    CoroutineManager.cancel(readerCoroutine!!.id)
                    readerCoroutine = null
                }
            } else {
                // With five texts and speechIndex 2, the new reader gets the third to fifth texts.
                val list = speechList.subList(speechIndex, speechList.size)

                readerCoroutine = ReaderCoroutine(list)
                if (readerCoroutine != null) {
                    CoroutineManager.launch(readerCoroutine!!)
                }
            }
        }
    }

    inner class ReaderCoroutine(private var currentSpeechList: List<String>) : Coroutine {

        override suspend fun run() {
            withContext(Dispatchers.Main) {
                speechButton?.setImageResource(R.drawable.eye_pause)
            }
            // The engine starts asynchronously, and the automatic click may come first.
            while (!textReader.isInitialized) {
                delay(100)
            }
            val iterator = currentSpeechList.iterator()
            var speechText = nextActive(iterator)
            outer@ while (speechText != null) {
                updatePosition(speechText)

                textReader.read(speechText)
                // Polls until the engine finishes this text. Cancellation is noticed here: speech
                // stops and the index stays on the unfinished text.
                while (textReader.isSpeaking()) {
                    if (!coroutineContext.isActive) {
                        textReader.stop()
                        break@outer
                    }
                }
                speechIndex++

                speechText = nextActive(iterator)
            }
            withContext(Dispatchers.Main) {
                textReader.shutdown()
                dialog?.dismiss()
            }
        }

        /**
         * Restores the play icon and clears the selected state that updatePosition sets on the
         * text view.
         */
        override fun onCanceled() {
            speechButton?.setImageResource(R.drawable.eye_play)
            textView?.isSelected = false
        }

        private suspend fun updatePosition(speechText: String) {
            withContext(Dispatchers.Main) {
                currentTextView?.text = currentPosition
                textView?.text = speechText
                textView?.isSelected = true
            }
        }

        // Skips entries while the coroutine is no longer active; null when the list is exhausted.
        private suspend fun nextActive(iterator: Iterator<String>): String? {
            while (iterator.hasNext()) {
                val it = iterator.next()
                if (coroutineContext.isActive) return it
            }
            return null
        }
    }
}
