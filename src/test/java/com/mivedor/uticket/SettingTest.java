/*
 * Robolectric tests of the settings hub. setUp logs one user in and opens the hub. Each test taps
 * an entry by its label, follows the screen it opens and acts on it, then checks the screen's
 * texts and the server's data through run.server.data. The helpers tap NFC cards through the
 * shadow adapter, pick days in the calendar screen, find dialog inputs and walk views
 * breadth-first. The JSON lookups wrap checked exceptions so they can be called inside run.until
 * conditions.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.ui.act.calendar.ActCalendar;
import com.mivedor.uticket.ui.act.filter.ActFilter;
import com.mivedor.uticket.ui.act.login.ActLogin;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.nfc.ActNfcCardManage;
import com.mivedor.uticket.ui.act.nfc.ActNfcCardScanEnroll;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;
import com.mivedor.uticket.ui.act.settings.ActChangeId;
import com.mivedor.uticket.ui.act.settings.ActChooseChangeMyInfo;
import com.mivedor.uticket.ui.act.settings.ActDeductionList;
import com.mivedor.uticket.ui.act.settings.ActDelegate;
import com.mivedor.uticket.ui.act.settings.ActNotice;
import com.mivedor.uticket.ui.act.settings.ActNoticeDetail;
import com.mivedor.uticket.ui.act.settings.ActPolicyLocation;
import com.mivedor.uticket.ui.act.settings.ActSetting;
import com.mivedor.uticket.ui.act.siksinpay.ActSiksinPay;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.common.AppPrefs;
import app.common.DelegateListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;


/** The settings hub and its screens, each opened from the app's start. */
public class SettingTest extends AppTest {
	/**
	 * The hub screen that open returns to. The logout test sets it again after the second login.
	 */
	ActSetting setting;

	@Before
	public void setUp() throws Exception {
		// A phone with NFC on (the NFC card screens read it; the app's NFC manager is made at its start).
		ShadowNfcAdapter.setNfcHardwareExists(true);
		// The package manager reports NFC, so the hub and the NFC card screens treat the phone as
		// able to read cards.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// The tests' user(1) lookups refer to this logged-in user.
		ActMain main = run.logIn("01011112222", "pass1234");
		main.findViewById(R.id.btn_setting).performClick();
		setting = run.follow(ActSetting.class);
	}

	/**
	 * The notice screen opens on the service notices; btn_corp switches it to the company's
	 * notices, and the service notice is then gone from the screen. The same screen class shows
	 * the FAQ when opened from its own entry.
	 */
	@Test
	public void readANoticeAndTheFaq() {
		ActNotice notice = open(R.string.notice, ActNotice.class);
		run.until("the service notices", () -> run.screen().contains("12월 6일 새벽 2시부터 4시까지 서비스 점검이 있습니다."));
		notice.findViewById(R.id.btn_corp).performClick();
		String corp = "다음 주부터 구내식당 점심은 11시 30분에 엽니다.";
		run.until("the company's notices", () -> run.screen().contains(corp));
		assertFalse(run.screen().contains("서비스 점검"));
		run.click(corp);
		ActNoticeDetail detail = run.follow(ActNoticeDetail.class);
		assertEquals(corp, text(detail, R.id.tvContents));
		open(R.string.screen_faq, ActNotice.class);
		run.until("the FAQ", () -> run.screen().contains("제휴 가맹점에서 바코드나 사원증(NFC)으로 결제할 수 있습니다."));
	}

	/**
	 * The id is saved only after the duplicate check succeeds. The server's loginId changes, and a
	 * toast confirms it.
	 */
	@Test
	public void changeMyId() throws Exception {
		ActChangeId change = openChangeId();
		run.type(R.id.editLoginId, "minsukim7");
		change.findViewById(R.id.btnCheckIdDup).performClick();
		run.until("the id check", () -> change.getString(R.string.use_unique_id).equals(text(change, R.id.txtMessage)));
		change.findViewById(R.id.btnSave).performClick();
		run.until("the new id", () -> change.isFinishing());
		assertEquals("minsukim7", user(1).getString("loginId"));
		assertEquals(change.getString(R.string.successed_change_loginid), run.lastToast());
	}

