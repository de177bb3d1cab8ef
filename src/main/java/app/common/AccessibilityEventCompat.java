/*
 * Static helpers that read or overwrite an AccessibilityEvent's content change type flags by
 * calling the event's own methods.
 */
package app.common;

import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventCompat {
   public static int getContentChangeTypes(AccessibilityEvent event) {
      return event.getContentChangeTypes();
   }

   public static void setContentChangeTypes(AccessibilityEvent event, int types) {
      event.setContentChangeTypes(types);
   }
}
