/*
 * Handles a tap on the cancel-payment button by asking the user to confirm. It builds the
 * confirmation dialog on the activity of the adapter owned by the given PaymentStatusCallback. The
 * yes button hands off to ConfirmCancelListener, which reads the ticket id and adapter back
 * through this listener's callback field.
 */
package app.common;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.mivedor.uticket.R;

class CancelPaymentClickListener implements View.OnClickListener {
    final PaymentStatusCallback callback;

    CancelPaymentClickListener(PaymentStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on the adapter's activity, so it shows over the ticket detail
        // screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.callback.adapter.activity);
        builder.setPositiveButton(this.callback.adapter.activity.getString(R.string.yes), new ConfirmCancelListener(this));
        // A null listener on the no button just lets the dialog close, with no request sent.
        builder.setNegativeButton(this.callback.adapter.activity.getString(R.string.no), null);
        AlertDialog dialog = builder.create();
        dialog.setMessage(this.callback.adapter.activity.getString(R.string.cancel_payment_desc));
        // getWindow is non-null here because create() has already built the dialog.
        // ColorDrawable(0) makes the background transparent, and a dim of 0.8 darkens most of the
        // screen behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setDimAmount(0.8f);
        dialog.show();
    }
}
