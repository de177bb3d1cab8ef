package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

/**
 * Together-pay "divide" dialog: the user enters the total to split among the participants and sees
 * each one's share. Confirm hands the total to DivisionListener.onConfirm, which checks the limits
 * and closes the dialog; cancel, back or an outside tap go to onCancel.
 */
public class PayDivisionDialog extends Dialog {

	public interface DivisionListener {
		void onConfirm(long divisionPrice);

		void onCancel();
	}

	private final int peopleCount;
	private final EditText priceEdit;
	private final TextView shareView;

	public PayDivisionDialog(Context context, int theme, int peopleCount, int totalPoint,
			final DivisionListener listener, int validCash, boolean couponOrSpayEnabled) {
		super(context, theme);
		this.peopleCount = peopleCount;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, 0);

		TextView title = new TextView(context);
		title.setText(R.string.enter_total_price);
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		priceEdit = new EditText(context);
		priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		priceEdit.setSingleLine(true);
		priceEdit.setGravity(Gravity.END);
		priceEdit.setHint("0");
		if (totalPoint > 0) {
			priceEdit.setText(String.valueOf(totalPoint));
		}
		root.addView(priceEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		shareView = new TextView(context);
		shareView.setTextColor(Color.DKGRAY);
		shareView.setGravity(Gravity.END);
		shareView.setPadding(0, 0, 0, pad);
		root.addView(shareView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showShare();
			}
		});
		showShare();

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
				long price = getPrice();
				if (price <= 0) {
					Toast.makeText(getContext(), R.string.plz_input_price, Toast.LENGTH_SHORT).show();
					return;
				}
				if (listener != null) {
					listener.onConfirm(price);
				}
			}
		});
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	/** The entered total, 0 when empty or unreadable. */
	private long getPrice() {
		try {
			return Long.parseLong(priceEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Shows the even share per person, e.g. 10,000 among 3 gives "3,333". */
	private void showShare() {
		long share = peopleCount > 0 ? getPrice() / peopleCount : 0;
		shareView.setText(String.format("%,d", share) + getContext().getString(R.string.won) + " x " + peopleCount);
	}
}
