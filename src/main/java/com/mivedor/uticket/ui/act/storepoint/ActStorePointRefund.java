/*
 * Collects a refund request for a customer's charged points in one store and sends it to the
 * server, either as a new request or as a change to an earlier pending one. onCreate reads the
 * store number, retry flag and any earlier refund record from the intent, fills the form through
 * bindViews, then loads data. A new request first fetches the held points and, once they arrive,
 * the bank list; a retry fetches only the bank list. The bank row opens a chooser that needs that
 * list and writes the chosen name into bankName. Submitting runs validateInput, then POSTs a new
 * request or PUTs the retry, and a reply with a positive due date closes the screen with
 * RESULT_OK.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포인트충전 > 충전된 코인의 환불용 신청 액티비티.
 */
public class ActStorePointRefund extends BaseActivity implements View.OnClickListener {

	/**
	 * 포인트충전 화면에서 일부 필요한 데이터를 할당받아 들고 있기 위한 변수들.
	 */
	int storeNo = -1;
	/**
	 * Points to refund: taken from the earlier record's rfPrice on a retry, or from the server's
	 * sugpVl otherwise. validateInput rejects zero or less.
	 */
	int refundPoint;
	/**
	 * True when the caller passes an earlier record to change. It picks the titles in bindViews,
	 * skips the point lookup in onCreate and makes submit send PUT instead of POST.
	 */
	boolean hasRetry = false;
	/**
	 * Kept in a field rather than read from a view, because only onCreate (from the earlier
	 * record) and onActivityResult (from the chooser) set it. Both submit requests send it.
	 */
	String bankName;
	/**
	 * Earlier refund record passed on a retry; its supRefNo becomes the path segment of the retry
	 * request.
	 */
	Models.Refund refundData;
	/**
	 * Bank and securities lists from requestBankInfo. It stays null until that reply parses, and
	 * openBankChooser refuses to open while it is null.
	 */
	Models.BankSecurities bankInfo;

	Models.SupportUser refundInfo; // 플랜 정보에서 현재 고객의 포인트 정보를 얻기 위한 객체.

	/**
	 * 환불 신청서 작성 시 유효성 검증.
	 * @return
	 */
	private boolean validateInput() {
		// Phone, owner and account text is trimmed, so input made only of spaces counts as empty.
		String phone = ((EditText) findViewById(R.id.edtPhoneNumber)).getText().toString().trim();
		String owner = ((EditText) findViewById(R.id.edtAccountOwner)).getText().toString().trim();
		String accnt = ((EditText) findViewById(R.id.edtAccountNumber)).getText().toString().trim();

		// Checks run in a fixed order and only the first failure is reported, since the chain is
		// else-if; strExc holds that failure's message resource.
		int strExc = 0;
		boolean pass = true;

		if (refundPoint <= 0) {
			strExc = R.string.empty_user_point;
			pass = false;
		} else if (PointFormatter.isNullOrEmpty(phone)) {
			strExc = R.string.plz_owner_phone2;
			pass = false;
		} else if (PointFormatter.isNullOrEmpty(owner)) {
			strExc = R.string.plz_correct_account_owner;
			pass = false;
		} else if (PointFormatter.isNullOrEmpty(bankName)) {
			strExc = R.string.plz_correct_bank_name;
			pass = false;
		} else if (PointFormatter.isNullOrEmpty(accnt)) {
			strExc = R.string.plz_correct_bank_account;
			pass = false;
		} else {
			// The phone format is checked only after every field is present. It takes a listed
			// three-digit prefix, a middle group of three or four digits and a last group of four,
			// with dashes, spaces or a closing parenthesis between groups: "010-1234-5678", "010
			// 123 4567" and "01012345678" match, while "02-123-4567" fails.
			String COMMON_PHONE_REGEX = "^\\s*(010|011|012|013|014|015|016|017|018|019|217)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*$";
			Pattern pattern = Pattern.compile(COMMON_PHONE_REGEX);
			Matcher matcher = pattern.matcher(phone);
			if (!matcher.matches()) {
				strExc = R.string.error_phoneerror_msg;
				pass = false;
			}
		}

		// A toast appears only for a failure that has a message; the caller acts on the returned
		// flag alone.
		if (!pass && strExc > 0) {
			Toast.makeText(ActStorePointRefund.this, strExc, Toast.LENGTH_SHORT).show();
		}
		return pass;
	}