	/**
	 * ck_loc being selected shows that the agreements have loaded. Tapping it and saving stores N
	 * on the server.
	 */
	@Test
	public void switchTheLocationAgreementOffAndOn() throws Exception {
		ActPolicyLocation policy = open(R.string.location_agree_setting, ActPolicyLocation.class);
		run.until("the agreements", () -> policy.findViewById(R.id.ck_loc).isSelected());
		policy.findViewById(R.id.ck_loc).performClick();
		policy.findViewById(R.id.bt_save).performClick();
		run.until("the saved agreement", () -> policy.isFinishing());
		assertEquals("N", user(1).getJSONObject("agreements").getString("lcAgreYn"));
		ActPolicyLocation again = open(R.string.location_agree_setting, ActPolicyLocation.class);
		// ck_loc is now off and cannot show that loading has finished, so the wait watches ck_pri
		// instead.
		run.until("the agreements", () -> again.findViewById(R.id.ck_pri).isSelected());
		assertFalse(again.findViewById(R.id.ck_loc).isSelected());
		again.findViewById(R.id.ck_loc).performClick();
		again.findViewById(R.id.bt_save).performClick();
		// The second save is awaited on the server's value.
		run.until("the saved agreement", () -> "Y".equals(agreement("lcAgreYn")));
		// Saving one switch leaves the other agreements as they were.
		assertEquals("Y", user(1).getJSONObject("agreements").getString("priSelAgreYn"));
	}

	/**
	 * After confirming, user 1 is gone from the server and the local session is logged out.
	 */
	@Test
	public void withdrawLeadsToTheLoginScreen() throws Exception {
		ActChooseChangeMyInfo info = open(R.string.setting_change_my_info, ActChooseChangeMyInfo.class);
		info.findViewById(R.id.btnLeave).performClick();
		run.click(info.getString(R.string.yes));
		run.follow(ActLogin.class);
		assertNull(run.server.data.find("users", "usrNo", 1));
		assertFalse(AppPrefs.getUserSession(info).isLoggedIn());
	}

	@Test
	public void logOutThenTheHubShowsWhatTheNextUsersCompanyHas() {
		String screen = run.screen();
		assertTrue(screen.contains(setting.getString(R.string.setting_nfc_card)));
		assertTrue(screen.contains(setting.getString(R.string.deduction_list)));
		assertTrue(screen.contains(setting.getString(R.string.screen_siksin_pay)));
		run.click(setting.getString(R.string.logout));
		run.follow(ActLogin.class);
		assertFalse(AppPrefs.getUserSession(setting).isLoggedIn());
		// The server keeps no session after logout.
		assertEquals(0, run.server.data.root.optJSONObject("sessions").length());
		// 정하늘's company has no NFC cards, salary deductions or S-pay.
		run.logIn("01066667777", "pass6789").findViewById(R.id.btn_setting).performClick();
		setting = run.follow(ActSetting.class);
		screen = run.screen();
		assertTrue(screen.contains(setting.getString(R.string.delegate)));
		assertFalse(screen.contains(setting.getString(R.string.setting_nfc_card)));
		assertFalse(screen.contains(setting.getString(R.string.deduction_list)));
		assertFalse(screen.contains(setting.getString(R.string.screen_siksin_pay)));
	}

	@Test
	public void enrolAnNfcCardRenameItAndDeleteIt() throws Exception {
		ActNfcCardManage manage = openNfcCards();
		ActNfcCardScanEnroll scan = startScan(manage);
		tapCard(scan, "04C0FFEE01");
		// Enrolling asks for the card's name in a dialog.
		run.until("the name dialog", () -> dialogInput() != null);
		dialogInput().setText("내 사원증");
		run.click(manage.getString(R.string.ok));
		run.until("the enrolled card", () -> scan.isFinishing());
		// The card is stored for user 1.
		assertEquals(1, nfcCard("04C0FFEE01").getInt("usrNo"));
		// The scan's result is handed to the manage screen, matched by the intent that started the
		// scan, with RESULT_OK and no data.
		Shadows.shadowOf(manage).receiveResult(scan.getIntent(), Activity.RESULT_OK, null);
		run.current = manage;
		run.until("the card in the list", () -> run.screen().contains("내 사원증"));
		// bt_edit opens the same kind of name dialog, which dialogInput finds again.
		manage.findViewById(R.id.bt_edit).performClick();
		dialogInput().setText("출입카드");
		run.click(manage.getString(R.string.ok));
		run.until("the renamed card", () -> run.screen().contains("출입카드"));
		assertEquals("출입카드", nfcCard("04C0FFEE01").getString("nfcNm"));
		manage.findViewById(R.id.bt_delete).performClick();
		run.click(manage.getString(R.string.yes));
		run.until("the deleted card", () -> nfcCard("04C0FFEE01") == null);
		assertEquals(manage.getString(R.string.success_delete_nfc_card), run.lastToast());
	}

