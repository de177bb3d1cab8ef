/*
 * Shows the screen that follows a completed payment. onCreate reads the settlement number,
 * reservation number, NFC and meal flags and the menu list from the Intent, drops zero-count
 * menus, sets the title and message, and then calls loadPaymentInfo. loadPaymentInfo sends request
 * 2015 for posSettNo. On a response without a "code" field, bindPaymentInfo fills the ticket,
 * price and menu views from the parsed summary and session flags, and refreshRemainPoint then
 * sends request 1012 and shows the current cash. A response carrying "code" goes to
 * ApiRequest.showError instead. The OK button, the back key and, in NFC mode, a one-second timer
 * each close the screen with RESULT_OK.
 */
package com.mivedor.uticket.ui.act.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.custom.NonScrollListView;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.MenuListAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActNewCompletePay extends BaseActivity {

    /**
     * Settlement number from EXTRA_INT_POSSETTNO, or -1 when the extra is absent; it is sent with
     * request 2015 and returned in the OK button's result.
     */
    int posSettNo = -1;
    /**
     * Reservation number; only a value above 0 switches the title, message and tracked screen and
     * adds resrvNo to the result.
     */
    int resrvNo = -1;

    /**
     * When true, a successful point refresh closes the screen after one second.
     */
    public boolean isNfc = false;
	/**
	 * Set from EXTRA_MEAL_MODE; in bindPaymentInfo's fallback branch it hides the remaining-point
	 * layout.
	 */
	boolean mealMode = false;

	/**
	 * Holds Models.MenuSimple items; onCreate replaces it with the Intent extra, which may be
	 * null, so readers check for null first.
	 */
	private ArrayList menuList = new ArrayList();

    private Handler mainHandler;

	private TextView messageView = null;
	
    /**
     * The parse and the view binding run in the callback, and refreshRemainPoint(true) is called
     * only after bindPaymentInfo returns. JSON or read errors are only printed, and onFailure does
     * nothing, so on failure the views keep their layout defaults.
     */
    private void loadPaymentInfo() {
        try {
            ApiRequest apiRequest = new ApiRequest(this, false, new ApiRequest.ApiCallback() {

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        // A non-null "code" marks an error response; codeMsg falls back to an
                        // empty message when it is missing.
                        if (!result.isNull("code")) {
                            int code = result.getInt("code");
                            String msg = !result.isNull("codeMsg") ? result.getString("codeMsg") : "";
                            ApiRequest.showError(code, msg, ActNewCompletePay.this);
                        } else {
                            Models.SettlementSummary orderDetail = ResponseParser.parseSettlementSummary(ActNewCompletePay.this, result);
                            bindPaymentInfo(orderDetail);
                            refreshRemainPoint(true);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IOException e) {
                }
            });
            String[] data = new String[1];
            data[0] = String.valueOf(posSettNo);
            apiRequest.method = "GET";
            apiRequest.send(2015, data, null, null, null);
            apiRequest.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Picks one of three layouts from the first SettlementFlags entry pr: a per-ticket price when
     * settCnt > 0; a coupon layout that returns early when the prices differ and the session flags
     * allow it; otherwise a layout with the price rows hidden.
     */
    private void bindPaymentInfo(Models.SettlementSummary orderDetail) {
        TextView tvPname = (TextView) findViewById(R.id.tvPname);
        TextView tvTicketCash = (TextView) findViewById(R.id.tv_ticket_cash);
        TextView tvTicketCount = (TextView) findViewById(R.id.tv_ticket_cnt);
        TextView tvAllTicketCash = (TextView) findViewById(R.id.tv_allticket_cash);

        TextView txtPreDcPrice = (TextView) findViewById(R.id.txtPreDcPrice);
        TextView txtPreDcPriceLine = (TextView) findViewById(R.id.txtPreDcPriceLine);

        // The menu panel appears only when the session menu check flag is "Y" and the filtered
        // list is non-empty.
        boolean useMenuList = AppPrefs.getUserSession(this).getMenuCkYn().equals("Y");
        if (useMenuList && menuList != null && menuList.size() > 0) {
            LinearLayout vMenuInfo = (LinearLayout) findViewById(R.id.vMenuInfo);
            vMenuInfo.setVisibility(View.VISIBLE);
            NonScrollListView lvMenu = (NonScrollListView) findViewById(R.id.lvMenu);
            MenuListAdapter menuListAdapter = new MenuListAdapter(this, ActNewCompletePay.this, menuList, R.layout.payment_menu_list_item);
            lvMenu.setAdapter(menuListAdapter);
        }

        tvPname.setText(orderDetail.strNm);

        // Only the first entry of cs is used; when cs is null or empty, pr is null and control
        // reaches the final else.
        Models.SettlementFlags pr = (orderDetail.cs != null && orderDetail.cs.size() > 0) ? (Models.SettlementFlags) orderDetail.cs.get(0)  : null;

		int selCash = 0;
        // Example: settPrice 9000 and settCnt 3 give a unit price of 3000 and a count of 3.
        // Integer division drops the remainder, so 10000 / 3 gives 3333.
        if (pr != null && pr.settCnt > 0) {
			tvTicketCash.setText(PointFormatter.formatNumberWithCommas(String.valueOf(pr.settPrice / pr.settCnt)));
            tvTicketCount.setText(String.valueOf(pr.settCnt));
        } else if (pr != null && pr.settPrice != pr.settCash && AppPrefs.getUserSession(this).getCouponYn() != null && AppPrefs.getUserSession(this).getCouponYn().equals("Y")) {
            // Needs a non-null cash code other than "00000" and both the direct-cash and cash
            // flags set to "Y". If any check fails, this branch sets nothing and only the total at
            // the end is written.
            if (AppPrefs.getUserSession(this).getCashUtCode() != null && !AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                if (AppPrefs.getUserSession(this).getDirCashYn().equals("Y") && AppPrefs.getUserSession(this).getCashYn().equals("Y")) {
                    findViewById(R.id.cntLayout).setVisibility(View.GONE);
                    findViewById(R.id.vDotLine1).setVisibility(View.VISIBLE);

                    TextView txtWon3 = (TextView) findViewById(R.id.txtWon3);
                    TextView txtWon2 = (TextView) findViewById(R.id.txtWon2);
                    TextView tvSettCashTitle = (TextView) findViewById(R.id.tvSettCashTitle);
                    TextView txtRemainCash = (TextView) findViewById(R.id.txtRemainCash);
                    txtWon3.setText(getString(R.string.sheet2));
                    txtWon2.setText(getString(R.string.sheet2));
                    tvSettCashTitle.setText(getString(R.string.total_selected_ticket));
                    tvTicketCash.setText(PointFormatter.formatNumberWithCommas(String.valueOf(pr.settPrice)));

                    txtRemainCash.setText(getString(R.string.remain_ticket));
                    tvAllTicketCash.setText(PointFormatter.formatNumberWithCommas(String.valueOf(pr.settCash)));
                    tvAllTicketCash.setTextColor(getResources().getColor(R.color.black));
                    // Returning here skips the closing total line and the point-hide check, so
                    // tvAllTicketCash keeps settCash instead of totalPosPrice.
                    return;
                }
            }
        } else {
            // Fallback used when pr is null, or when settCnt <= 0 and the coupon test fails; the
            // count and price rows are hidden.
            findViewById(R.id.cntLayout).setVisibility(View.GONE);
            findViewById(R.id.priceLayout).setVisibility(View.GONE);

			// 잔여 포인트 감추기
			if(mealMode || AppPrefs.getUserSession(ActNewCompletePay.this).getPointHideYn().equals("Y")) {
				findViewById(R.id.layoutRemainPoint).setVisibility(View.GONE);
			} else {
				// dcPrevCash is shown as the pre-discount amount only when strDcRt is positive.
				String strAmount = PointFormatter.formatNumberWithCommas(String.valueOf(orderDetail.dcPrevCash));

				if(orderDetail.strDcRt > 0) {
					txtPreDcPriceLine.setVisibility(View.VISIBLE);

					// Example: strDcRt 10.5 is truncated by the int cast, so the text reads
					// strAmount followed by "원 (10%할인)".
					txtPreDcPrice.setText( strAmount + "원 (" + (int) orderDetail.strDcRt + "%할인)" );
					txtPreDcPrice.setVisibility(View.VISIBLE);
					float scale = getResources().getDisplayMetrics().density;

					// The width takes half the text size per character of strAmount, then
					// multiplies by density. Example: text size 40 with 6 characters gives 120.
					// lineParams.width is then reset to the unscaled 120, so only the 1-pixel
					// height keeps the density factor.
					int lineWidth = (int)(((int)txtPreDcPrice.getTextSize() * strAmount.length()/2) * scale);
					int lineHeight = (int)(1 * scale);

					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
					lineParams.width = (int)txtPreDcPrice.getTextSize() * strAmount.length()/2;
					lineParams.addRule(RelativeLayout.CENTER_VERTICAL);

					txtPreDcPriceLine.setLayoutParams(lineParams);
				}
			}


            // When the cash flags pass, sheet labels replace the currency labels, and selCash
            // takes pr.settPrice so the total shows it instead of totalPosPrice.
            if (AppPrefs.getUserSession(this).getCashUtCode() != null && !AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                if (AppPrefs.getUserSession(this).getDirCashYn().equals("Y") && AppPrefs.getUserSession(this).getCashYn().equals("Y")) {
                    TextView txtWon1 = (TextView) findViewById(R.id.txtWon1);
                    TextView txtWon2 = (TextView) findViewById(R.id.txtWon2);
                    TextView txtTotalPay = (TextView) findViewById(R.id.txtTotalPay);
                    TextView txtRemainCash = (TextView) findViewById(R.id.txtRemainCash);

                    txtWon1.setText(getString(R.string.sheet2));
                    txtWon2.setText(getString(R.string.sheet2));
                    txtTotalPay.setText(getString(R.string.total_pay_sheet));
                    txtRemainCash.setText(getString(R.string.remain_ticket));

                    if (pr != null) selCash = pr.settPrice;
                }
            }
        }

        // Runs on every path that reaches this point, whatever mealMode is.
        if (AppPrefs.getUserSession(ActNewCompletePay.this).getPointHideYn().equals("Y")) {
            findViewById(R.id.layoutRemainPoint).setVisibility(View.GONE);
        }

        // Example: selCash 0 shows totalPosPrice, while selCash 5 shows 5.
        tvAllTicketCash.setText(PointFormatter.formatNumberWithCommas(String.valueOf((selCash > 0 ? selCash : orderDetail.totalPosPrice))));
    }
    
    /**
     * Sends GET request 1012 with the session user number; bProgress is passed as the ApiRequest
     * constructor's second argument. On success it writes curCash to tvRemainPoint and, when isNfc
     * is true, schedules a close.
     */
    public void refreshRemainPoint(boolean bProgress) {
        try {
            ApiRequest apiRequest = new ApiRequest(this, bProgress, new ApiRequest.ApiCallback() {

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        if (!result.isNull("code")) {
                            int code = result.getInt("code");
                            String msg = !result.isNull("codeMsg") ? result.getString("codeMsg") : "";
                            ApiRequest.showError(code, msg, ActNewCompletePay.this);
                        } else {
                            Models.UserInfo eventRecord = ResponseParser.parseUserInfo(result);
                            TextView tvRemainPoint = (TextView) findViewById(R.id.tvRemainPoint);
                            tvRemainPoint.setText(PointFormatter.formatNumberWithCommas(eventRecord.curCash));

                            if (isNfc) {
                                // finish runs 1000 ms later whether or not the user has pressed
                                // OK; this result carries no Intent extras, unlike the OK
                                // button's.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 1000);
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IOException e) {
                }
            });
            String[] data = new String[1];
            data[0] = String.valueOf(AppPrefs.getUserSession(this).getUserNo());
            apiRequest.method = "GET";
            apiRequest.send(1012, data, null, null, null);
            apiRequest.execute();
        } catch (Exception e) { }
    }

    @Override
    public void onBackPressed() {
        // 리턴값 설정 후 종료
        setResult(RESULT_OK);
        finish();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_complete_pay_view);
        mainHandler = new Handler(Looper.getMainLooper());
        messageView = (TextView) findViewById(R.id.txtMessage);
        // Missing extras default to false or -1.
        isNfc = getIntent().getBooleanExtra("EXTRA_BOOL_ISNFC", false);


		mealMode = getIntent().getBooleanExtra("EXTRA_MEAL_MODE", false);
        // Null when the extra is absent; the filter below and bindPaymentInfo both check for null.
        menuList = (ArrayList) getIntent().getSerializableExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA);
        posSettNo = getIntent().getIntExtra("EXTRA_INT_POSSETTNO", -1);
        resrvNo = getIntent().getIntExtra("EXTRA_INT_RESRVNO", -1);

        // 메뉴 개수가 0개인 항목은 빼고 전달한다
        if(AppPrefs.getUserSession(ActNewCompletePay.this).getMenuCkYn().equals("Y")) {
            if(menuList != null && menuList.size() > 0) {
                // A new list is built instead of removing items in place, so the loop indexes
                // never shift.
                ArrayList copy = new ArrayList();

                // Example: counts [2, 0, 1] leave two items. Filtering runs only under the same
                // "Y" menu flag that bindPaymentInfo tests.
                for(int n=0; n<menuList.size(); n++) {
                    Models.MenuSimple catalog = ((Models.MenuSimple) menuList.get(n));

                    if(catalog.cnt > 0) {
                        copy.add(catalog);
                    }
                }

                menuList = copy;
            }
        }

        MyTopTitle tit = (MyTopTitle) findViewById(R.id.header);
        // A resrvNo above 0 picks the reservation title; -1 or 0 picks the normal one.
        tit.setTitleName(getString(resrvNo > 0 ? R.string.reservation_payment_completed : R.string.complete_pay_title));

        messageView.setText(resrvNo > 0 ? R.string.reservation_payment_has_been_successfully_completed : R.string.complete_pay_ment);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PointFormatter.shouldAllowClick gates the handler so a repeated tap does not set the
                // result and finish twice.
                if(PointFormatter.shouldAllowClick()) {
                    Intent intent = new Intent();
                    // posSettNo is always returned, even when it is -1; resrvNo is added only when
                    // it is positive.
                    intent.putExtra("posSettNo", posSettNo);

                    if (resrvNo > 0) {
                        intent.putExtra("resrvNo", resrvNo);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        findViewById(R.id.btnOk).setOnClickListener(clickListener);
        // Called last, so menuList is already filtered when bindPaymentInfo reads it.
        loadPaymentInfo();

    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // The screen name follows the same resrvNo > 0 rule as the title and message, and it is
        // sent on every resume.
        ScreenTracker.trackScreen(this, resrvNo > 0 ? R.string.screen_resrv_complete : R.string.screen_pay_complete);
    }

}
