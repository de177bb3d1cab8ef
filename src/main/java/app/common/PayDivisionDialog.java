/*
 * Adds an amount field and a share label to FormDialog's root, keeps the label in step with every
 * edit, and lets confirm through only for a positive amount. peopleCount is fixed for each dialog,
 * and getPrice rereads the field each time, so no amount is cached.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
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
public class PayDivisionDialog extends FormDialog {

	public interface DivisionListener {
		void onConfirm(long divisionPrice);

		void onCancel();
	}

	/**
	 * Number the total is divided by; when it is 0 or less, the share shown is 0.
	 */
	private final int peopleCount;
	private final EditText priceEdit;
	private final TextView shareView;

	public PayDivisionDialog(Context context, int theme, int peopleCount, int totalPoint,
			final DivisionListener listener, int validCash, boolean couponOrSpayEnabled) {
		super(context, theme, R.string.enter_total_price);
		this.peopleCount = peopleCount;

		priceEdit = new EditText(context);
		// Number input without the signed flag gives the keyboard digits only, with no minus sign.
		priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		priceEdit.setSingleLine(true);
		priceEdit.setGravity(Gravity.END);
		priceEdit.setHint("0");
		// The total point is filled in only when it is positive; otherwise the hint 0 shows.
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
		// This first call shows the share of the prefilled amount before any typing.
		showShare();

		addButtons(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long price = getPrice();
				// An empty or zero amount shows a toast and leaves the dialog open, without
				// calling the listener.
				if (price <= 0) {
					Toast.makeText(getContext(), R.string.plz_input_price, Toast.LENGTH_SHORT).show();
					return;
				}
				if (listener != null) {
					listener.onConfirm(price);
				}
			}
		});
		// Cancel also covers the back key and outside taps, which close the dialog without
		// onConfirm.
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
			// Long.parseLong rejects an empty text and numbers beyond the long range, and both
			// give 0.
			return Long.parseLong(priceEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Shows the even share per person, e.g. 10,000 among 3 gives "3,333". */
	private void showShare() {
		// Integer division drops the remainder, so the shares can add up to less than the total;
		// the peopleCount check keeps a zero count from dividing by zero.
		long share = peopleCount > 0 ? getPrice() / peopleCount : 0;
		// %,d groups digits by the device's default locale, and the person count follows the
		// currency word.
		shareView.setText(String.format("%,d", share) + getContext().getString(R.string.won) + " x " + peopleCount);
	}
}
