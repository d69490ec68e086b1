package com.talreria.amplituda.exceptions;

/**
 * Base of every failure to compute amplitudes; the subclass names the step that failed.
 */
public class AmplitudaException extends Exception {
}
