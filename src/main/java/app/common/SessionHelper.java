/*
 * Process-wide static state with no instances: getHashKey computes the signing-certificate hash,
 * saveServerSettings keeps the server's two strings, and handleReturnCode records a refusal and
 * shows a blocking dialog that getReturnCode's callers can detect later.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.mivedor.uticket.R;

import java.security.MessageDigest;

/**
 * App-integrity state of this process: the hash of the app's signing certificate that request 1004
 * sends for the server to check, the server's settings from that answer, and the return code that a
 * refusal leaves (-1 = none). While a return code is set, screens and requests stop and show it.
 */
public abstract class SessionHelper {
    public static final int NONE = -1;

    /**
     * Stays set until the process ends; no method of this class resets it to NONE.
     */
    private static int returnCode = NONE;
    private static String serverSettings = null;
    private static String serverOptions = null;

    /**
     * Base64 of the SHA-256 digest of the first signing certificate, "" when the package has none.
     */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) return "";
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // SHA-256 gives 32 bytes, which NO_WRAP Base64 encodes as 44 characters with one
            // trailing = and no line break.
            return Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveServerSettings(String settings, String options) {
        serverSettings = settings;
        serverOptions = options;
    }

    /**
     * The pending return code, -1 when the app may go on.
     */
    public static int getReturnCode(Activity activity) {
        return returnCode;
    }

    /**
     * Records the return code and tells the user that the app cannot be used (code in brackets); OK
     * closes the app's screens.
     */
    public static void handleReturnCode(final Activity activity, int code) {
        // Recorded before the activity check, so the code sticks even when no dialog can be shown.
        returnCode = code;
        if (activity == null || activity.isFinishing()) return;
        // Not cancelable, so back and outside taps cannot dismiss it; with code 3 the message ends
        // in "(3)".
        new AlertDialog.Builder(activity)
                .setTitle(R.string.notification)
                .setMessage(activity.getString(R.string.error_default_msg) + "(" + code + ")")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity.
                        activity.finishAffinity();
                    }
                })
                .show();
    }
}
