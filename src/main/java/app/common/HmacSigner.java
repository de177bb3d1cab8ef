/*
 * Computes an HMAC-SHA256 signature of the text with the key and returns it in Base64.
 */
package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request text for the Ets header: HMAC-SHA256 with the key, Base64 without line breaks.
 */
public abstract class HmacSigner {
    public static final String ALGORITHM = "HmacSHA256";

    public static String sign(String text, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(ALGORITHM);
        // The key string's UTF-8 bytes are the raw MAC key. An empty key makes SecretKeySpec throw
        // IllegalArgumentException.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The 32-byte digest becomes 44 Base64 characters. NO_WRAP leaves out the line break that
        // would otherwise end the header value.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
