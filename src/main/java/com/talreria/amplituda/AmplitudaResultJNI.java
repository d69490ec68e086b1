/*
 * Holds the result of one audio decode: a duration in seconds, the amplitudes as one string and
 * the errors as a string of space-separated integer codes. The public setters fill the fields, and
 * the package-private getters read them, converting the duration to milliseconds and turning the
 * error codes into exception objects. The error string is parsed again on each getErrors call.
 */
package com.talreria.amplituda;

import androidx.annotation.Keep;

import com.talreria.amplituda.exceptions.AmplitudaException;
import com.talreria.amplituda.exceptions.allocation.CodecContextAllocationException;
import com.talreria.amplituda.exceptions.allocation.FrameAllocationException;
import com.talreria.amplituda.exceptions.allocation.PacketAllocationException;
import com.talreria.amplituda.exceptions.io.FileOpenException;
import com.talreria.amplituda.exceptions.processing.CodecNotFoundException;
import com.talreria.amplituda.exceptions.processing.CodecOpenException;
import com.talreria.amplituda.exceptions.processing.CodecParametersException;
import com.talreria.amplituda.exceptions.processing.DecodingException;
import com.talreria.amplituda.exceptions.processing.PacketSubmittingException;
import com.talreria.amplituda.exceptions.processing.SampleOutOfBoundsException;
import com.talreria.amplituda.exceptions.processing.StreamInformationNotFoundException;
import com.talreria.amplituda.exceptions.processing.StreamNotFoundException;
import com.talreria.amplituda.exceptions.processing.UnsupportedSampleFormatException;

import java.util.LinkedHashSet;

@Keep
final class AmplitudaResultJNI {

    private double duration;
    private String amplitudes;
    private String errors;

    long getDurationMillis() {
        // The cast truncates toward zero, so 2.9996 seconds becomes 2999.6 and then 2999 ms.
        return (long) (duration * 1000D);
    }

    String getAmplitudes() {
        return amplitudes;
    }

    @Keep
    public void setDuration(double duration) {
        this.duration = duration;
    }

    @Keep
    public void setAmplitudes(String amplitudes) {
        this.amplitudes = amplitudes;
    }

    LinkedHashSet<AmplitudaException> getErrors() {
        // A null or empty error string gives a new empty set, so callers never get null.
        if (errors != null && !errors.isEmpty()) {
            LinkedHashSet<AmplitudaException> errorSet = new LinkedHashSet<>();
            for (String code : errors.split(" ")) {
                if (!code.isEmpty()) {
                    // The LinkedHashSet keeps the exceptions in the order their codes appear in
                    // the string.
                    errorSet.add(getExceptionFromCode(Integer.parseInt(code)));
                }
            }
            return errorSet;
        } else {
            return new LinkedHashSet<>();
        }
    }

    // Maps the native error codes to their exceptions
    private AmplitudaException getExceptionFromCode(int errorCode) {
        switch (errorCode) {
            case 10:  return new FrameAllocationException();
            case 11:  return new PacketAllocationException();
            case 34:  return new PacketSubmittingException();
            case 31:  return new StreamNotFoundException();
            case 30:  return new CodecNotFoundException();
            case 12:  return new CodecContextAllocationException();
            case 33:  return new CodecParametersException();
            case 35:  return new CodecOpenException();
            case 20:  return new FileOpenException();
            case 37:  return new DecodingException();
            case 36:  return new UnsupportedSampleFormatException();
            case 32:  return new StreamInformationNotFoundException();
            case 40:  return new SampleOutOfBoundsException();
            // Any code not listed here, including a negative one, maps to the base
            // AmplitudaException.
            default:  return new AmplitudaException();
        }
    }
}
