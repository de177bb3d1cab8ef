/*
 * Screen for passing a received gift coupon on to another user with a message. onCreate reads the
 * coupon from the "GIFT_COUPON" extra, starts loading the message presets into msgList, and sets
 * up the views. Tapping the user or message field opens a picker with request code 10 or 20, and
 * onActivityResult fills in the choice. The gift button checks that a user and a message are
 * chosen, plus typed text when the preset is "직접 입력", and then sendGift posts the request. On
 * success a dialog offers to open the gift box's second tab, and dismissing it finishes this
 * screen with RESULT_OK.
 */
package com.mivedor.uticket.ui.act.coupongiftbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.coupon.ActGiveCouponMsgSelect;
import com.mivedor.uticket.ui.act.coupon.ActGiveUserSelect;

import app.common.ApiRequest;
import app.common.ConfirmDialog;
import app.common.CouponFragment;
import app.common.ParamBuilder;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActReGiveCoupon extends app.common.BaseActivity implements View.OnClickListener {

	/* DATA FIELDS */
	private ArrayList msgList; // 문구 목록 
	/**
	 * Read once in onCreate; its gftCoupNo is sent as the coupon id in sendGift.
	 */
	private Models.GiftCoupon giftCoupon;
	private Models.UserInfo selectedUser; // 선물할 사람
	private Models.Message selectedMsg;

	/* VIEW FIELDS */
	private TextView userText, msgText, msgLengthText;
	private EditText msgEdit;
	private View lengthCheckView;

	public ActReGiveCoupon() {
		msgList = new ArrayList();
	}

	/**
	 * 선물 문구 목록을 조회합니다.
	 */
	private void loadCoupons() {
		// Captured so the error display inside the callback has this activity to show on.
		final Activity context = this;
		// Passes false for the same flag that sendGift receives as longLoadingMark.
		ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				// A failure only prints the stack trace, so msgList keeps whatever it held and the
				// message picker opens with that.
				e.printStackTrace();
			}
			@Override
			public void onResponse(Response response) {
				try {
					JSONObject responseJson = new JSONObject(response.body().string());

					// 에러 처리
					if (!responseJson.isNull("code")) {
						ApiRequest.showError(responseJson.getInt("code"),
								responseJson.isNull("codeMsg") ? "" : responseJson.getString("codeMsg"),
								context);
						return;
					}

					// 성공인 경우
					ArrayList list = app.common.ResponseParser.parseMessageList(responseJson);

					// 리스트에 쌓임
					if (list != null && list.size() > 0) {
						// Reversing and then inserting each item at index 0 puts the response at
						// the front in its original order: [A, B, C] becomes [C, B, A], and the
						// inserts give [A, B, C, ...existing].
						Collections.reverse(list);
						for (Models.Message messageInfo : (ArrayList<Models.Message>) list) {
							msgList.add(0, messageInfo);
						}
						list.clear();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "1 2131820874", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		try {
			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			// If reading the session throws, the catch below only prints the error and no request
			// is sent.
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			String[] path = new String[] { "ROSE_COUP" };

			api.method = "GET";
			api.send(21014, path, params, null, null);
			api.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_re_gift_coupon);
		((TextView) findViewById(R.id.tv_title_user)).setText(R.string.txt_to_user);
		((TextView) findViewById(R.id.tv_title_msg)).setText(R.string.txt_gift_words);
		((TextView) findViewById(R.id.bt_gift)).setText(R.string.bt_gift);
		findViewById(R.id.v_count).setVisibility(View.GONE);

		userText = (TextView) findViewById(R.id.tv_user);
		msgText = (TextView) findViewById(R.id.tv_msg);
		msgEdit = (EditText) findViewById(R.id.et_msg);
		msgLengthText = (TextView) findViewById(R.id.tv_msg_length);
		lengthCheckView = findViewById(R.id.v_msg_length_check);

		// The length text shows the character count after every edit.
		msgEdit.addTextChangedListener(textWatcher);
		userText.setOnClickListener(this);
		msgText.setOnClickListener(this);

		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_gift).setOnClickListener(this);

		// 내용 입력 부분을 숨김
		msgEdit.setVisibility(View.GONE);
		lengthCheckView.setVisibility(View.GONE);

		userText.setHint(R.string.txt_select_user);
		msgText.setHint(R.string.txt_select_gift_words);
		msgEdit.setHint(R.string.txt_select_gift_words2);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// length counts UTF-16 chars, so a character outside the basic plane counts as 2.
			msgLengthText.setText("" + s.length());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * longLoadingMark is passed straight to the ApiRequest constructor.
	 */
	private void sendGift(int couponId, String toUserId, String msg, boolean longLoadingMark) {
		ApiRequest api = new ApiRequest(this, longLoadingMark, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}
			@Override
			public void onResponse(Response response) {
				try {
					JSONObject responseJson = new JSONObject(response.body().string());

					// 에러 처리
					if (!responseJson.isNull("code")) {
						ApiRequest.showError(responseJson.getInt("code"),
								responseJson.isNull("codeMsg") ? "" : responseJson.getString("codeMsg"),
								ActReGiveCoupon.this);
						return;
					}

					// Shown only when the response carries no "code" field.
					ConfirmDialog popupDialog = new ConfirmDialog(ActReGiveCoupon.this,
							ActReGiveCoupon.this.getString(R.string.popup_go_gift_box),
							ActReGiveCoupon.this.getString(R.string.bt_go_gift_box),
							ActReGiveCoupon.this.getString(R.string.ok),
							app.common.ConfirmDialog.TYPE_CONFIRM, new app.common.ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(Dialog dialog, Boolean result) {
							if (result) {
								// Position 1 opens the second tab, tab_to_gift_box, of
								// ActCouponGiftBox.
								Intent intent = new Intent(getApplicationContext(), ActCouponGiftBox.class);
								intent.putExtra("position", 1);
								startActivity(intent);
								CouponFragment.refreshPending = true;
							}
						}
					});
					// This handler runs on any dismissal, so the screen finishes with RESULT_OK
					// whether or not the gift box was opened.
					popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					popupDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			// The JSON body carries the coupon id, the recipient's id and the final message text.
			JSONObject json = ParamBuilder.buildGiftMsgJson(couponId, toUserId, msg);
			RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, json.toString());
			api.method = "POST";
			api.send(21023, null, params, body, null);
			api.execute();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "3 2131820874", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 10 matches the user picker and 20 the message picker started in onClick, and a
		// cancelled picker leaves the earlier choice unchanged.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			selectedUser = (Models.UserInfo) data.getSerializableExtra("UserInfo");
			if (selectedUser != null) {
				// Only the name is shown, while sendGift later reads usrNo from selectedUser
				// itself.
				String userName = selectedUser.usrNm.trim();
				userText.setText(userName);
			}
		} else if (requestCode == 20 && resultCode == RESULT_OK) {
			selectedMsg = (Models.Message) data.getSerializableExtra("MsgInfo");
			if (selectedMsg != null) {
				int isPut = View.GONE;
				// Only the preset "직접 입력" shows the edit box and length counter, and any other
				// preset hides them; hidden text stays in msgEdit but is not sent, because the
				// gift button then sends the preset text.
				if ("직접 입력".equals(selectedMsg.msgVal)) {
					isPut = View.VISIBLE;
				}
				msgEdit.setVisibility(isPut);
				lengthCheckView.setVisibility(isPut);
				msgText.setText(selectedMsg.msgVal);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.bt_back:
				onBackPressed();
				break;

			case R.id.tv_msg:
				Intent intent = new Intent(this, ActGiveCouponMsgSelect.class);
				// msgList goes out as an extra, so if loadCoupons has not answered yet the picker
				// gets the list as it is now, possibly empty.
				intent.putExtra("MSG_LIST", msgList);
				intent.putExtra("RE_GIFT", true);
				startActivityForResult(intent, 20);
				overridePendingTransition (R.anim.animation_enter_activity, R.anim.hold);
				break;

			case R.id.tv_user:
				Intent intent2 = new Intent(this, ActGiveUserSelect.class);
				intent2.putExtra("isVisiblePosition", false);
				startActivityForResult(intent2, 10);
				break;

			case R.id.bt_gift:
				String userName = userText.getText().toString();
				String msgTitle = msgText.getText().toString();
				String msg = msgEdit.getText().toString();
				// Checks use the displayed texts rather than selectedUser or selectedMsg.
				if (TextUtils.isEmpty(userName)) {
					Toast.makeText(this, R.string.txt_select_user, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(msgTitle)) {
					Toast.makeText(this, R.string.txt_select_gift_words, Toast.LENGTH_SHORT).show();
				} else if (msgTitle.equals("직접 입력") && TextUtils.isEmpty(msg)) {
					Toast.makeText(this, R.string.txt_select_gift_words, Toast.LENGTH_SHORT).show();
					msgEdit.requestFocus();
				} else {
					// Sends the typed text when the preset is "직접 입력" and the preset text
					// otherwise; selectedUser is non-null here because userText is only filled
					// after a user is picked.
					sendGift(giftCoupon.gftCoupNo, String.valueOf(selectedUser.usrNo), msgTitle.equals("직접 입력") ? msg : msgTitle, true);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_give_coupon);

		giftCoupon = (Models.GiftCoupon) getIntent().getSerializableExtra("GIFT_COUPON");

		// The response callback touches only msgList, never a view, so starting the request before
		// initViews has no effect on the views.
		loadCoupons();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the preset list when the screen is destroyed.
		msgList.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.title_re_gift_coupon);
	}

}
