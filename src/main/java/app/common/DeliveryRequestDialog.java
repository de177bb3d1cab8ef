/*
 * A dialog that collects a delivery address, phone number and memo, checks them, asks for
 * confirmation and then POSTs them as JSON through ApiRequest. The constructor binds every view
 * once through initViews, and open must then be called to prefill the address from the user
 * session, store the request code and parameters, refresh the length counters and show the dialog.
 * A response without an error code calls the stored listener and closes the dialog. A response
 * with a code goes to ApiRequest.showError and leaves it open.
 */
package app.common;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryRequestDialog extends Dialog 
{
    /**
     * Must be an Activity, because submitRequest and readPhoneNumber cast it to one.
     */
    private Context 	context			    = null;

    private String      savedPhone		    = null;
    /**
     * Both values are stored by open and passed unchanged to ApiRequest.send in submitRequest.
     */
    private String[]    requestParams       = null;
    private int         requestCode         = 0;


    /**
     * Kept here rather than handed to Dialog, so this class calls it itself, only after a
     * successful submission.
     */
    private OnDismissListener dismissListener = null;

    TextView            crpAddrView         = null;
    TextView            addrStatusView      = null;
    TextView            memoStatusView      = null;
    EditText            addrInput           = null;
    EditText            detailAddrInput     = null;
    EditText            phoneInput          = null;
    EditText            memoInput           = null;
    Button              agreeButton         = null;
    Button              submitButton        = null;
    RelativeLayout      progressView        = null;
    private MyTopTitle  titleBar            = null;

    private boolean	busy = false;

    private void close() {
        dismiss();
    }

    /**
     * Checks run in a fixed order: phone, then memo length, then consent. Only the first failure
     * is shown as a toast, and true is returned only when all three pass.
     */
    private boolean validateInput(){
        String alertMsg = "";

        if (!isValidPhone(getPhone())){
            alertMsg = context.getString(R.string.plz_correct_phone);
        }else if (getMemo().length() > 40){
            alertMsg = context.getString(R.string.str_hint_memo);
        }else if (!agreeButton.isSelected()){
            alertMsg = context.getString(R.string.str_allow_info_chk);
        }else {
            return true;
        }
        Toast.makeText(context, alertMsg, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Hyphens and spaces are removed before checking that 9 to 25 digits remain. For example
     * "010-1234-5678" becomes "01012345678", which has 11 digits and passes, while "+82 10 1234
     * 5678" fails on the '+'.
     */
    private boolean isValidPhone(String mNum){
        mNum = mNum.replace("-", "");
        mNum = mNum.replace(" ", "");

        if (mNum.length() > 25 || mNum.length() < 9) return false;

        for (int i =0 ; i<mNum.length();i++){
            if (!Character.isDigit(mNum.charAt(i))) return false;
        }
        return true;
    }

    public DeliveryRequestDialog(Context _context)
    {
        super(_context, R.style.Theme_Default_Light_Translucent_NoTitleBar);

        // Window features must be requested before setContentView, which initViews calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = _context;
        initViews();
    }

    private String getDetailAddr(){
        return detailAddrInput.getText().toString().trim();
    }

    /**
     * Name and company come from the stored user session, while phone, address and memo come from
     * the trimmed inputs.
     */
    private RequestBody buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("dlvrUsrNm", AppPrefs.getUserSession(context).getUsrNm());
        json.put("dlvrUsrTel", getPhone());
        json.put("dlvrCrpNm", AppPrefs.getUserSession(context).getCrpNm());
        json.put("dlvrAddr", getFullAddress());
        json.put("memo", getMemo());

        return RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, json.toString());
    }

    /**
     * If either phone permission is granted, the line number is read and "+82" is replaced with
     * "0", so "+821012345678" becomes "01012345678". Otherwise the method can request both
     * permissions with request code 7, and it returns "". Any exception, for example a null line
     * number, is swallowed and also yields "".
     */
    private String readPhoneNumber(boolean _checkPermission)
    {
        String phoneNumber = "";
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = tMgr.getLine1Number().replace("+82", "0");
            } else {
                if (_checkPermission) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 7);
                }
                return "";
            }
        }
        catch (Exception e) {

        }

        return phoneNumber;
    }

    private void initViews(){
        setContentView(R.layout.dlvr_req_view);

        titleBar = (MyTopTitle) findViewById(R.id.header);

        titleBar.setTitleName(context.getString(R.string.str_dlvr_title));

        titleBar.setLeftButton(R.drawable.t_back_new, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DeliveryRequestDialog.this.dismiss();
            }
        });

        crpAddrView = (TextView) findViewById(R.id.crp_addr);

        addrStatusView = (TextView) findViewById(R.id.detail_addr_status);
        memoStatusView = (TextView) findViewById(R.id.memo_status);

        addrInput = (EditText) findViewById(R.id.set_addr);

        detailAddrInput = (EditText) findViewById(R.id.set_detail_addr);
        detailAddrInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the trimmed length out of 20, but this listener does not cut
                // the text at that length.
                addrStatusView.setText(getDetailAddr().length() + "/20");
            }
        });

        phoneInput = (EditText) findViewById(R.id.set_phone);
        memoInput = (EditText) findViewById(R.id.set_memo);

        memoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The memo counter uses the same trimmed text that validateInput checks against
                // its 40-character limit.
                memoStatusView.setText(getMemo().length() + "/40");
            }
        });

        agreeButton = (Button) findViewById(R.id.btn_apply_allow);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the consent flag that validateInput reads.
                v.setSelected(!v.isSelected());
            }
        });

        submitButton = (Button) findViewById(R.id.btnBlvrReq);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here with a toast, before any confirmation dialog is shown.
                if (!validateInput()) return;

                AlertDialogs.show(context.getResources().getString(R.string.str_dlvr_req_confirm_title), context.getResources().getString(R.string.str_dlvr_req_confirm_mesg),
                        context, context.getResources().getString(R.string.str_dlvr_req),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Runs only when the confirm button is pressed; a
                                    // JSONException while building the body ends in an error toast
                                    // instead of a request.
                                    submitRequest();
                                }
                                catch (JSONException e) {
                                    Toast.makeText(context, R.string.error_input_invalid_msg, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }, null, null);


            }
        });

        progressView = (RelativeLayout) findViewById(R.id.progress_dialog);

    }

    private void submitRequest() throws JSONException {
        ApiRequest apiCall = new ApiRequest((Activity)context, true, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e)
            {
                // Both callbacks hide the progress overlay first, so it never stays shown after a
                // reply or a failure.
                progressView.setVisibility(RelativeLayout.GONE);
                Toast.makeText(context , context.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response)
            {
                progressView.setVisibility(RelativeLayout.GONE);
                try
                {
                    JSONObject jsonRes = new JSONObject(response.body().string());

                    // A non-null "code" field marks a server-side error; its message falls back to
                    // "" when "codeMsg" is absent or null.
                    if (!jsonRes.isNull("code"))
                    {
                        ApiRequest.showError(jsonRes.getInt("code"), (!jsonRes.isNull("codeMsg")) ? jsonRes.getString("codeMsg") : "",
                                (Activity) context);
                    }
                    else {
                        // The listener runs before close so the caller sees a successful result
                        // while the dialog is still attached.
                        if (dismissListener != null) {
                            dismissListener.onDismiss(DeliveryRequestDialog.this);
                        }
                        close();
                    }
                }
                catch(Exception e)
                {
                    Toast.makeText(context , context.getString(R.string.error_default_msg), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        // The overlay is shown before the request starts, and the callbacks hide it again. The
        // call is configured through method and send, then started with execute.
        progressView.setVisibility(RelativeLayout.VISIBLE);
        apiCall.method = "POST";
        apiCall.send(requestCode, requestParams, null, buildRequestBody(), null);
        apiCall.execute();
    }

    /**
     * 배송요청 값들 리턴
     */

    public String getFullAddress(){
        // The detail part is added after a space only when it is not empty, so "Main St" plus
        // "101" gives "Main St 101" and an empty detail gives just "Main St".
        return addrInput.getText().toString().trim() + (getDetailAddr().isEmpty() ? "" : " " + getDetailAddr());
    }

    public String getMemo(){
        return memoInput.getText().toString().trim();
    }

    public String getPhone(){
        return phoneInput.getText().toString().trim();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            final Bundle joinBundle = (Bundle) savedInstanceState.getParcelable("JoinActivity");
            if(joinBundle != null) {
                try {
                    savedPhone = joinBundle.getString("JoinActivity.phone");
                } catch (Exception e) {
                    savedPhone = null;
                }
            }
        }
    }

    /**
     * The address and counters are reset even when the call only closes the dialog. Calling open
     * while the dialog is showing dismisses it instead of showing it again.
     */
    public void open(int _requestCode, String[] _requestParams){
        addrInput.setText(AppPrefs.getUserSession(context).getAddr());

        this.requestCode   = _requestCode;
        this.requestParams = _requestParams;

        addrStatusView.setText(getDetailAddr().length() + "/20");
        memoStatusView.setText(getMemo().length() + "/40");

        if (this.isShowing())
        {
            dismiss();
        }
        else
        {
            show();

            String phoneNum = getPhone();

            // The device number is used only when the field is empty, so text already typed in
            // this dialog instance is kept across openings.
            if (phoneNum.isEmpty()) {
                phoneInput.setText(readPhoneNumber(true));
            }
        }
    }

    public void fillPhoneNumber() {
        // Meant to run after permissions are granted; it never asks again and overwrites any typed
        // phone number, possibly with "".
        phoneInput.setText(readPhoneNumber(false));
    }

    @Override
    public void setOnDismissListener(OnDismissListener _listener)
    {
        dismissListener = _listener;
    }

}
