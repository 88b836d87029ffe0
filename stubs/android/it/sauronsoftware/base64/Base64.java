/*
 * Replacement for it.sauronsoftware.base64.Base64 (served by no registry here): hands on to java.util.Base64.
 * Members as called (com.utils.StringUtils).
 */
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {

    /** The string's bytes in that charset, Base64-encoded (standard alphabet, padded). */
    public static String encode(String string, String charset) throws RuntimeException {
        try {
            return java.util.Base64.getEncoder().encodeToString(string.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported charset: " + charset, e);
        }
    }
}
