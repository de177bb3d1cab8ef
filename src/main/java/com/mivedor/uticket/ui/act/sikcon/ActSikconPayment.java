/*
 * Runs the checkout screen for one goods item, paid either with company points or with a meal
 * allowance. The goods come from the launching Intent or are fetched by number. bindViews then
 * starts a chain of asynchronous requests in which each callback sends the next one: the settings
 * request picks meal or point mode. Meal mode loads the meal group, its limit and the balance.
 * Point mode loads holidays, the user's limits, the point list and the balance, and the last step
 * recomputes the amounts and enables or disables the pay button. Shared fields such as payAmount,
 * selectedAmount, ableCash and the limit values carry state between the steps. Paying posts the
 * chosen points or meal group after a confirmation dialog, opens the completion screen and relays
 * its result to the caller.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.SikconUserCashListView;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.DebugLog;
import app.common.ParamBuilder;
import app.common.PointFormatter;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields stay null until bindViews runs, so every method that touches them must come after it
 * in the request chain. readIntent reaches bindViews either at once or after the goods request
 * returns.
 */
public class ActSikconPayment extends BaseActivity {
    /**
     * Set to the activity in onCreate after the application init; the completion Intent in
     * submitPayment is built from it.
     */
    private Context context = null;
    /**
     * Also set in onCreate before readIntent runs, so loadGoodsBySscNo and the payment error
     * dialog can use it.
     */
    private Activity activity = null;
    /**
     * Created in onCreate before readIntent, which bindViews needs because it loads the goods
     * image through it.
     */
    private RequestManager requestManager = null;
    private ScrollView scrollView;
    private TextView nameText;
    /**
     * Read from the "strNo" extra, defaulting to 0. It is sent in the point list query, both meal
     * queries, the balance request and the payment body.
     */
    private int storeNo;
    /**
     * Created on the main looper at the end of bindViews; submitPayment's catch block posts the
     * button re-enable through it.
     */
    private Handler handler = null;
    /**
     * Filled by loadMealList, which asks for at most one row, so the meal methods and
     * submitPayment read only index 0.
     */
    private ArrayList<Models.MealPo> mealPoList = new ArrayList<>();
    /**
     * Limit record from loadMealPo; it stays null when that request fails or returns an error
     * code.
     */
    private Models.MealPoLimit mealInfo = null;
    /**
     * Raw list whose elements are cast to Models.Holiday when loadHolidays compares their dates.
     */
    private ArrayList holidayList = new ArrayList();
    private Models.GoodsDetail goods = null;
    private MyApp app = null;
    /**
     * Calendar value from 1 (Sunday) to 7 (Saturday), used minus one as an index into each point's
     * useDay string.
     */
    private int dayOfWeek;
    /**
     * Smallest list position among the checked points. It is kept between toggleCashList calls so
     * a collapsed list can return to it.
     */
    int minCashCount = 0;
    /**
     * Copied from goods.price by setPayAmount before bindViews runs.
     */
    private int payAmount;
    /**
     * Zero until the point-mode checks in updatePaymentView pass, or until bindViews sets
     * goods.price in meal mode. submitPayment sends it and compares it with the checked total.
     */
    private int selectedAmount = 0;
    /**
     * Per-use cap parsed from stCash; a value of 0 or less skips the per-use check in
     * updatePaymentView.
     */
    private int usageLimit = 0;
    /**
     * Daily cap from dayCash; 0 or less, or a missing value, turns noLimit on.
     */
    private int totalLimit = 0;
    /**
     * Amount already spent today, from daySpCash.
     */
    private int usedAmount = 0;
    /**
     * The user's current balance from curCash, used for the after-payment remainder.
     */
    private int totalCash = 0;
    /**
     * totalLimit minus usedAmount, never below 0.
     */
    private int remainingLimit = 0;
    private int terminalNo = 0;
    /**
     * Time of day as an HHmm integer, for example 13:05 becomes 1305, compared with each point's
     * startHi and endHi.
     */
    private int currentTime = 0;
    /**
     * Date as an MMdd integer, for example March 7 becomes 307, compared with holiday dates.
     */
    private int currentDate = 0;
    private TextView disableText;
    private TextView unitTitleText;
    private LinearLayout pointInfoLayout;
    private ImageView backImage;
    private ImageView goodsImage;
    private LinearLayout goodsInfoButton;
    private ImageView goodsArrowImage;
    private TextView excBrcText;
    private TextView useLimitText;
    private TextView useNoteText;
    private LinearLayout disableLayout;
    private LinearLayout ableLayout;
    /**
     * Payable balance from loadAbleCash. In meal mode a negative value is shown as no limit.
     * disablePayment resets it to 0.
     */
    private int ableCash = 0;
    /**
     * Set true when the daily cap is missing or not positive. No method in this class sets it back
     * to false.
     */
    private boolean noLimit = false;
    /**
     * The pay click opens the dialog only while this is false; the payment callbacks and the
     * request-building catch set it to false.
     */
    private boolean paying = false;
    /**
     * From the settings field dirCashYn. It changes the remaining-limit test in applyLimitInfo and
     * the balance test in loadCashList, and is handed to the list view as its point mode.
     */
    private boolean dirCash = false;
    /**
     * Set when the session uses cash without meals and its cashUtCode differs from "00000". It
     * picks the ticket wording of the mismatch toast in submitPayment.
     */
    private boolean ticketMode = false;
    private boolean mealEnabled = false;
    /**
     * Copied from mealEnabled in loadSettings. When true, applyLimitInfo does nothing and
     * loadAbleCash shows the meal price instead of calling updatePaymentView.
     */
    private boolean mealMode = false;
    /**
     * Set by loadHolidays when today matches a holiday date, then passed to the list view and used
     * by the payable-point test.
     */
    private boolean holiday = false;
    /**
     * Created lazily by initTimeAndCashView. loadSettings calls that method if this is still null.
     */
    private SikconUserCashListView cashListView = null;
    private TextView goodsInfoText = null;
    private TextView priceText = null;  // 상품 가격
    private TextView ableCashText = null;   // 보유 포인트
    private TextView payPriceText = null;   // 결제 포인트
    private TextView remainCashText = null; // 결제 후 잔여 포인트
    private TextView unitText = null;
    private Button payButton = null;
    private ImageButton expandButton = null;
    /**
     * Kept so the Cancel button can dismiss the same dialog it belongs to.
     */
    AlertDialog confirmDialog = null;

