/*
 * Provides random nonces, password-based AES key derivation, and the older deprecated AES string
 * encryption. getRandomNonce and getAESKeyFromPassword are the building blocks
 * EncryptorAesGcmPassword combines with a stored salt and IV. The deprecated encrypt and decrypt
 * pair derives its key from a SHA-1 digest of a key string and exchanges the ciphertext as hex.
 */
package de.belvezo.messenger.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class CryptoUtil {

    private static final String AES = "AES";

    private static final String UTF_8 = "UTF-8";

    private static final String SHA_1 = "SHA-1";

    private CryptoUtil() {
    }

    /**
     * Fills a new array of the requested length from a fresh SecureRandom; a length of zero
     * returns an empty array.
     */
    public static byte[] getRandomNonce(int numBytes) {
        byte[] nonce = new byte[numBytes];
        new SecureRandom().nextBytes(nonce);

        return nonce;
    }

    /**
     * PBKDF2 with HMAC-SHA256 runs 65536 iterations and yields 256 bits, which are wrapped as an
     * AES key. The same password and salt always give the same key, so the salt must be kept to
     * decrypt later.
     */
    public static SecretKey getAESKeyFromPassword(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");

        KeySpec spec = new PBEKeySpec(password, salt, 65536, 256);
        SecretKey secret = factory.generateSecret(spec);

        return new SecretKeySpec(secret.getEncoded(), "AES");
    }

    @Deprecated
    public static String encrypt(String plainText, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        // The plain "AES" transformation leaves the mode and padding to the provider's default, so
        // decrypt must use the same transformation string.
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, generateKey(key));

        byte[] encryptedMessage = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // Hex encoding doubles the length: each cipher byte becomes two characters.
        return String.valueOf(Hex.encodeHex(encryptedMessage));
    }

    @Deprecated
    public static String decrypt(String cipherText, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException, DecoderException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, generateKey(key));

        byte[] decryptedMessage = cipher.doFinal(Hex.decodeHex(cipherText.toCharArray()));

        return new String(decryptedMessage);
    }

    @Deprecated
    private static Key generateKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] asciiKey = key.getBytes(StandardCharsets.UTF_8);
        byte[] digestedKey = MessageDigest.getInstance(SHA_1).digest(asciiKey);
        // SHA-1 gives 20 bytes, and only the first 16 are kept, which yields a 128-bit AES key.
        byte[] secretKeyBytes = Arrays.copyOf(digestedKey, 16);

        KeyGenerator aesKeyGenerator = KeyGenerator.getInstance(AES);
        aesKeyGenerator.init(128);

        return new SecretKeySpec(secretKeyBytes, AES);
    }

}
