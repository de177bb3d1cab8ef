/*
 * Strips drawables from a view tree by recursion, cleaning children before it removes them from
 * each group.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees a closing screen's views: walks the tree, detaches every background and image drawable
 * from its view and empties the view groups, so the bitmaps can be reclaimed.
 */
public class ViewCleaner {

	public static void clean(View view) {
		// A null view, such as an absent child, ends this branch of the walk without error.
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			// Clearing the callback stops the drawable from holding a reference back to this view.
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		// An AdapterView manages its own children and refuses removeAllViews.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			// Children are cleaned before removeAllViews, because after removal getChildCount is 0
			// and the loop would visit nothing.
			for (int i = 0; i < group.getChildCount(); i++) {
				clean(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}
}