	/**
	 * 레이아웃 뷰의 초기 바인딩을 시도함.
	 */
	private void bindViews() {
		ImageView view = findViewById(R.id.ivBack);
		view.setOnClickListener(this);

		Button btn = findViewById(R.id.btnGoRefund);
		btn.setOnClickListener(this);

		ConstraintLayout cl = findViewById(R.id.clAccountName);
		cl.setOnClickListener(this);

		// The retry flag switches the title and the button text between a new request and a change
		// to an existing one.
		if (hasRetry) {
			((TextView) findViewById(R.id.tvTitle)).setText(R.string.point_retry_refund_title);
			((Button) findViewById(R.id.btnGoRefund)).setText(R.string.go_request_retry_refund);
		} else {
			((TextView) findViewById(R.id.tvTitle)).setText(R.string.point_refund_title);
			((Button) findViewById(R.id.btnGoRefund)).setText(R.string.go_request_refund);
		}

		EditText et = findViewById(R.id.edtRefundPoint);
		// The amount field always shows refundPoint. Without an earlier record it is still 0 here
		// and is rewritten when requestRefundPoint answers.
		et.setText(PointFormatter.formatKoreanWon(String.valueOf(refundPoint)) + " " + getString(R.string.won));

		// Without an earlier record, the contact and bank fields keep whatever the layout gives
		// them.
		if (refundData == null) {
			return;
		}

		// Each earlier value is copied only when non-empty, so empty values don't overwrite the
		// layout text.
		if (!PointFormatter.isNullOrEmpty(refundData.rfHpNum) ) {
			et = findViewById(R.id.edtPhoneNumber);
			et.setText(refundData.rfHpNum);
		}
		if (!PointFormatter.isNullOrEmpty(refundData.rfUsrNm) ) {
			et = findViewById(R.id.edtAccountOwner);
			et.setText(refundData.rfUsrNm);
		}

		if (!PointFormatter.isNullOrEmpty(refundData.rfBankNm)) {
			TextView tv = findViewById(R.id.tvAccountName);
			tv.setText(refundData.rfBankNm);
		}

		if (!PointFormatter.isNullOrEmpty(refundData.rfBankNum) ) {
			TextView tv = findViewById(R.id.edtAccountNumber);
			tv.setText(refundData.rfBankNum);
		}
	}

	/**
	 * 서버에 은행 리스트를 요청하며 API 사용.
	 */
	private void requestBankInfo() {
		try {

			// A response that cannot be parsed closes the screen because the form needs the bank
			// list. A network failure (onFailure) only shows a toast and leaves the screen open.
			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) throws Exception {

					try {
						JSONObject jobjRsp = new JSONObject(response.body().string());
						// The parsed lists replace bankInfo, which openBankChooser needs before it
						// can open.
						bankInfo = ResponseParser.parseBankSecurities(jobjRsp);

					} catch (JSONException | IOException e) {
						Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});

			// Every request on this screen sends the same app type and the session's auth key as
			// query parameters.
			ArrayList query_params = new ArrayList<>();
			query_params.add(new org.apache.http.message.BasicNameValuePair("appType", "ETSUS"));
			query_params.add(new org.apache.http.message.BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			req.method = "GET";
			req.send(2006, null, query_params, null, null);
			req.execute();

		} catch (Exception ex) {;}
	}


