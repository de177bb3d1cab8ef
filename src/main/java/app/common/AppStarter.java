/*
 * Records the process start time once, and decrypts Base64 AES/CBC text with a key and IV passed
 * in by the caller.
 */
package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App start hook and the AES decryption of encrypted server data (barcode codes of gift settlements).
 */
public abstract class AppStarter {
    /** Process start time in milliseconds, set by start(). */
    public static long startedAt = 0;

    /**
     * Called once from Application.onCreate: records when the process started.
     */
    public static void start() {
        // The zero check makes repeated calls keep the first recorded time.
        if (startedAt == 0) startedAt = System.currentTimeMillis();
    }

    /**
     * Decrypts Base64 text with AES/CBC/PKCS5Padding, key and IV given as UTF-8 text. Returns null
     * when the input is empty or cannot be decrypted with this key.
     */
    public static String decrypt(String encrypted, String key, String iv) {
        if (encrypted == null || encrypted.length() == 0 || key == null || iv == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The UTF-8 bytes of the key must be 16, 24 or 32 long and those of the IV 16 long.
            // Otherwise init throws, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // Malformed Base64 makes decode throw IllegalArgumentException, and a wrong key or bad
            // padding makes doFinal throw. Both are caught and give null.
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
