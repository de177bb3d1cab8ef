/*
 * Runs when the user confirms a payment cancel. It sends a PUT cancel request through
 * TicketListAdapter.cancelUcnTicket, using the ticket id from the PaymentStatusCallback reached
 * via its parent listener, the signed-in user's number and the status literal "00003". Any
 * exception thrown while building or sending the request is caught and shown as a generic error
 * toast.
 */
package app.common;

import android.content.DialogInterface;
import android.widget.Toast;

import com.mivedor.uticket.R;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final CancelPaymentClickListener parent;

    ConfirmCancelListener(CancelPaymentClickListener cancelPaymentClickListener) {
        this.parent = cancelPaymentClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            // String.format("%s", ...) turns each int into its decimal text; for example, ticketId
            // 42 becomes "42". The user number comes from the session stored in AppPrefs for the
            // adapter's application context.
            this.parent.callback.adapter.cancelUcnTicket("PUT", true, String.format("%s", new Object[]{Integer.valueOf(this.parent.callback.ticketId)}), String.format("%s", new Object[]{Integer.valueOf(AppPrefs.getUserSession(this.parent.callback.adapter.appContext).getUserNo())}), "00003");
        } catch (Exception e) {
            // If a failure happens here, no request state changes; the user only sees the default
            // error message.
            e.printStackTrace();
            Toast.makeText(this.parent.callback.adapter.activity, this.parent.callback.adapter.activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
        }
    }
}
