/*
 * Builds its whole layout in code: a white vertical box with the centred message above a row of
 * equal-width buttons, in a window 85% of the screen wide. The buttons come from makeButton, whose
 * click first dismisses the dialog and then tells the listener which button was pressed. Any type
 * other than SINGLE_BUTTON gives two buttons.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with one button (SINGLE_BUTTON) or a negative and a positive button
 * (TYPE_CONFIRM). A tap closes the dialog and reports the answer to the ConfirmListener: true for
 * the positive button, false for the negative one.
 */
public class ConfirmDialog extends Dialog {

	/** Two buttons: negative then positive. */
	public static final int TYPE_CONFIRM = 0;
	/** One button: the positive one only. */
	public static final int SINGLE_BUTTON = 1;

	public interface ConfirmListener {
		void onConfirm(Dialog dialog, Boolean confirmed);
	}

	private final ConfirmListener listener;

	public ConfirmDialog(Context context, String message, String positiveText, String negativeText, int type,
			ConfirmListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The user has to answer: back and outside taps do not close the dialog.
		setCancelable(false);

		// Sizes are in dp scaled by density; for example, at density 2 the padding is 40 px and
		// each button is 96 px tall.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(pad, pad * 2, pad, pad * 2);
		root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		if (type != SINGLE_BUTTON) {
			// Zero width with weight 1 splits the row equally, so two buttons each take half and a
			// single button fills the row.
			buttons.addView(makeButton(context, negativeText, Color.rgb(0x99, 0x99, 0x99), false),
					new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		}
		buttons.addView(makeButton(context, positiveText, Color.rgb(0xff, 0x8c, 0x00), true),
				new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		// A transparent window background leaves only the white root visible, without the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private Button makeButton(Context context, String text, int color, final boolean positive) {
		Button button = new Button(context);
		// A null or empty label becomes an empty string, so the button still shows, just with no
		// text.
		button.setText(TextUtils.isEmpty(text) ? "" : text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so it is already dismissed when
				// onConfirm receives it; with a null listener the tap still closes it.
				dismiss();
				if (listener != null) {
					listener.onConfirm(ConfirmDialog.this, positive);
				}
			}
		});
		return button;
	}
}
