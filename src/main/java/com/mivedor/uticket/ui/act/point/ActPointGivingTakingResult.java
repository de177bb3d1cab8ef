/*
 * Shows a confirmation page after a send or a request, picking one of two ViewFlipper pages from
 * the "resultCode" extra. bindResult fills the chosen page from the intent: the other user's name
 * and the amount, plus the time for the send page. It also wires the done button back to the list
 * tab of ActPointGiveTake. For the send page it calls sendRequest as well, whose callback saves
 * the user's current cash in the session and shows it as the remaining balance. onResume tracks
 * the screen using the same page index.
 */
package com.mivedor.uticket.ui.act.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.Models;
import app.common.PointFormatter;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPointGivingTakingResult extends Activity {

	//====================================================================//
	//  constant declarations
	//====================================================================//

	public static int sendCompleteCode = 1;
	/**
	 * These values are ViewFlipper child indexes: 1 is the send page and 0 the request page, and
	 * onResume matches them against pageIndex.
	 */
	public static int requestCompleteCode = 0;

	//====================================================================//
	//  data declarations
	//====================================================================//

	private int pageIndex = 0;
	/**
	 * The other party shown on the result page; without it nothing on the page is filled in.
	 */
	private Models.UserInfo selectedUser = null;

	//====================================================================//
	//  GUI object declarations
	//====================================================================//

	private ViewFlipper flipper = null;

	//====================================================================//
	//  initialization / destroy
	//====================================================================//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_point_give_take_result);

		bindResult();
	}

	private void bindResult() {
		MyTopTitle topTitle = (MyTopTitle) findViewById(R.id.ly_Top);

		View inc = findViewById(R.id.inc);
		flipper = (ViewFlipper) inc.findViewById(R.id.vf);

		if (getIntent() != null) {
			Intent recvIntent = getIntent();
			// The flipper child index, 0 when the extra is missing.
			pageIndex = recvIntent.getIntExtra("resultCode", 0);

			selectedUser = (Models.UserInfo) recvIntent.getSerializableExtra("selectedUserInfo");

			// Without a selected user the flipper keeps its default child, and no text, amount or
			// button is bound.
			if (selectedUser != null) {
				flipper.setDisplayedChild(pageIndex);

				TextView name = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tv_DearName);
				// Example: usrNm "A", usrNo 7 and hpNum "123" give "A (7) / 123"; a null or empty
				// hpNum leaves "A (7)".
				String userName = selectedUser.usrNm + " (" + selectedUser.usrNo + ")";
				String enteredSignIln = selectedUser.hpNum;
				if((enteredSignIln != null) && !enteredSignIln.equals("")) {
					userName += " / " + selectedUser.hpNum;
				}
				SpannableString userNameMsg = new SpannableString(userName + " 님에게");
				// Only the name part is bold, because the span ends at userName.length(); the
				// trailing " 님에게" stays regular.
				userNameMsg.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(userNameMsg);

				Button btnDone = (Button) flipper.getChildAt(pageIndex).findViewById(R.id.btnDone);
				btnDone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ActPointGivingTakingResult.this, ActPointGiveTake.class);
						// Opens ActPointGiveTake with tabPosition 2, which its showInitialTab
						// turns into a click on the third tab, then closes this page.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("tabPosition", 2);
						startActivity(intent);
						finish();
					}
				});

				TextView price = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tv_Price);
				switch (pageIndex) {
					case 0:
						TextView noticeMessageTextview = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tv_Notice);
						String noticeMessage = null;
						// A cash unit code other than "00000" switches the title and unit to
						// Korean text set here and the notice to str_msg_35; "00000" uses
						// str_msg_17 and str_msg_19 instead.
						if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {

							TextView unit1 = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvUnit);

							topTitle.setTitleName("식권 요청 완료");
							unit1.setText(getString(R.string.sheet2));
							noticeMessage = getString(R.string.str_msg_35, selectedUser.usrNm + "(" + selectedUser.usrNo + ")");
						} else {
							topTitle.setTitleName(getString(R.string.str_msg_17));
							noticeMessage = getString(R.string.str_msg_19, selectedUser.usrNm + "(" + selectedUser.usrNo + ")");
						}

						noticeMessageTextview.setText(noticeMessage);

						// The amount comes from the "reqCash" extra, 0 when missing, formatted by
						// PointFormatter.
						price.setText(PointFormatter.formatNumberWithCommas((recvIntent.getIntExtra("reqCash", 0)) + ""));
						break;
					case 1:

						String title = "";
						if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {

							TextView unit1 = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvUnit);
							TextView tvTitleTime = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvTitleTime);
							TextView tvUnit1 = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvUnit1);
							TextView tvUnit2 = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvUnit2);
							TextView tvTotalPoint = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvTotalPoint);
							TextView tvRemainPoint = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tvRemainPoint);

							tvTitleTime.setText("식권 보낸 시간");
							tvTotalPoint.setText("보낸 수량");
							tvRemainPoint.setText("잔여 수량");

							unit1.setText(getString(R.string.sheet2));
							tvUnit1.setText(getString(R.string.sheet2));
							tvUnit2.setText(getString(R.string.sheet2));

							title = "식권 보내기 완료";
						} else {
							title = getString(R.string.str_msg_16);
						}

						topTitle.setTitleName(title);
						// The "sendCash" extra fills both the amount field and the total field.
						price.setText(PointFormatter.formatNumberWithCommas((recvIntent.getIntExtra("sendCash", 0)) + ""));
						TextView totalPrice = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tv_TotalCash);
						totalPrice.setText(PointFormatter.formatNumberWithCommas(recvIntent.getIntExtra("sendCash", 0) + ""));
						price.setText(PointFormatter.formatNumberWithCommas((recvIntent.getIntExtra("sendCash", 0)) + ""));
						TextView date = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tv_respDt);
						// A missing "timestamp" extra is formatted as 0.
						date.setText(ResponseParser.formatYearMonthDayTimeShort(getResources(), recvIntent.getLongExtra("timestamp", 0)));

						// Only the send page fetches the user's current balance; the request page
						// shows no remaining amount.
						sendRequest("GET", false);
						break;
				}
			}
		}

	}

	/**
	 * Fetches the signed-in user's info from endpoint 1012, with the user number as the only path
	 * segment and no parameters. The callback reads pageIndex when the response arrives to find
	 * the page that shows the remaining balance.
	 */
	public void sendRequest(String mothod, boolean needProgress) {

		ApiRequest req = new ApiRequest(this, needProgress, new ApiRequest.ApiCallback() {
			@Override
			public void onResponse(Response response) throws Exception {
				try {
					String strResponse = response.body().string();
					JSONObject resultObject = new JSONObject(strResponse);

					// Parsed before the error check, so me exists even for an error response, but
					// it is used only on success.
					Models.UserInfo me = ResponseParser.parseUserInfo(resultObject);

					// A non-null "code" means an error, and the code plus codeMsg (empty when
					// absent) go to ApiRequest.showError. Otherwise curCash is saved through
					// Integer.parseInt, whose NumberFormatException on a non-numeric value is not
					// caught here and propagates out of onResponse.
					if (!resultObject.isNull("code")) {
						int code = resultObject.getInt("code");
						String codeMsg = !resultObject.isNull("codeMsg") ? resultObject.getString("codeMsg") : "";
						ApiRequest.showError(code, codeMsg, ActPointGivingTakingResult.this);
					} else {
						// 내 보유 금액 저장
						AppPrefs.getUserSession(ActPointGivingTakingResult.this).setCurCash(Integer.parseInt(me.curCash));
						TextView remainPoint = (TextView) flipper.getChildAt(pageIndex).findViewById(R.id.tv_RemainCash);
						remainPoint.setText(PointFormatter.formatNumberWithCommas(me.curCash));
					}

				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(IOException e) {
				// A network failure is only logged, so the remaining balance field stays as the
				// layout defines it.
				e.printStackTrace();
			}
		});
		String accessType = String.valueOf(AppPrefs.getUserSession(this).getUserNo());
		String[] pathSegments = new String[] {String.valueOf(accessType)};
		req.method = mothod;
		req.send(1012, pathSegments, null, null, null);
		req.execute();
	}

	//====================================================================//
	//  event listener
	//====================================================================//

	protected void onResume() {
		super.onResume();
		int trackingScreenId;
		// Any page index other than 0 or 1 returns without tracking a screen.
		if (pageIndex == sendCompleteCode) {
			trackingScreenId = R.string.screen_point_trade_send_complete;
		} else if (pageIndex == requestCompleteCode) {
			trackingScreenId = R.string.screen_point_trade_send_request_complete;
		} else {
			return;
		}

		ScreenTracker.trackScreen(this, trackingScreenId);
	}
}