    /**
     * Closes the screen without setting a result.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * One listener serves the goods info row, the expand button and the pay button, dispatched by
     * view id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnGoodsInfo:
                    // The row's selected state is the open flag: selected means the description is
                    // visible and the close arrow is shown.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        goodsArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_open_s));
                        goodsInfoText.setVisibility(View.GONE);
                    } else {
                        v.setSelected(true);
                        goodsArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_close_s));
                        goodsInfoText.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.ibExpand:
                    // Passing true takes the expand-button branch of toggleCashList, which flips
                    // between one row and up to three rows.
                    toggleCashList(v, true);
                    break;
                case R.id.btnPay:
                    // Both checks must pass before the confirmation opens; otherwise the tap is
                    // ignored.
                    if (!paying && PointFormatter.shouldAllowClick()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActSikconPayment.this);
                        builder.setTitle(R.string.notification);
                        builder.setMessage(R.string.confirm_sikcon_payment);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The button is disabled before the request starts so a second tap
                                // cannot send another payment. submitPayment or its callbacks
                                // enable it again.
                                payButton.setEnabled(false);
                                submitPayment();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog = builder.create();
                        // A transparent window background and a 0.8 dim are set on the dialog's
                        // window before it is shown.
                        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        confirmDialog.getWindow().setDimAmount(0.8f);
                        confirmDialog.show();
                        return;
                    } else {
                        return;
                    }
            }
        }
    };

    /**
     * Runs in point mode once the balance arrives. The checks go in a fixed order: per-use cap,
     * then the list's total available cash, then the daily cap unless noLimit is set. The first
     * failing check sets the reason text, disables payment and hides the point info. If all pass,
     * selectedAmount becomes payAmount and is handed to the list view. For example, payAmount 7000
     * with usageLimit 5000 stops at "1회 사용 한도 초과", while usageLimit 0 skips that check entirely.
     */
    private void updatePaymentView() {
        String payStr = String.format("%s", payAmount);
        // All three flags are computed up front, but only the first true one along the if-chain
        // takes effect.
        boolean readOnly1 = (usageLimit < payAmount) ? true : false; // 1회 결재 한도 초과
        boolean readOnly2 = (payAmount > cashListView.getTotalAvCash()) ? true : false; // 보유 포인트 부족
        boolean readOnly3 = (payAmount > remainingLimit) ? true : false; // 일한도 초과
        if (usageLimit > 0 && readOnly1) {
            disableText.setText("1회 사용 한도 초과");
            disablePayment();
            pointInfoLayout.setVisibility(View.GONE);
        } else {
            if (readOnly2) {
                disableText.setText("포인트 부족");
                disablePayment();
                pointInfoLayout.setVisibility(View.GONE);
            } else {
                // With no daily cap the remaining-limit test is bypassed, so a remainingLimit of 0
                // does not block payment.
                if (noLimit) {
                    selectedAmount = payAmount;
                    cashListView.setTotalPay(selectedAmount);
                } else {
                    if (readOnly3) {//일한도 초과
                        disableText.setText("1일 사용 한도 초과");
                        disablePayment();
                        pointInfoLayout.setVisibility(View.GONE);
                    } else {
                        // Example: totalLimit 10000 and usedAmount 3000 give remainingLimit 7000,
                        // so a 7000 payment passes and 7001 fails.
                        selectedAmount = payAmount;
                        cashListView.setTotalPay(selectedAmount);
                    }
                }
            }
        }
        // The price line gets "원" appended, while the pay line shows the formatted number alone.
        String priceStr = PointFormatter.formatNumberWithCommas(payStr);

        priceText.setText(priceStr + "원");
        payPriceText.setText(priceStr);

        // If a check above failed, disablePayment has already set ableCash to 0, so 0 is what
        // appears here.
        String ableCashStr = PointFormatter.formatNumberWithCommas("" + ableCash);
        ableCashText.setText(ableCashStr);
        ableCashText.setSelected(true);

        // listview adapter 업데이트
        cashListView.refresh();
        // Recomputes the remainder from the selectedAmount chosen above and refreshes the list
        // again.
        updateRemainCash();
    }

    /**
     * Shows totalCash minus selectedAmount. For example, 12000 minus 7000 shows 5000 formatted.
     * Before any selection it shows the whole balance.
     */
    private void updateRemainCash() {
        String remainCashStr = String.format("%s", totalCash - selectedAmount);
        remainCashStr = PointFormatter.formatNumberWithCommas(remainCashStr);
        remainCashText.setText(remainCashStr);

        cashListView.refresh();
    }

