/*
 * Drives sign-up, SMS verification, the reset of a locked account and the password change asked at
 * login, all through AppRun, then checks both the screens and the records StubServer kept. The
 * private helpers build on one another: openJoin reaches the join screen from the intro,
 * verifiedPhone adds the SMS code read back from the server's smsCodes list and agrees to the
 * terms, and joinForm adds the membership type, a checked id and matching passwords. Results of
 * child screens are handed back by hand with receiveResult. run.current is then set back to the
 * join screen, because run.type, run.click and run.screen search only run.current.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivedor.uticket.services.push.MyFirebaseMessagingService;
import com.mivedor.uticket.ui.act.ActIntro;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.join.ActJoin;
import com.mivedor.uticket.ui.act.join.ActJoinType;
import com.mivedor.uticket.ui.act.login.ActFindPassword;
import com.mivedor.uticket.ui.act.login.ActLogin;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActChangePassword;

import app.common.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

/** Sign-up, password reset by SMS and a password change asked at login. */
public class JoinTest extends AppTest {
	@Test
	public void joinAsCompanyMemberLogsIn() throws Exception {
		// The corporate type makes the form ask for a company code, which checkCorpCode confirms
		// before the department list can open.
		ActJoin join = joinForm("01055556666", R.id.btnCorpType, "newmember");
		checkCorpCode(join);
		join.findViewById(R.id.vPart1).performClick();
		run.settle(200); // the list lays out its rows
		run.click("영업팀");
		run.type(R.id.editName, "신입사원");
		run.type(R.id.editEmail, "newbie@mive.example");
		// Joining signs the user in, so the session AppPrefs stores must carry the usrNo the
		// server gave the new record, as the last assertion checks.
		join.findViewById(R.id.btnJoin).performClick();
		run.follow(ActMain.class);
		JSONObject u = run.server.data.find("users", "email", "newbie@mive.example");
		// The company member is tied to crpNo 10; the personal member below gets crpNo 1.
		assertEquals(10, u.getInt("crpNo"));
		assertEquals("영업팀", u.getString("usrPart"));
		assertEquals("newmember", u.getString("loginId"));
		assertEquals(u.getInt("usrNo"), AppPrefs.getUserSession(join).getUserNo());
	}

	@Test
	public void personalMemberWithAPushTokenJoinsAndRegistersIt() throws Exception {
		// FCM hands the device its token on the first start, before anyone signs in
		Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-token");
		ActJoin join = joinForm("01055557777", R.id.btnPersonType, "personal01");
		run.type(R.id.editEmail, "me@home.example");
		join.findViewById(R.id.btnJoin).performClick(); // the name left empty: the cursor goes to it, nothing is sent
		run.settle(300);
		// The empty name is caught on the device, so no sign-up call appears among the server's
		// requests.
		assertFalse(run.server.requests.contains("POST /v6/users"));
		assertTrue(join.findViewById(R.id.editName).isFocused());
		run.type(R.id.editName, "개인회원");
		join.findViewById(R.id.btnJoin).performClick();
		// the token is registered, then the main screen starts (which asks FCM, offline here, again)
		run.until("the main screen", () -> Shadows.shadowOf(join).peekNextStartedActivity() != null
				&& ActMain.class.getName().equals(Shadows.shadowOf(join).peekNextStartedActivity().getComponent().getClassName()));
		// The record is read only after the main screen was started, since the token is registered
		// before that start.
		JSONObject u = run.server.data.find("users", "email", "me@home.example");
		assertEquals(1, u.getInt("crpNo"));
		assertEquals("device-token", u.getString("pushKey"));
		// follow can still find the intent because the wait above only peeked at it;
		// getNextStartedActivity would have taken it from the queue.
		run.follow(ActMain.class);
	}

	@Test
	public void joiningWithAMemberPhoneShowsTheMemberView() {
		ActJoin join = openJoin();
		run.type(R.id.editPhoneNum, "0111234567");
		// Typing reformats the field: the ten digits 0111234567 become 011-123-4567.
		assertEquals("011-123-4567", text(join, R.id.editPhoneNum));
		// This number belongs to an existing member on the server; the lockout test below logs in
		// with it.
		run.type(R.id.editPhoneNum, "01022223333");
		join.findViewById(R.id.btnCertify).performClick();
		run.until("the member view", () -> join.findViewById(R.id.llAlreadyMember).getVisibility() == View.VISIBLE);
		assertEquals("010-****-3333", text(join, R.id.txtUsrPhoneNum));
		// A member's number gets no code, so the server's smsCodes list stays empty.
		assertEquals(0, smsCount());
		join.findViewById(R.id.btnFindPassword).performClick();
		run.follow(ActFindPassword.class);
	}

