/*
 * Handles the server reply to a ticket status request and updates the views of the detail dialog
 * held by TicketListAdapter. The JSON body either carries an error code, which is passed to
 * ApiRequest.showError, or a status that ResponseParser.parseUcnStatus turns into
 * Models.UcnStatus. The barcode number in that status is decrypted with a key and IV chosen by
 * AppPrefs.currentServer. The code then branches on ucnStCode together with the isCancel and isUse
 * flags: when both flags are false, the dialog shows the ticket's current state. When either flag
 * is true, the reply is treated as the result of an action. The progress bar is hidden after every
 * parsed reply and after every network, JSON or IO failure.
 */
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
 * Each instance is bound to one ticket. It holds the ticket id plus the payment and barcode views
 * to update, and isCancel and isUse choose which branch of onResponse runs.
 */
class PaymentStatusCallback implements ApiRequest.ApiCallback {
    final TicketListAdapter adapter;
    final boolean isCancel;
    final boolean isUse;
    final LinearLayout layoutPayment;
    final ImageView ivBarcode;
    final TextView tvBarcode;
    final LinearLayout layoutBarcode;
    final int ticketId;

    PaymentStatusCallback(TicketListAdapter ticketListAdapter, boolean isCancel, boolean isUse, LinearLayout layoutPayment, ImageView ivBarcode, TextView tvBarcode, LinearLayout layoutBarcode, int ticketId) {
        this.adapter = ticketListAdapter;
        this.isCancel = isCancel;
        this.isUse = isUse;
        this.layoutPayment = layoutPayment;
        this.ivBarcode = ivBarcode;
        this.tvBarcode = tvBarcode;
        this.layoutBarcode = layoutBarcode;
        this.ticketId = ticketId;
    }

