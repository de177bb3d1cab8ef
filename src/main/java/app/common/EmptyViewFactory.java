/*
 * Builds a grey, centred TextView that spans the list's width and wraps its text, for a list to
 * show as its empty view.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Makes the row that a list shows instead of its items when it has none: the given text, centred.
 */
public class EmptyViewFactory {

	public static View createEmptyView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.GRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setGravity(Gravity.CENTER);
		// Converts 40dp to pixels by the screen density, truncating: at density 2.75 this gives
		// 110 px on every side.
		int pad = (int) (40 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		// Uses AbsListView's own params type because the view is laid out as a row of an
		// AbsListView.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
