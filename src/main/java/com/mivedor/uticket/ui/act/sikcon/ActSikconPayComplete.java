/*
 * Shows the result of a completed coupon purchase: the purchased Models.Goods arrives as a
 * serializable intent extra and is bound to the name, image, price and brand views. onCreate runs
 * readGoods, bindViews and showPayInfo in that order, because binding needs goods and glide, and
 * showPayInfo needs the views. Unless the user's point-hide flag is "Y", the current balance is
 * fetched, stored into the user session and shown as remaining cash. One button returns to the
 * main screen on tab 2, the other fetches the user's first coupon and opens its detail screen with
 * goMain set.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.PointFormatter;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSikconPayComplete extends BaseActivity {

	private RequestManager glide = null;
	/**
	 * Null when the intent lacks the "goods" extra; bindViews dereferences it directly.
	 */
	private Models.Goods goods = null;

	private TextView nameText,
	 storeNameText, priceText, totalPriceTitleText, payPriceText,
			
			remainCashText;

	private ImageView goodsImage,
			dotLineImage;
	
	private RelativeLayout restPointLayout;

	private Button goMainButton, mySikconButton;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_GoMain:

				Intent mainAct = new Intent(ActSikconPayComplete.this,
						ActMain.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing main activity and removes the
				// activities above it; tabPosition 2 selects the tab to show.
				mainAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainAct.putExtra("tabPosition", 2);
				startActivity(mainAct);
				finish();

				break;

			
			case R.id.btn_GoMySikcon:

				// The detail screen opens only after the coupon request returns a non-empty list;
				// otherwise this screen stays with no message.
				loadFirstCoupon(false);
				break;

			}
		}
	};
	
	/**
	 * Asks for one coupon (offset 0, limit 1) sorted by the S key for the current user, then opens
	 * the detail screen for the first result's sscNo.
	 */
	public void loadFirstCoupon(boolean showProgress) {
		try {

			ApiRequest apiReq = new ApiRequest(this, false,
					new ApiRequest.ApiCallback() {

						@Override
						public void onFailure(IOException error) {

							// 무시
						}

						@Override
						public void onResponse(Response response)
								throws Exception {

							try {

								JSONObject responseObject = new JSONObject(response.body()
										.string());

								ArrayList<Models.GoodsSimple> goodsList = ResponseParser.parseGoodsSimpleList(getResources(), responseObject);
								
								if(goodsList!=null&&goodsList.size()>0) {
									Intent cpDetailAct = new Intent(ActSikconPayComplete.this,
											ActSikconCpDetail.class);
									cpDetailAct.putExtra("sscNo", goodsList.get(0).sscNo);
									// goMain makes back on the detail screen open the main
									// activity, since this activity finishes and cannot receive a
									// result.
									cpDetailAct.putExtra("goMain", true);
									cpDetailAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(cpDetailAct);
									finish();
								}

								

							} catch (JSONException | IOException e) {
								// 무시
							}

						}
					});

			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

			paramList.add(new BasicNameValuePair("appType", "ETSUS"));
			paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			paramList.add(new BasicNameValuePair("offset", "0"));
			paramList.add(new BasicNameValuePair("limit", "1"));
			
			String qStr = "";
			qStr+="sort=S";
			
			// URLEncoder turns "sort=S" into "sort%3DS", so the whole expression travels as one
			// query value.
			paramList.add(new BasicNameValuePair("q", URLEncoder.encode(qStr, "UTF-8")));
			
			

			String[] params = { String.valueOf(AppPrefs.getUserSession(this).getUserNo())};

			apiReq.method = HttpGet.METHOD_NAME;

			apiReq.send(1222, params, paramList, null, null);

			apiReq.execute();

		} catch (Exception e) {

		}

	}

	/**
	 * A response with a non-null "code" is treated as an error and shown through
	 * ApiRequest.showError; otherwise its balance and limit fields are copied into the user
	 * session and the balance is displayed.
	 */
	public void loadRemainCash(boolean showProgress) {

		try {

			ApiRequest apiReq = new ApiRequest(this, showProgress,
					new ApiRequest.ApiCallback() {

						@Override
						public void onFailure(IOException error) {

						}

						@Override
						public void onResponse(Response response)
								throws Exception {

							try {

								JSONObject rootObject = new JSONObject(
										response.body().string());

								if (!rootObject.isNull("code")) {
									// A missing or null codeMsg is replaced by an empty string.
									ApiRequest.showError(
											rootObject.getInt("code"),
											rootObject.isNull("codeMsg") ? ""
													: rootObject
															.getString("codeMsg"),
											ActSikconPayComplete.this);
								} else {

									int remainCash = ResponseParser.getIntOrMinus(rootObject, "curCash");

									AppPrefs.getUserSession(ActSikconPayComplete.this)
											.setCurCash(remainCash);
									AppPrefs.getUserSession(ActSikconPayComplete.this)
									.setDaySpCash(ResponseParser.getIntOrMinus(rootObject, "daySpCash"));
									AppPrefs.getUserSession(ActSikconPayComplete.this)
											.setUsrNm(ResponseParser.getString2(rootObject, "usrNm"));
									AppPrefs.getUserSession(ActSikconPayComplete.this)
											.setCrpNm(ResponseParser.getString2(rootObject, "crpNm"));
									AppPrefs.getUserSession(ActSikconPayComplete.this)
											.setUsrPart(ResponseParser.getString2(rootObject, "usrPart"));
									AppPrefs.getUserSession(ActSikconPayComplete.this)
									.setDayLimitCnt(ResponseParser.getIntOrMinus(rootObject, "dayLimitCnt"));
									AppPrefs.getUserSession(ActSikconPayComplete.this)
											.setDaySpCnt(ResponseParser.getIntOrMinus(rootObject, "daySpCnt"));
									AppPrefs.getUserSession(ActSikconPayComplete.this)
											.setDayCash(ResponseParser.getIntOrMinus(rootObject, "dayCash"));
									
									// The mapNaviYn text is turned into a boolean through isYes
									// before it is stored.
									AppPrefs.getUserSession(ActSikconPayComplete.this).setMapNaviYn(ResponseParser.isYes(ResponseParser.getString2(rootObject, "mapNaviYn")));
									
									remainCashText.setText(PointFormatter.formatNumberWithCommas(remainCash+""));

									

								}

							} catch (JSONException | IOException e) {
								e.printStackTrace();
							}

						}
					});

			String[] params = { String.valueOf(AppPrefs.getUserSession(this).getUserNo())};

			apiReq.method = HttpGet.METHOD_NAME;

			apiReq.send(1012, params, null, null, null);

			apiReq.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With the flag "Y" the dotted line and remaining-points row are hidden and the title becomes
	 * the total-pay label, with no request; otherwise the balance is requested without a progress
	 * dialog.
	 */
	public void showPayInfo() {
		
		if(AppPrefs.getUserSession(this).getPointHideYn()!=null&&AppPrefs.getUserSession(this).getPointHideYn().equals("Y")) {
			
			dotLineImage.setVisibility(View.GONE);
			restPointLayout.setVisibility(View.GONE);
			totalPriceTitleText.setText(getString(R.string.total_pay));
			
		} else {
			loadRemainCash(false);
		}
		
		
	}

	/**
	 * A null intent or missing extra leaves goods null.
	 */
	public void readGoods() {

		Intent mIntent = getIntent();

		if (mIntent == null) {
			return;
		}

		goods = (Models.Goods) mIntent.getSerializableExtra("goods");

		return;
	}


	public void bindViews() {
		nameText = (TextView) findViewById(R.id.tv_Name);
		storeNameText = (TextView) findViewById(R.id.tv_StoreName);
		priceText = (TextView) findViewById(R.id.tv_Price);
		totalPriceTitleText = (TextView) findViewById(R.id.tv_TotalPriceTitle);
		goodsImage = (ImageView) findViewById(R.id.iv_Goods);
		payPriceText = (TextView) findViewById(R.id.tv_PayPrice);
		remainCashText = (TextView) findViewById(R.id.tv_RemainCash);
		goMainButton = (Button) findViewById(R.id.btn_GoMain);
		mySikconButton = (Button) findViewById(R.id.btn_GoMySikcon);
		dotLineImage = (ImageView) findViewById(R.id.imgDotLine);
		restPointLayout = (RelativeLayout) findViewById(R.id.ly_RestPoint);

		glide.load(goods.gdsImgUrl).into(goodsImage);
		nameText.setText(goods.gdsNm);

		String formedPrice = PointFormatter.formatNumberWithCommas(goods.price+"");
		
		SpannableString spanString = new SpannableString(formedPrice+"원");
		// The 17dip size covers only the formatted number, not the "원" suffix; for "4,500" the
		// span runs over characters 0 to 5.
		spanString.setSpan(new AbsoluteSizeSpan(17, true), 0, formedPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		priceText.setText(spanString);
		
		
		// The paid amount uses the same formatted price but without the suffix or size span.
		payPriceText.setText(PointFormatter.formatNumberWithCommas(goods.price+""));
		storeNameText.setText(goods.brdNm);
		mySikconButton.setOnClickListener(clickListener);
		goMainButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Mirrors the main button, so back always leads to the main activity's tab 2.
	 */
	@Override
	public void onBackPressed() {
		Intent mainAct = new Intent(ActSikconPayComplete.this,
				ActMain.class);
		mainAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainAct.putExtra("tabPosition", 2);
		startActivity(mainAct);
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sikcon_pay_complete);

		glide = Glide.with(this);

		readGoods();

		bindViews();
		showPayInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ScreenTracker.trackScreen(this, R.string.screen_sikcon_pay_complete);
	}
}
