/*
 * Handles the reply to a cash and state request for the ticket item the user last clicked in
 * TicketListAdapter. Only the "00004" request code is acted on. The reply's cash and state code
 * are compared with the cached item at clickedPosition. A match sends a PUT state update through
 * updateUcnState. A mismatch copies the new values into the item, refreshes the list and the open
 * dialog, and shows a confirmation whose OK button runs PaymentDismissListener.
 */
package app.common;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import com.mivedor.uticket.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * code selects the handling and is sent again with updateUcnState; ticketNo goes with that update,
 * and payCode is handed to PaymentDismissListener.
 */
class UcnCashCallback implements ApiRequest.ApiCallback {
    final TicketListAdapter adapter;
    final String code;
    final String ticketNo;
    final String payCode;

    UcnCashCallback(TicketListAdapter ticketListAdapter, String code, String ticketNo, String payCode) {
        this.adapter = ticketListAdapter;
        this.code = code;
        this.ticketNo = ticketNo;
        this.payCode = payCode;
    }

    @Override
    public void onFailure(IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Response response) throws Exception {
        try {
            JSONObject json = new JSONObject(response.body().string());
            // A non-null "code" in the body is an error reply, and the item is left unchanged.
            if (!json.isNull("code")) {
                ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", this.adapter.activity);
            } else if (this.code.equals("00004")) {
                String cash = ResponseParser.getString2(json, "ucnCash");
                int stCode = ResponseParser.getIntOrMinus(json, "ucnStCode");
                // A missing ucnCash is treated as "0", which also makes the later parseInt give 0
                // and hide the use-complete layout.
                if (cash == null) {
                    cash = "0";
                }
                // The count falls back to "0" when ucnCnt is absent.
                String count = "0";
                String ucnCnt = ResponseParser.getString2(json, "ucnCnt");
                if (ucnCnt != null) {
                    count = ucnCnt;
                }
                try {
                    // A null or empty item list ends handling with no UI change and no error
                    // message.
                    if (this.adapter.ucnItems == null) {
                        return;
                    }
                    if (this.adapter.ucnItems.size() == 0) {
                        return;
                    }
                    // Cash is compared as text and the state code as an int. For example, a cached
                    // "1000" with state 2 and a reply of "1000" and 2 send the PUT update and skip
                    // the dialog.
                    if (((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnCash.equals(cash)
                            && ((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnStCode == stCode) {
                        TicketListAdapter ticketListAdapter = this.adapter;
                        ticketListAdapter.updateUcnState("PUT", true, ((Models.UcnSummary) ticketListAdapter.ucnItems.get(this.adapter.clickedPosition)).ucnNo, this.ticketNo, this.code);
                        return;
                    }
                    ((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnStCode = stCode;
                    ((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnCash = cash;
                    ((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnCnt = count;
                    this.adapter.notifyDataSetChanged();
                    ((TextView) this.adapter.dialog.findViewById(R.id.tvPrice)).setText(PointFormatter.formatNumberWithCommas(String.valueOf(((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnCash)));
                    LinearLayout layoutUseComplete = (LinearLayout) this.adapter.dialog.findViewById(R.id.layoutUseComplete);
                    TextView tvDepartment = (TextView) this.adapter.dialog.findViewById(R.id.tvDepartment);
                    // The cash text is parsed as an int: "0" hides the use-complete layout, while
                    // "1500" leaves it as it was.
                    if (Integer.parseInt(((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnCash) <= 0) {
                        layoutUseComplete.setVisibility(View.GONE);
                    }
                    // This builds the text from the total label, a space, the count and the count
                    // suffix; for example, a count of "3" gives the total label, " 3" and the
                    // suffix.
                    tvDepartment.setText(this.adapter.activity.getResources().getString(R.string.total) + " " + ((Models.UcnSummary) this.adapter.ucnItems.get(this.adapter.clickedPosition)).ucnCnt + this.adapter.activity.getResources().getString(R.string.count));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
                    // The OK button hands off to PaymentDismissListener, which closes the detail
                    // dialog and opens the detail for payCode.
                    builder.setPositiveButton(this.adapter.activity.getString(R.string.ok), new PaymentDismissListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.setMessage(this.adapter.activity.getString(R.string.request_payment_desc));
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().setDimAmount(0.8f);
                    dialog.show();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Toast.makeText(this.adapter.appContext, this.adapter.appContext.getResources().getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                    if (this.adapter.dialog != null && this.adapter.dialog.isShowing()) {
                        this.adapter.dialog.dismiss();
                        this.adapter.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            }
        } catch (JSONException | IOException e2) {
            e2.printStackTrace();
        }
    }
}
