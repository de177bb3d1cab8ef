/*
 * Settings menu for account changes. The password, login id and location-policy buttons each open
 * their screen and finish this one. The leave button asks for confirmation, then sends a delete
 * request for the session user. After a reply without an error code, logout clears the stored
 * session, preferences, pending ticket state and notifications, and restarts at the login screen
 * in a fresh task.
 */
package com.mivedor.uticket.ui.act.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.login.ActLogin;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.CustomDialog;
import app.common.TicketFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Activity to change my info on settings
 *
 */
public class ActChooseChangeMyInfo extends BaseActivity implements View.OnClickListener  {
	
	/**
	 * One listener serves all five buttons registered in onCreate, choosing the action by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 뒤로 가기
		case R.id.ivBack:
			this.finish();
			break;

		// 비밀 번호 변경
		case R.id.btnChangePassword:
			Intent intent = new Intent(ActChooseChangeMyInfo.this, ActChangePassword.class);
			// Passes this class's simple name as "from", which the password screen compares
			// against "ActLogin" to pick its success path.
			intent.putExtra("from", this.getClass().getSimpleName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			this.finish();
			break;
			
		// 아이디 변경
		case R.id.btnChangeId:
			Intent intent2 = new Intent(ActChooseChangeMyInfo.this, ActChangeId.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent2);
			this.finish();
			break;
			
		// 위치기반 서비스 이용약관 바로 가기
		case R.id.btnLocationPolicy:
			Intent intent4 = new Intent(ActChooseChangeMyInfo.this, ActPolicyLocation.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent4);
			this.finish();
			break;
			
		// 회원 탈퇴
		case R.id.btnLeave:
			// withdraw runs only when the user picks yes; picking no closes the dialog with
			// nothing sent.
			ConfirmDialog logoutDialog = new ConfirmDialog(ActChooseChangeMyInfo.this, getString(R.string.popup_leave), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm(Dialog dialog, Boolean yes) {
					if (yes) {
						withdraw(true);
					}
				}
			});
			logoutDialog.show();
			break;
		}
	}

	/**
	 * Sends request 21027 as DELETE for the session's user number, with the session auth key in
	 * the query. force goes straight to the ApiRequest constructor. An error reply with a code is
	 * shown via ApiRequest.showError and leaves the user signed in; only a reply without a code
	 * leads to logout.
	 */
	private void withdraw(boolean force)
	{
        ApiRequest request = new ApiRequest(this, force, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {
                try
                {
                    String res = response.body().string();
                    JSONObject jo = new JSONObject(res);
                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        String codeMsg = jo.isNull("codeMsg") ? "" : jo.getString("codeMsg");
                        ApiRequest.showError(code, codeMsg, ActChooseChangeMyInfo.this);
                    } else {

                        logout();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The request object is created outside the try, so this catch covers only building the
        // parameters and sending.
        try {
            List<BasicNameValuePair> queries = new ArrayList<BasicNameValuePair>();

            queries.add(new BasicNameValuePair("appType", "ETSUS"));
            queries.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String[] uriParams = new String[] {
                    AppPrefs.getUserSession(this).getUserNo() + ""
            };
            request.method = "DELETE";
            request.send(21027, uriParams, queries, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls deleteToken off the main thread, then does all local cleanup in onPostExecute on the
     * main thread, where the UI steps below can show toasts and start activities. Cleanup begins
     * once the deleteToken call has returned.
     */
    private void logout()
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				FirebaseMessaging.getInstance().deleteToken();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// 로그아웃 상태 저장
				AppPrefs.getUserSession(getApplicationContext()).clearUserData();
				// C2DM 등록된 것 삭제
				SharedPreferences inSetPrefs = getSharedPreferences("SeeonGetRegistrationIDService", 0);
	            // commit writes synchronously, so the flag is stored before the login screen
	            // starts.
	            inSetPrefs.edit()
	                        .putBoolean("com.mivedor.c2dm.joined", false)
	                        .commit();
	            
	            // 가입완료 정보도 삭제
	            SharedPreferences inSetPrefs4 = getSharedPreferences("UserInfoSelectActivity", 0); 
	            inSetPrefs4.edit()
	            			.putString("save_usr_no", "")
	                        .commit();

	            // Clears the pending ticket detail with -1 values and the normal tab mode.
	            TicketFragment.setPendingDetail(-1, -1, false, false, false, null, TicketFragment.TabMode.TAB_NORMAL);

	            // Clears the saved data and sets the saved index to -1.
	            AppPrefs.getUserSession(ActChooseChangeMyInfo.this).setSavedData(null);
				AppPrefs.getUserSession(ActChooseChangeMyInfo.this).setSavedIndex(-1);

				// 설정 정보 삭제
				getApplicationContext().getSharedPreferences("SettingsActivity", 0).edit().clear().commit();
				
				// A CustomDialog is built on the application context only to call reset.
				new CustomDialog(getApplicationContext(), R.style.couponDialog).reset();
				
				((NotificationManager)getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE)).cancelAll();
				
				Intent intent = new Intent(getApplicationContext(), ActLogin.class);
			    // NEW_TASK with CLEAR_TASK removes every screen of the old session from the back
			    // stack, so back cannot return into the account.
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				Toast.makeText(ActChooseChangeMyInfo.this, "탈퇴가 완료되었습니다.", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_change_my_info);
		
		// Registers this activity as the click listener for each button that onClick handles.
		findViewById(R.id.ivBack).setOnClickListener(ActChooseChangeMyInfo.this);
		findViewById(R.id.btnChangePassword).setOnClickListener(ActChooseChangeMyInfo.this);
		findViewById(R.id.btnChangeId).setOnClickListener(ActChooseChangeMyInfo.this);
		findViewById(R.id.btnLocationPolicy).setOnClickListener(ActChooseChangeMyInfo.this);
		findViewById(R.id.btnLeave).setOnClickListener(ActChooseChangeMyInfo.this);
		
	}

}
