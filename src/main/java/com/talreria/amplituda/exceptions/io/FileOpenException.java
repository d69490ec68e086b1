/*
 * Thrown when the audio file is unreadable; ErrorListener gets it on the main thread.
 */
package com.talreria.amplituda.exceptions.io;

import com.talreria.amplituda.exceptions.AmplitudaException;

public class FileOpenException extends AmplitudaException {
}
