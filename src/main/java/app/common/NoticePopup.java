/*
 * Builds its whole layout in code in the constructor and reuses the same views for every popup.
 * showPopups copies the non-null entries and restarts from the first one. Each button press
 * advances current and rebinds the views, and the press after the last popup dismisses the dialog.
 * The popups list and the current index are the only state that showPopups, the button and bind
 * share.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Shows the main screen's notice popups (Models.Notice, from PopupChecker) one after another: a
 * notice shows its title and text, a banner its image and title. The button moves to the next
 * popup and closes the dialog after the last one.
 */
public class NoticePopup extends Dialog {

	private final Activity activity;
	/**
	 * Holds only non-null entries; showNext casts each to Models.Notice, so an entry of any other
	 * type throws ClassCastException when it is reached.
	 */
	private final ArrayList popups = new ArrayList();
	/**
	 * Index of the popup on screen; it is -1 just before the first one is shown.
	 */
	private int current = 0;

	private final TextView titleView;
	private final ImageView imageView;
	private final TextView contentsView;

	public NoticePopup(Activity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = activity.getResources().getDisplayMetrics().density;
		// 16 dp in pixels, e.g. 48 px at density 3; the title and contents use half of it on the
		// side where they meet.
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		titleView = new TextView(activity);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setPadding(pad, pad, pad, pad / 2);
		root.addView(titleView);

		imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(activity);
		contentsView = new TextView(activity);
		contentsView.setTextColor(Color.DKGRAY);
		contentsView.setPadding(pad, pad / 2, pad, pad);
		scroll.addView(contentsView);
		// Height 0 with weight 1 gives the scrolling contents whatever height the title, image and
		// button leave, so long text scrolls instead of pushing the button off the window.
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button nextButton = new Button(activity);
		nextButton.setText(R.string.ok);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNext();
			}
		});
		root.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		// The window takes 85% of the screen width and 60% of its height, e.g. 918 by 1152 px on a
		// 1080 by 1920 screen.
		getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f),
				(int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6f));
	}

	/** Shows the given popups from the first one; empty entries are skipped. */
	public void showPopups(ArrayList list) {
		popups.clear();
		if (list != null) {
			for (Object item : list) {
				if (item != null) {
					popups.add(item);
				}
			}
		}
		// Starting one before the first lets the increment in showNext land on index 0, so both
		// paths go through the same bounds check.
		current = -1;
		showNext();
	}

	private void showNext() {
		current++;
		// An empty list dismisses at once without ever showing. A finishing activity also
		// dismisses, so no popup is shown over a window that is closing.
		if (current >= popups.size() || activity.isFinishing()) {
			dismiss();
			return;
		}
		bind((Models.Notice) popups.get(current));
		// show runs only for the first popup; later popups rebind the views of the dialog already
		// on screen.
		if (!isShowing()) {
			show();
		}
	}

	private void bind(Models.Notice notice) {
		String title = null;
		String contents = null;
		String imageUrl = null;
		// A notice with noti set is shown as text even when bnr is also set; with neither, every
		// view is cleared and the title is hidden.
		if (notice.noti != null) {
			title = notice.noti.title;
			contents = notice.noti.contents;
		} else if (notice.bnr != null) {
			title = notice.bnr.bnrTitle;
			imageUrl = notice.bnr.photo != null ? notice.bnr.photo.url : null;
		}
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		// Contents are set even for banners, where they are null, so a previous notice's text does
		// not remain.
		contentsView.setText(contents);
		if (TextUtils.isEmpty(imageUrl)) {
			// Clearing the drawable drops the previous banner's image while the view is hidden.
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			// Glide is given the application context, so the load is tied to the application's
			// lifecycle rather than to this activity's.
			Glide.with(activity.getApplicationContext()).load(imageUrl).into(imageView);
		}
	}
}
