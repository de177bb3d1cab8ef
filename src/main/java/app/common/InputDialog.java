/*
 * Dialog on top of FormDialog with one single-line text field, titled by mode. A mode other than
 * MODE_EDIT gets the enroll title. The confirm button closes the dialog and then passes the field
 * to onConfirm. Every way of cancelling runs cancel, which also calls onCancel, so the listener
 * hears exactly one of the two.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivedor.uticket.R;

/**
 * Dialog that asks for an NFC card's name, either when the card is enrolled (MODE_ENROLL) or when
 * its name is changed (MODE_EDIT). The given name is the field's hint; the listener gets the field
 * on confirm and decides what an empty entry means.
 */
public class InputDialog extends FormDialog {

	public static final int MODE_EDIT = 0;
	public static final int MODE_ENROLL = 1;

	public interface InputListener {
		void onConfirm(Dialog dialog, EditText input);

		void onCancel(Dialog dialog);
	}

	private final InputListener listener;
	private final EditText input;

	public InputDialog(Context context, int mode, String name, InputListener listener) {
		super(context, 0, mode == MODE_EDIT ? R.string.title_nfc_mng : R.string.title_nfc_enroll);
		this.listener = listener;

		input = new EditText(context);
		input.setSingleLine(true);
		// A null name becomes an empty hint. The field itself always starts empty.
		input.setHint(name == null ? "" : name);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// pad and root come from FormDialog, so the field uses the same spacing as the rest of the
		// form.
		inputParams.topMargin = pad;
		inputParams.bottomMargin = pad;
		root.addView(input, inputParams);

		addButtons(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not go through cancel, so confirming never triggers onCancel. The
				// dialog is already closing when the listener reads the field.
				dismiss();
				if (InputDialog.this.listener != null) {
					InputDialog.this.listener.onConfirm(InputDialog.this, input);
				}
			}
		});
		// Clears the window's default background.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 85% of the screen width, for example 918 px on a screen 1080 px wide, with a height that
		// wraps the content.
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The cancel button, back and an outside tap all close the dialog and tell the listener. */
	@Override
	public void cancel() {
		// The dialog closes first, then the listener is told.
		super.cancel();
		if (listener != null) {
			listener.onCancel(this);
		}
	}
}
