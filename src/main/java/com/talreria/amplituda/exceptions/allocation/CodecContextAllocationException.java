/*
 * Empty AmplitudaException subtype with no message or cause; only its type identifies it.
 */
package com.talreria.amplituda.exceptions.allocation;

import com.talreria.amplituda.exceptions.AmplitudaException;

public class CodecContextAllocationException extends AmplitudaException {
}