	@Test
	public void entrustMyMealsToAColleagueAndEndIt() throws Exception {
		ActDelegate delegate = open(R.string.delegate, ActDelegate.class);
		// The other tab: who entrusted their meals to me.
		run.until("the entrustments to me", () -> run.screen().contains("이지은"));
		// 이지은 ends hers: a pull reloads that list from its start, without her
		PullToRefreshListView toMe = ReflectionHelpers.getStaticField(DelegateListFragment.class, "listView");
		// Row and request counts are taken before the server's first entrustment is removed.
		int rows = toMe.getRefreshableView().getCount(), asked = run.server.requests.size();
		run.server.data.list("entrustments").remove(0);
		AppRun.pullDown(toMe);
		// A new request shows the reload started. The settle lets the list refill before its rows
		// are counted.
		run.until("the reload", () -> run.server.requests.size() > asked);
		run.settle(300);
		assertEquals(rows - 1, toMe.getRefreshableView().getCount());
		delegate.findViewById(R.id.btn_add_people).performClick();
		ActUserSelect select = run.follow(ActUserSelect.class);
		run.until("the colleagues", () -> run.screen().contains("박서준"));
		run.click("박서준");
		run.click(select.getString(R.string.complete));
		// The selection screen's result is handed to the delegate screen, matched by the selection
		// screen's intent.
		Shadows.shadowOf(delegate).receiveResult(select.getIntent(), Shadows.shadowOf(select).getResultCode(),
				Shadows.shadowOf(select).getResultIntent());
		run.current = delegate;
		// The entrustment from user 1 to user 3 is created switched on.
		run.until("the entrustment", () -> entrustmentTo(3) != null);
		assertEquals("Y", entrustmentTo(3).getString("useYn"));
		run.until("the colleague's row", () -> run.screen().contains("박서준"));
		// Climbs to the colleague's row, the first ancestor that holds the delete button.
		View row = shown("박서준");
		while (row.findViewById(R.id.ibDel) == null)
			row = (View) row.getParent();
		// ended meanwhile at the server: switching it off is refused, and the row shows it on again
		JSONArray all = run.server.data.list("entrustments");
		// The newest entrustment is taken out of the server's list and kept, so it can be put back
		// afterwards.
		JSONObject ended = (JSONObject) all.remove(all.length() - 1);
		row.findViewById(R.id.btnOnOff).performClick();
		// The refusal toast ends with the server's error code in parentheses.
		run.until("the refusal", () -> String.valueOf(run.lastToast()).endsWith("(10004)"));
		assertEquals("ON", ((TextView) row.findViewById(R.id.btnOnOff)).getText().toString());
		// Put back so that the delete button has an entrustment to end.
		all.put(ended);
		row.findViewById(R.id.ibDel).performClick();
		run.until("the ended entrustment", () -> entrustmentTo(3) == null);
	}

	@Test
	public void listSalaryDeductionsForATerm() throws Exception {
		// settDt is in epoch seconds, and 86,400 seconds make one day.
		long now = System.currentTimeMillis() / 1000L;
		// The first deduction lies 2 days back and the second 40 days back.
		run.server.data.list("salaryDeductions").getJSONObject(0).put("settDt", now - 2 * 86400);
		run.server.data.list("salaryDeductions").getJSONObject(1).put("settDt", now - 40 * 86400);
		ActDeductionList list = open(R.string.deduction_list, ActDeductionList.class);
		run.until("the term's pickers", () -> list.findViewById(R.id.btn_startDay) != null
				&& list.findViewById(R.id.btn_startDay).isShown());
		// Picks a start five days back and keeps the end date the calendar offers. Only the
		// deduction from two days back falls in that term, so the total is 7,000 and the
		// 40-day-old one is missing.
		pickDay(list, R.id.btn_startDay, AppRun.daysAgo(5));
		pickDay(list, R.id.btn_endDay, null);
		list.findViewById(R.id.btnSearch).performClick();
		run.until("the term's deductions", () -> run.screen().contains("한솥정식 시청점"));
		assertFalse(run.screen().contains("카페 모카"));
		assertEquals("7,000", text(list, R.id.tv_TotalPrice));
		// the filter's 복지포인트: the term has none of those
		run.click("필터");
		ActFilter filter = run.follow(ActFilter.class);
		run.until("the deduction kinds", () -> run.screen().contains("복지포인트"));
		run.itemClick("복지포인트");
		run.click("검색");
		run.deliverResult(filter, list);
		run.until("none of that kind", () -> "0".equals(text(list, R.id.tv_TotalPrice)) && !run.screen().contains("한솥정식 시청점"));
	}

