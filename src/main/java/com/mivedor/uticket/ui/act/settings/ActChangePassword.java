/*
 * Changes the account password, either from settings or as a step after login. The launch extras
 * decide the path. With an auth key and user number from the intent, those target the request, and
 * when the screen came from "ActLogin" a later user-info call reads three agreement flags to pick
 * the main or agreement screen. Otherwise the session's user number is used and the screen just
 * closes on success. refreshSession briefly puts the passed key into the session and clears it
 * again when its call ends.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.login.ActAgreement;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Activity to change password on settings
 *
 */
public class ActChangePassword extends BaseActivity {
	
	private EditText nowPasswordInput;
	private EditText newPasswordInput;
	private EditText newPasswordReInput;
	
	/**
	 * Name of the launching screen from the "from" extra; only "ActLogin" leads to loadUserInfo
	 * after a successful change.
	 */
	private String fromScreen;
	/**
	 * Optional extra that prefills the current-password field.
	 */
	private String currentPassword;
	
	/**
	 * Auth key passed by the launcher. When present, it selects the intent's user number over the
	 * session's and is forwarded to the next screen.
	 */
	private String authKey;
	/**
	 * User number from the "usrNo" extra, or 0 when absent.
	 */
	private int usrNo = 0;
	
	/**
	 * Filled by validateInputs and later handed to the agreement screen as "userPass".
	 */
	private String newPassword;
	private String reNewPassword;
	
