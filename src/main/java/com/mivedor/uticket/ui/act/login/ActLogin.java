/*
 * Runs the login screen. Three tabs set loginMode, which decides whether the id field takes a
 * phone number, an email or an id, and validateInput checks the fields for that mode. requestLogin
 * then sends "id:password" as a basic-auth header through an ApiRequest stored on the application
 * object. A response with no error code goes either to a password-change dialog or to
 * requestAgreementCheck, which opens the agreement screen or saves the session and opens the main
 * screen. Error codes lead to a fail-count hint, a lock dialog, a toast, or a lookup of accounts
 * by phone whose chosen corporation number is fed back into requestLogin.
 */
package com.mivedor.uticket.ui.act.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.join.ActJoin;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActChangePassword;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.CorpBrief;
import app.common.Models;
import app.common.ParamParser;
import app.common.PopupDialog;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActLogin extends BaseActivity  implements View.OnClickListener, View.OnKeyListener {
	/**
	 * typePhone and typeMobile are both 0, so comparisons against loginMode cannot tell them
	 * apart. In validateInput the final else branch covers typeUniqueId (2) and any other value.
	 */
	public final int typePhone      = 0;
	public final int typeMobile     = 0;
	public final int typeEmail		= 1;
	public final int typeUniqueId	= 2;
	private MyApp app = null;
	private Context context = null;
	private Activity activity = null;

	/**
	 * Starts in phone mode to match the mobile tab that initViews selects. The tab handlers write
	 * this field and validateInput reads it.
	 */
	private int loginMode = typePhone;
	/**
	 * Holds only the error dialog built in requestLogin's catch block; that dialog's OK listener
	 * dismisses it through this field.
	 */
	private AlertDialog alertDialog = null;

	private MyTopTitle topTitle = null;

	/* ui vars */
	private TextView findPasswordText = null;
	private TextView loginHintText = null;
	private TextView joinText = null;
	private EditText idInput = null;
	private EditText passwordInput = null;
	private Button loginButton = null;
	private Button mobileTab = null;
	private Button emailTab = null;
	private Button idTab = null;
	private ImageView eyeButton = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Repeats the login only for request code 0 with RESULT_OK, after checking the fields
		// again. It passes false as isReCheck and no corporation number.
		if(resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				if (validateInput()) {
					boolean isShowProgress = true;
					requestLogin("POST",isShowProgress, false, null);
				}
			}			
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. The join and find-password screens are started with
		// CLEAR_TOP|SINGLE_TOP, so an instance already in the task is brought forward instead of
		// stacked again.
		switch (v.getId()) {
			case R.id.btn_join: {
				Intent intent;
				intent = new Intent(this, ActJoin.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			}
			case R.id.login:
				// When validation fails, validateInput has already shown a toast for the first
				// failing check, so nothing is sent.
				if (validateInput()) {
					boolean isShowProgress = true;
					requestLogin("POST", isShowProgress, true, null);
				}			
				break;
			case R.id.login_find_pass: {
				Intent intent;
				intent = new Intent(this, ActFindPassword.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			}	
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main_view);
		context = this;
		activity = this;
		
		app = (MyApp)getApplication();
		// The initialized flag keeps app.initWithContext from running again when the login screen
		// is reopened.
		if(!app.initialized) {
			app.initWithContext(context);
		}

		setupData();
 		readIntent();
 		// create view components
 		initViews();
		 // With the "removeFlag" extra set to true, the stored user session data is cleared each
		 // time this screen is created.
		 boolean removeflag = getIntent().getBooleanExtra("removeFlag", false);
		 if (removeflag){
			 AppPrefs.getUserSession(this).clearUserData();
		 }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the login screen view every time the activity returns to the foreground, not
		// only on first creation.
		ScreenTracker.trackScreen(this, R.string.screen_login);
	}

	/**
	 * Shows the account lock notice with a password reset and a phone call option.
	 */
	private void showLockDialog(final Activity activity, final String message, final String crpNo, final String tel) {
		// The dialog cannot be cancelled, so the user must choose a button. Reset opens the
		// find-password screen with the corporation number, which is null unless the login came
		// from the account picker. Call passes tel to ParamParser.callPhone.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.notification))
		.setMessage(message)
		.setCancelable(false)
		.setNegativeButton(getString(R.string.login_lock_reset),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(activity, ActFindPassword.class);
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("KEY_CRP_NO", crpNo);
						startActivity(intent);
					}
				})
		.setPositiveButton(getString(R.string.login_lock_tel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ParamParser.callPhone(activity, tel);
					}
				})
		.show();
	}

	/**
	 * P0001 forces a password change, P0002 lets the user change it now or later.
	 */
	private void showPasswordChangeDialog(final String authKey, final int usrNo, final String currentPassword, final String pwdChgCode, String pwdChgMsg) {
		Dialog dialog = null;
		// Any code other than P0001 or P0002 returns before a dialog exists, so the login flow
		// stops here with nothing shown.
		if("P0001".equals(pwdChgCode)) {
			// Single-button dialog: confirming is the only way out, and it always leads to the
			// password-change screen.
			dialog = new ConfirmDialog(this, pwdChgMsg, getString(R.string.ok), "", ConfirmDialog.SINGLE_BUTTON, new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm(Dialog dialog, Boolean confirm) {
					startChangePassword(authKey, usrNo, pwdChgCode, currentPassword);
				}
			});
		} else if("P0002".equals(pwdChgCode)) {
			dialog = new ConfirmDialog(this, pwdChgMsg, getString(R.string.now_chg), getString(R.string.later_chg), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm(Dialog dialog, Boolean confirm) {
					if(confirm) {
						startChangePassword(authKey, usrNo, pwdChgCode, currentPassword);
					} else {
						// Choosing "later" goes on with the agreement check and the current
						// password, the same path as a login with no change code.
						requestAgreementCheck(true, authKey, usrNo, currentPassword);
					}
				}
			});
		} else {
			return;
		}
		dialog.show();
	}

	/**
	 * Returns true only when the id is non-empty and the password has at least 4 characters; phone
	 * mode also requires a pattern match. Checks run in order and stop at the first failure, which
	 * shows exactly one toast. Length is measured untrimmed, so "    " (four spaces) passes.
	 */
	private boolean validateInput() {
		boolean ret = false;	
		if(loginMode == typePhone) {
			if (idInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.plz_owner_phone2,
						Toast.LENGTH_SHORT).show();
			}else if (passwordInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.plz_password, Toast.LENGTH_SHORT)
				.show();
			}else if (passwordInput.getText().toString().length() < 4) {
				Toast.makeText(this, R.string.plz_over_4char_password,
						Toast.LENGTH_SHORT).show();
			}else {
				// Allows optional spaces, one listed three-digit prefix, optional "-", ")" or
				// space separators, a 3–4 digit block and a 4 digit block. "010-1234-5678",
				// "01012345678" and "0101234567" all match; "02-123-4567" fails on the prefix.
				final String phoneNumberPattern = "^\\s*(010|011|012|013|014|015|016|017|018|019|217)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*$";
				Pattern pattern = Pattern.compile(phoneNumberPattern);

				Matcher matcher = pattern.matcher(idInput.getText().toString());
				if (matcher.matches() == false) {
					Toast.makeText(this, R.string.error_phoneerror_msg,
							Toast.LENGTH_SHORT).show();
				} else {
					ret = true;
				}

			}			
		} else if(loginMode == typeEmail) {
			if (idInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.plz_owner_email,
						Toast.LENGTH_SHORT).show();
			}else if (passwordInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.plz_password,
						Toast.LENGTH_SHORT).show();
			}else if (passwordInput.getText().toString().length() < 4) {
				Toast.makeText(this, R.string.plz_over_4char_password,
						Toast.LENGTH_SHORT).show();
			}else {
				ret = true;
			}			
		} else {
			if (idInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.plz_owner_id,
						Toast.LENGTH_SHORT).show();
			}else if (passwordInput.getText().toString().equals("")) {
				Toast.makeText(this, R.string.plz_password,
						Toast.LENGTH_SHORT).show();
			}else if (passwordInput.getText().toString().length() < 4) {
				Toast.makeText(this, R.string.plz_over_4char_password,
						Toast.LENGTH_SHORT).show();
			}else {
				ret = true;
			}			
		}
		return ret;
	}

	/**
	 * Looks up the accounts for the entered phone number and lets the user pick one to log in with.
	 */
	public void requestAccountByPhone(final String methodPost, boolean isShowProgress) {
		try {
			// Replaces app.appDataManager with the new request, so the shared field always points
			// at the latest call made from this screen.
			app.appDataManager = new ApiRequest(this, isShowProgress, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {

					try
					{
						JSONObject result = new JSONObject(response.body().string());

						// A non-null "code" marks an error that ApiRequest.showError displays;
						// otherwise the body is read as a list of corporations.
						if (!result.isNull("code")) {
							ApiRequest.showError(result.getInt("code"), 
									(result.isNull("codeMsg") ? "" : result.getString("codeMsg")), activity);
						} else {	
							ResponseParser.getTotalCount(result);		

							ArrayList<CorpBrief> corpList = ResponseParser.parseCorpBranchList(result);
							// Picking a corporation logs in again with its crpNo and isReCheck
							// true. A null pick, or cancelling, only dismisses the popup.
							PopupDialog.PopupListener listener = new PopupDialog.PopupListener() {
								@Override
								public void onItemSelected(Dialog dialog, CorpBrief data) {
									dialog.dismiss();
									if(data == null) {
										return;
									}
									String crpNo = data.crpNo;
									boolean isShowProgress = true;
									requestLogin("POST", isShowProgress, true, crpNo);
								}

								@Override
								public boolean onCancelRequested(Dialog dialog) {
									dialog.dismiss();
									return true;
								}
							};
							app.showPopupDialog(context, app, null, null
									, corpList, listener);
						}														
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The query is URL-encoded as one value: "hpNum=010 1234" becomes "hpNum%3D010+1234".
			// Offset 0 with limit 20 asks for the first 20 accounts only.
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("appType", "ETSUS"));

			// query
			StringBuilder sb = new StringBuilder();
			sb.append("hpNum").append("=").append(idInput.getText().toString());
			param.add(new BasicNameValuePair("q"	, URLEncoder.encode(sb.toString(),"UTF-8") ));
			// offset
			param.add(new BasicNameValuePair("offset"	, "0"));
			// size
			param.add(new BasicNameValuePair("limit", "20"));

			// The method comes from the caller; requestLogin passes "GET" here when it sees code
			// 10006.
			app.appDataManager.method = methodPost;
			// Sent with no path parameters, an empty form body and no auth header.
			app.appDataManager.send(1314,null, param, new FormBody.Builder().build(), null);
			app.appDataManager.execute();								


		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Moves on after login: to the agreement screen when agreement is needed, else to the main screen.
	 */
	public void moveAfterLogin(boolean agree, final String authKey, final int usrNo, final String userPass) {
		// agree is true when requestAgreementCheck found a term not yet accepted. In that case the
		// agreement screen receives authKey, usrNo and the password, and this activity stays open.
		// Otherwise the auth key and user number are saved before the main screen opens, and this
		// activity finishes.
		if(agree) {
			Intent intent = new Intent(this, ActAgreement.class);
			intent.putExtra("authKey", authKey);
			intent.putExtra("usrNo", usrNo);
			intent.putExtra("userPass", userPass);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {	
			AppPrefs.getUserSession(this).setAuthKey(authKey);
			AppPrefs.getUserSession(this).setUserNo(usrNo);

			Intent intent = new Intent(this, ActMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false lets the key event go on to the view's normal handling.
		v.getId();
		return false;
	}

	/**
	 * Binds the views and sets up their listeners.
	 */
	public void initViews() {
		topTitle = (MyTopTitle) findViewById(R.id.header);
		
		findPasswordText = (TextView) findViewById(R.id.login_find_pass);
    loginHintText = (TextView) findViewById(R.id.tv_logintext);
		joinText = (TextView) findViewById(R.id.btn_join);
		idInput = (EditText) findViewById(R.id.login_phone);
		passwordInput = (EditText) findViewById(R.id.login_password);
		loginButton = (Button) findViewById(R.id.login);
		mobileTab = (Button) findViewById(R.id.btn_mobile);
		emailTab = (Button) findViewById(R.id.btn_email);
		idTab = (Button) findViewById(R.id.btn_id);
		eyeButton = (ImageView) findViewById(R.id.btn_eye);
        topTitle.setTitleName(getString(R.string.login));
		// The server label is added only when PointFormatter.isVersionNameEven is true.
		// currentServer values 0, 1 and 2 each choose a label; any other value keeps the plain
		// title.
		if(PointFormatter.isVersionNameEven(this)) {
			int currentServer = AppPrefs.currentServer;
			if (currentServer == 0) {
				topTitle.setTitleName(getString(R.string.login) +" ["+ getString(R.string.rel_server)+"]");
			} else if (currentServer == 1) {
				topTitle.setTitleName(getString(R.string.login) +" ["+ getString(R.string.sta_server)+"]");
			} else if (currentServer == 2) {
				topTitle.setTitleName(getString(R.string.login) +" ["+ getString(R.string.dev_server)+"]");
			}			
		}

		// Phone input type matches the mobile tab, which starts out selected.
		idInput.setInputType(InputType.TYPE_CLASS_PHONE);
		idInput.setOnKeyListener(this);
		passwordInput.setOnKeyListener(this);
		findPasswordText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginButton.setEnabled(true);
		joinText.setOnClickListener(this);
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit resets the password text to dark grey (0x2c2c2c), undoing any color
				// set elsewhere.
				passwordInput.setTextColor(Color.rgb(0x2c, 0x2c, 0x2c));
				if (idInput.getText().toString().trim().length() > 0
							&& passwordInput.getText().toString().trim().length() > 0) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}

		});
		mobileTab.setSelected(true);
		emailTab.setSelected(false);
		idTab.setSelected(false);
		mobileTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab sets loginMode, selects only itself, resets the hint and clears both
				// fields. This keeps text typed under one mode from being checked under another
				// mode's rules.
				loginMode = typePhone;
				mobileTab.setSelected(true);
				emailTab.setSelected(false);
				idTab.setSelected(false);
                loginHintText.setText(getResources().getString(R.string.login_text));
                loginHintText.setTextColor(getResources().getColor(R.color.msg));
				if (idInput.getText().length() > 0) {
					idInput.setText("");
				}
				idInput.setHint(getResources().getString(R.string.login_phone));
				idInput.setInputType(InputType.TYPE_CLASS_PHONE);
				idInput.setFocusable(true);
				passwordInput.setText("");
			}
		});
		emailTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginMode = typeEmail;
				mobileTab.setSelected(false);
				emailTab.setSelected(true);
				idTab.setSelected(false);
				loginHintText.setText(getResources().getString(R.string.login_email_text));
				loginHintText.setTextColor(getResources().getColor(R.color.msg));
				if (idInput.getText().length() > 0) {
					idInput.setText("");
				}
				idInput.setHint(getResources().getString(R.string.email));
				idInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				idInput.setFocusable(true);
				passwordInput.setText("");
			}
		});
		idTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginMode = typeUniqueId;
				mobileTab.setSelected(false);
				emailTab.setSelected(false);
				idTab.setSelected(true);
				loginHintText.setText(getResources().getString(R.string.login_unique_id_text));
				loginHintText.setTextColor(getResources().getColor(R.color.msg));

				if (idInput.getText().length() > 0) {
					idInput.setText("");
				}
				idInput.setHint(getResources().getString(R.string.unique_id));
				idInput.setInputType(InputType.TYPE_CLASS_TEXT);
				idInput.setFocusable(true);
				passwordInput.setText("");
			}
		});
		
		eyeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact match with the visible-password type switches back to hidden; any
				// other type, including whatever the layout sets at start, switches to visible.
				// The first tap therefore shows the password.
				int curInput = passwordInput.getInputType(),
					showInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
					hideInputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD;
				if(curInput == showInputType) {
					eyeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_off));
					passwordInput.setInputType(hideInputType);
				} else {
					eyeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_on));
					passwordInput.setInputType(showInputType);
				}
				// Puts the cursor back at the end of the text after the input type changes.
				passwordInput.setSelection(passwordInput.getText().length());
			}
		});
	}	

	public void setupData() {
	}

	public void readIntent() {
		getIntent();
	}

	/**
	 * Logs in with the entered id and password, optionally for the given corporation.
	 */
	public void requestLogin(final String methodPost, boolean isShowProgress, boolean isReCheck, final String crpNo) {
		try {		
			// Like requestAccountByPhone, this stores the request in the shared app.appDataManager
			// field.
			app.appDataManager = new ApiRequest(this, isShowProgress, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {
					Toast.makeText(ActLogin.this, R.string.error_send_to_server, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {
					JSONObject result;
					try {
						result = new JSONObject(response.body().string());
						// getIntOrMinus yields -1 for a missing key, so code -1 means the response
						// carried no error code. usrNo is -1 when absent.
						String authKey = ResponseParser.getString2(result, "authKey");
						int usrNo = ResponseParser.getIntOrMinus(result, "usrNo");
						// The password is read from the field when the response arrives and passed
						// on to the password-change or agreement step.
						String userPass = passwordInput.getText().toString();
						String pwdChgCode = ResponseParser.getString2(result, "pwdChgCode");
						String pwdChgMsg = ResponseParser.getString2(result, "pwdChgMsg");
						int code = ResponseParser.getIntOrMinus(result, "code");

						if(code ==-1) {
							if(PointFormatter.isNullOrEmpty(pwdChgCode)) {
								boolean isShowProgress = true;
								requestAgreementCheck(isShowProgress, authKey, usrNo, userPass);
							} else {
								showPasswordChangeDialog(authKey, usrNo, userPass, pwdChgCode, pwdChgMsg);
							}
						} else {
							// getString throws if "codeMsg" is absent; the catch below then only
							// prints the trace and nothing is shown.
							String codeMsg = result.getString("codeMsg");
							switch(code) {
							case 13041:
								// The count comes from the "param" query string: with "cnt=3",
								// "Failed ${n} times" becomes "Failed 3 times" through the %d
								// substitution. A count of -1 (no cnt) shows nothing.
								int failCount = parseCount(result);
								if(failCount >= 0) {
									codeMsg = codeMsg.replace("${n}", "%d");
									codeMsg = String.format(codeMsg, failCount);
									Toast.makeText(ActLogin.this, codeMsg, Toast.LENGTH_SHORT).show();
									loginHintText.setText(
											String.format(getString(R.string.login_failed_count), failCount));
									loginHintText.setTextColor(getResources().getColor(R.color.p_red7));
								}
								break;
							case 13042:
								// "${tel}" is swapped for %s and filled in, for example "call
								// ${tel}" with tel "1588" gives "call 1588". A missing or empty
								// tel shows no dialog.
								String tel = parseTel(result);
								if(tel != null && tel.length() > 0) {
									codeMsg = codeMsg.replace("${tel}", "%s");
									codeMsg = String.format(codeMsg, tel);
									loginHintText.setText(getString(R.string.login_failed_count_limit));
									loginHintText.setTextColor(getResources().getColor(R.color.p_red7));
									showLockDialog(ActLogin.this, codeMsg, crpNo, tel);
								}
								break;
							case 10004:
								Toast.makeText(ActLogin.this
										, R.string.error_10004_msg, Toast.LENGTH_SHORT).show();
								break;
							case 10006:
								// Looks up the accounts for the entered phone number with GET and
								// no progress indicator, so the user can pick one.
								requestAccountByPhone("GET", false);            	   
								break;
							case 11000:
								// This code only produces a toast when the password field holds
								// fewer than 4 characters.
								if (passwordInput != null && passwordInput.getText().toString().length() < 4) {
									Toast.makeText(ActLogin.this,
											R.string.error_10004_msg, Toast.LENGTH_SHORT).show();
								}
								break;
							default:
								// Unhandled codes are shown as the bare number.
								Toast.makeText(ActLogin.this, "" + code, Toast.LENGTH_SHORT).show();
								break;
							}
						}

					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("appType", "ETSUS"));
			// crpNo is sent only when the login comes from the account picker; uuid is sent only
			// when ANDROID_ID is non-empty.
			if(crpNo != null) {
				param.add(new BasicNameValuePair("crpNo", crpNo));
			}		
			String uuid = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);  
			if(uuid != null 
					&& uuid.length() > 0) {
				param.add(new BasicNameValuePair("uuid", uuid));
			}
			
			app.appDataManager.method = methodPost;
			// The credentials are joined as "id:password", for example "01012345678:abcd", before
			// ParamBuilder.basicAuthHeader builds the header.
			app.appDataManager.send(1001,null, param, new FormBody.Builder().build(),
										ParamBuilder.basicAuthHeader(
												new StringBuilder().append(idInput.getText().toString())
													.append(":")
													.append(passwordInput.getText().toString()).toString()));
			app.appDataManager.execute();			
		}catch(Exception e) {
			// A failure while building or sending the request is logged as a "login" event with
			// the SDK level and message, then shown in a dialog together with the exception
			// message.
			Bundle bundle = new Bundle();
			bundle.putString("content", "api_requestAuthKeys= version: sdk" + Build.VERSION.SDK_INT + "_ error message: " + e.getMessage());
			bundle.putString("content_type", "error");
			analytics.logEvent("login", bundle);

			String msg = getString(R.string.error_send_to_server) + "\n" + e.getMessage();
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setTitle(R.string.notification);
			bld.setMessage(msg);
			bld.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					alertDialog.dismiss();
				}
			});
			alertDialog = bld.create();
			// Transparent window background with a 0.8 dim behind the dialog.
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			alertDialog.getWindow().setDimAmount(0.8f);
			alertDialog.show();
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the user has agreed to all terms, then moves on.
	 */
	public void requestAgreementCheck(boolean isShowProgress, final String authKey, final int usrNo, final String userPass) {
		try {		
			// Uses a local ApiRequest instead of app.appDataManager, so it does not replace the
			// login request held on the application.
			ApiRequest apiCall = new ApiRequest(this, isShowProgress, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {
				}

				@Override
				public void onResponse(Response response) {
					JSONObject result;
					try {
						result = new JSONObject(response.body().string());

						if(!result.isNull("code")) {
							int code = result.getInt("code");
							String codeMsg = result.isNull("codeMsg") ? "" : result.getString("codeMsg");

							// Errors are shown as "message(code)", for example "Expired(401)".
							Toast.makeText(ActLogin.this, codeMsg + "("+ code + ")", Toast.LENGTH_SHORT).show();
						} else {
							Models.Agreement record = ResponseParser.parseAgreement(result);
							boolean agree = false;
							// agree stays false only when all three flags are exactly "Y"; any
							// other value, including null, sends the user to the agreement screen.
							if("Y".equals(record.useAgreYn)
									&& "Y".equals(record.priAgreYn)
									&& "Y".equals(record.lcAgreYn)) {
								agree = false;
							} else {
								agree = true;
							}
							moveAfterLogin(agree, authKey, usrNo, userPass);							                	            		           
						}
						
					}catch(Exception e) {}
				}
			});
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("appType", "ETSUS"));
			param.add(new BasicNameValuePair("authKey", authKey));
			// The user number goes in as the single path parameter; the auth key goes in the
			// query.
			String[] pathParam = {String.valueOf(usrNo)};
			
			apiCall.method = "GET";
			apiCall.send(21017, pathParam, param, null, null);
			apiCall.execute();			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	// reads the "cnt" value from the "param" query string of an error response
	private int parseCount(JSONObject jo) {
		// Returns the value after "cnt=" in the "&"-separated param, so "a=1&cnt=5" gives 5.
		// Without a cnt entry it returns -1. A bare "cnt=" makes split return one element, so the
		// index throws; a non-numeric value makes Integer.valueOf throw. The caller's catch
		// handles both.
		String p = ResponseParser.getString2(jo, "param");
		if(p == null || p.length() <= 0) {
			return -1;
		}
		for(String s : p.split("&")) {
			if(s.startsWith("cnt=")) {
				return Integer.valueOf(s.split("=")[1]);
			}
		}
		return -1;
	}

	// reads the "tel" value from the "param" query string of an error response
	private String parseTel(JSONObject jo) {
		// Returns the text after "tel=" up to any following "=", so "x=1&tel=02-123-4567" gives
		// "02-123-4567". A missing param or tel entry gives null.
		String p = ResponseParser.getString2(jo, "param");
		if(p == null || p.length() <= 0) {
			return null;
		}
		for(String s : p.split("&")) {
			if(s.startsWith("tel=")) {
				return s.split("=")[1];
			}
		}
		return null;
	}

	/**
	 * Sends this class's simple name as "from" along with the auth data and change code. This
	 * activity is not finished, so it stays underneath.
	 */
	private void startChangePassword(String authKey, int usrNo, String pwdChgCode, String currentPassword) {
		Intent intent = new Intent(this, ActChangePassword.class);
		intent.putExtra("from", getClass().getSimpleName());
		intent.putExtra("authKey", authKey);
		intent.putExtra("usrNo", usrNo);
		intent.putExtra("pwdChgCode", pwdChgCode);
		intent.putExtra("currentPassword", currentPassword);
		startActivity(intent);
	}

	/**
	 * Created during field initialisation, so the Handler is bound to the main looper. Any message
	 * it receives sets RESULT_OK and finishes this activity.
	 */
	Handler finishHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)  
		{  
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

}
