package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Helpers to create PendingIntent instances with compatibility.
 */
public abstract class PendingIntentHelper {
  /**
   * {@link PendingIntent#FLAG_MUTABLE} on API level 31 and later or on S-era preview builds,
   * otherwise 0.
   */
  public static final int flagMutable =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
              || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                  && (Build.VERSION.CODENAME.length() == 1
                      && 'S' <= Build.VERSION.CODENAME.charAt(0)
                      && Build.VERSION.CODENAME.charAt(0) <= 'Z'))
          ? PendingIntent.FLAG_MUTABLE
          : 0;

  /** Creates a broadcast PendingIntent with the given request code. */
  public static PendingIntent broadcast(
      Context context, int requestCode, Intent intent, int flags) {
    // The requestCode argument is passed through, so intents that differ only in request code
    // resolve to distinct PendingIntents.
    return PendingIntent.getBroadcast(context, requestCode, intent, flags);
  }
}
