/*
 * Encrypts bytes with DES in CBC mode and turns the ciphertext into text that fits in a URL:
 * Base64 with no padding or line breaks, then percent-encoded. A failure is thrown as a checked
 * Exception that the method does not declare.
 */
package com.velrizo.epubreadera.classes;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密法
 */

public final class DesUrlEncoder {
    public static String encrypt(String key, byte[] data) {
        try {
            // DESKeySpec uses the first 8 bytes of the key, encoded with the platform default
            // charset; a shorter key throws InvalidKeyException.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // CBC on DES needs an IV of exactly one 8-byte block.
            IvParameterSpec ivSpec = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // PKCS5 pads to a multiple of 8 bytes and adds a full block when the data is already
            // aligned: 5 data bytes give 8 cipher bytes and 11 Base64 characters, while 16 give 24
            // bytes and 32 characters.
            String encryptData = Base64.encodeToString(cipher.doFinal(data),Base64.NO_PADDING|Base64.NO_WRAP);
            // Base64 '+' and '/' become %2B and %2F here, so the result can go into a query
            // string.
            return URLEncoder.encode(encryptData, "UTF-8");
        } catch (Exception exception) {
            // Every failure is wrapped in a plain Exception and thrown undeclared; sneakyThrow
            // never returns, so the outer throw only satisfies the compiler.
            throw DesUrlEncoder.<RuntimeException>sneakyThrow(new Exception(exception));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
