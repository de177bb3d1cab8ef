package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;

/**
 * Dialog that asks for an NFC card's name, either when the card is enrolled (MODE_ENROLL) or when
 * its name is changed (MODE_EDIT). The given name is the field's hint; the listener gets the field
 * on confirm and decides what an empty entry means.
 */
public class InputDialog extends Dialog {

	public static final int MODE_EDIT = 0;
	public static final int MODE_ENROLL = 1;

	public interface InputListener {
		void onConfirm(Dialog dialog, EditText input);

		void onCancel(Dialog dialog);
	}

	private final InputListener listener;
	private final EditText input;

	public InputDialog(Context context, int mode, String name, InputListener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, 0);

		TextView title = new TextView(context);
		title.setText(mode == MODE_EDIT ? R.string.title_nfc_mng : R.string.title_nfc_enroll);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		input = new EditText(context);
		input.setSingleLine(true);
		input.setHint(name == null ? "" : name);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputParams.topMargin = pad;
		inputParams.bottomMargin = pad;
		root.addView(input, inputParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(context);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button okButton = new Button(context);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (InputDialog.this.listener != null) {
					InputDialog.this.listener.onConfirm(InputDialog.this, input);
				}
			}
		});
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The cancel button, back and an outside tap all close the dialog and tell the listener. */
	@Override
	public void cancel() {
		super.cancel();
		if (listener != null) {
			listener.onCancel(this);
		}
	}
}
