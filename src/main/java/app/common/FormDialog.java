/*
 * Subclasses call the constructor, add their fields to root, then call addButtons last. addButtons
 * appends the button bar and also installs root as the content view, so fields added after it
 * would land below the buttons.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;

/**
 * Base of the dialogs built in code: a white panel with a centred title, the fields the subclass
 * adds to it, then a cancel and an OK button side by side. Cancel closes the dialog as back does.
 */
abstract class FormDialog extends Dialog {
	/** 20dp, the panel's padding. */
	protected final int pad;
	protected final LinearLayout root;

	protected FormDialog(Context context, int theme, int titleId) {
		super(context, theme);
		// Must come before any content is set, which holds here because setContentView waits for
		// addButtons.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Truncating density conversion: at density 3 the padding is 60 px.
		pad = (int) (20 * context.getResources().getDisplayMetrics().density);

		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// No bottom padding, so the button bar sits flush with the panel's lower edge.
		root.setPadding(pad, pad, pad, 0);

		TextView title = new TextView(context);
		title.setText(titleId);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setGravity(Gravity.CENTER);
		root.addView(title);
	}

	/** Adds the cancel and OK buttons below the fields and makes the panel the dialog's content. */
	protected void addButtons(View.OnClickListener onOk) {
		Context context = getContext();
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(context);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so any cancel listener runs, the same as when
				// back is pressed.
				cancel();
			}
		});
		Button okButton = new Button(context);
		okButton.setText(R.string.ok);
		// Only the OK listener decides whether the dialog closes; nothing here dismisses it.
		okButton.setOnClickListener(onOk);
		// Equal weights over zero width split the bar into two equal halves.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}
}
