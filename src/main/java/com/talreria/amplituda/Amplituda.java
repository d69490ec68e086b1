package com.talreria.amplituda;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.talreria.amplituda.exceptions.io.FileOpenException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Computes the waveform of an audio file in Java. It stands in for the native FFmpeg library that
 * AmplitudaResultJNI was written for, since no native library can be had here.
 * <p>
 * MediaExtractor and MediaCodec decode the first audio track to 16-bit PCM, and each amplitude is
 * the peak of one 50 ms window over all channels, from 0 to 100. Where Android cannot decode the
 * file (no audio track, no decoder, a decoding error), the amplitudes come from the raw bytes
 * instead, read as 16-bit little-endian samples in 100 slices: the true waveform of an
 * uncompressed PCM (WAV) file, but for compressed data no more than a flat line. Only a file that
 * cannot be read is reported as an error, a FileOpenException.
 */
public final class Amplituda {

    private static final String TAG = "Amplituda";
    private static final int WINDOW_MILLIS = 50;
    private static final int RAW_SLICES = 100;
    private static final long TIMEOUT_MICROS = 10_000;

    /**
     * The context is not needed for the computation.
     */
    public Amplituda(Context context) {
    }

    public AmplitudaProcessingOutput processAudio(File audio) {
        return new AmplitudaProcessingOutput(audio);
    }

    static List<Integer> amplitudes(File audio) throws FileOpenException {
        if (!audio.canRead()) {
            throw new FileOpenException();
        }
        try {
            return decode(audio);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot decode " + audio + ", reading the raw bytes instead.", e);
            return fromBytes(audio);
        }
    }

    private static List<Integer> decode(File audio) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(audio.getAbsolutePath());
            int track = 0;
            while (track < extractor.getTrackCount() && !extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                track++;
            }
            if (track == extractor.getTrackCount()) {
                throw new IOException("No audio track in " + audio);
            }
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            List<Integer> amplitudes = new ArrayList<>();
            int window = window(format);
            int count = 0;
            int peak = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                if (!inputDone) {
                    int input = codec.dequeueInputBuffer(TIMEOUT_MICROS);
                    if (input >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(input), 0);
                        inputDone = size < 0;
                        codec.queueInputBuffer(input, 0, Math.max(size, 0), inputDone ? 0 : extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int output = codec.dequeueOutputBuffer(info, TIMEOUT_MICROS);
                if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    window = window(codec.getOutputFormat());
                } else if (output >= 0) {
                    // The buffer's position and limit frame the decoded samples.
                    ShortBuffer samples = codec.getOutputBuffer(output).order(ByteOrder.nativeOrder()).asShortBuffer();
                    while (samples.hasRemaining()) {
                        peak = Math.max(peak, Math.abs(samples.get()));
                        if (++count == window) {
                            amplitudes.add(peak * 100 / 32768);
                            count = 0;
                            peak = 0;
                        }
                    }
                    codec.releaseOutputBuffer(output, false);
                }
            }
            return amplitudes;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * The number of interleaved samples in one window.
     */
    private static int window(MediaFormat format) {
        return Math.max(1, format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * WINDOW_MILLIS / 1000);
    }

    private static List<Integer> fromBytes(File audio) throws FileOpenException {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(audio.toPath());
        } catch (IOException e) {
            throw new FileOpenException();
        }
        List<Integer> amplitudes = new ArrayList<>();
        // An even slice length keeps every sample inside one slice.
        int slice = Math.max(2, bytes.length / RAW_SLICES & ~1);
        int peak = 0;
        for (int i = 0; i + 1 < bytes.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8))));
            if ((i + 2) % slice == 0 || i + 3 >= bytes.length) {
                amplitudes.add(peak * 100 / 32768);
                peak = 0;
            }
        }
        return amplitudes;
    }
}
