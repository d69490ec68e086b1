package de.belvezo.messenger.chat.bar;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.belvezo.messenger.R;
import de.belvezo.messenger.util.ToastUtil;

import java.util.ArrayList;

/**
 * Bar that runs the speech recognition while it is shown. The partial text is shown in the field,
 * and the final text, or null after an error, goes to the callback.
 */
public class SpeechToTextBarFragment extends Fragment implements RecognitionListener {

    private EditText speechInputField;
    private SpeechRecognizer speechRecognizer;
    private Callback callback;

    /**
     * Read by the waiting coroutine on another thread. It is true from the start, so that the wait
     * lasts until the recognition has ended or stop() is called.
     */
    private volatile boolean recognitionActive = true;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_speech_to_text_bar, container, false);
        speechInputField = view.findViewById(R.id.speech_input_field);

        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext());
        speechRecognizer.setRecognitionListener(this);
        speechRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    public boolean isRecognitionActive() {
        return recognitionActive;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the recognition; the callback gets no result.
     */
    public void stop() {
        recognitionActive = false;
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
        }
    }

    private void finish(String text) {
        recognitionActive = false;
        if (callback != null) {
            callback.onSpeechResult(text);
        }
    }

    private static String getFirstText(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }

    @Override
    public void onResults(Bundle results) {
        finish(getFirstText(results));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        String text = getFirstText(partialResults);
        speechInputField.setText(text);
        if (callback != null) {
            callback.onPartialText(text);
        }
    }

    @Override
    public void onError(int error) {
        ToastUtil.showShort(requireContext(), switch (error) {
            case SpeechRecognizer.ERROR_AUDIO -> R.string.speech_error_audio;
            case SpeechRecognizer.ERROR_CLIENT -> R.string.speech_error_client;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> R.string.speech_error_insufficient_permissions;
            case SpeechRecognizer.ERROR_NETWORK -> R.string.speech_error_network;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> R.string.speech_error_network_timeout;
            case SpeechRecognizer.ERROR_NO_MATCH -> R.string.speech_error_no_match;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> R.string.speech_error_recognizer_busy;
            case SpeechRecognizer.ERROR_SERVER -> R.string.speech_error_server;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> R.string.speech_error_speech_timeout;
            default -> R.string.speech_error_unknown;
        });
        finish(null);
    }

    @Override
    public void onReadyForSpeech(Bundle params) { }

    @Override
    public void onBeginningOfSpeech() { }

    @Override
    public void onRmsChanged(float rmsdB) { }

    @Override
    public void onBufferReceived(byte[] buffer) { }

    @Override
    public void onEndOfSpeech() { }

    @Override
    public void onEvent(int eventType, Bundle params) { }

    /**
     * Receives the texts of the recognition.
     */
    public interface Callback {
        void onSpeechResult(String text);

        void onPartialText(String text);
    }
}
