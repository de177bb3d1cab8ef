/*
 * Shows the breakdown of one POS settlement for a store. onCreate reads the store and settlement
 * numbers, hides the payment sections and calls requestDetail. requestDetail sends a GET request
 * with those two numbers as parameters, plus app-type and auth-key headers. When the response
 * parses into a non-null detail, bindDetail fills in the confirm and cancel dates. It then shows
 * one section per payment-method code found in the settlement list and hides the rest. A JSON or
 * body-read error shows a toast and closes the screen.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivedor.uticket.R;

import app.common.ParamParser;
import app.common.ApiRequest;
import app.common.ResponseParser;
import app.common.BaseActivity;
import app.common.AppPrefs;
import app.common.Models;
import app.common.PointFormatter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActStorePointPaymentDetail extends BaseActivity implements View.OnClickListener {
	private int storeNo = 0;
	private int posSettNo = 0;
	/**
	 * Set from the parsed response and read only by bindDetail, which runs only after it is
	 * non-null.
	 */
	private Models.PosSettlementDetail detail = null;

	private void bindDetail() {
		((TextView)findViewById(R.id.tvConfirmDate)).setText(ParamParser.formatDate(this.detail.posSettDt * 1000L, "yyyy.MM.dd.   HH:mm:ss"));
		// Status A0001 hides both cancel-date views, and C0001 fills the cancel date from
		// posSettStDt. Any other status leaves those views as the layout defines them.
		if (this.detail.posSettStCode.equals("A0001")) {
			((TextView)findViewById(R.id.tvCancelDateDesc)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvCancelDate)).setVisibility(View.GONE);
		}
		else if (this.detail.posSettStCode.equals("C0001")) {
			((TextView)findViewById(R.id.tvCancelDate)).setText(ParamParser.formatDate(this.detail.posSettStDt * 1000L, "yyyy.MM.dd.   HH:mm:ss"));
		}

		// One slot per known method code. If several items share a code, the last one in the list
		// wins, and items with unknown codes are ignored.
		Models.SettlementItem corpDetail = null;
		Models.SettlementItem couponDetail = null;
		Models.SettlementItem storeDetail = null;
		Models.SettlementItem directDetail = null;
		Models.SettlementItem siksinDetail = null;
		// With no settMet list every slot stays null, so every section below is hidden.
		if (this.detail.settMet != null) {
			Models.SettlementItem d;
			for (int i = 0; i < this.detail.settMet.size(); i++ ) {
				d = (Models.SettlementItem)this.detail.settMet.get(i);

				if (d.posSettMetCode.equals("S0001")) { //기업회원결재
					corpDetail = d;
				}
				else if (d.posSettMetCode.equals("S0002")) { //쿠폰결재
					couponDetail = d;
				}
				else if (d.posSettMetCode.equals("P0001")) { //포인트결재
					storeDetail = d;
				}
				else if (d.posSettMetCode.equals("V0001")) { //직접결재
					directDetail = d;
				}
				else if (d.posSettMetCode.equals("C0001")) { // 시크신 결재
					siksinDetail = d;
				}
			}
		}

		//1. 기업회원결재
		if (corpDetail == null) {
			((ConstraintLayout)findViewById(R.id.clCorpPaymentInfo)).setVisibility(View.GONE);
		}
		else {
			((ConstraintLayout)findViewById(R.id.clCorpPaymentInfo)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCorpPoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(corpDetail.orderPrice)));
			((TextView)findViewById(R.id.tvCorpPointSettCode)).setText(corpDetail.settCd);
		}

		//2. 쿠폰결재
		if (couponDetail == null) {
			((ConstraintLayout)findViewById(R.id.clCouponPaymentInfo)).setVisibility(View.GONE);
		}
		else {
			((ConstraintLayout)findViewById(R.id.clCouponPaymentInfo)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvCouponPoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(couponDetail.orderPrice)));
			((TextView)findViewById(R.id.tvCouponPointSettCode)).setText(couponDetail.settCd);
		}

		//3. shared point and private point 
		ConstraintLayout clStorePaymentInfo = (ConstraintLayout)findViewById(R.id.clStorePaymentInfo);
		// Point payments show two amounts: sgpVl under the shared-point view and supVl under the
		// private-point view.
		if (storeDetail == null) {
			clStorePaymentInfo.setVisibility(View.GONE);
		}
		else {
			clStorePaymentInfo.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvSharePoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(storeDetail.sgpVl)));
			((TextView)findViewById(R.id.tvPrivatePoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(storeDetail.supVl)));
			((TextView)findViewById(R.id.tvStorePointSettCode)).setText(storeDetail.settCd);
		}

		//4. 직접결재
		ConstraintLayout clDirectPaymentInfo = (ConstraintLayout)findViewById(R.id.clDirectPaymentInfo);
		if (directDetail == null) {
			clDirectPaymentInfo.setVisibility(View.GONE);
		}
		else {
			clDirectPaymentInfo.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvDirectPayment)).setText(PointFormatter.formatKoreanWon(String.valueOf(directDetail.orderPrice)));
			((TextView)findViewById(R.id.tvDirectSettCode)).setText(directDetail.settCd);
		}

		//5. 시크신 결재
		ConstraintLayout clSiksinPaymentInfo = (ConstraintLayout)findViewById(R.id.clSiksinPaymentInfo);
		// onCreate does not hide this section up front, so its visibility is set only here, once
		// the detail arrives.
		if (siksinDetail == null) {
			clSiksinPaymentInfo.setVisibility(View.GONE);
		}
		else {
			clSiksinPaymentInfo.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tvSpayPayment)).setText(PointFormatter.formatKoreanWon(String.valueOf(siksinDetail.orderPrice)));
			((TextView)findViewById(R.id.tvSpaySettCode)).setText(siksinDetail.settCd);
		}
	}

	private void requestDetail() {
		try {
			final ApiRequest apiRequest = new ApiRequest(this, true,
					new ApiRequest.ApiCallback() {

						@Override
						public void onFailure(IOException e) {
							// A network failure only shows a toast; the screen stays open with its
							// sections hidden.
							Toast.makeText(ActStorePointPaymentDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onResponse(final Response response) throws Exception {
							try {
								// The body string can be read only once, so it is parsed right
								// here.
								JSONObject json = new JSONObject(response.body().string());
								detail = ResponseParser.parsePosSettlementDetail(json);
								// A null parse result binds nothing and shows no message, leaving
								// every section hidden.
								if (detail != null) {
									bindDetail();
								}
							}
							catch (JSONException | IOException ex) {
								// Unlike the network failure case, a bad body closes the screen
								// after the toast.
								Toast.makeText(ActStorePointPaymentDetail.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});

			ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
			headers.add(new BasicNameValuePair("appType", "ETSUS"));
			// The auth key comes from the stored user session on every request.
			headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			// Order matters: store number first, settlement number second, as read by the request
			// for id 2002.
			String[] params = {
					String.valueOf(this.storeNo),
					String.valueOf(this.posSettNo),
			};

			apiRequest.method = "GET";
			// The method is set first, then send receives the request id, the parameters and the
			// headers, and execute starts the call.
			apiRequest.send(2002, params,
					headers, null, null);
			apiRequest.execute();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack: {
			finish();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_point_payment_detail);
		if (getIntent() != null) {
			this.storeNo = getIntent().getIntExtra("EXTRA_STR_NO", 0);
			// Defaults to 0 when the intent has no settlement number, and is sent as is.
			this.posSettNo = getIntent().getIntExtra("EXTRA_POS_SETT_NO", 0);
		}
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(this);
		((ConstraintLayout)findViewById(R.id.clCorpPaymentInfo)).setVisibility(View.GONE);
		((ConstraintLayout)findViewById(R.id.clCouponPaymentInfo)).setVisibility(View.GONE);
		((ConstraintLayout)findViewById(R.id.clStorePaymentInfo)).setVisibility(View.GONE);
		((ConstraintLayout)findViewById(R.id.clDirectPaymentInfo)).setVisibility(View.GONE);
		// Called last, after the layout is set and sections are hidden, so bindDetail finds its
		// views.
		requestDetail();
	}
}
