/*
 * Resets a password through phone verification. The user enters a phone number and requests an SMS
 * code; an SMS receiver registered between onResume and onPause copies the code into the code
 * field. The user then types a new password twice and confirms. sendRequest handles both steps,
 * using request code 1005 (POST) to ask for the code and 1006 (PUT) to submit the change with
 * phone and new password as basic auth. The phone field survives activity recreation through a
 * nested bundle written in onSaveInstanceState and read in onCreate.
 */
package com.mivedor.uticket.ui.act.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ParamBuilder;
import app.common.PointFormatter;
import app.common.ScreenTracker;
import app.common.SmsCodeReceiver;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActFindPassword extends BaseActivity {
	EditText phoneEdit;
	EditText passwordEdit;
	EditText newPasswordEdit;
	EditText confirmEdit;
	Button confirmButton;
	private MyTopTitle titleBar;
	private Context context;
	private SmsCodeReceiver smsReceiver;
	private boolean loading = false;
	private boolean verified = false;
	/**
	 * Read from the KEY_CRP_NO extra in onCreate and sent with the verification code in the 1006
	 * body. It stays null when the extra is absent.
	 */
	private String crpNo = null;

	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.join_view);
		Intent intent = getIntent();
		if (intent != null) {
			crpNo = intent.getStringExtra("KEY_CRP_NO");
		}

		initViews();
		// Focuses the phone field and requests the soft keyboard. initViews must run first, or
		// phoneEdit is still null here.
		phoneEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(phoneEdit, 0);

        // Restores the phone number written by onSaveInstanceState under the same outer and inner
        // keys.
        if (savedInstanceState != null) {
            Bundle inState = savedInstanceState.getParcelable("JoinActivity");
            if (inState != null) {
                String phone = inState.getString("JoinActivity.phone");
                if (phone != null && phone.length() > 0) {
                    phoneEdit.setText(phone);
                }
                phoneEdit.setText(phone);
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
	/**
	 * Strips every non-digit, then accepts only 9 to 25 digits. For example, "010-1234-5678"
	 * becomes "01012345678", which has 11 digits and is valid. "12-345" leaves 5 digits and fails.
	 * Null or empty input returns false at once.
	 */
	private boolean isValidPhone(String s) {
        boolean isValid = true;
        if (PointFormatter.isNullOrEmpty(s)) return false;
        s = s.replaceAll("[^0-9]", "");
        s = s.replace("-", "");
        s = s.replace(" ", "");
        if ((s.length() > 25) || (s.length() < 9)) {
            isValid = false;
        } else {
            int count = 0;
            while (count < s.length()) {
                int a = Integer.parseInt("" + s.charAt(count));
                if ((9 < a) || (a < 0)) {
                    isValid = false;
                    break;
                }
                count++;
            }
        }
        return isValid;
    }

	private String getTrimmedText(EditText t) {
		return t.getText().toString().trim();
	}

	View.OnClickListener confirmClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_get_confirm:
				if (isValidPhone(getTrimmedText(phoneEdit))) {
					try {
						sendRequest(1005, "POST", null, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, R.string.plz_correct_phone,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	/**
	 * Requires the trimmed password to have at least 8 characters and to equal the trimmed repeat
	 * field, toasting the first rule that fails. For example, "abcdefg" fails on length before the
	 * match is checked.
	 */
	boolean isPasswordValid() {
		if (getTrimmedText(passwordEdit).length() < 8) {
			Toast.makeText(context, R.string.plz_over_8char_password,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!getTrimmedText(passwordEdit)
				.equals(getTrimmedText(newPasswordEdit))) {
			Toast.makeText(this, R.string.change_password_error2,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void initViews() {
		titleBar = (MyTopTitle) findViewById(R.id.header);
		titleBar.setTitleName(getString(R.string.passward_set));

		titleBar.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setRightTextButton(getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The change request goes out only after both password rules pass. The
						// verification code, typed or filled from SMS, is read inside sendRequest.
						if (isPasswordValid()) {
							try {
								sendRequest(1006, "PUT",
										getTrimmedText(confirmEdit), true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}
				});

		phoneEdit = (EditText) findViewById(R.id.txt_phone_num);
        phoneEdit.addTextChangedListener(phoneWatcher);
		confirmEdit = (EditText) findViewById(R.id.txt_confirm_num);
		passwordEdit = (EditText) findViewById(R.id.txt_password);
		newPasswordEdit = (EditText) findViewById(R.id.txt_new_password);
		confirmButton = (Button) findViewById(R.id.btn_get_confirm);
		confirmButton.setOnClickListener(confirmClickListener);
	}

	/**
	 * Sends one of two requests chosen by code, with the HTTP method supplied by the caller. For
	 * 1005, the phone auth JSON is built twice: once as the body and once as the auth argument.
	 * For 1006, the body carries crpNo and the verification code, and the auth value is basic auth
	 * of "phone:password".
	 */
	public void sendRequest(int code, String method, String sendValue,
			boolean isLoadingDialog) {
		try {
			ApiRequest request = new ApiRequest(this, isLoadingDialog,
					new ApiRequest.ApiCallback() {

						public void onFailure(IOException e) {

						}

						@Override
						public void onResponse(Response response)
								throws Exception {
							JSONObject jsonObject;
							int errorCode;
							String errorMsg = "";
							try {
								jsonObject = new JSONObject(response.body().string());
								// A non-null "code" field goes to ApiRequest.showError. Without
								// one, the per-code branch shows fail_send_ok for 1005 or
								// failed_change_pass for 1006, and closes the screen after 1006.
								if (!jsonObject.isNull("code")) {
									errorCode = jsonObject.getInt("code");
									if (!jsonObject.isNull("codeMsg")) errorMsg = jsonObject.getString("codeMsg");
									ApiRequest.showError(errorCode, errorMsg,ActFindPassword.this);
								} else {
									switch (code) {
										case 1005: //인증번호 발송
											Toast.makeText(context, R.string.fail_send_ok,
													Toast.LENGTH_SHORT).show();
											break;

										case 1006://비밀번호 변경
											Toast.makeText(context, R.string.failed_change_pass,
													Toast.LENGTH_SHORT).show();
											finish();
											break;
									}
								}
							} catch (JSONException e) {
                                // A body that does not parse as a JSON object lands here. It shows
                                // confirm_send_ok for 1005 or change_password_ok for 1006, and
                                // closes the screen after 1006. IO errors while reading the body
                                // are ignored.
                                switch (code) {
                                    case 1005: //인증번호 발송
                                        Toast.makeText(context, R.string.confirm_send_ok,
                                                Toast.LENGTH_SHORT).show();
                                        break;

                                    case 1006://비밀번호 변경
                                        Toast.makeText(context, R.string.change_password_ok,
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                }
							} catch (IOException ie){
							}
						}
					});

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			RequestBody body = null;
			String membersAuth = null;
			request.method = method;
			switch (code) {
			case 1005:
				params.add(new BasicNameValuePair("appType", "ETSUS"));
				body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
						ParamBuilder.buildHpAuthJson("auth", getTrimmedText(phoneEdit), null).toString());
				membersAuth = ParamBuilder.buildHpAuthJson("auth", getTrimmedText(phoneEdit), null).toString();
				request.send(code, null, params, body, membersAuth);
				break;
			case 1006:
				body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
						ParamBuilder.buildCrpAuthJson(crpNo, getTrimmedText(confirmEdit)).toString());
				params.add(new BasicNameValuePair("appType", "ETSUS"));
				// The credentials are the trimmed phone and new password joined by a colon, for
				// example "01012345678:secret123", before being passed to
				// ParamBuilder.basicAuthHeader.
				membersAuth = ParamBuilder.basicAuthHeader(getTrimmedText(phoneEdit) + ":" + getTrimmedText(passwordEdit));
				request.send(code, null, params, body, membersAuth);
				break;

			}
			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume, which creates a fresh receiver each time, so
		// each pause unregisters the receiver from the most recent resume.
		unregisterReceiver(smsReceiver);
		// Hides the keyboard using the password field's window token; any exception is ignored.
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					passwordEdit.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.screen_find_password);
		smsReceiver = new SmsCodeReceiver();
		smsReceiver.setListener(new SmsCodeReceiver.SmsCodeListener() {
			@Override
			public String onCodeReceived(String code) {
				if (confirmEdit != null) {
					confirmEdit.setText(code);
				}
				return null;
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		// Listens for incoming SMS broadcasts. The listener writes the received code into
		// confirmEdit when that field exists.
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, intentFilter);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle inState = new Bundle();
        // Stores the trimmed phone inside a child bundle under "JoinActivity", the structure
        // onCreate reads back.
        inState.putString("JoinActivity.phone", getTrimmedText(phoneEdit));
        outState.putParcelable("JoinActivity", inState);
    }
}