    /**
     * Point mode only. Loads the caps from the user record, derives the remaining daily limit and
     * hides the pay button when the day's amount or count is used up. Otherwise it continues the
     * chain by loading the point list. Each null string field leaves its previous value in place.
     */
    private void applyLimitInfo(Models.UserInfo userInfo) {
        if (!mealMode) {
            String useTimes = "";
            if (userInfo.useTimes != null && userInfo.useTimes.length() > 0) {
                String[] sourceStrArray = userInfo.useTimes.split(">");
            }
            if (userInfo.stCash != null) {
                usageLimit = Integer.parseInt(userInfo.stCash);
            }
            if (userInfo.curCash != null) {
                totalCash = Integer.parseInt(userInfo.curCash);
            }
            if (userInfo.dayCash != null) {
                // Example: dayCash "0" gives totalLimit 0 and turns on noLimit, so the daily
                // checks are skipped.
                totalLimit = Integer.parseInt(userInfo.dayCash);
                if (totalLimit <= 0) {
                    noLimit = true;
                }
            } else {
                //일한도가 null인 경우
                totalLimit = 0;
                noLimit = true;
            }
            if (userInfo.daySpCash != null) {
                usedAmount = Integer.parseInt(userInfo.daySpCash);
            }
            // Example: totalLimit 10000 and usedAmount 12000 give -2000, which is clamped to 0
            // below.
            remainingLimit = totalLimit - usedAmount;
            if (remainingLimit < 0) {
                remainingLimit = 0;
            }
            if (usageLimit <= 0) {
                useTimes = getString(R.string.no_limit);
                SpannableString ss1 = new SpannableString(useTimes);
                ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (noLimit) {
                useTimes = getString(R.string.no_limit);
                SpannableString ss1 = new SpannableString(useTimes);
                ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int infoState = 0;
            boolean readOnly4;
            // Without dirCash, the day is treated as exhausted when one full per-use amount no
            // longer fits: usageLimit 8000 against remainingLimit 6000 sets the flag. With
            // dirCash, only a remaining limit below 1 sets it.
            if ((!dirCash && (usageLimit * 1 > remainingLimit)) || (dirCash && (1 > remainingLimit))) { //일한도 초과
                readOnly4 = true;
            } else {
                readOnly4 = false;
            }
            // A count cap of 0 or less means no count limit. With dayLimitCnt 2 and daySpCnt 2 the
            // difference is 0, so the count is exhausted.
            if (userInfo.dayLimitCnt > 0 && userInfo.dayLimitCnt - userInfo.daySpCnt <= 0) { // 일 사용 횟수 소진
                infoState = 1;
            }
            // noLimit lifts the amount test but not the count test. In either blocked case the pay
            // button is hidden and the point list is never requested.
            if ((noLimit == false && readOnly4 == true) || infoState == 1) {
                payButton.setVisibility(View.GONE);
                return;
            }
            // The point list callback continues with loadAbleCash and then updatePaymentView.
            loadCashList("GET", true);
            updateRemainCash();
        }
    }

    /**
     * Captures the weekday, the time and the date at the moment of the call, so later comparisons
     * use this snapshot. It then wires the point list and its expand button and switches to ticket
     * wording for cash-only sessions. bindViews calls it in point mode, and loadSettings calls it
     * if the list is still missing.
     */
    private void initTimeAndCashView() {
        // 현재시간
        Calendar c = Calendar.getInstance();
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        // Leading zeros vanish in the parse: 09:05 becomes 905, which matches how startHi and
        // endHi strings are parsed later.
        currentTime = Integer.parseInt(sdf.format(c.getTime()));
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMdd");
        currentDate = Integer.parseInt(sdf2.format(c.getTime()));
        expandButton = (ImageButton) findViewById(R.id.ibExpand);
        // The tag holds the expanded state as the text "true" or "false"; toggleCashList reads and
        // rewrites it.
        expandButton.setTag("false");
        expandButton.setOnClickListener(buttonClickListener);
        cashListView = (SikconUserCashListView) findViewById(R.id.lv_MyCash);
        // Tapping inside the list goes through the non-expand branch of toggleCashList, which
        // re-collapses to the checked row when the list is closed.
        cashListView.setContentViewClickListener(new SikconUserCashListView.ContentClickListener() {
            @Override
            public void onContentClick() {
                toggleCashList(expandButton, false);
            }
        });
        // The check reads the session values cached by an earlier settings load; loadSettings has
        // not yet returned on the first call from bindViews.
        if ("N".equals(AppPrefs.getUserSession(ActSikconPayment.this).getMealYn()) && "Y".equals(AppPrefs.getUserSession(ActSikconPayment.this).getCashYn())) {
            if (!AppPrefs.getUserSession(ActSikconPayment.this).getCashUtCode().equals("00000")) {
                ticketMode = true;
                TextView tv_limit = (TextView) findViewById(R.id.tvLimitRemainWonP);
                tv_limit.setText(getString(R.string.sheet2));
            } else {
                int dpValue = 13; // margin in dips
                float d = getResources().getDisplayMetrics().density;
                // Converts 13 dp to pixels by screen density, for example 13 × 3.0 = 39 px.
                int margin = (int) (dpValue * d);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, margin, 0, margin);
            }
        }
    }

    // 구매할 메뉴 조회
    public void loadGoodsBySscNo(boolean isLoading, int idx) {
        // Fetches the goods by sscNo when the Intent did not carry them, then sets the amount and
        // binds the views. Any failure closes the screen, since nothing can be shown without
        // goods.
        try {
            // Uses the activity field, which onCreate assigns before calling readIntent.
            ApiRequest request = new ApiRequest(activity, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(ActSikconPayment.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());

                        goods = ResponseParser.parseGoodsDetail(getResources(), jsonObject);

                        // A null parse result leaves the views unbound and stops the request
                        // chain.
                        if (goods != null) {
                            // 결제 금액 설정
                            setPayAmount();
                            bindViews();
                        }
                    } catch (JSONException | IOException e) {
                        Toast.makeText(ActSikconPayment.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            request.method = "GET";
            // The path carries the user number and the sscNo, which defaults to 0 when the extra
            // is missing.
            request.send(1224, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo()), String.valueOf(idx)}, params, null, null);
            request.execute();
        } catch (Exception e) {
            finish();
        }
    }

    public void loadHolidays(int crpNo, boolean isLoading) {
        // Point-mode step (also called from loadAbleCash in meal mode). It loads the company's
        // holidays, marks today if it matches one, then requests the user info. An error response
        // shows the server message and stops the chain.
        try {
            ApiRequest request = new ApiRequest(ActSikconPayment.this, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());

                        // As in the other callbacks here, a missing "code" field means success,
                        // and a present one carries an error number and optional codeMsg.
                        if (jsonObject.isNull("code")) {
                            holidayList = ResponseParser.parseHolidayList(getResources(), jsonObject);
                            int pointListSize = holidayList.size();
                            for (int i = 0; i < pointListSize; i++) {
                                // Each holiday date is parsed as an integer and compared with the
                                // MMdd snapshot, so "0307" matches currentDate 307.
                                if (currentDate == Integer.valueOf(((Models.Holiday) holidayList.get(i)).hday).intValue()) {
                                    holiday = true;
                                    cashListView.setHolyDayCheck(holiday);
                                    break;
                                }
                            }
                            // The chain continues whether or not today is a holiday.
                            loadUserInfo(true);
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, ActSikconPayment.this);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            // Only the first 50 holidays are requested.
            params.add(new BasicNameValuePair("limit", "50"));
            request.method = "GET";
            request.send(1037, new String[]{String.valueOf(crpNo)}, params, null, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 포인트 전체 리스트 GET
    public void loadCashList(String method, boolean isLoading) {
        // Loads the user's usable points for this store into the list view. It then checks whether
        // any one point can be used right now; if none can, payment is disabled. In both cases it
        // goes on to load the payable balance.
        try {
            ApiRequest request = new ApiRequest(ActSikconPayment.this, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        DebugLog.debug("initUserCashListData onResponse, json: " + jsonObject);
                        if (jsonObject.isNull("code")) {
                            ArrayList<Models.Cash> tempModel = ResponseParser.parseCashList(ActSikconPayment.this, jsonObject);
                            cashListView.setCashList(tempModel);
                            cashListView.setHolyDayCheck(holiday);

                            cashListView.refresh();
                            Handler delayHandler = new Handler();
                            // Posting the scroll lets it run after the list refresh has been
                            // queued.
                            delayHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 스크롤 위치를 맨 위로
                                    if (scrollView != null) {
                                        scrollView.smoothScrollTo(0, 0);
                                    }
                                }
                            });
                            // A point counts as payable when its store is allowed, its balance
                            // passes, today is allowed and the current time is inside its window.
                            boolean payablePoint = false;
                            for (int i = 0; i < tempModel.size(); i++) {
                                // Without dirCash the balance is compared with usageLimit × 0,
                                // which is 0, so any non-negative balance passes; with dirCash it
                                // must be above 0. On a holiday the point needs hdayYn. Otherwise
                                // useDay must be null or hold a digit above 0 at the weekday
                                // index: "0111110" on Wednesday (DAY_OF_WEEK 4) reads index 3,
                                // '1'.
                                if (tempModel.get(i).strYn && ((!dirCash && (Integer.parseInt(tempModel.get(i).avCash) >= (usageLimit * 0))) || (dirCash && (Integer.parseInt(tempModel.get(i).avCash) > 0)))
                                        && ((holiday && tempModel.get(i).hdayYn) || (!holiday && (tempModel.get(i).useDay == null || (tempModel.get(i).useDay != null
                                        && Integer.parseInt("" + tempModel.get(i).useDay.charAt(dayOfWeek - 1)) > 0))))) {
                                    // Missing start or end times mean no time limit. For example,
                                    // window "1100" to "1400" accepts currentTime 1305 and rejects
                                    // 1405.
                                    if (tempModel.get(i).startHi == null || tempModel.get(i).endHi == null || (Integer.parseInt(tempModel.get(i).startHi) <= currentTime
                                            && currentTime <= Integer.parseInt(tempModel.get(i).endHi))) {
                                        payablePoint = true;
                                    } else {
                                        String limitStr = getResources().getString(R.string.not_enable_time);
                                    }
                                } else {
                                    if (!tempModel.get(i).strYn) {
                                        String limitStr = getResources().getString(R.string.not_enable_shop);
                                    } else if ((holiday && !tempModel.get(i).hdayYn) || (tempModel.get(i).useDay != null && Integer.parseInt("" + tempModel.get(i).useDay.charAt(dayOfWeek - 1)) == 0)) {
                                        String limitStr = getResources().getString(R.string.not_enable_day);
                                    } else if ((tempModel.get(i).startHi != null && tempModel.get(i).endHi != null && !(Integer.parseInt(tempModel.get(i).startHi) <= currentTime
                                            && currentTime <= Integer.parseInt(tempModel.get(i).endHi)))) {
                                        String limitStr = getResources().getString(R.string.not_enable_time);
                                    }
                                }
                            }
                            // Disables payment with the shortage text even when the balance is
                            // sufficient but the day or the time rules fail.
                            if (!payablePoint) {
                                disableText.setText("포인트 부족");
                                disablePayment();
                                pointInfoLayout.setVisibility(View.GONE);
                            }
                            // Runs on every successful response, so updatePaymentView still
                            // executes after a disable above.
                            loadAbleCash();
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, ActSikconPayment.this);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            // The query is URL-encoded into a single q parameter. For storeNo 15,
            // "usableYn=Y&strNo=15" becomes "usableYn%3DY%26strNo%3D15".
            String query = "usableYn=Y" + "&strNo=" + storeNo;
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            request.method = method;
            request.send(1013, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, params, null, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSettings(boolean isLoading) {
        // First request sent by bindViews. It reads the company settings, caches them in the
        // session and decides the mode. Meal sessions continue to loadMealList, the others to
        // loadHolidays with the company number.
        try {
            ApiRequest request = new ApiRequest(ActSikconPayment.this, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());

                        if (jsonObject.isNull("code")) {
                            dirCash = ResponseParser.isYes(ResponseParser.getUntaggedString(jsonObject, "dirCashYn"));

                            mealEnabled = ResponseParser.isYes(ResponseParser.getString2(jsonObject, "mealYn"));

                            // Cached so that bindViews, initTimeAndCashView, submitPayment and the
                            // branch below can read the values back from the session.
                            AppPrefs.getUserSession(ActSikconPayment.this).setMealMaxViewYn(ResponseParser.getString2(jsonObject, "mealMaxViewYn"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setMyinfoUseYn(ResponseParser.getString2(jsonObject, "myinfoUseYn"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setLogoUrl(ResponseParser.getString2(jsonObject, "logoUrl"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setMealYn(ResponseParser.getString2(jsonObject, "mealYn"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setDirCashYn(ResponseParser.getString2(jsonObject, "dirCashYn"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setCashYn(ResponseParser.getString2(jsonObject, "cashYn"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setCashUtCode(ResponseParser.getString2(jsonObject, "cashUtCode"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setCrpNo(ResponseParser.getIntOrMinus(jsonObject, "crpNo"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setStCash(ResponseParser.getIntOrMinus(jsonObject, "stCash"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setDayCash(ResponseParser.getIntOrMinus(jsonObject, "dayCash"));

                            mealMode = mealEnabled;

                            // When bindViews took the meal branch on an older session value but
                            // the settings now say point mode, the list view may not exist yet, so
                            // it is created here before setPointMode.
                            if (!mealMode) {
                                if (cashListView == null) {
                                    initTimeAndCashView();
                                }
                                cashListView.setPointMode(dirCash);
                            }

                            int crpNo = ResponseParser.getIntOrMinus(jsonObject, "crpNo");

                            // Reads back the mealYn value cached just above rather than the
                            // mealMode flag.
                            if (AppPrefs.getUserSession(ActSikconPayment.this).getMealYn().equals("Y")) {
                                loadMealList(true);
                            } else {
                                loadHolidays(crpNo, true);
                            }
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, ActSikconPayment.this);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            request.method = "GET";
            request.send(1231, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, null, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUserInfo(boolean isLoading) {
        // Loads the user's balance, spending and limits, caches them in the session and applies
        // them. It then makes the scroll view visible, which in both modes happens only when this
        // request succeeds.
        try {
            ApiRequest request = new ApiRequest(this, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    Models.UserInfo model = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());

                        if (jsonObject.isNull("code")) {
                            AppPrefs.getUserSession(ActSikconPayment.this).setCurCash(ResponseParser.getIntOrMinus(jsonObject, "curCash"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setDaySpCash(ResponseParser.getIntOrMinus(jsonObject, "daySpCash"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setUsrNm(ResponseParser.getString2(jsonObject, "usrNm"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setCrpNm(ResponseParser.getString2(jsonObject, "crpNm"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setUsrPart(ResponseParser.getString2(jsonObject, "usrPart"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setDayLimitCnt(ResponseParser.getIntOrMinus(jsonObject, "dayLimitCnt"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setDaySpCnt(ResponseParser.getIntOrMinus(jsonObject, "daySpCnt"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setDayCash(ResponseParser.getIntOrMinus(jsonObject, "dayCash"));
                            AppPrefs.getUserSession(ActSikconPayment.this).setMapNaviYn(ResponseParser.isYes(ResponseParser.getString2(jsonObject, "mapNaviYn")));

                            model = ResponseParser.parseUserInfo(jsonObject);

                            // In meal mode applyLimitInfo returns at once, so this step only
                            // reveals the screen.
                            applyLimitInfo(model);
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, ActSikconPayment.this);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            request.method = "GET";
            request.send(1012, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, null, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 식권 그룹 리스트 GET
    public void loadMealList(boolean isLoading) {
        // Meal-mode step. It requests at most one active meal group for this store. If one exists
        // it loads that group's limit; otherwise it disables payment.
        try {
            ApiRequest request = new ApiRequest(ActSikconPayment.this, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.isNull("code")) {
                            int totalCount = ResponseParser.getIntOrMinus(jsonObject, "totalCount");
                            mealPoList = ResponseParser.parseMealList(getResources(), jsonObject);
                            if (totalCount > 0) {
                                loadMealPo(true);
                            } else {
                                // loadAbleCash only sends a request, so the zero set next holds
                                // until its callback overwrites ableCash.
                                loadAbleCash();
                                ableCash = 0;
                                disablePayment();
                            }
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, ActSikconPayment.this);
                        }
                    } catch (JSONException | IOException e) {
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("limit", "1"));
            String query = "strNo=" + storeNo + "&useYn=Y";
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            request.method = "GET";
            request.send(1038, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, params, null, null);
            request.execute();
        } catch (Exception e) {
        }
    }

    public void loadMealPo(boolean isLoading) {
        // Loads the limit for the first meal group at this store and copies it into that group. It
        // then loads the balance, even after an error response or a JSON parse failure.
        try {
            ApiRequest request = new ApiRequest(ActSikconPayment.this, isLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.isNull("code")) {
                            mealInfo = ResponseParser.parseMealPoLimit(getResources(), jsonObject);
                            // A positive store meal maximum replaces the group's mealMax and also
                            // supplies its daySpCash.
                            if (mealInfo != null && mealInfo.strMealMax > 0) {
                                mealPoList.get(0).mealMax = "" + mealInfo.strMealMax;
                                mealPoList.get(0).daySpCash = mealInfo.strDaySpCash;// 1회 사용 한도
                            }
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, ActSikconPayment.this);
                        }

                        // For a limited group, a positive daySpCash overrides mealMax. For
                        // example, strMealMax 8000 and strDaySpCash 6000 leave mealMax "6000".
                        if (mealPoList.get(0).limitYn != null && mealPoList.get(0).limitYn.equals("Y") && mealInfo != null) {
                            if (mealPoList.get(0).daySpCash > 0) {
                                mealPoList.get(0).mealMax = "" + mealPoList.get(0).daySpCash;
                            }
                        }

                        loadAbleCash();
                    } catch (JSONException e) {
                        // On a parse failure mealInfo is not required; the override runs from the
                        // group's own values.
                        if (mealPoList.get(0).limitYn.equals("Y")) {
                            if (mealPoList.get(0).daySpCash > 0) {
                                mealPoList.get(0).mealMax = "" + mealPoList.get(0).daySpCash;
                            }
                        }
                        loadAbleCash();
                    } catch (IOException e) {
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String query = "crpMealPoNo=" + mealPoList.get(0).crpMealPoNo + "&strNo=" + storeNo;
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            request.method = "GET";
            request.send(1040, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, params, null, null);
            request.execute();
        } catch (Exception e) {
        }
    }

    public void loadAbleCash() {
        // Fetches the payable balance for this store and user, taking the first entry's validCash
        // or 0 when the list is empty. Meal mode then continues the chain with loadHolidays and
        // shows the price. Point mode recomputes the amounts through updatePaymentView.
        try {
            ApiRequest request = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body().string());
                        ArrayList<Models.UserCash> tempList = ResponseParser.parseUserCashList(ActSikconPayment.this, jsonObject);
                        if (tempList != null && tempList.size() > 0) {
                            ableCash = tempList.get(0).validCash;
                        } else {
                            ableCash = 0;
                        }

                        if (mealMode) {
                            loadHolidays(AppPrefs.getUserSession(ActSikconPayment.this).getCrpNo(), true);
                            String str = "" + goods.price;
                            str = PointFormatter.formatNumberWithCommas(str);
                            final String moneyString = str + "원";
                            SpannableString ss1 = new SpannableString(moneyString);
                            // The 19 dp size applies only to the digits, not to the trailing "원":
                            // for "7,000원" the span covers the first five characters.
                            ss1.setSpan(new AbsoluteSizeSpan(19, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            priceText.setText(ss1);
                            // A negative balance is shown as no limit and never disables payment.
                            if (ableCash < 0) {
                                unitText.setVisibility(View.GONE);
                                ableCashText.setText(getString(R.string.no_limit));
                            } else {
                                // Example: payAmount 7000 with ableCash 5000 disables payment, and
                                // the balance text is left unchanged.
                                if (payAmount > ableCash) {
                                    disablePayment();
                                } else {
                                    str = "" + ableCash;
                                    str = PointFormatter.formatNumberWithCommas(str);
                                    ableCashText.setText(str);
                                }
                            }
                        } else {
                            updatePaymentView();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            params.add(new BasicNameValuePair("strNo", "" + storeNo));
            params.add(new BasicNameValuePair("uid", "" + AppPrefs.getUserSession(this).getUserNo()));
            request.method = "GET";
            request.send(1204, new String[]{String.valueOf(AppPrefs.getUserSession(this).getCrpNo())}, params, null, null);
            request.execute();
        } catch (Exception e) {
        }
    }

    public void setPayAmount() {
        // Requires goods to be set; both callers run it only when goods is non-null.
        payAmount = goods.price;
    }
    public void readIntent() {
        // Entry point from onCreate: use the serialized goods when present, otherwise fetch them
        // by sscNo.
        Intent intent = getIntent();
        // Without an Intent, bindViews never runs and the screen stays unbound.
        if (intent == null) {return;}
        goods = (Models.GoodsDetail) intent.getSerializableExtra("goods");
        storeNo = intent.getIntExtra("strNo", 0);

        if (goods == null) {
            loadGoodsBySscNo(false, intent.getIntExtra("sscNo", 0));
        } else {
            setPayAmount();
            bindViews();
        }
    }

    // 결제하기
    public void submitPayment() {
        // Builds the payment from the current selection and posts it. Meal mode sends the first
        // group with selectedAmount. Point mode sends each checked point with its amount, but only
        // when their total equals selectedAmount. It then logs a payment analytics event.
        ArrayList<Models.SvCash> paySizes = new ArrayList<>();
        Models.MealCash points = null;

        if (mealMode) {
            // With no meal group, points stays null and the request is built without it.
            if (mealPoList.size() > 0) {
                points = new Models.MealCash(mealPoList.get(0).crpMealPoNo, selectedAmount);
            }
        } else {
            paySizes = new ArrayList<>();

            ArrayList<Models.CheckedCash> counterList = cashListView.getCheckedCashList();
            int totalCash2 = 0;
            for (int i = 0; i < counterList.size(); i++) {
                totalCash2 += counterList.get(i).amount;
                paySizes.add(new Models.SvCash(counterList.get(i).cashNo, counterList.get(i).amount));
            }

            // Example: selectedAmount 7000 with checked amounts 5000 and 1000 totals 6000, so a
            // toast asks for more and the button is enabled again without sending.
            if (totalCash2 != selectedAmount) {
                Toast.makeText(this, ticketMode ? getString(R.string.plz_more_select_ticket) : getString(R.string.plz_more_select_point), Toast.LENGTH_SHORT).show();
                payButton.setEnabled(true);
                return;
            }
        }

        try {
            ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    paying = false;
                    if (payButton != null) {
                        payButton.setEnabled(true);
                    }
                }

                @Override
                public void onResponse(final Response response) throws Exception {
                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(response.body().string());

                        // On success the completion screen receives the settlement number and the
                        // goods, and this screen finishes.
                        if (jsonObject.isNull("code")) {
                            int posSettNo = ResponseParser.getIntOrMinus(jsonObject, "posSettNo");

                            // 결제 완료 화면으로 전환
                            Intent intent = new Intent(context, ActSikconPayComplete.class);
                            intent.putExtra("INTENT_DATA_STT_NO", posSettNo);
                            intent.putExtra("goods", goods);
                            startActivityForResult(intent, 1111);
                            finish();
                        } else {
                            int errCode = jsonObject.getInt("code");

                            String errMsg = "";

                            if (!jsonObject.isNull("codeMsg")) {
                                errMsg = jsonObject.getString("codeMsg");
                            }

                            ApiRequest.showError(errCode, errMsg, activity);

                            // Error 12061 returns result code 1002 to the caller and closes the
                            // screen after the error is shown.
                            if (errCode == 12061) {
                                setResult(1002);
                                finish();
                            }
                        }

                        paying = false;

                    } catch (JSONException | IOException e) {
                        paying = false;
                        Toast.makeText(ActSikconPayment.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                    } finally {
                        // The finally block enables the button after both success and error
                        // responses.
                        payButton.setEnabled(true);
                    }
                }
            });
            request.method = "POST";
            // The JSON body combines the store number, the meal group or the point list, the
            // terminal number and the goods number.
            request.send(1014, null, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildMealPaymentJson(this, storeNo + ""
                            , points, paySizes, "0", null, 0, terminalNo, goods.gdsNo, null, 0, null).toString()),
                    null);
            request.execute();
        } catch (Exception e) {
            paying = false;
            Runnable r = new Runnable() {
                public void run() {
                    if (payButton != null) {
                        payButton.setEnabled(true);
                    }
                }
            };
            // The request-building failure may happen off the UI path, so the re-enable is posted
            // to the main-looper handler.
            handler.post(r);
        }

        // Logged once the request has been dispatched or has failed to build; the early return on
        // an amount mismatch skips it.
        Bundle param = new Bundle();
        String str_content;
        if (AppPrefs.getUserSession(ActSikconPayment.this).getMealYn() != null && AppPrefs.getUserSession(ActSikconPayment.this).getMealYn().equals("Y")) {
            str_content = getString(R.string.meal_y);
        } else {
            str_content = getString(R.string.meal_n_dircash_y);
        }
        param.putString("content", str_content);
        param.putString("content_type", "지원유형");
        param.putString("method", getString(R.string.str_fr_sikcon_title));

        analytics.logEvent("payment", param);
    }

    public void bindViews() {
        // Looks up every view and attaches the listeners. It fills the goods image and texts, then
        // prepares the meal or point layout before loading the settings. It needs goods and
        // requestManager to be set.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        nameText = (TextView) findViewById(R.id.tv_Name);
        priceText = (TextView) findViewById(R.id.tv_Price);
        ableCashText = (TextView) findViewById(R.id.tv_AbleCash);
        payPriceText = (TextView) findViewById(R.id.tv_PayPrice);
        remainCashText = (TextView) findViewById(R.id.tv_RemainCash);
        unitTitleText = (TextView) findViewById(R.id.tvUnitTitle);
        disableText = (TextView) findViewById(R.id.tvDisable);
        unitText = (TextView) findViewById(R.id.tvUnit);
        backImage = (ImageView) findViewById(R.id.iv_Back);
        goodsImage = (ImageView) findViewById(R.id.iv_Goods);
        goodsInfoButton = (LinearLayout) findViewById(R.id.btnGoodsInfo);
        excBrcText = (TextView) findViewById(R.id.tvExcBrc);
        useLimitText = (TextView) findViewById(R.id.tvUseLimit);
        useNoteText = (TextView) findViewById(R.id.tvuUseNote);
        disableLayout = (LinearLayout) findViewById(R.id.lyDisable);
        ableLayout = (LinearLayout) findViewById(R.id.lyAble);
        pointInfoLayout = (LinearLayout) findViewById(R.id.lyPointInfo);
        goodsInfoText = (TextView) findViewById(R.id.tvGoodsInfo);
        goodsArrowImage = (ImageView) findViewById(R.id.imgArrowGoodsInfo);
        payButton = (Button) findViewById(R.id.btnPay);
        backImage.setOnClickListener(backClickListener);
        goodsInfoButton.setOnClickListener(buttonClickListener);
        payButton.setOnClickListener(buttonClickListener);

        requestManager.load(goods.gdsImgUrl).into(goodsImage);
        nameText.setText(goods.gdsNm);

        excBrcText.setText(goods.excBrc);
        useNoteText.setText(goods.useNote);
        useLimitText.setText(goods.useLimit);

        // This reads the session's mealYn before loadSettings refreshes it, so the first pass uses
        // the value cached by an earlier load.
        if (AppPrefs.getUserSession(ActSikconPayment.this).getMealYn() != null && AppPrefs.getUserSession(ActSikconPayment.this).getMealYn().equals("Y")) {
            pointInfoLayout.setVisibility(View.GONE);
            unitTitleText.setText(getString(R.string.meal_max));
            // Meal mode charges the full goods price, with no per-point selection.
            selectedAmount = goods.price;
        } else {
            initTimeAndCashView();
            updateRemainCash();
        }
        // Created before loadSettings so that later payment failures can post to it.
        handler = new Handler(Looper.getMainLooper());
        loadSettings(true);
    }

    public void toggleCashList(final View view, boolean isExpand) {
        // Resizes the point list between a one-row view of the first checked point and up to three
        // rows. The expand button flips the state. A content tap re-collapses a closed list and
        // leaves an open list open. The expanded state lives in the view's tag string.
        int jsonListCnt = 3;
        // Shows at most three rows: with two points, the expanded height covers two.
        if (cashListView.getCount() < 3) {
            jsonListCnt = cashListView.getCount();
        }
        int prevMinCount = this.minCashCount;
        // Finds the smallest checked position. For example, checked positions 4 and 2 give 2.
        if (cashListView.getCheckedCashList() != null && cashListView.getCheckedCashList().size() > 0) {
            minCashCount = cashListView.getCheckedCashList().get(0).position;
            for (int a = 0; a < cashListView.getCheckedCashList().size(); a++) {
                if (cashListView.getCheckedCashList().get(a).position < minCashCount) {
                    minCashCount = cashListView.getCheckedCashList().get(a).position;
                }
            }
        }
        // A content tap does not move the collapsed row to a newly checked point; it keeps the
        // previous position.
        if (!isExpand && minCashCount != 0 && minCashCount != prevMinCount) {
            minCashCount = prevMinCount;
        }

        // The collapsed height is measured for one row starting at minCashCount, and the expanded
        // height for up to three rows from the first visible one.
        final int sh = cashListView.measureItemsHeight(this.minCashCount, 1);
        final int eh = cashListView.measureItemsHeight(cashListView.getFirstVisiblePosition(), jsonListCnt);
        final boolean isOpen = view.getTag().toString().equals("true");
        final int prevMinCount2 = prevMinCount;

        if (isExpand) {
            ViewGroup.LayoutParams params = cashListView.getLayoutParams();
            final int selectedMin = minCashCount;

            if (isOpen) {
                ((ImageButton) view).setImageResource(R.drawable.b_down2);
                // Collapse: shrink to one row, hide the scroll bar, then select the checked row on
                // a later pass of the main looper and lock the list.
                params.height = sh;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(false);

                Handler delayHandler = new Handler();
                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedMin > 1) {
                            cashListView.setSelection(selectedMin);
                        } else {
                            cashListView.setSelection(selectedMin);
                        }
                        cashListView.setEnabled(false);
                        view.setTag("false");
                    }
                });
            } else {
                ((ImageButton) view).setImageResource(R.drawable.b_up2);
                // Expand: grow to the measured rows and unlock scrolling and touch. The tag
                // records the open state.
                params.height = eh;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(true);
                cashListView.setEnabled(true);
                view.setTag("true");
            }
        } else {
            // A tap inside a closed list re-applies the one-row height and selection, so the list
            // stays on the checked row.
            if (!isOpen) {
                ViewGroup.LayoutParams params = cashListView.getLayoutParams();
                params.height = sh;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(false);
                final int selectedMin = minCashCount;

                Handler delayHandler = new Handler();
                delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedMin > 1) {
                            cashListView.setSelection(selectedMin);
                        } else {
                            // When the selected row is 1 or lower, minCashCount is restored to its
                            // value from before this call.
                            if (minCashCount != prevMinCount2) {
                                minCashCount = prevMinCount2;
                            }
                            cashListView.setSelection(selectedMin);
                        }
                        cashListView.setEnabled(false);
                        view.setTag("false");
                    }
                });
            } else {
                // A tap inside an open list only re-applies the expanded height; the tag stays
                // "true".
                ViewGroup.LayoutParams params = cashListView.getLayoutParams();
                params.height = eh;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    public void disablePayment() {
        // Zeroes the balance, greys out and disables the pay button and swaps the payable panel
        // for the disabled one. With the button disabled, the confirmation dialog cannot be
        // opened.
        ableCash = 0;
        payButton.setTextColor(getResources().getColor(R.color.white));
        payButton.setBackgroundColor(getResources().getColor(R.color.p_gray12));
        ableLayout.setVisibility(View.GONE);
        disableLayout.setVisibility(View.VISIBLE);
        payButton.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the completion screen is handled; other results leave this
        // screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1111) {
            if (data != null) {
                // The settlement number defaults to -1 and the flag to false when the completion
                // screen left them out.
                int posSettNo = data.getIntExtra("posSettNo", -1);
                boolean is_ucns = data.getBooleanExtra("is_ucns", false);
                Intent i = new Intent();
                i.putExtra("posSettNo", posSettNo);
                i.putExtra("is_ucns", is_ucns);
                setResult(Activity.RESULT_OK, i);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before readIntent, because bindViews looks up views in it.
        setContentView(R.layout.act_sikcon_payment);

        app = (MyApp) getApplication();
        if (!app.initialized) {
            // The context field is assigned below, so the activity itself is passed here.
            app.initWithContext(this);
        }

        // Assigned before readIntent, whose goods request uses the activity field.
        context = this;
        activity = this;

        requestManager = Glide.with(this);

        // May start the goods request and then the whole request chain.
        readIntent();
        // Logs a visible-tab analytics event with the screen title.
        Bundle param = new Bundle();
        param.putString("content", getString(R.string.str_fr_sikcon_title));
        param.putString("content_type", "visible");
        analytics.logEvent("tab", param);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the screen view each time the activity resumes.
        ScreenTracker.trackScreen(this, R.string.screen_sikcon_payment);
    }
}
