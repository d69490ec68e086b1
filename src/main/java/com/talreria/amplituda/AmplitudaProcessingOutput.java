package com.talreria.amplituda;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.talreria.amplituda.exceptions.AmplitudaException;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Hands the amplitudes of one file to the listeners. A file seen before, unchanged, is answered at
 * once from memory; otherwise the work runs on one background thread, and the answer is posted to
 * the main thread.
 */
public final class AmplitudaProcessingOutput {

    public interface SuccessListener {
        void onSuccess(AmplitudaResult result);
    }

    public interface ErrorListener {
        void onError(AmplitudaException exception);
    }

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, AmplitudaResult> CACHE = new LruCache<>(50);

    private final File audio;

    AmplitudaProcessingOutput(File audio) {
        this.audio = audio;
    }

    public void get(SuccessListener successListener, ErrorListener errorListener) {
        String key = audio.getAbsolutePath() + ':' + audio.lastModified() + ':' + audio.length();
        AmplitudaResult cached = CACHE.get(key);
        if (cached != null) {
            successListener.onSuccess(cached);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                AmplitudaResult result = new AmplitudaResult(Amplituda.amplitudes(audio));
                CACHE.put(key, result);
                MAIN.post(() -> successListener.onSuccess(result));
            } catch (AmplitudaException e) {
                MAIN.post(() -> errorListener.onError(e));
            }
        });
    }
}
