/*
 * A callback that receives an event's origin, name, Bundle of extras and a long time.
 */
package app.common;

import android.os.Bundle;

public interface EventCallback {
  void onEvent(String origin, String name, Bundle bundle, long time);
}
