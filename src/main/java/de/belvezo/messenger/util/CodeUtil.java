package de.belvezo.messenger.util;

import java.security.SecureRandom;

/**
 * Simple class for global 6 digit code generation.
 */
public class CodeUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CodeUtil() { }

    /**
     * Generates a new 6-digit code.
     *
     * @return The total 6 digit code.
     */
    public static int generate6DigitCode() {
        // nextInt(900000) gives 0..899999, so codes range from 100000 to 999999 and never have a
        // leading zero.
        return 100000 + RANDOM.nextInt(900000);
    }
}
