package app.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the use/cancel state of a convenience-store (GS) together-pay ticket (request 1402), as
 * TicketListAdapter.fetchUseStatus does for single tickets: decrypts the barcode, then either
 * answers a use or cancel action (processNow / doCancel) with a toast or the cancelled/used view, or
 * shows the ticket's current state in the dialog.
 */
class UcnUseStatusCallback implements ApiRequest.ApiCallback {
    final TicketListAdapter adapter;
    final boolean processNow;
    final boolean doCancel;
    final LinearLayout vPayment;
    final ImageView ivBarcode;
    final TextView tvBarcode;
    final LinearLayout btnUseComplete;
    final int itemId;

    UcnUseStatusCallback(TicketListAdapter ticketListAdapter, boolean processNow, boolean doCancel, LinearLayout vPayment, ImageView ivBarcode, TextView tvBarcode, LinearLayout btnUseComplete, int itemId) {
        this.adapter = ticketListAdapter;
        this.processNow = processNow;
        this.doCancel = doCancel;
        this.vPayment = vPayment;
        this.ivBarcode = ivBarcode;
        this.tvBarcode = tvBarcode;
        this.btnUseComplete = btnUseComplete;
        this.itemId = itemId;
    }

    @Override
    public void onFailure(IOException e) {
        hideProgress();
        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Response response) throws Exception {
        try {
            JSONObject root = new JSONObject(response.body().string());
            if (!root.isNull("code")) {
                ApiRequest.showError(root.getInt("code"), root.isNull("codeMsg") ? "" : root.getString("codeMsg"), adapter.activity);
            } else {
                Models.CouponState detail = ResponseParser.parseCouponState(adapter.activity, root);
                // Servers 0 and 1 use the real key pair, any other server the development pair.
                boolean real = AppPrefs.currentServer == 0 || AppPrefs.currentServer == 1;
                String key = adapter.appContext.getResources().getString(real ? R.string.GS_REAL_KEY : R.string.GS_DEV_KEY);
                String iv = adapter.appContext.getResources().getString(real ? R.string.GS_REAL_IV : R.string.GS_DEV_IV);
                String decryptCode = AppStarter.decrypt(detail.isucpnno, key, iv);
                if (detail.strYn == null) detail.strYn = "";
                if (detail.cancelYn == null) detail.cancelYn = "";
                TextView cancelText = (TextView) adapter.dialog.findViewById(R.id.btnCancelPayment);

                if (processNow || doCancel) {
                    if (detail.cancelYn.equals(TicketModels.USE_STATUS_CANCELLED)) {
                        if (!processNow) {
                            if (vPayment != null) vPayment.setVisibility(View.GONE);
                            ((ImageView) adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                        } else {
                            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.str_msg_41), Toast.LENGTH_LONG).show();
                        }
                    } else if (detail.strYn.equals(TicketModels.USE_STATUS_USED)) {
                        if (!processNow) {
                            cancelText.setVisibility(View.VISIBLE);
                            if (vPayment != null) vPayment.setVisibility(View.GONE);
                            showBarcode(decryptCode);
                            if (btnUseComplete != null) btnUseComplete.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.str_msg_40), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.str_msg_43), Toast.LENGTH_LONG).show();
                    }
                } else if (detail.cancelYn.equals(TicketModels.USE_STATUS_CANCELLED)) {
                    ((ImageView) adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                    cancelText.setVisibility(View.GONE);
                    if (vPayment != null) vPayment.setVisibility(View.GONE);
                } else if (!detail.strYn.equals(TicketModels.USE_STATUS_USED)) {
                    cancelText.setVisibility(View.VISIBLE);
                    if (vPayment != null) vPayment.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(decryptCode)) {
                        showBarcode(decryptCode);
                        if (btnUseComplete != null) btnUseComplete.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((TextView) adapter.dialog.findViewById(R.id.tvUseCompleteTitle)).setText(adapter.activity.getString(R.string.cancel_gs_complete));
                    adapter.dialog.findViewById(R.id.tvUseCompleteTitle2).setVisibility(View.GONE);
                    ((TextView) adapter.dialog.findViewById(R.id.tvwarning)).setText(adapter.activity.getString(R.string.cancel_gs_desc));
                    cancelText.setVisibility(View.GONE);
                    if (vPayment != null) vPayment.setVisibility(View.GONE);
                    showBarcode(decryptCode);
                    if (btnUseComplete != null) btnUseComplete.setVisibility(View.GONE);
                }
            }
            hideProgress();
        } catch (JSONException | IOException e) {
            hideProgress();
            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void showBarcode(String code) {
        if (code == null) return;
        adapter.loadBarcode(code, ivBarcode);
        if (tvBarcode != null) tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(code));
    }

    private void hideProgress() {
        ((ProgressBar) adapter.dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
    }
}
