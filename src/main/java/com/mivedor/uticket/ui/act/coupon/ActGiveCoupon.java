/*
 * Gives coupons from a held coupon to another user, with a count and a message. onCreate takes the
 * coupon from the "SERVE_COUPON" extra, starts fetching preset messages into msgList, and wires
 * the views with the count capped at the coupon's avCnt. The recipient and message are picked on
 * separate screens, ActGiveUserSelect under request code 10 and ActGiveCouponMsgSelect under code
 * 20, and come back through onActivityResult. The gift button validates the form and POSTs it
 * through giveCoupon, which on success closes the screen and sets CouponFragment.refreshPending.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.CouponFragment;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActGiveCoupon extends BaseActivity implements View.OnClickListener {
    /**
     * Set only by a code-10 result. giveCoupon reads its usrNo, so it has to be set before the
     * gift request is sent.
     */
    private Models.UserInfo selectedUser;
    private Models.Coupon      serveCoupon;
    private Models.Message selectedMsg;

    private TextView    userView;
    private TextView    countView;
    private TextView    msgLengthView;
    private TextView    msgView;

    private View        msgLengthCheckView;

    private EditText    countEdit;
    private EditText    msgEdit;

    /**
     * Upper bound for the count, copied from serveCoupon.avCnt in initViews. It is enforced both
     * while typing and again on submit.
     */
    private int         maxCount;

    /**
     * Preset messages from requestMsgList, passed to the message picker as "MSG_LIST" and emptied
     * in onDestroy.
     */
    private ArrayList   msgList = new ArrayList();


    private TextWatcher countWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clamps the typed count to maxCount: with maxCount 5, typing 7 turns the field into
            // 5. Digits too long for an int throw NumberFormatException and are clamped the same
            // way. The setText call re-enters this watcher, but the new value equals maxCount and
            // is not greater, so the recursion stops there.
            if(!TextUtils.isEmpty(s.toString())){
                try {
                    if (Integer.parseInt(s.toString()) > maxCount) {
                        countEdit.setText("" + maxCount);
                    }
                } catch (NumberFormatException e) {
                    if (TextUtils.isDigitsOnly(s)) {
                        countEdit.setText("" + maxCount);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher msgLengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the live character count of the free-text message.
            msgLengthView.setText("" + (s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Fetches the preset messages for the "ROSE_COUP" path value without a loading indicator. The
     * result is reversed and each item is inserted at index 0, which puts the list back in server
     * order ahead of any existing entries. For example, [A, B, C] becomes [C, B, A], and inserting
     * C, B, A at the front gives [A, B, C].
     */
    private void requestMsgList() {
        ApiRequest request = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), ActGiveCoupon.this);
                    } else {
                        ArrayList<Models.Message> dataList;
                        dataList = ResponseParser.parseMessageList(json);

                        if(dataList!=null && dataList.size()>0) {
                            Collections.reverse(dataList);

                            for (Models.Message d : dataList) {
                                msgList.add(0, d);
                            }
                            dataList.clear();

                        }
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "1 2131820874", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
        });

        try {
            ArrayList headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String[] pathParams = {"ROSE_COUP"};
            request.method = "GET";
            request.send(21014, pathParams, headers, null, null);
            request.execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews() {
        //back button
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Info views
        userView = (TextView) findViewById(R.id.tv_user);

        countView = (TextView) findViewById(R.id.tv_count);
        msgLengthView = (TextView) findViewById(R.id.tv_msg_length);
        msgView = (TextView) findViewById(R.id.tv_msg);

        msgLengthCheckView = findViewById(R.id.v_msg_length_check);

        countEdit = (EditText) findViewById(R.id.et_count);
        msgEdit = (EditText) findViewById(R.id.et_msg);

        //Register text watcher
        countEdit.addTextChangedListener(countWatcher);
        msgEdit.addTextChangedListener(msgLengthWatcher);

        //message listener
        msgView.setOnClickListener(this);
        userView.setOnClickListener(this);

        //give button
        findViewById(R.id.bt_gift).setOnClickListener(this);

        // Reads serveCoupon, so the extra must be present before initViews runs.
        maxCount = serveCoupon.avCnt;

        countView.setText("" + maxCount);



        // The free-text editor and its length counter stay hidden until the direct-entry message
        // is picked.
        msgEdit.setVisibility(View.GONE);
        msgLengthCheckView.setVisibility(View.GONE);
    }

    /**
     * POSTs the gift as a JSON body built by ParamBuilder, with no path parameters. The caller
     * passes the recipient's user number as storeUseTmlCd, the count text as trHi and the final
     * message as tsrMsg. A response without a "code" field closes this screen and sets
     * CouponFragment.refreshPending. Errors show the server message, and failures are printed.
     */
    private void giveCoupon(int coupId, String storeUseTmlCd, String trHi, String tsrMsg, boolean isNeededLoading){
        ApiRequest couponDetailRequest = new ApiRequest(this, isNeededLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), ActGiveCoupon.this);
                    } else {

                        finish();
                        CouponFragment.refreshPending = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
        });

        try {
            ArrayList headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            JSONObject giftCoupJson = ParamBuilder.buildGiftCoupJson(coupId, storeUseTmlCd, trHi, tsrMsg);

            RequestBody requestBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, giftCoupJson.toString());

            couponDetailRequest.method = "POST";
            couponDetailRequest.send(2106, null, headers, requestBody, null);
            couponDetailRequest.execute();

        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "3 2131820874", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Get user info from result
        if(requestCode == 10 && resultCode == RESULT_OK) {
            selectedUser = (Models.UserInfo) data.getSerializableExtra("UserInfo");
            if (selectedUser != null) {
                // Builds the recipient label as part, then bold position, then name, skipping
                // empty parts. Part "P", position "M" and name "N" render as P > <b>M</b> N
                // through Html.fromHtml.
                String fullStr = selectedUser.usrNm.trim();
                if (!TextUtils.isEmpty(selectedUser.positionNm)) {
                    fullStr = "<b>" + selectedUser.positionNm.trim() + "</b> " + fullStr;
                }

                if (!TextUtils.isEmpty(selectedUser.usrPart)) {
                    fullStr = selectedUser.usrPart.trim() + " > " + fullStr;
                }

                userView.setText(Html.fromHtml(fullStr));
            }
        }else if(requestCode == 20 && resultCode == RESULT_OK){
            selectedMsg = (Models.Message) data.getSerializableExtra("MsgInfo");
            if(selectedMsg!=null){
                // Picking the direct-entry message reveals the editor and counter, and any other
                // choice hides them again, although text already typed into msgEdit stays.
                if("직접 입력".equals(selectedMsg.msgVal)){
                    msgEdit.setVisibility(View.VISIBLE);
                    msgLengthCheckView.setVisibility(View.VISIBLE);
                }else{
                    msgEdit.setVisibility(View.GONE);
                    msgLengthCheckView.setVisibility(View.GONE);
                }

                msgView.setText(selectedMsg.msgVal);
                countEdit.clearFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg:
                // msgList is passed as it stands, so if requestMsgList has not answered yet the
                // picker receives an empty list.
                Intent i = new Intent(this, ActGiveCouponMsgSelect.class);
                i.putExtra("MSG_LIST", msgList);
                startActivityForResult(i, 20);
                overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                countEdit.clearFocus();
                break;
            case R.id.tv_user:
                Intent intent = new Intent(this, ActGiveUserSelect.class);
                intent.putExtra("isVisiblePosition", true);
                startActivityForResult(intent, 10);
                break;
            case R.id.bt_gift:

                String msg = msgView.getText().toString();
                String inputMsg = msgEdit.getText().toString();

                // Checks run in this order: recipient label set, count present and not "0",
                // message chosen, free text given when the direct-entry message is chosen, then
                // count within maxCount. The first failure shows a toast and returns without
                // sending.
                if(TextUtils.isEmpty(userView.getText().toString())){
                    Toast.makeText(this, R.string.valid_select_user, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(countEdit.getText().toString()) || "0".equals(countEdit.getText().toString())){
                    Toast.makeText(this, R.string.valid_give_count1, Toast.LENGTH_SHORT).show();
                    countEdit.requestFocus();
                    return;
                }

                if(TextUtils.isEmpty(msg)){
                    Toast.makeText(this, R.string.valid_give_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                if("직접 입력".equals(msg) && TextUtils.isEmpty(inputMsg)){
                    Toast.makeText(this, R.string.valid_give_msg, Toast.LENGTH_SHORT).show();
                    msgEdit.requestFocus();
                    return;
                }

                // Repeats the typing-time cap at submit time.
                if(Integer.parseInt(countEdit.getText().toString()) > maxCount){
                    Toast.makeText(this, R.string.valid_give_count2, Toast.LENGTH_SHORT).show();
                    countEdit.requestFocus();
                    return;
                }

                // For the direct-entry message the typed text is sent instead of the label itself,
                // and the count is sent trimmed as text.
                giveCoupon(serveCoupon.coupSvNo, String.valueOf(selectedUser.usrNo), countEdit.getText().toString().trim(), "직접 입력".equals(msg)? inputMsg:msg, true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_give_coupon);

        serveCoupon = (Models.Coupon) getIntent().getSerializableExtra("SERVE_COUPON");

        // The message request starts before initViews, and its callback only touches msgList, not
        // any view.
        requestMsgList();

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the message list when the screen is destroyed.
        msgList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.title_give_coupon);
    }
}
