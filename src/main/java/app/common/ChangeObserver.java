/*
 * Forwards every content change notification to its ProviderSettings owner through invalidate,
 * whether or not the change was self-caused.
 */
package app.common;

import android.database.ContentObserver;
import android.os.Handler;

final class ChangeObserver extends ContentObserver {
  final ProviderSettings owner;

  ChangeObserver(ProviderSettings settingsResolver, Handler handler) {
    super(null);
    owner = settingsResolver;
  }

  @Override
  public final void onChange(boolean selfChange) {
    owner.invalidate();
  }
}
