/*
 * Small replacement for android-transcoder's MediaTranscoder (net.ypresto.androidtranscoder),
 * which no registry here serves. Real transcoding (decoding, rescaling through a surface and
 * re-encoding to H.264) cannot be done here, so this one does NOT transcode: it copies the input
 * to the output unchanged, on a worker thread, and reports progress by the bytes copied, then
 * completion, cancellation or failure, to the listener on the main thread. The returned Future
 * ends the same way. The format strategy is not applied.
 */
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaTranscoder {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    /**
     * The caller owns the input descriptor and closes it, so the stream on it is left open.
     */
    public Future<Void> transcodeVideo(FileDescriptor inFileDescriptor, String outPath, MediaFormatStrategy outFormatStrategy, Listener listener) {
        return executor.submit(() -> {
            try (OutputStream out = new FileOutputStream(outPath)) {
                FileInputStream in = new FileInputStream(inFileDescriptor);
                long size = in.getChannel().size();
                byte[] buffer = new byte[1024 * 1024];
                long copied = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    out.write(buffer, 0, read);
                    copied += read;
                    final double progress = size > 0 ? (double) copied / size : 1d;
                    handler.post(() -> listener.onTranscodeProgress(progress));
                }
            } catch (InterruptedException e) {
                handler.post(listener::onTranscodeCanceled);
                throw e;
            } catch (Exception e) {
                handler.post(() -> listener.onTranscodeFailed(e));
                throw e;
            }
            handler.post(listener::onTranscodeCompleted);
            return null;
        });
    }
}