	@Test
	public void listSpayCardsRenameOneAndDeleteOne() throws Exception {
		// Registering a card is billing: the stand-in's page never adds one, so the test does.
		JSONArray cards = run.server.data.list("spayCards");
		// Two cards are added for user 1, one with posYn Y and one with N.
		cards.put(new JSONObject().put("spayCardNo", 9101).put("usrNo", 1).put("spayNm", "국민카드").put("posYn", "Y"));
		cards.put(new JSONObject().put("spayCardNo", 9102).put("usrNo", 1).put("spayNm", "신한카드").put("posYn", "N"));
		open(R.string.screen_siksin_pay, ActSiksinPay.class);
		run.until("the cards", () -> run.screen().contains("국민카드") && run.screen().contains("신한카드"));
		cardButton("국민카드", 2).performClick();
		// The rename dialog's first EditText, found breadth-first.
		EditText name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
		name.setText("점심카드");
		run.click(setting.getString(android.R.string.ok));
		run.until("the renamed card", () -> run.screen().contains("점심카드"));
		assertEquals("점심카드", run.server.data.find("spayCards", "spayCardNo", 9101).getString("spayNm"));
		// The delete button asks for confirmation with android's OK.
		cardButton("신한카드", 3).performClick();
		run.click(setting.getString(android.R.string.ok));
		run.until("the deleted card", () -> !run.screen().contains("신한카드"));
		assertNull(run.server.data.find("spayCards", "spayCardNo", 9102));
	}

	@Test
	public void idMistakesAreRefused() throws Exception {
		ActChangeId change = openChangeId();
		// The leading-digit rule is checked on the device: its message is asserted at once,
		// without waiting.
		run.type(R.id.editLoginId, "7minsukim");
		change.findViewById(R.id.btnCheckIdDup).performClick();
		assertEquals(change.getString(R.string.plz_id_first_char_not_number), text(change, R.id.txtMessage));
		// The duplicate is reported only after the server answers, hence the wait.
		run.type(R.id.editLoginId, "parkseojun");
		change.findViewById(R.id.btnCheckIdDup).performClick();
		run.until("the id check", () -> change.getString(R.string.is_duplicated_id).equals(text(change, R.id.txtMessage)));
		// Saving without a passing check only shows plz_check_id, and the loginId stays as it was.
		change.findViewById(R.id.btnSave).performClick();
		assertEquals(change.getString(R.string.plz_check_id), text(change, R.id.txtMessage));
		assertEquals("kimminsu", user(1).getString("loginId"));
	}

	/**
	 * The card already belongs to user 2. It stays with that user, and the server still holds only
	 * one card.
	 */
	@Test
	public void aCardEnrolledAlreadyIsRefused() throws Exception {
		ActNfcCardScanEnroll scan = startScan(openNfcCards());
		tapCard(scan, "04A1B2C3D4");
		run.until("the refusal", () -> scan.getString(R.string.exist_nfc_card_already).equals(run.lastToast()));
		assertEquals(2, run.server.data.find("nfcCards", "serial", "04A1B2C3D4").getInt("usrNo"));
		assertEquals(1, run.server.data.list("nfcCards").length());
	}

	/**
	 * Searching without a term is refused by a toast, and no salaryDdt request reaches the server.
	 */
	@Test
	public void searchingWithoutATermIsRefused() {
		ActDeductionList list = open(R.string.deduction_list, ActDeductionList.class);
		run.until("the term's pickers", () -> list.findViewById(R.id.btnSearch) != null);
		list.findViewById(R.id.btnSearch).performClick();
		assertEquals(list.getString(R.string.plz_select_term), run.lastToast());
		assertFalse(run.server.requests.toString().contains("salaryDdt"));
	}

	/** Taps the settings entry with the label and follows the screen it opens. */
	private <T extends Activity> T open(int label, Class<T> screen) {
		// run.current is pointed back at the hub first, because earlier steps may have moved it to
		// another screen.
		run.current = setting;
		run.click(setting.getString(label));
		return run.follow(screen);
	}

	private ActChangeId openChangeId() {
		open(R.string.setting_change_my_info, ActChooseChangeMyInfo.class).findViewById(R.id.btnChangeId).performClick();
		return run.follow(ActChangeId.class);
	}

