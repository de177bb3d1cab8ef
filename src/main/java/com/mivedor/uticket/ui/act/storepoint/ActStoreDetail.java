/*
 * Shows one store's point balances and a list of actions the user can take there. Loading is a
 * chain of GET requests: loadStoreDetail fills storeInfo, then loadCorpPoint fills corpPoint, then
 * loadPointInfo fills storeDetail and calls bindViews. Reloads stop after the first request and
 * rebind, because storeDetail is already set. Each option row carries a numeric type that
 * onOptionClick turns into a screen launch. Screens started with requestCode trigger a balance
 * reload when they return.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.evaluation.ActEnrollEvaluation;
import com.mivedor.uticket.ui.act.reservation.ActReservationMenu;
import com.mivedor.uticket.ui.act.scan.ActBarCodeScan;
import com.mivedor.uticket.ui.act.suggestion.ActEnrollSuggestion;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.StoreMenuItem;
import app.common.StoreOptionAdapter;
import app.common.UrlConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 *
 * @ClassName : ActStoreDetail.java
 * @Description : 복단기 상세 화면
 *
 */
public class ActStoreDetail extends BaseActivity implements View.OnClickListener, StoreOptionAdapter.OptionClickListener {
    /**
     * Request code for screens whose return should reload the balances. onActivityResult compares
     * against this field. Reservation, suggestion and evaluation use 1111 instead.
     */
    public static int requestCode;
    /**
     * Whether the corporate point row is shown. onCreate decides this once from the intent and the
     * session.
     */
    private boolean corpPointVisible = false;
    private int strNo = 0;
    private Models.StoreSummary store;
    private String storeName = "";
    /**
     * Corporate cash taken from the first entry of the cash list, or 0 when the list is empty.
     * bindViews shows -1 as unlimited.
     */
    private int corpPoint = 0;
    /**
     * Per-user balances for this store from request 2000. bindViews reads the user name, the
     * group, and the store and group point values from it.
     */
    private Models.SupportUser storeInfo = null;
    /**
     * Store settings from request 1009. It stays null until the first full load finishes, and the
     * response handlers use that null to choose between running the whole chain and only
     * rebinding.
     */
    private Models.StoreDetail storeDetail = null;
    private ImageView storeImage = null;
    private StoreOptionAdapter optionAdapter = null;
    /**
     * Option rows for the RecyclerView. They are built only while the list is empty, so later
     * rebinds keep the first set and the first adapter.
     */
    private ArrayList<StoreMenuItem> options = new ArrayList<StoreMenuItem>();

    /**
     * 환불 내역 화면 요청
     */
    private void openRefundList() {
        // Reads storeDetail.strNo, which is set by the time any option row exists, since the rows
        // are created inside bindViews.
        Intent refundListIntent = new Intent(this, ActStorePointRefundList.class);
        refundListIntent.putExtra("EXTRA_STR_NO", storeDetail.strNo);
        // Started with requestCode so that returning from the refund list reloads the balances.
        startActivityForResult(refundListIntent, requestCode);
    }

    /**
     * 예약 화면 요청
     */
    private void openReservation() {
        Intent resrvIntent = new Intent(this, ActReservationMenu.class);
        resrvIntent.putExtra("EXTRA_STORE", store);
        // 1111 marks screens whose OK result closes this screen and is passed back to its caller.
        startActivityForResult(resrvIntent, 1111);
    }

    /**
     * 이용제안 화면 요청
     */
    private void openSuggestion() {
        Intent suggestionIntent = new Intent(this, ActEnrollSuggestion.class);
        suggestionIntent.putExtra("EXTRA_STORE", store);
        startActivityForResult(suggestionIntent, 1111);
    }

