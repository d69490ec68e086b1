/*
 * Checked AmplitudaException subtype carrying no message or cause; only its class tells it apart.
 */
package com.talreria.amplituda.exceptions.processing;

import com.talreria.amplituda.exceptions.AmplitudaException;

public class SampleOutOfBoundsException extends AmplitudaException {
}