	/**
	 * 충전된 코인의 환불을 요청하는 API 메소드.
	 */
	private void requestRefund() {
		try {

			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) throws Exception {

					try {
						JSONObject jobjRsp = new JSONObject(response.body().string());
						// A positive due date in the reply counts as success. The screen closes
						// with RESULT_OK, which makes the list screen reload.
						if (ResponseParser.getDueDate(jobjRsp) > 0) {
							Toast.makeText(ActStorePointRefund.this, getString(R.string.completed_request_refund), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							// Otherwise the server's message, a new line, the error-code label and
							// the code are shown together. Nothing is shown if either value is
							// empty, and a missing key throws JSONException, which leads to the
							// default error toast.
							String code = jobjRsp.getString("code");
							String codeMsg = jobjRsp.getString("codeMsg");
							if (!(PointFormatter.isNullOrEmpty(code) || PointFormatter.isNullOrEmpty(codeMsg))) {
								codeMsg = codeMsg + "\n" + getString(R.string.error_code) + code;
								Toast.makeText(ActStorePointRefund.this, codeMsg, Toast.LENGTH_SHORT).show();
							}
						}

					} catch (JSONException | IOException e) {
						Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
					}
				}
			});

			ArrayList query_params = new ArrayList<>();
			query_params.add(new org.apache.http.message.BasicNameValuePair("appType", "ETSUS"));
			query_params.add(new org.apache.http.message.BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			String phone = ((EditText) findViewById(R.id.edtPhoneNumber)).getText().toString().trim();
			String owner = ((EditText) findViewById(R.id.edtAccountOwner)).getText().toString().trim();
			String accnt = ((EditText) findViewById(R.id.edtAccountNumber)).getText().toString().trim();

			// The form values are read again at send time, after validateInput has checked them.
			// They go into the JSON body together with the store number, point amount and chosen
			// bank.
			String jsonBody  = ParamBuilder.buildRefundJson(this, storeNo, refundPoint, bankName, accnt, owner, phone).toString();

			req.method = "POST";
			req.send(2007, null, query_params, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonBody), null);
			req.execute();

		} catch (Exception ex) {;}
	}

	/**
	 * 이전에 환불 신청을 하였으나 아직 처리대기 중인 상태를 향후 재설정하려할 때 사용할 API 메소드.
	 */
	private void requestRetryRefund() {
		try {

			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) throws Exception {

					try {
						JSONObject jobjRsp = new JSONObject(response.body().string());
						// Same success rule as a new request, but with its own completion message.
						if (ResponseParser.getDueDate(jobjRsp) > 0) {
							Toast.makeText(ActStorePointRefund.this, getString(R.string.completed_request_retry_refund), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else {
							String code = jobjRsp.getString("code");
							String codeMsg = jobjRsp.getString("codeMsg");
							if (!(PointFormatter.isNullOrEmpty(code) || PointFormatter.isNullOrEmpty(codeMsg))) {
								codeMsg = codeMsg + "\n" + getString(R.string.error_code) + code;
								Toast.makeText(ActStorePointRefund.this, codeMsg, Toast.LENGTH_SHORT).show();
							}
						}

					} catch (JSONException | IOException e) {
						Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
					}
				}
			});

			ArrayList query_params = new ArrayList<>();
			query_params.add(new org.apache.http.message.BasicNameValuePair("appType", "ETSUS"));
			query_params.add(new org.apache.http.message.BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			// The earlier record's supRefNo is the only path segment, and it names the request
			// being changed.
			String[] paths = new String[] { String.valueOf(refundData.supRefNo) };

			String phone = ((EditText) findViewById(R.id.edtPhoneNumber)).getText().toString().trim();
			String owner = ((EditText) findViewById(R.id.edtAccountOwner)).getText().toString().trim();
			String accnt = ((EditText) findViewById(R.id.edtAccountNumber)).getText().toString().trim();

			String jsonBody  = ParamBuilder.buildRefundJson(this, storeNo, refundPoint, bankName, accnt, owner, phone).toString();

			// A retry uses PUT with the same body shape as a new request.
			req.method = "PUT";
			req.send(2008, paths, query_params, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonBody), null);
			req.execute();

		} catch (Exception ex) {;}
	}

	/**
	 * 서버에서 현재 고객이 보유하고 있는 충전된 코인의 수만큼 EditText 에 채워넣기 위한 API 메소드.
	 */
	private void requestRefundPoint() {
		try {

			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) throws Exception {

					try {
						JSONObject jobjRsp = new JSONObject(response.body().string());
						// The parsed customer record gives the held points in sugpVl, which
						// becomes both refundPoint and the shown amount.
						refundInfo = ResponseParser.parseSupportUser(getResources(), jobjRsp);
						// When parsing yields null, nothing is updated and the bank list is never
						// requested, so the bank chooser stays unavailable.
						if (refundInfo != null) {
							refundPoint = refundInfo.sugpVl;
							EditText et = findViewById(R.id.edtRefundPoint);
							et.setText(PointFormatter.formatKoreanWon(String.valueOf(refundPoint)) + " " +  getString(R.string.won));

							// 보유 코인에 대한 정보를 설정하였으니 이제 환불 신청서를 작성하기 위한 추가정보들을 얻기 위한 요청을 이어서 함.
							requestBankInfo();
						}

					} catch (JSONException | IOException e) {

						Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});

			ArrayList query_params = new ArrayList<>();
			query_params.add(new org.apache.http.message.BasicNameValuePair("appType", "ETSUS"));
			query_params.add(new org.apache.http.message.BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			// The path names the store first and then the signed-in user.
			String[] paths = new String[] {String.valueOf(storeNo), String.valueOf(AppPrefs.getUserSession(this).getUserNo()) };

			req.method = "GET";
			req.send(2000, paths, query_params, null, null);
			req.execute();

		} catch (Exception ex) {;}
	}

	/**
	 * 은행정보 리스트를 팝업하기 위한 새 액티비티를 호출함.
	 */
	private void openBankChooser() {
		// The chooser needs both lists, so it opens only after requestBankInfo has succeeded.
		if (bankInfo == null) {
			Toast.makeText(ActStorePointRefund.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, ActChooseBank.class);
		intent.putExtra("EXTRA_BANKS", bankInfo.banks);
		intent.putExtra("EXTRA_SECURITIES", bankInfo.securities);
		// Request code 0 is the code onActivityResult checks for.
		startActivityForResult(intent, 0);

		overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed choice that carries data changes the bank; a cancel keeps the earlier
		// name.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {

			// The name goes to bankName, which validation and both requests read, and also to the
			// visible row.
			bankName = data.getStringExtra("RESULT_BANK_NAME");
			TextView tv = findViewById(R.id.tvAccountName);
			tv.setText(bankName);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ivBack:
				this.finish();
				break;
			case R.id.clAccountName:
				this.openBankChooser();
				break;
			case R.id.btnGoRefund:
				// Validation runs first and only a passing form is sent; the retry flag then picks
				// PUT or POST.
				if (validateInput()) {
					if (hasRetry) {
						requestRetryRefund();
					} else {
						requestRefund();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_point_refund);

		if (getIntent() != null) {
			// A missing store number stays -1.
			storeNo = getIntent().getIntExtra("EXTRA_STR_NO", -1);
			hasRetry = getIntent().getBooleanExtra("EXTRA_HAS_RETRY", false);

			// Only a retry passes an earlier record. Its amount and bank seed the form before
			// bindViews reads them.
			refundData = (Models.Refund) getIntent().getSerializableExtra("EXTRA_REFUND_DATA");
			if (refundData != null) {
				refundPoint = refundData.rfPrice;
				bankName = refundData.rfBankNm;
			}
		}

		// Must follow reading the extras, because bindViews uses hasRetry, refundPoint and
		// refundData.
		bindViews();

		if (hasRetry) {
			// 재신청은 환불할 코인 확인 없이 곧바로 은행 정보를 요청함.
			requestBankInfo();

		} else {

			// A new request starts by fetching the held points; requestBankInfo is called from
			// that reply.
			requestRefundPoint();
		}

	}

}