    /**
     * 화면 구성 정보 바인딩
     */
    private void bindViews() {
        // Joins user name and group name with a spaced bar: usrNm "A" and sugrpNm "B" give "A  |
        // B". With no group name, only the user name is shown.
        String sugpNm = storeInfo.usrNm;
        String empNm = "";
        String userNameText = "";

        if (storeInfo.sugrp != null && !PointFormatter.isNullOrEmpty(storeInfo.sugrp.sugrpNm)) {
            empNm = storeInfo.sugrp.sugrpNm;
            userNameText = sugpNm + "  |  " + empNm;
        } else {
            userNameText = sugpNm;
        }

        ((TextView) findViewById(R.id.tvUserName)).setText(userNameText);
        storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        View vScore = findViewById(R.id.vScore);
        TextView tvScore = (TextView)findViewById(R.id.tvScore);
        RatingBar rbScore = (RatingBar)findViewById(R.id.rbScore);

        // The score row is hidden when the score is 0; any other score is shown as a rating.
        if(TextUtils.isEmpty(storeDetail.score + "") || storeDetail.score == 0){
            vScore.setVisibility(View.GONE);
        }else{
            vScore.setVisibility(View.VISIBLE);
            rbScore.setRating(storeDetail.score);
        }

        // The photo is loaded only when a URL exists; otherwise the image view keeps its layout
        // content.
        if (!PointFormatter.isNullOrEmpty(storeDetail.photoUrl)) {
            Glide.with(this).load(storeDetail.photoUrl).centerCrop().into(storeImage);
        }

        ((TextView) findViewById(R.id.tvUserStorePoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(storeInfo.supVl)));
        ((TextView) findViewById(R.id.tvUserGroupPoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(storeInfo.sgpVl)));

        // A corpPoint of -1 hides the amount and puts the unlimited text in the unit label
        // instead. Any other value is formatted as won. Nothing changes here while the row is
        // hidden.
        if (corpPointVisible) {
            if (corpPoint == -1) {
                ((TextView) findViewById(R.id.tvUserCorpPoint)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tvUserCorpPointWon)).setText(R.string.unlimit);
            } else {
                ((TextView) findViewById(R.id.tvUserCorpPoint)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvUserCorpPoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(corpPoint)));
            }
        }

        // Rows are built once. Types 0, 2, 3 and 4 are always added, and the rest depend on Y
        // flags in storeDetail. With every flag N the list is 0, 2, 3, 4; with only mealSchYn set
        // to Y it is 0, 2, 3, 4, 5.
        if (options.size() <= 0) {
            options.add(new StoreMenuItem(0));

            // Type 1, point charge, needs both the store's PG flag and the user's rechargeable
            // state.
            if (!PointFormatter.isNullOrEmpty(storeDetail.sugpPgYn) && storeDetail.sugpPgYn.equals("Y")) {
                if (storeInfo != null && storeInfo.rechargeable) {
                    options.add(new StoreMenuItem(1));
                }
            }
            options.add(new StoreMenuItem(2));
            options.add(new StoreMenuItem(3));
            options.add(new StoreMenuItem(4));

            if (!PointFormatter.isNullOrEmpty(storeDetail.mealSchYn) && storeDetail.mealSchYn.equals("Y")) {
                options.add(new StoreMenuItem(5));
            }

            if (!PointFormatter.isNullOrEmpty(storeDetail.resrvUseYn) && storeDetail.resrvUseYn.equals("Y")) {
                options.add(new StoreMenuItem(6));
            }

            if (!PointFormatter.isNullOrEmpty(storeDetail.resrvDlvrUseYn) && storeDetail.resrvDlvrUseYn.equals("Y")) {
                options.add(new StoreMenuItem(7));
            }

            // Evaluation is offered only when the store allows it and the user has visited.
            if (!PointFormatter.isNullOrEmpty(storeDetail.evlUseYn) && storeDetail.evlUseYn.equals("Y")) {
                if (!PointFormatter.isNullOrEmpty(storeDetail.usrVisitedYn) && storeDetail.usrVisitedYn.equals("Y")) {
                    options.add(new StoreMenuItem(8));
                }
            }

            if (!PointFormatter.isNullOrEmpty(storeDetail.sugestUseYn) && storeDetail.sugestUseYn.equals("Y")) {
                options.add(new StoreMenuItem(9));
            }

            ((RecyclerView) findViewById(R.id.rvStoreOptions)).setAdapter(optionAdapter = new StoreOptionAdapter(this, options, this));

        }
    }

    private void loadPointInfo() {
        try {
            // Progress is always shown for this request, while the other two requests follow
            // showProgress.
            ApiRequest api = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(ActStoreDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // A parse error here only shows a toast, whereas the other two requests
                        // close the screen on one.
                        JSONObject json = new JSONObject(response.body().string());
                        storeDetail = ResponseParser.parseStoreDetail(getResources(), json);
                        if(storeDetail != null) bindViews();
                    } catch (Exception e) {
                        Toast.makeText(ActStoreDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // crpNo and usrNo are packed into one URL-encoded header named q. For example, crpNo 5
            // and usrNo 7 give crpNo=5&usrNo=7, which is sent as crpNo%3D5%26usrNo%3D7.
            ArrayList<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
            extraHeaders.add(new BasicNameValuePair("appType", "ETSUS"));
            extraHeaders.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String q = "crpNo=" + AppPrefs.getUserSession(this).getCrpNo();
            q += "&usrNo=" + AppPrefs.getUserSession(this).getUserNo();
            extraHeaders.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
            api.method = "GET";
            // Request 1009 takes strNo as its single path argument.
            api.send(1009, new String[]{String.valueOf(strNo)}, extraHeaders, null, null);
            api.execute();
        } catch (Exception e) {
        }
    }

    private void loadCorpPoint(final boolean showProgress) {
        try {
            ApiRequest api = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(ActStoreDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        ArrayList<Models.UserCash> list = ResponseParser.parseUserCashList(ActStoreDetail.this, json);
                        // Only the first cash entry counts; a null or empty list yields 0.
                        if (list != null && list.size() > 0) {
                            corpPoint = list.get(0).validCash;
                        } else {
                            corpPoint = 0;
                        }
                        // On the first load the chain continues to the store settings. On a
                        // reload, with settings already present, it rebinds at once.
                        if (storeDetail == null) {
                            loadPointInfo();
                        } else {
                            bindViews();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ActStoreDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
            ArrayList<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
            extraHeaders.add(new BasicNameValuePair("appType", "ETSUS"));
            extraHeaders.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            extraHeaders.add(new BasicNameValuePair("strNo", "" + strNo));
            extraHeaders.add(new BasicNameValuePair("uid", "" + AppPrefs.getUserSession(this).getUserNo()));
            api.method = "GET";
            // Request 1204 takes the corporate number as its path argument and sends the store and
            // user numbers as headers.
            api.send(1204, new String[]{String.valueOf(AppPrefs.getUserSession(this).getCrpNo())}, extraHeaders, null, null);
            api.execute();
        } catch (Exception e) {
        }
    }

    private void loadStoreDetail(final boolean showProgress) {
        try {
            ApiRequest api = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(ActStoreDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        storeInfo = ResponseParser.parseSupportUser(getResources(), json);
                        // When parsing gives null, nothing more is requested or bound.
                        if (storeInfo != null) {
                            // A null storeDetail means this is the first load, so the corporate
                            // point and settings requests follow. Otherwise it rebinds directly,
                            // and corpPoint keeps its earlier value.
                            if (storeDetail == null) {
                                loadCorpPoint(showProgress);
                            } else {
                                bindViews();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(ActStoreDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

            ArrayList<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
            extraHeaders.add(new BasicNameValuePair("appType", "ETSUS"));
            extraHeaders.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            api.method = "GET";
            // Request 2000 takes the store number and then the user number as path arguments.
            api.send(2000, new String[]{String.valueOf(strNo), String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, extraHeaders, null, null);
            api.execute();
        } catch (Exception e) {
        }
    }

    /**
     * 바코드 스캔 화면 요청
     */
    private void openBarCodeScan() {
        Intent scanIntent = new Intent(this, ActBarCodeScan.class);
        scanIntent.putExtra("EXTRA_IS_STORE_BARCODE", true);
        scanIntent.putExtra("EXTRA_IS_INPTBANYN", true);
        scanIntent.putExtra("EXTRA_STORE_NO", storeDetail.strNo);
        // Started with requestCode so that a finished scan reloads the balances.
        startActivityForResult(scanIntent, requestCode);
        overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);

    }

    /**
     * 포인트 충전 요청
     */
    private void openPointCharge() {
        String sUrl = UrlConfig.getInstance(this).getUrl(12);
        // Builds the charge page URL from UrlConfig entry 12. For example, strNo 42 and key K give
        // base + "/42/points/payment?authKey=K".
        String url = sUrl + "/" + strNo + "/points/payment";

        String queryParams = "";
        queryParams += "?authKey=" + AppPrefs.getUserSession(this).getAuthKey();

        url += queryParams;
        Intent intent = new Intent(this, ActSeeonWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.charge_store_point));
        intent.putExtra("EXTRA_TOPTITLE", true);
        intent.putExtra("EXTRA_CONTROLLER", false);
        intent.putExtra("EXTRA_IS_PAYMENT", true);

        // Pay type 0 is set only for PG code P0004; other codes send no pay type extra.
        if (storeDetail.pgTypeCode != null && storeDetail.pgTypeCode.equals("P0004")) {
            intent.putExtra("EXTRA_PAY_TYPE", 0);
        }

        // Started with requestCode so that returning from the payment page reloads the balances.
        startActivityForResult(intent, requestCode);

        ScreenTracker.trackScreen(this, R.string.screen_web_store_point_charge);
    }

    /**
     * 충전 내역 요청
     */
    private void openChargeList() {
        Intent chargeListIntent = new Intent(this, ActStorePointChargeList.class);
        chargeListIntent.putExtra("EXTRA_STR_NO", storeDetail.strNo);
        startActivity(chargeListIntent);
    }

    /**
     * 이용 평가 화면 요청
     */
    private void openEvaluation() {
        Intent enrollEvalIntent = new Intent(this, ActEnrollEvaluation.class);
        enrollEvalIntent.putExtra("EXTRA_STORE", store);
        startActivityForResult(enrollEvalIntent, 1111);
    }

    /**
     * 식단 메뉴 화면 요청
     */
    private void openMealMenu() {
        // With no meal schedule URL, the native calendar opens. Otherwise the web page opens with
        // authKey, usrNo and strNo appended as a query string.
        if (TextUtils.isEmpty(storeDetail.mealSchURL)) {
            Intent mealMenuIntent = new Intent(this, ActStoreMenuCalendar.class);
            mealMenuIntent.putExtra("EXTRA_STR_NO", storeDetail.strNo);
            startActivity(mealMenuIntent);
        } else {
            String queryParam = "?authKey=" + AppPrefs.getUserSession(ActStoreDetail.this).getAuthKey();
            queryParam += "&usrNo=" + AppPrefs.getUserSession(ActStoreDetail.this).getUserNo();
            queryParam += "&strNo=" + storeDetail.strNo;
            Intent mealIntent = new Intent(this, ActSeeonWebView.class);
            mealIntent.putExtra("EXTRA_TOPTITLE", true);
            mealIntent.putExtra("title", getResources().getString(R.string.store_detail_mealmenu_list));
            mealIntent.putExtra("url", storeDetail.mealSchURL + queryParam);
            startActivity(mealIntent);
        }
    }

    /**
     * 결제 내역 요청
     */
    private void openPaymentList() {
        Intent payListIntent = new Intent(this, ActStorePointPaymentList.class);
        payListIntent.putExtra("EXTRA_STR_NO", storeDetail.strNo);
        startActivity(payListIntent);
    }

    /**
     * 사전 예약 화면 요청
     */
    private void openPreOrder() {
        String queryParam = "?authKey=" + AppPrefs.getUserSession(ActStoreDetail.this).getAuthKey();
        queryParam += "&usrNo=" + AppPrefs.getUserSession(ActStoreDetail.this).getUserNo();
        queryParam += "&strNo=" + storeDetail.strNo;
        Intent preOrderIntent = new Intent(this, ActSeeonWebView.class);
        preOrderIntent.putExtra("EXTRA_TOPTITLE", true);
        preOrderIntent.putExtra("title", getResources().getString(R.string.store_detail_pre_order));
        // The pre-order URL gets the same three query parameters as the meal page.
        preOrderIntent.putExtra("url", storeDetail.resrvDlvrURL + queryParam);
        startActivity(preOrderIntent);
    }

    @Override
    public void onOptionClick(StoreMenuItem item) {
        // The types match those added in bindViews; a type outside 0 to 9 does nothing.
        switch (item.type) {
            case 0:
                openBarCodeScan();
                break;

            case 1:
                openPointCharge();
                break;

            case 2:
                openPaymentList();
                break;

            case 3:
                openChargeList();
                break;

            case 4:
                openRefundList();
                break;

            case 5:
                openMealMenu();
                break;

            case 6:
                openReservation();
                break;

            case 7:
                openPreOrder();
                break;

            case 8:
                openEvaluation();
                break;

            case 9:
                openSuggestion();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started with requestCode reloads the balances on return, whatever its result
        // code.
        if (requestCode == ActStoreDetail.requestCode) {
            loadStoreDetail(false);
        }

        // An OK result from a 1111 screen closes this one and passes posSettNo, resrvNo and
        // is_ucns back, using -1, -1 and false when they are absent. With no data, a bare OK is
        // returned.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Intent result = new Intent();
                result.putExtra("posSettNo", data.getIntExtra("posSettNo", -1));
                result.putExtra("resrvNo", data.getIntExtra("resrvNo", -1));
                result.putExtra("is_ucns", data.getBooleanExtra("is_ucns", false));
                setResult(Activity.RESULT_OK, result);
            } else {
                setResult(Activity.RESULT_OK);
            }

            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        if (getIntent() != null) {

            String strNoYN = getIntent().getStringExtra("EXTRA_CRP_STR_YN");

            // The corporate row is hidden when the intent marks the store N or the session hides
            // points; otherwise it is shown.
            if ((!PointFormatter.isNullOrEmpty(strNoYN) && strNoYN.equals("N")) || "Y".equals(AppPrefs.getUserSession(this).getPointHideYn())) {
                corpPointVisible = false;
            } else {
                corpPointVisible = true;
            }

            store = (Models.StoreSummary)getIntent().getSerializableExtra("EXTRA_STORE");
            // strNo defaults to 0 when the extra is missing, and that 0 is then sent in every
            // request.
            strNo = getIntent().getIntExtra("EXTRA_STR_NO", 0);
            storeName = getIntent().getStringExtra("EXTRA_STR_NM");
        }

        int visibility = View.GONE;

        if (corpPointVisible) {
            visibility = View.VISIBLE;
        }

        // All three corporate views share the visibility decided above. bindViews may later hide
        // only the amount, for the unlimited case.
        findViewById(R.id.tvUserCorpPointTitle).setVisibility(visibility);
        findViewById(R.id.tvUserCorpPoint).setVisibility(visibility);
        findViewById(R.id.tvUserCorpPointWon).setVisibility(visibility);

        ((TextView) findViewById(R.id.tvTitle)).setText(storeName);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // Starts the load chain with a progress indicator; reloads from onActivityResult pass
        // false.
        loadStoreDetail(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        options.clear();
    }
}
