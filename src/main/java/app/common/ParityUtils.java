/*
 * Passes the text and key unchanged to HmacSigner.sign and returns its result; the checked
 * exceptions come from that call.
 */
package app.common;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Parity of the offline QR code: the text signed with the parity key (HMAC-SHA256, Base64), so a
 * reader that knows the key can tell a genuine code from an edited one.
 */
public abstract class ParityUtils {
    public static String makeParity(String text, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        return HmacSigner.sign(text, key);
    }
}
