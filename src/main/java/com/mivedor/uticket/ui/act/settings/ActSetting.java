/*
 * Builds the settings list at runtime, one tappable text row per screen in a fixed order; the NFC,
 * deduction, pay and store-point rows appear only when their session flags are on. Each row starts
 * its prepared intent, and the last row, which has none, runs the logout request. Logout sends
 * request 1001 as DELETE, and only an answer without a code clears the session and reopens the
 * login screen.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.evaluation.ActMyEvaluation;
import com.mivedor.uticket.ui.act.login.ActLogin;
import com.mivedor.uticket.ui.act.nfc.ActNfcCardManage;
import com.mivedor.uticket.ui.act.siksinpay.ActSiksinPay;
import com.mivedor.uticket.ui.act.suggestion.ActMySuggestion;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.ScreenTracker;
import app.common.UserPreferences;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * The settings hub that ActMain's settings button opens: one entry per settings screen, shown by
 * the company flags of the session, and logging out (1001 DELETE, then the login screen).
 */
public class ActSetting extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		ScreenTracker.trackScreen(this, R.string.screen_setting);

		MyTopTitle header = (MyTopTitle) findViewById(R.id.header);
		header.setTitleName(getString(R.string.setting));
		header.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Flags are read once here, so a flag that changes while this screen is open only affects
		// its row the next time the screen is created.
		UserPreferences session = AppPrefs.getUserSession(this);
		addItem(R.string.notice, open(ActNotice.class).putExtra("EXTRA_BOOL_IS_NOTICE", true));
		addItem(R.string.screen_faq, open(ActNotice.class).putExtra("EXTRA_BOOL_IS_NOTICE", false));
		addItem(R.string.setting_change_my_info, open(ActChooseChangeMyInfo.class));
		addItem(R.string.location_agree_setting, open(ActPolicyLocation.class));
		// Only the exact text "Y" adds this row; the default "N" hides it.
		if ("Y".equals(session.getNfcMngYn()))
			addItem(R.string.setting_nfc_card, open(ActNfcCardManage.class));
		addItem(R.string.delegate, open(ActDelegate.class));
		if ("Y".equals(session.getSalaryDdtYn()))
			addItem(R.string.deduction_list, open(ActDeductionList.class));
		if (session.isSpayYn())
			addItem(R.string.screen_siksin_pay, open(ActSiksinPay.class));
		addItem(R.string.gift_box, open(ActGiftList.class));
		if (session.isStorePointMode())
			addItem(R.string.setting_store_point, open(ActStorePointGroupList.class));
		addItem(R.string.setting_my_evaluation, open(ActMyEvaluation.class));
		addItem(R.string.setting_my_suggestion, open(ActMySuggestion.class));
		addItem(R.string.version_info, open(ActVersion.class));
		// Added last with a null intent, which addItem treats as the logout row.
		addItem(R.string.logout, null);
	}

	private Intent open(Class<?> screen) {
		return new Intent(this, screen);
	}

	/** One row of the list; a row without an intent logs out. */
	private void addItem(int label, final Intent intent) {
		// Builds each row in code; rows are added to llSettingItems in call order, so the order of
		// calls in onCreate is the order on screen.
		TextView row = new TextView(this);
		row.setText(label);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(0xFF222222);
		// Converts 16 dp to pixels, for example 32 px at density 2.0, and uses it on all four
		// sides.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intent != null)
					startActivity(intent);
				else
					logout();
			}
		});
		((LinearLayout) findViewById(R.id.llSettingItems)).addView(row);
	}

	private void logout() {
		ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				// On a network failure only a toast is shown, and the session stays intact.
				Toast.makeText(ActSetting.this, R.string.fail_logout, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Response response) throws Exception {
				JSONObject json = new JSONObject(response.body().string());
				// A code means the server refused the logout; the error is shown and the session
				// is kept.
				if (!json.isNull("code")) {
					ApiRequest.showError(json.getInt("code"), json.optString("codeMsg"), ActSetting.this);
					return;
				}
				// Clears everything except the user agent, so isLoggedIn turns false before the
				// login screen opens.
				AppPrefs.getUserSession(ActSetting.this).clearUserData();
				Intent intent = new Intent(ActSetting.this, ActLogin.class);
				// NEW_TASK together with CLEAR_TASK removes every screen in the task, so Back
				// cannot return into the logged-out screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		request.method = "DELETE";
		// Request 1001 carries no path values, parameters or body.
		request.send(1001, null, null, null, null);
		request.execute();
	}
}