	@Test
	public void lockedAccountResetBySmsThenLogIn() throws Exception {
		run.launch(ActIntro.class, null);
		ActLogin login = run.follow(ActLogin.class);
		run.type(R.id.login_phone, "01022223333");
		run.type(R.id.login_password, "wrong123");
		// Five wrong tries: tries 1 to 4 show login_failed_count formatted with the try number,
		// and the fifth shows the limit message instead.
		for (int i = 1; i <= 5; i++) {
			login.findViewById(R.id.login).performClick();
			String hint = i < 5 ? String.format(login.getString(R.string.login_failed_count), i)
					: login.getString(R.string.login_failed_count_limit);
			// Each pass waits for its own exact message, so a message left over from the previous
			// try cannot end the wait early.
			run.until("login answer " + i, () -> hint.equals(text(login, R.id.tv_logintext)));
		}
		run.click(login.getString(R.string.login_lock_reset));
		ActFindPassword find = run.follow(ActFindPassword.class);
		// The reset screen takes the number with dashes.
		run.type(R.id.txt_phone_num, "010-2222-3333");
		find.findViewById(R.id.btn_get_confirm).performClick();
		run.until("the code sent", () -> find.getString(R.string.confirm_send_ok).equals(run.lastToast()));
		// a message without the code's brackets fills in nothing
		receiveSms(find.getString(R.string.app_name) + " " + find.getString(R.string.verification_number) + " 123456");
		assertEquals("", text(find, R.id.txt_confirm_num));
		// The server's record keeps both the code and the full message it sent, so the real
		// message can be replayed and the field compared with the code.
		String code = lastSms().getString("authNum");
		receiveSms(lastSms().getString("text"));
		assertEquals(code, text(find, R.id.txt_confirm_num));
		run.type(R.id.txt_password, "fresh2345");
		run.type(R.id.txt_new_password, "fresh2345");
		run.click(find.getString(R.string.ok));
		// The screen finishing is the sign that the server accepted the new password.
		run.until("the new password", () -> find.isFinishing());
		assertEquals(find.getString(R.string.change_password_ok), run.lastToast());
		// Logging in again with the new password proves the reset reached the account.
		run.logIn("01022223333", "fresh2345");
	}

	@Test
	public void passwordChangeAskedAtLoginLeadsToMain() throws Exception {
		run.launch(ActIntro.class, null);
		ActLogin login = run.follow(ActLogin.class);
		run.type(R.id.login_phone, "01077778888");
		run.type(R.id.login_password, "pass7890");
		login.findViewById(R.id.login).performClick();
		// Only a showing ConfirmDialog ends the wait, not some other dialog left from earlier.
		run.until("the change dialog", () -> {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return d instanceof app.common.ConfirmDialog && d.isShowing();
		});
		run.click(login.getString(R.string.now_chg));
		ActChangePassword change = run.follow(ActChangePassword.class);
		// The current password is carried over from the login screen, so only the new one is
		// typed, twice.
		assertEquals("pass7890", text(change, R.id.et_nowpassword));
		run.settle(300);
		run.type(R.id.et_newpassword, "changed789");
		run.type(R.id.et_newpassword_re, "changed789");
		change.findViewById(R.id.btnSave).performClick();
		run.follow(ActMain.class);
		JSONObject u = run.server.data.user(7);
		assertEquals("changed789", u.getString("password"));
		// After the change the user record holds no pwdChgCode.
		assertFalse(u.has("pwdChgCode"));
		assertEquals(7, AppPrefs.getUserSession(change).getUserNo());
	}

	@Test
	public void joinMistakesShowTheAppsMessages() throws Exception {
		ActJoin join = openJoin();
		run.type(R.id.editPhoneNum, "01055556666");
		join.findViewById(R.id.btnCertify).performClick();
		run.until("the code sent", () -> smsCount() == 1);
		String code = lastSms().getString("authNum");
		// The wrong code always differs from the real one: 000000, or 111111 when the real code
		// happens to be 000000.
		run.type(R.id.editConfCertNum, code.equals("000000") ? "111111" : "000000");
		join.findViewById(R.id.btnConfirm).performClick();
		run.until("the wrong code", () -> join.getString(R.string.not_correct_certification_number).equals(text(join, R.id.txtRed2)));
		run.type(R.id.editConfCertNum, code);
		join.findViewById(R.id.btnConfirm).performClick();
		run.until("the code confirmed", () -> join.getString(R.string.successfully_confirm_certification_number).equals(text(join, R.id.txtRed2)));
		// cbAll agrees to every term at once, so btnDone can move on to the type choice.
		join.findViewById(R.id.cbAll).performClick();
		join.findViewById(R.id.btnDone).performClick();
		pickType(join, R.id.btnCorpType);

		// An id starting with a digit is refused on the device, so its warning can be read at
		// once, without a wait.
		run.type(R.id.editId, "1stmember");
		join.findViewById(R.id.btnCheckIdDup).performClick();
		assertEquals(join.getString(R.string.plz_id_first_char_not_number), text(join, R.id.txtIdWarning));
		run.type(R.id.editPw, "joinpass1");
		run.type(R.id.editConfPw, "joinpass2");
		join.findViewById(R.id.btnJoin).performClick();
		assertEquals(join.getString(R.string.is_not_same_pre_input_password), text(join, R.id.txtConfPwWarning));
		run.type(R.id.editConfPw, "joinpass1");
		run.type(R.id.editCorpCode, "MIVE01");
		// The company code is typed but never checked with btnCheckCorpCode, and that is what the
		// warning below reports.
		join.findViewById(R.id.btnJoin).performClick();
		assertEquals(join.getString(R.string.is_not_check_corp_code), text(join, R.id.txtCorpCodeWarning));
		// None of the three mistakes let a sign-up request reach the server.
		assertFalse(run.server.requests.contains("POST /v6/users"));
	}

