/*
 * Shows a completed shared payment for one settlement: the store name and amount, plus one row per
 * participant with the amount asked of them. onCreate reads ucn_no from the intent and sends two
 * independent GET requests that both use it as the path parameter; one fills the participant list
 * and the other fills the header. totalPaySheetShown, set in onCreate from the session's cash
 * flags, switches the unit label to the sheet wording in the header and in each row. The back and
 * OK actions both finish with RESULT_OK but with different extras.
 */
package com.mivedor.uticket.ui.act.payment.together;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.Models;
import app.common.PointFormatter;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActTogetherCompletePay extends BaseActivity {
    LinearLayout peopleLayout;
    /**
     * Set only in onCreate, before the requests are sent, so rows built later use the same wording
     * as the header.
     */
    private boolean totalPaySheetShown = false;
    /**
     * Holds -1 until onCreate replaces it with the intent's ucn_no, or 0 when that extra is
     * absent.
     */
    int ucnNo = -1;
    private Handler mainHandler;

    /**
     * Asks request 1029 for the first ten participants (offset 0, limit 10) of settlement ucnNo,
     * filtered by q. Error responses go to ApiRequest.showError. Otherwise the list is rebuilt
     * from the parsed user info, and network failures are ignored.
     */
    public void loadPeopleList() {
        try {
            ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException ex) {
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        if (!jsonObj.isNull("code")) {
                            int code = jsonObj.getInt("code");
                            String codeMsg = jsonObj.isNull("codeMsg") ? "" : jsonObj.getString("codeMsg");
                            ApiRequest.showError(code, codeMsg, ActTogetherCompletePay.this);
                            return;
                        }
                        ArrayList myList = ResponseParser.parseUserInfoList(jsonObj);
                        // Clearing the old rows first means a repeated load replaces the list
                        // instead of adding to it.
                        peopleLayout.removeAllViews();
                        for (int i = 0; i < myList.size(); i++) {
                            Models.UserInfo user = (Models.UserInfo) myList.get(i);
                            View itemView = View.inflate(ActTogetherCompletePay.this, R.layout.user_state_row, null);
                            TextView name = (TextView) itemView.findViewById(R.id.tvName);
                            TextView part = (TextView) itemView.findViewById(R.id.tvPart);
                            TextView price = (TextView) itemView.findViewById(R.id.tvPrice);
                            TextView won = (TextView) itemView.findViewById(R.id.txtWon);
                            price.setTextColor(Color.parseColor("#ffff9600"));
                            String rName = user.usrNm;
                            String rPart = user.usrPart;
                            String rPrice = user.reqCash;
                            if (totalPaySheetShown) {
                                won.setText(getString(R.string.sheet2));
                            }
                            if (user.usrNo == AppPrefs.getUserSession(ActTogetherCompletePay.this).getUserNo()) {
                                // The current user's name goes through the my_name format instead
                                // of being shown as is.
                                name.setText(getString(R.string.my_name, rName));
                            } else {
                                name.setText(rName);
                            }
                            // A participant with a null or empty part has that text view hidden
                            // rather than left blank.
                            if (rPart != null && rPart.length() > 0) {
                                part.setText(rPart);
                            } else {
                                part.setVisibility(View.GONE);
                            }
                            price.setText(PointFormatter.formatNumberWithCommas(rPrice));
                            // The current user's row is listed first
                            if (user.usrNo == AppPrefs.getUserSession(ActTogetherCompletePay.this).getUserNo()) {
                                peopleLayout.addView(itemView, 0);
                            } else {
                                peopleLayout.addView(itemView);
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList param = new ArrayList<>();
            param.add(new BasicNameValuePair("appType", "ETSUS"));
            param.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            param.add(new BasicNameValuePair("offset", "0"));
            param.add(new BasicNameValuePair("limit", "10"));
            String q = "" + "settYn=Y";
            // The string is URL-encoded before it is added as the q parameter.
            String q2 = q + "&posSettStCode=A0000";
            // URLEncoder turns the raw filter settYn=Y&posSettStCode=A0000 into
            // settYn%3DY%26posSettStCode%3DA0000, so the & and = travel inside a single q value.
            param.add(new BasicNameValuePair("q", URLEncoder.encode(q2, "UTF-8")));
            String[] pathParams = {String.valueOf(this.ucnNo)};
            api.method = "GET";
            api.send(1029, pathParams, param, null, null);
            api.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches request 1028 for ucnNo with no query parameters and fills the store name and
     * remaining amount. Error responses go to ApiRequest.showError, and parsing failures are
     * printed.
     */
    public void loadSettlementInfo() {
        try {
            ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException ex) {
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        if (!jsonObj.isNull("code")) {
                            int code = jsonObj.getInt("code");
                            String codeMsg = jsonObj.isNull("codeMsg") ? "" : jsonObj.getString("codeMsg");
                            ApiRequest.showError(code, codeMsg, ActTogetherCompletePay.this);
                        } else {
                            String strNm = ResponseParser.getString2(jsonObj, "strNm");
                            String ucnCash = ResponseParser.getString2(jsonObj, "ucnCash");
                            TextView name = (TextView) ActTogetherCompletePay.this.findViewById(R.id.tvPname);
                            TextView remainPoint = (TextView) ActTogetherCompletePay.this.findViewById(R.id.tvRemainPoint);
                            name.setText(strNm);
                            // A missing ucnCash shows "0", because formatting the integer 0 with
                            // %s gives that text. Any other value is passed to PointFormatter.
                            remainPoint.setText(ucnCash == null ? String.format("%s", 0) : PointFormatter.formatNumberWithCommas(ucnCash));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] pathParams = {String.valueOf(this.ucnNo)};
            api.method = "GET";
            api.send(1028, pathParams, null, null, null);
            api.execute();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns settNo and is_cns, while the OK button returns posSettNo and is_ucns. The
        // caller can tell the two exits apart by which flag is present.
        Intent intent = new Intent();
        intent.putExtra("settNo", this.ucnNo);
        intent.putExtra("is_cns", true);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.together_complete_pay_view);
        // The sheet wording is used only when the cash code is not "00000" and both the cash and
        // direct-cash flags are "Y".
        if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000") && AppPrefs.getUserSession(this).getCashYn().equals("Y") && AppPrefs.getUserSession(this).getDirCashYn().equals("Y")) {
            TextView totalPayTitle = (TextView) findViewById(R.id.txtTotalPayTitle);
            TextView txtWon = (TextView) findViewById(R.id.txtWon);
            totalPayTitle.setText(getString(R.string.total_pay_sheet));
            txtWon.setText(getString(R.string.sheet2));
            this.totalPaySheetShown = true;
        }
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.ucnNo = getIntent().getIntExtra("ucn_no", 0);
        MyTopTitle header = (MyTopTitle) findViewById(R.id.header);
        header.setTitleName(getString(R.string.complete_pay_title));
        this.peopleLayout = (LinearLayout) findViewById(R.id.layout_people);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set and the screen closed only when
                // PointFormatter.shouldAllowClick() returns true.
                if (PointFormatter.shouldAllowClick()) {
                    Intent result = new Intent();
                    result.putExtra("is_ucns", true);
                    result.putExtra("posSettNo", ucnNo);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        // Both requests run independently, so the list and the header can fill in either order.
        loadPeopleList();
        loadSettlementInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen under screen_together_pay_complete each time it comes to the front.
        ScreenTracker.trackScreen(this, R.string.screen_together_pay_complete);
    }
}
