/*
 * Builds a gift popup in code and shows it only for gift numbers that are not yet recorded in
 * private shared preferences. The number is recorded before the popup appears, so a gift is
 * announced at most once, even if the popup is dismissed without tapping. The OK button closes the
 * popup and opens the gift list; reset() clears the record.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.settings.ActGiftList;

import java.util.HashSet;
import java.util.Set;

/**
 * Popup that announces a received gift (sender, goods, message) once per gift; its button opens
 * the gift list. The gifts already announced are remembered until reset().
 */
public class CustomDialog extends Dialog {

	/**
	 * These are the name of the preference file and the key of the string set of gift numbers
	 * already announced.
	 */
	private static final String PREFS_NAME = "CustomDialog";
	private static final String KEY_SHOWN_GIFTS = "shownGifts";

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		// Must run before any setContentView. showGift sets the content later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Shows the gift unless it was announced before. */
	public void showGift(Models.GiftSale gift) {
		if (gift == null) {
			return;
		}
		// The set from getStringSet must not be modified, so it is copied before any gift number
		// is added.
		Set<String> shown = new HashSet<String>(prefs().getStringSet(KEY_SHOWN_GIFTS, new HashSet<String>()));
		// add returns false when the gift number is already present, meaning the gift was
		// announced before.
		if (!shown.add(String.valueOf(gift.gftSaleNo))) {
			return;
		}
		// Saved asynchronously with apply() before the popup is built, so the gift counts as shown
		// from here on.
		prefs().edit().putStringSet(KEY_SHOWN_GIFTS, shown).apply();

		Context context = getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// 20dp converted to pixels with the fraction cut off. At density 2.75 that is 55px.
		int pad = (int) (20 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);

		TextView fromView = new TextView(context);
		fromView.setText(gift.fromNm);
		fromView.setTextColor(Color.BLACK);
		fromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		root.addView(fromView);

		// An image view is added only when there is an image URL; otherwise the goods name follows
		// the sender directly.
		if (!TextUtils.isEmpty(gift.gdsImgUrl)) {
			ImageView imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
			root.addView(imageView, new LinearLayout.LayoutParams((int) (160 * density), (int) (160 * density)));
			// Loading through the application context keeps the image request out of the dialog's
			// own lifetime.
			Glide.with(context.getApplicationContext()).load(gift.gdsImgUrl).into(imageView);
		}

		TextView goodsView = new TextView(context);
		goodsView.setText(gift.gdsNm);
		goodsView.setTextColor(Color.DKGRAY);
		goodsView.setGravity(Gravity.CENTER);
		root.addView(goodsView);

		// The message row is optional, and its top padding is half the margin.
		if (!TextUtils.isEmpty(gift.mesg)) {
			TextView messageView = new TextView(context);
			messageView.setText(gift.mesg);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setGravity(Gravity.CENTER);
			messageView.setPadding(0, pad / 2, 0, 0);
			root.addView(messageView);
		}

		Button okButton = new Button(context);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Starts the gift list from the dialog's context after the dialog is dismissed.
				getContext().startActivity(new Intent(getContext(), ActGiftList.class));
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = pad;
		root.addView(okButton, buttonParams);

		// Each call builds a new view tree, so a reused dialog shows only the latest gift.
		setContentView(root);
		show();
	}

	/** Forgets the gifts announced so far, e.g. when the member leaves. */
	public void reset() {
		// After this, every gift number is new again, so gifts announced earlier can pop up once
		// more.
		prefs().edit().remove(KEY_SHOWN_GIFTS).apply();
	}
}
