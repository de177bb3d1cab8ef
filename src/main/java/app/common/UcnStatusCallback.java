package app.common;

import android.view.View;
import android.widget.ImageView;

import com.mivedor.uticket.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a together-pay (ucn) ticket status change (request 1028): when the server
 * returns the same ucnNo, the list entry takes the new status and the open dialog shows the used or
 * cancelled stamp without the use and cancel buttons.
 */
class UcnStatusCallback implements ApiRequest.ApiCallback {
    final TicketListAdapter adapter;
    final String newStatus;
    final String curStatus;
    final String ucnNo;

    UcnStatusCallback(TicketListAdapter ticketListAdapter, String newStatus, String curStatus, String ucnNo) {
        this.adapter = ticketListAdapter;
        this.newStatus = newStatus;
        this.curStatus = curStatus;
        this.ucnNo = ucnNo;
    }

    @Override
    public void onFailure(IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(Response response) throws Exception {
        try {
            JSONObject root = new JSONObject(response.body().string());
            if (!root.isNull("code")) {
                ApiRequest.showError(root.getInt("code"), root.isNull("codeMsg") ? "" : root.getString("codeMsg"), adapter.activity);
            } else if (!root.isNull("ucnNo") && ucnNo.equals("" + ResponseParser.getIntOrMinus(root, "ucnNo"))) {
                boolean cancelled = "00003".equals(newStatus);
                for (Object o : adapter.ucnItems) {
                    Models.UcnSummary item = (Models.UcnSummary) o;
                    if (item.ucnNo.equals(ucnNo)) {
                        item.ucnStCode = cancelled ? TicketModels.STATE_CANCELED : Integer.parseInt(newStatus);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                if (adapter.dialog != null) {
                    adapter.dialog.findViewById(R.id.layoutUseComplete).setVisibility(View.GONE);
                    adapter.dialog.findViewById(R.id.btnCancelPayment).setVisibility(View.GONE);
                    ((ImageView) adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(cancelled ? R.drawable.i_tk_cancel : R.drawable.i_tk_end);
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }
}
