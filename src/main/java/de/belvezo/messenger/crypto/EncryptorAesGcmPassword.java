/*
 * Encrypts and decrypts strings with AES-GCM under a key derived from a password. Each encrypt
 * draws a new 16-byte salt and 12-byte IV, derives the key through CryptoUtil, and prepends both
 * to the ciphertext, so the same input encrypts differently each time. The output is hex of IV,
 * salt and ciphertext (including the 128-bit tag) in that order, and decrypt reads the parts back
 * in the same order.
 */
package de.belvezo.messenger.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.apache.commons.codec.binary.Hex;

public class EncryptorAesGcmPassword {

    private static final int TAG_LENGTH_BIT = 128;
    private static final int IV_LENGTH_BYTE = 12;
    private static final int SALT_LENGTH_BYTE = 16;
    private static final String AES_GCM_NO_PADDING = "AES/GCM/NoPadding";

    public static String encrypt(String planeText, String password) throws Exception {
        byte[] salt = CryptoUtil.getRandomNonce(SALT_LENGTH_BYTE);
        byte[] iv = CryptoUtil.getRandomNonce(IV_LENGTH_BYTE);

        SecretKey secret = CryptoUtil.getAESKeyFromPassword(password.toCharArray(), salt);

        Cipher cipher = Cipher.getInstance(AES_GCM_NO_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, secret, new GCMParameterSpec(TAG_LENGTH_BIT, iv));
        byte[] cipherText = cipher.doFinal(planeText.getBytes(StandardCharsets.UTF_8));

        // For a 5-byte plaintext, GCM returns 5 + 16 tag bytes, so the buffer holds 12 + 16 + 21 =
        // 49 bytes, or 98 hex characters.
        byte[] cipherTextWithIvSalt = ByteBuffer.allocate(iv.length + salt.length + cipherText.length)
                .put(iv)
                .put(salt)
                .put(cipherText)
                .array();

        return String.valueOf(Hex.encodeHex(cipherTextWithIvSalt));
    }

    public static String decrypt(String cipherText, String password) throws Exception {
        byte[] cipherTextWithIvSalt = Hex.decodeHex(cipherText.toCharArray());

        ByteBuffer byteBuffer = ByteBuffer.wrap(cipherTextWithIvSalt);

        byte[] iv = new byte[IV_LENGTH_BYTE];
        // Input shorter than 28 bytes cannot supply the IV and salt, so ByteBuffer.get throws a
        // BufferUnderflowException.
        byteBuffer.get(iv);

        byte[] salt = new byte[SALT_LENGTH_BYTE];
        byteBuffer.get(salt);

        byte[] cipherBytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherBytes);

        // The key is re-derived from the salt stored in the message, so only the password has to
        // be supplied.
        SecretKey secret = CryptoUtil.getAESKeyFromPassword(password.toCharArray(), salt);

        Cipher cipher = Cipher.getInstance(AES_GCM_NO_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, secret, new GCMParameterSpec(TAG_LENGTH_BIT, iv));

        // GCM checks the tag here and throws if the password is wrong or the data was altered,
        // rather than returning garbled text.
        byte[] planeText = cipher.doFinal(cipherBytes);

        return new String(planeText, StandardCharsets.UTF_8);
    }

}
