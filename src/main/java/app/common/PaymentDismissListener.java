/*
 * Acts as the OK handler for the dialog that UcnCashCallback shows after updating a ticket's cash.
 * It refreshes the list, closes the adapter's detail dialog and removes FLAG_SECURE from the
 * activity window. It then opens the ticket detail for the pay code the callback carries.
 */
package app.common;

import android.content.DialogInterface;
import android.view.WindowManager;

class PaymentDismissListener implements DialogInterface.OnClickListener {
    final UcnCashCallback callback;

    PaymentDismissListener(UcnCashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The list is refreshed first so it shows the new cash, state and count values already
        // written into the clicked item.
        this.callback.adapter.notifyDataSetChanged();
        this.callback.adapter.dialog.dismiss();
        // Clearing FLAG_SECURE lets the activity window be captured or shown on non-secure
        // displays again once the detail dialog is gone.
        this.callback.adapter.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        this.callback.adapter.showTicketDetailByCode(this.callback.payCode);
    }
}