	private ActJoin openJoin() {
		run.launch(ActIntro.class, null);
		// The join button sits on the login screen that the intro starts.
		run.follow(ActLogin.class).findViewById(R.id.btn_join).performClick();
		return run.follow(ActJoin.class);
	}

	/** The join screen with the phone verified by the code the stand-in sent, all terms agreed. */
	private ActJoin verifiedPhone(String phone) throws Exception {
		// Each new phone gets a fresh entry in smsCodes, so the newest entry holds this phone's
		// code.
		ActJoin join = openJoin();
		run.type(R.id.editPhoneNum, phone);
		join.findViewById(R.id.btnCertify).performClick();
		run.until("the code sent", () -> smsCount() > 0);
		run.type(R.id.editConfCertNum, lastSms().getString("authNum"));
		join.findViewById(R.id.btnConfirm).performClick();
		run.until("the code confirmed", () -> join.getString(R.string.successfully_confirm_certification_number).equals(text(join, R.id.txtRed2)));
		join.findViewById(R.id.txtAgreementService).performClick();
		ActSeeonWebView terms = run.follow(ActSeeonWebView.class);
		// The service terms open in a WebView, and the check is on the path of the loaded address.
		assertTrue(Shadows.shadowOf((WebView) terms.findViewById(R.id.WebView01)).getLastLoadedUrl().endsWith("/pages/terms/service"));
		// follow made the terms screen current, so the join screen is restored before its checkbox
		// and button are used.
		run.current = join;
		join.findViewById(R.id.cbAll).performClick();
		join.findViewById(R.id.btnDone).performClick();
		return join;
	}

	/** The join form after the phone: the membership type, a login id checked by the stand-in, the password. */
	private ActJoin joinForm(String phone, int type, String id) throws Exception {
		ActJoin join = verifiedPhone(phone);
		pickType(join, type);
		run.type(R.id.editId, id);
		join.findViewById(R.id.btnCheckIdDup).performClick();
		run.until("the id check", () -> join.getString(R.string.use_unique_id).equals(run.lastToast()));
		run.type(R.id.editPw, "joinpass1");
		run.type(R.id.editConfPw, "joinpass1");
		return join;
	}

	/** ActJoinType: the corporate or personal choice, handed back to the join screen as Android would. */
	private void pickType(ActJoin join, int button) {
		// The type screen returns its choice through setResult; the result intent is handed over
		// as it is, not sent through a parcel as AppRun.deliverResult does.
		ActJoinType type = run.follow(ActJoinType.class);
		type.findViewById(button).performClick();
		ShadowActivity shadow = Shadows.shadowOf(type);
		Shadows.shadowOf(join).receiveResult(type.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		run.current = join;
	}

	private void checkCorpCode(ActJoin join) {
		run.type(R.id.editCorpCode, "MIVE01");
		join.findViewById(R.id.btnCheckCorpCode).performClick();
		// The department panel becomes visible only after the server accepts the code, and the
		// join test then picks a department from it.
		run.until("the departments", () -> join.findViewById(R.id.vPartInfo).getVisibility() == View.VISIBLE);
	}

	/**
	 * The checked exception is wrapped so the count can be used inside run.until lambdas.
	 */
	private int smsCount() {
		try {
			return run.server.data.list("smsCodes").length();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the newest SMS record; with an empty list getJSONObject(-1) throws.
	 */
	private JSONObject lastSms() throws Exception {
		JSONArray codes = run.server.data.list("smsCodes");
		return codes.getJSONObject(codes.length() - 1);
	}

	/** The phone gets the stand-in's SMS: Android broadcasts it as SMS_RECEIVED with a GSM deliver PDU. */
	private void receiveSms(String body) {
		// The message body goes into the PDU as UTF-16BE, two bytes per character, so "123456"
		// adds 12 bytes.
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		// The last byte of this header holds the body's length in bytes, so a body must stay
		// within 255 bytes, that is 127 characters.
		byte[] head = {0x00, 0x04, 0x0b, (byte) 0x81, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) 0xf0, 0x00, 0x08,
				0x42, 0x21, 0x41, 0x11, 0x00, 0x00, 0x00, (byte) ud.length};
		byte[] pdu = new byte[head.length + ud.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(ud, 0, pdu, head.length, ud.length);
		// The PDUs travel in the "pdus" extra with the 3gpp format, the form used for an
		// SMS_RECEIVED broadcast.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
		// The broadcast reaches the app's receivers only when the looper runs, so settle gives it
		// time to fill the code field.
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		run.settle(100);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