	/**
	 * Checks these rules in order, all after trimming: the current password is not blank, the new
	 * one has at least 8 characters, the confirmation is equal, and the new one differs from the
	 * current. The first failing rule's message is toasted and false returned. Example: current
	 * "oldpass", new "newpass1", confirm "newpass1" passes, but current "oldpass1" with new
	 * "oldpass1" fails the last rule.
	 */
	private boolean validateInputs() {
		newPassword = newPasswordInput.getText().toString().trim();
		reNewPassword = newPasswordReInput.getText().toString().trim();

		// Stays 0 when no rule fails; otherwise it holds the string resource for the toast.
		int errCode = 0;
		if (nowPasswordInput.getText().toString().trim().length()   < 1 )	errCode = R.string.change_now_password_error;
    	else if (newPassword.length()      						   			< 8 ) 	errCode = R.string.plz_over_8char_password;
    	else if (!(reNewPassword.equals(newPassword))							) 	errCode = R.string.change_password_error2;
		else if (reNewPassword.equals(nowPasswordInput.getText().toString().trim())) 	errCode = R.string.password_change_errorcode_equals;
		if (errCode != 0) {
			Toast.makeText(this, errCode, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	private void bindViews() {

		findViewById(R.id.ivBack).setOnClickListener(this::onBackClicked);
		findViewById(R.id.btnSave).setOnClickListener(this::onSaveClicked);
		
		nowPasswordInput = (EditText)this.findViewById(R.id.et_nowpassword);
		newPasswordInput = (EditText)this.findViewById(R.id.et_newpassword);
		newPasswordReInput = (EditText)this.findViewById(R.id.et_newpassword_re);
		
		// Prefills only when an extra was supplied, leaving the field empty otherwise.
		if(!PointFormatter.isNullOrEmpty(currentPassword)) {
			nowPasswordInput.setText(currentPassword);
		}
		
	}
	
	/**
	 * Sends request 1231 for the session's user number. With an auth key from the intent, that key
	 * and the intent's user number are first written into the session so the call runs under them.
	 * Afterwards, a failure, a reply or a thrown error resets them to null and 0. Without a passed
	 * key, the session is left untouched.
	 */
	private void refreshSession() {
		try {
			
			if(!PointFormatter.isNullOrEmpty(authKey)) {
				AppPrefs.getUserSession(ActChangePassword.this).setAuthKey(authKey);
				AppPrefs.getUserSession(ActChangePassword.this).setUserNo(usrNo);
			}
			
			String[] uriParams = new String[] {
					String.valueOf(AppPrefs.getUserSession(ActChangePassword.this).getUserNo())
			};
            List<BasicNameValuePair> queries = null;
			okhttp3.RequestBody body = null;
			
			ApiRequest.ApiCallback cb = new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
					error.printStackTrace();
					if(!PointFormatter.isNullOrEmpty(authKey)) {
						AppPrefs.getUserSession(ActChangePassword.this).setAuthKey(null);
						AppPrefs.getUserSession(ActChangePassword.this).setUserNo(0);
					}
				}

				@Override
				public void onResponse(Response response) {
					try {
						// The reset happens before the body is read, so it still takes place when
						// parsing then fails.
						if(!PointFormatter.isNullOrEmpty(authKey)) {
							AppPrefs.getUserSession(ActChangePassword.this).setAuthKey(null);
							AppPrefs.getUserSession(ActChangePassword.this).setUserNo(0);
						}
						
						JSONObject obj = new JSONObject(response.body().string());
					} catch (Exception ex) {
						ex.printStackTrace();
						if(!PointFormatter.isNullOrEmpty(authKey)) {
							AppPrefs.getUserSession(ActChangePassword.this).setAuthKey(null);
							AppPrefs.getUserSession(ActChangePassword.this).setUserNo(0);
						}
					}
				}
			};
			
			ApiRequest request = new ApiRequest(ActChangePassword.this, true, cb);
			request.method = "GET";
			request.send(1231, uriParams, queries, body, null);
			request.execute();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			if(!PointFormatter.isNullOrEmpty(authKey)) {
				AppPrefs.getUserSession(ActChangePassword.this).setAuthKey(null);
				AppPrefs.getUserSession(ActChangePassword.this).setUserNo(0);
			}
		}
	}
	
	private void onBackClicked(View v){
		finish();
	}
	
	/**
	 * Sends the change only when every input rule passes.
	 */
	private void onSaveClicked(View v){
		if(validateInputs()) changePassword();
	}
	
	/**
	 * With move true, opens the agreement screen and hands it the auth key, user number and new
	 * password without touching the session. With move false, stores the key and user number in
	 * the session and opens the main screen, clearing screens above it. Either way this screen
	 * finishes.
	 */
	public void moveToNextScreen(boolean move) {
		
		Intent nextIntent = null;
		
		if(move) {
			nextIntent = new Intent(ActChangePassword.this, ActAgreement.class);

			nextIntent.putExtra("authKey", authKey);
			nextIntent.putExtra("usrNo", usrNo);
			nextIntent.putExtra("userPass", newPassword);
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}else {
			AppPrefs.getUserSession(getApplicationContext()).setAuthKey(authKey);
			AppPrefs.getUserSession(getApplicationContext()).setUserNo(usrNo);
			nextIntent = new Intent(ActChangePassword.this, ActMain.class);
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		startActivity(nextIntent);
		finish();
	}
	
	
	/**
	 * PUTs request 1007 with an empty form body; the passwords travel only in the header that
	 * ParamBuilder.basicAuthHeader builds. An error reply with a code is shown through
	 * ApiRequest.showError. A success either loads user info or toasts and closes.
	 */
	public void changePassword() {
		try {
			
			String[] uriParams = null;
			// The intent's user number is used only together with an intent auth key; without one,
			// the session's user number is the target.
			if(!PointFormatter.isNullOrEmpty(authKey)) {
				uriParams = new String[] {
					String.valueOf(usrNo)
				};
			} else {
				uriParams = new String[] {
					String.valueOf(AppPrefs.getUserSession(ActChangePassword.this).getUserNo())
				};
			}
			
            List<BasicNameValuePair> queries = null;

			okhttp3.RequestBody body = null;
			body = new FormBody.Builder().build();
			
			ApiRequest.ApiCallback cb = new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
					error.printStackTrace();
					
				}

				@Override
				public void onResponse(Response response) {
					try {
						JSONObject obj = new JSONObject(response.body().string());
						if (!obj.isNull("code")) {
							final int errorCode = obj.getInt("code");
							final String errorMsg = obj.isNull("codeMsg") ? "" : obj.getString("codeMsg");
							ApiRequest.showError(errorCode, errorMsg, ActChangePassword.this);
						} else {
							
							// ActChooseChangeMyInfo passes its own simple name, so a change
							// started from settings takes the toast-and-finish branch.
							if("ActLogin".equals(fromScreen)) {
								loadUserInfo();
							}else{
								Toast.makeText(getApplicationContext(), R.string.change_password_ok2, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			
			ApiRequest request = new ApiRequest(ActChangePassword.this, true, cb);
			request.method = "PUT";
			// 현재 비밀번호와 새 비밀번호를 "현재:새" 형태로 전달
			request.send(1007, uriParams, queries, body,
					ParamBuilder.basicAuthHeader(nowPasswordInput.getText().toString()+":"+newPasswordInput.getText().toString()));
			request.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the user record for the intent's user number with the intent's auth key as request
	 * 21017, then routes by the agreement flags. An error reply is toasted as message plus
	 * bracketed code: code 5 with text "msg" shows "msg(5)".
	 */
	public void loadUserInfo() {
		try {
            List<BasicNameValuePair> queries = new ArrayList<BasicNameValuePair>();
			queries.add(new BasicNameValuePair("appType", "ETSUS"));
			queries.add(new BasicNameValuePair("authKey", authKey));
			
			String[] uriParams = new String[] {
					String.valueOf(usrNo)
			};

			okhttp3.RequestBody body = null;
			
			ApiRequest.ApiCallback cb = new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException error) {
				}

				@Override
				public void onResponse(Response response) {
					
					try {
						JSONObject obj = new JSONObject(response.body().string());

						if (!obj.isNull("code")) {
							final int errorCode = obj.getInt("code");
							final String errorMsg = obj.isNull("codeMsg") ? "" : obj.getString("codeMsg");
							Toast.makeText(getApplicationContext(), errorMsg+"("+errorCode+")", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.change_password_ok2, Toast.LENGTH_SHORT).show();
							Models.Agreement item = ResponseParser.parseAgreement(obj);
							// All three flags must be exactly "Y" to skip the agreement screen;
							// any other value, including null, sends the user there.
							if("Y".equals(item.useAgreYn) && "Y".equals(item.priAgreYn) && "Y".equals(item.lcAgreYn)) {
								moveToNextScreen(false);
							}else {
								moveToNextScreen(true);
							}
						}
					} catch (Exception ex) {
					}
				}
			};
			
			ApiRequest request = new ApiRequest(ActChangePassword.this, true, cb);
			request.method = "GET";
			request.send(21017, uriParams, queries, body, null);
			
			request.execute();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);

		// Extras are read before bindViews because it uses currentPassword for the prefill.
		if(getIntent() != null) {
			fromScreen = getIntent().getStringExtra("from");
			authKey = getIntent().getStringExtra("authKey");
			usrNo = getIntent().getIntExtra("usrNo", 0);
			currentPassword = getIntent().getStringExtra("currentPassword");
		}
		
		bindViews();
		
		// Runs once per creation, after the views are bound.
		refreshSession();
	}
			
	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.screen_change_password);
	}
}