	/** The NFC cards screen, NFC switched on; enrolling opens the scan screen. */
	private ActNfcCardManage openNfcCards() {
		// The adapter is enabled before the screen opens, so the screen finds NFC on.
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(setting)).setEnabled(true);
		return open(R.string.setting_nfc_card, ActNfcCardManage.class);
	}

	private ActNfcCardScanEnroll startScan(ActNfcCardManage manage) {
		manage.findViewById(R.id.bt_enroll).performClick();
		return run.follow(ActNfcCardScanEnroll.class);
	}

	/** A card held to the phone: Android hands its Tag to the reader callback of the screen. */
	private void tapCard(Activity screen, String serial) {
		// Two hex characters make each byte. For example, "AB12" gives {(byte) 0xAB, 0x12}, with
		// 0xAB (171) stored as −85; with an odd length the last character is dropped.
		byte[] id = new byte[serial.length() / 2];
		for (int i = 0; i < id.length; i++)
			id[i] = (byte) Integer.parseInt(serial.substring(2 * i, 2 * i + 2), 16);
		Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
		// The shadow adapter passes the tag to the reader callback that the screen has registered.
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(screen)).dispatchTagDiscovered(tag);
	}

	private static EditText dialogInput() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null while no dialog has shown or the latest one is closed.
		return d == null || !d.isShowing() ? null : (EditText) find(d.getWindow().getDecorView(), EditText.class);
	}

	/** The n-th child of the S-pay card row that shows the name (1 switch, 2 rename, 3 delete). */
	private View cardButton(String name, int n) {
		// Counts among the children of the parent of the view that shows the name.
		return ((ViewGroup) shown(name).getParent()).getChildAt(n);
	}

	/** The view of the current screen that shows the text. */
	private View shown(String text) {
		// Searches breadth-first over the views of visible groups. It throws instead of returning
		// null, so callers can use the result at once.
		for (View v : views(run.current.getWindow().getDecorView()))
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				return v;
		throw new AssertionError("nothing shows " + text);
	}

	/** Taps a day in the calendar that a date button opens (none: just confirms), then brings its answer back. */
	private void pickDay(Activity screen, int button, CalendarDay day) {
		screen.findViewById(button).performClick();
		ActCalendar calendar = run.follow(ActCalendar.class);
		if (day != null) {
			// A day can lie outside the month shown, for example five days back near a month's
			// start. It is looked for once more after a single tap on btnLeft.
			View v = AppRun.dayView(calendar.findViewById(R.id.mcv), day);
			if (v == null) {
				calendar.findViewById(R.id.btnLeft).performClick();
				v = AppRun.dayView(calendar.findViewById(R.id.mcv), day);
			}
			v.performClick();
		}
		calendar.findViewById(R.id.btnOk).performClick();
		// The calendar's result code and data are handed to the screen that opened it.
		Shadows.shadowOf(screen).receiveResult(calendar.getIntent(), Shadows.shadowOf(calendar).getResultCode(),
				Shadows.shadowOf(calendar).getResultIntent());
		// Makes the date screen current again, so later run calls act on it.
		run.current = screen;
		run.settle(100);
	}

	private static View find(View root, Class<?> type) {
		for (View v : views(root))
			if (type.isInstance(v))
				return v;
		return null;
	}

	/**
	 * The list grows while the loop walks it, giving a breadth-first order. Children of groups
	 * that are not VISIBLE are skipped, although such a group is listed itself, and so is the
	 * root.
	 */
	private static java.util.List<View> views(View root) {
		java.util.List<View> out = new java.util.ArrayList<>();
		out.add(root);
		for (int i = 0; i < out.size(); i++)
			if (out.get(i) instanceof ViewGroup && out.get(i).getVisibility() == View.VISIBLE)
				for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++)
					out.add(((ViewGroup) out.get(i)).getChildAt(j));
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject user(int usrNo) throws Exception {
		return run.server.data.user(usrNo);
	}

	/**
	 * The checked JSON exception is wrapped so that the lookup can run inside a run.until
	 * condition.
	 */
	private String agreement(String name) {
		try {
			return user(1).getJSONObject("agreements").getString(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject nfcCard(String serial) {
		try {
			// Returns null when no card has that serial, which the deletion wait relies on.
			return run.server.data.find("nfcCards", "serial", serial);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the first record where user 1 is entUsrNo and the given user is reqUsrNo, or null
	 * when there is none.
	 */
	private JSONObject entrustmentTo(int usrNo) {
		try {
			JSONArray all = run.server.data.list("entrustments");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getInt("entUsrNo") == 1 && all.getJSONObject(i).getInt("reqUsrNo") == usrNo)
					return all.getJSONObject(i);
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