    /**
     * On a network failure, the spinner is stopped and a generic error is shown; no dialog content
     * changes.
     */
    @Override
    public void onFailure(IOException e) {
        ((ProgressBar) this.adapter.dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
        e.printStackTrace();
    }

    /**
     * Exceptions other than JSONException and IOException, such as a missing view, are not caught
     * here and leave onResponse.
     */
    @Override
    public void onResponse(Response response) throws Exception {
        try {
            // The response body can be read only once; if reading it throws IOException, the catch
            // below handles it.
            JSONObject json = new JSONObject(response.body().string());
            // A "code" that is present and not JSON null means an error reply. For example,
            // {"code":500} with no codeMsg calls showError with an empty message and skips every
            // view update.
            if (!json.isNull("code")) {
                ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", this.adapter.activity);
            } else {
                // These views are looked up on the adapter's current dialog each time, so they
                // must exist in the dialog layout shown for this ticket.
                TextView tvTitle = (TextView) this.adapter.dialog.findViewById(R.id.tvUseCompleteTitle);
                TextView tvTitle2 = (TextView) this.adapter.dialog.findViewById(R.id.tvUseCompleteTitle2);
                TextView tvWarning = (TextView) this.adapter.dialog.findViewById(R.id.tvwarning);
                TextView btnCancelPayment = (TextView) this.adapter.dialog.findViewById(R.id.btnCancelPayment);
                Models.UcnStatus status = ResponseParser.parseUcnStatus(this.adapter.activity, json);
                String key;
                String iv;
                // Only server 0 uses the GS_REAL key and IV; any other value of currentServer
                // selects the GS_DEV pair.
                if (AppPrefs.currentServer == 0) {
                    key = this.adapter.appContext.getResources().getString(R.string.GS_REAL_KEY);
                    iv = this.adapter.appContext.getResources().getString(R.string.GS_REAL_IV);
                } else {
                    key = this.adapter.appContext.getResources().getString(R.string.GS_DEV_KEY);
                    iv = this.adapter.appContext.getResources().getString(R.string.GS_DEV_IV);
                }
                // The decrypted text is computed once, before branching. It feeds the barcode
                // image and its grouped digits in the "00002" and "00004" branches.
                String decrypt = AppStarter.decrypt(status.isucpnno, key, iv);
                Toast toast;
                // With both flags false, the reply is only displayed; nothing here was triggered
                // by a use or cancel action.
                if (!this.isCancel && !this.isUse) {
                    // A null status code becomes "" so the equals checks below cannot throw. In
                    // this display branch, "" matches none of the listed codes, so no view
                    // changes.
                    if (status.ucnStCode == null) {
                        status.ucnStCode = "";
                    }
                    if (status.ucnStCode.equals("00001")) {
                        toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_43), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (status.ucnStCode.equals("00002")) {
                        // For "00002", the payment area is always shown, but the barcode and its
                        // text appear only when the decrypted value is non-empty.
                        this.layoutPayment.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(decrypt)) {
                            this.adapter.loadBarcode(decrypt, this.ivBarcode);
                            this.tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(decrypt));
                            this.layoutBarcode.setVisibility(View.VISIBLE);
                            // The phone-code text is picked from three known values. Any other
                            // non-empty code leaves cvsText empty, so tvGsCvs is set to 8 (GONE)
                            // rather than 0 (VISIBLE).
                            if (!TextUtils.isEmpty(status.strGdsPhCode)) {
                                String cvsText = "";
                                if (status.strGdsPhCode.equals("00011")) {
                                    cvsText = this.adapter.activity.getString(R.string.gds_ph_code_00011);
                                } else if (status.strGdsPhCode.equals("00012")) {
                                    cvsText = this.adapter.activity.getString(R.string.gds_ph_code_00012);
                                } else if (status.strGdsPhCode.equals("00013")) {
                                    cvsText = this.adapter.activity.getString(R.string.gds_ph_code_00013);
                                }
                                ((TextView) this.adapter.dialog.findViewById(R.id.tvGsCvs)).setText(cvsText);
                                this.adapter.dialog.findViewById(R.id.tvGsCvs).setVisibility(TextUtils.isEmpty(cvsText) ? 8 : 0);
                            }
                        }
                        tvTitle.setText(this.adapter.activity.getResources().getString(R.string.use_gs_complete));
                        // In display mode the second title stays hidden; the action branch for
                        // "00002" shows it instead.
                        tvTitle2.setVisibility(View.GONE);
                        tvWarning.setText(this.adapter.activity.getResources().getString(R.string.warning_gs_desc));
                        btnCancelPayment.setVisibility(View.VISIBLE);
                        // The cancel listener keeps a reference to this callback, and its confirm
                        // step reads this callback's adapter and ticketId.
                        btnCancelPayment.setOnClickListener(new CancelPaymentClickListener(this));
                    } else if (!status.ucnStCode.equals("00003")) {
                        if (status.ucnStCode.equals("00004")) {
                            ((ImageView) this.adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                            this.layoutPayment.setVisibility(View.GONE);
                            btnCancelPayment.setVisibility(View.GONE);
                            // The barcode is still loaded into its views, but its layout is hidden
                            // just after, so the user sees the ended state without it.
                            if (decrypt != null) {
                                this.adapter.loadBarcode(decrypt, this.ivBarcode);
                                this.tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(decrypt));
                            }
                            this.layoutBarcode.setVisibility(View.GONE);
                            tvTitle.setText(this.adapter.activity.getResources().getString(R.string.cancel_gs_complete));
                            tvTitle2.setVisibility(View.GONE);
                            tvWarning.setText(this.adapter.activity.getResources().getString(R.string.cancel_gs_desc));
                        }
                    } else {
                        // For "00003", the dialog shows the cancelled line and icon and hides both
                        // the payment area and the cancel button.
                        this.adapter.dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                        ((ImageView) this.adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                        this.layoutPayment.setVisibility(View.GONE);
                        btnCancelPayment.setVisibility(View.GONE);
                    }
                } else {
                    if (status.ucnStCode == null) {
                        status.ucnStCode = "";
                    }
                    if (status.ucnStCode.equals("00001")) {
                        // For "00001", a cancel action shows str_msg_40 and a use action shows
                        // str_msg_43.
                        if (this.isCancel) {
                            toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_40), Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_43), Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    } else if (status.ucnStCode.equals("00002")) {
                        // For "00002", a cancel only gets the str_msg_40 toast. A use also reveals
                        // the payment area, the cancel button and the second title before showing
                        // str_msg_43.
                        if (this.isCancel) {
                            toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_40), Toast.LENGTH_SHORT);
                        } else {
                            this.layoutPayment.setVisibility(View.VISIBLE);
                            btnCancelPayment.setVisibility(View.VISIBLE);
                            tvTitle.setText(this.adapter.activity.getResources().getString(R.string.use_gs_complete));
                            tvTitle2.setVisibility(View.VISIBLE);
                            tvWarning.setText(this.adapter.activity.getResources().getString(R.string.warning_gs_desc));
                            toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_43), Toast.LENGTH_SHORT);
                        }
                        toast.show();
                    } else if (!status.ucnStCode.equals("00003")) {
                        // For "00004", isCancel takes priority. The isUse path applies the same
                        // ended-state layout as display mode, with the ended icon and the barcode
                        // layout hidden.
                        if (status.ucnStCode.equals("00004")) {
                            if (this.isCancel) {
                                toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_40), Toast.LENGTH_SHORT);
                                toast.show();
                            } else if (this.isUse) {
                                this.layoutPayment.setVisibility(View.GONE);
                                btnCancelPayment.setVisibility(View.GONE);
                                if (decrypt != null) {
                                    this.adapter.loadBarcode(decrypt, this.ivBarcode);
                                    this.tvBarcode.setText(PointFormatter.splitIntoGroupsOfFour(decrypt));
                                }
                                this.layoutBarcode.setVisibility(View.GONE);
                                ((ImageView) this.adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_end);
                                tvTitle.setText(this.adapter.activity.getResources().getString(R.string.cancel_gs_complete));
                                tvTitle2.setVisibility(View.GONE);
                                tvWarning.setText(this.adapter.activity.getResources().getString(R.string.cancel_gs_desc));
                            }
                        } else {
                            // Any code not handled above, including "" from a null code, gives the
                            // str_msg_43 toast in action mode.
                            toast = Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.str_msg_43), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        this.adapter.dialog.findViewById(R.id.vCancelledLine).setVisibility(View.VISIBLE);
                        ((ImageView) this.adapter.dialog.findViewById(R.id.ivTicketState)).setImageResource(R.drawable.i_tk_cancel);
                        this.layoutPayment.setVisibility(View.GONE);
                        btnCancelPayment.setVisibility(View.GONE);
                    }
                }
            }
            ((ProgressBar) this.adapter.dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
        } catch (JSONException | IOException e) {
            ((ProgressBar) this.adapter.dialog.findViewById(R.id.progressBar)).setVisibility(View.GONE);
            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
