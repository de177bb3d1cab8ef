/*
 * Entry point for freeing a screen's view tree by id on an activity; the freeing itself is done by
 * ViewCleaner.
 */
package app.common;

import android.app.Activity;

/**
 * Frees the view with the given id in a closing activity and everything under it (see
 * ViewCleaner). Nothing happens when the activity is null or has no such view.
 */
public class LayoutCleaner {

	public static void clean(Activity activity, int id) {
		if (activity == null) {
			return;
		}
		ViewCleaner.clean(activity.findViewById(id));
	}
}
