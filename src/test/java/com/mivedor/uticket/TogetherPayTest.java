/*
 * Drives the together-payment screens through the run helper from AppTest. Each test logs in as a
 * different seeded user and checks both the screens and the server's stored ucns, cashes and
 * notices. The helpers chain: openPayment reaches ActPayment from the main banner, openStep1 opens
 * the first together step, and addPeople adds participants from ActUserSelect. share, row and
 * shareField then find and fill a participant's share inside layout_people. Results of started
 * screens are handed back with run.deliverResult, and successive taps on one screen are spaced
 * with nextTap.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.main.ActTogetherAlarmList;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.payment.together.ActAlarmPay;
import com.mivedor.uticket.ui.act.payment.together.ActMemo;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherCompletePay;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherPayStep1;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherPayStep2;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Together (split) payment: start one for colleagues, a participant pays, complete, cancel. */
public class TogetherPayTest extends AppTest {
	@Test
	public void startATogetherPaymentForTwoColleaguesWithAMemo() throws Exception {
		// The organiser. openStep1 returns only once the list of cashes to pay from has loaded.
		ActTogetherPayStep1 step1 = openStep1("01085858585", "pass8585");
		run.click(step1.getString(R.string.memo));
		ActMemo memo = run.follow(ActMemo.class);
		run.type(R.id.etMemo, "3층 회의실 점심");
		run.click(memo.getString(R.string.ok));
		// The memo screen's result reaches step1 only through deliverResult, as on a real return.
		run.deliverResult(memo, step1);
		addPeople(step1, "유하린", "문태오");
		// The organiser's own part of the payment.
		run.type(R.id.etSumPoint, "6000");
		share(step1, "유하린", "5000");
		share(step1, "문태오", "4000");
		// The total is the organiser's 6,000 plus the shares 5,000 and 4,000, which gives 15,000.
		assertEquals("15,000", text(step1, R.id.tvTotalPay));
		step1.findViewById(R.id.btnRequestPay).performClick();
		ActTogetherPayStep2 step2 = run.follow(ActTogetherPayStep2.class);
		// Two rows, one per colleague. The organiser has no row here.
		run.until("the participants waiting", () -> ((ViewGroup) step2.findViewById(R.id.layout_people)).getChildCount() == 2);
		assertEquals(View.VISIBLE, state(step2, "유하린", R.id.tvStatePayReady));
		// This lookup covers the whole screen, so it finds the first tvStatePayComplate in the
		// view tree, not a given participant's.
		assertEquals(View.VISIBLE, step2.findViewById(R.id.tvStatePayComplate).getVisibility());
		// run.last gives the newest record of the list, here the payment just requested.
		JSONObject ucn = run.last("ucns");
		assertEquals("3층 회의실 점심", ucn.getString("memo"));
		assertEquals("00001", ucn.getString("ucnStCode"));
		// Three shares: the organiser's and the two colleagues'.
		assertEquals(3, ucn.getJSONArray("shares").length());
		// Cash account 851 must hold 44,000 right after the request.
		assertEquals(44000, cash(851));
		// each colleague gets the request's alarm
		org.json.JSONArray notices = run.server.data.list("notices");
		// The last two notices are the ones this request added. Each must point at the new payment
		// and go to user 81 or 82.
		for (int i = notices.length() - 2; i < notices.length(); i++) {
			assertEquals("ucnNo=" + ucn.getInt("ucnNo"), notices.getJSONObject(i).getString("param"));
			assertTrue(notices.getJSONObject(i).getInt("usrNo") == 81 || notices.getJSONObject(i).getInt("usrNo") == 82);
		}
	}

	@Test
	public void aParticipantPaysTheShareFromTheAlarm() throws Exception {
		// A participant of the seeded payment 8501 whose share is 4,000.
		ActMain main = run.logIn("01082828282", "pass8282");
		main.findViewById(R.id.btn_notice).performClick();
		run.follow(ActTogetherAlarmList.class);
		run.until("the request's alarm", () -> run.screen().contains("함께 결제를 요청했습니다"));
		// The alarm text names the organiser, the store and the share in won. It is clicked by its
		// full text.
		run.click("송지호님이 한솥정식 시청점에서 함께 결제를 요청했습니다. (4,000원)");
		ActAlarmPay pay = run.follow(ActAlarmPay.class);
		// Waits for both the form and at least one cash to pay from.
		run.until("the cashes to pay from", () -> pay.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE
				&& ((android.widget.ListView) pay.findViewById(R.id.lvPaymentList)).getCount() > 0);
		assertEquals("4,000", text(pay, R.id.tvTotalPay));
		nextTap();
		pay.findViewById(R.id.btnRequestPay).performClick();
		// The alarm screen finishing marks the end of the payment.
		run.until("the payment", pay::isFinishing);
		assertEquals(pay.getString(R.string.alarm_settlements_ok), run.lastToast());
		// Account 821 after paying the 4,000 share.
		assertEquals(26000, cash(821));
		JSONObject ucn = run.server.data.find("ucns", "ucnNo", 8501);
		// The payment's total stays 15,000, and the third share, the one paid, now links a
		// settlement.
		assertEquals(15000, ucn.getInt("ucnCash"));
		assertTrue(ucn.getJSONArray("shares").getJSONObject(2).has("posSettNo"));
		// The newest notice, sent for this payment, goes to user 80.
		assertEquals(80, run.last("notices").getInt("usrNo"));
	}

	@Test
	public void theOrganiserSeesItCompleteWhenAllHavePaid() throws Exception {
		// The organiser of seeded payment 8502, which has one participant who has already paid.
		ActMain main = run.logIn("01083838383", "pass8383");
		main.findViewById(R.id.btn_notice).performClick();
		run.follow(ActTogetherAlarmList.class);
		run.until("the participant's alarm", () -> run.screen().contains("진도현님이 함께 결제에 참여했습니다."));
		run.click("진도현님이 함께 결제에 참여했습니다.");
		ActTogetherPayStep2 step2 = run.follow(ActTogetherPayStep2.class);
		run.until("the paid participant", () -> ((ViewGroup) step2.findViewById(R.id.layout_people)).getChildCount() == 1);
		assertEquals(View.VISIBLE, state(step2, "진도현", R.id.tvStatePayComplate));
		assertEquals("15,000", text(step2, R.id.tvTotalPay));
		nextTap();
		// Completing asks for a confirmation first, with try_pay_complete as its message.
		step2.findViewById(R.id.btnRequestPay).performClick();
		assertEquals(step2.getString(R.string.try_pay_complete), dialogMessage());
		yes();
		ActTogetherCompletePay done = run.follow(ActTogetherCompletePay.class);
		// Waits for both the remaining amount and the two rows, since the complete screen fills in
		// after a load.
		run.until("the completed payment", () -> "15,000".equals(text(done, R.id.tvRemainPoint))
				&& ((ViewGroup) done.findViewById(R.id.layout_people)).getChildCount() == 2);
		assertEquals("한솥정식 시청점", text(done, R.id.tvPname));
		// my_name formats a name as the screen shows it, and run.screen searches all screen text
		// for it.
		assertTrue(run.screen().contains(done.getString(R.string.my_name, "배수아")));
		// The payment's stored status code must change to the one the test expects after
		// completion.
		assertEquals("00002", run.server.data.find("ucns", "ucnNo", 8502).getString("ucnStCode"));
	}

	@Test
	public void cancelAWaitingTogetherPaymentGivesBackWhatWasPaid() throws Exception {
		// This user already has the waiting payment 8501, so opening the first step raises the
		// exist_ucns dialog.
		ActPayment pay = openPayment("01080808080", "pass8080");
		run.click(pay.getString(R.string.together_payment));
		ActTogetherPayStep1 step1 = run.follow(ActTogetherPayStep1.class);
		// The message is polled because the dialog appears after the step screen has shown.
		run.until("the waiting payment's notice", () -> step1.getString(R.string.exist_ucns).equals(dialogMessage()));
		// Accepting leads to the second step of the waiting payment instead of a new one.
		yes();
		ActTogetherPayStep2 step2 = run.follow(ActTogetherPayStep2.class);
		run.until("the participants", () -> ((ViewGroup) step2.findViewById(R.id.layout_people)).getChildCount() == 2);
		assertEquals(View.VISIBLE, state(step2, "유하린", R.id.tvStatePayComplate));
		assertEquals(View.VISIBLE, state(step2, "문태오", R.id.tvStatePayReady));
		run.click(step2.getString(R.string.cancel));
		// The cancel asks for a confirmation with try_canel as its message.
		assertEquals(step2.getString(R.string.try_canel), dialogMessage());
		yes();
		run.until("the cancel", step2::isFinishing);
		// After the cancel, payment 8501 carries the status code the test expects, and accounts
		// 801 and 811 hold these balances.
		assertEquals("00003", run.server.data.find("ucns", "ucnNo", 8501).getString("ucnStCode"));
		assertEquals(50000, cash(801));
		assertEquals(30000, cash(811));
	}

	@Test
	public void mistakesInATogetherPaymentShowTheAppsMessages() throws Exception {
		ActTogetherPayStep1 step1 = openStep1("01085858585", "pass8585");
		View request = step1.findViewById(R.id.btnRequestPay);
		// An empty own amount is the first thing checked.
		request.performClick();
		assertEquals(step1.getString(R.string.enter_my_payment_price), run.lastToast());
		run.type(R.id.etSumPoint, "6000");
		request.performClick();
		// With an amount but nobody added, the people check comes next.
		assertEquals(step1.getString(R.string.plz_add_people), run.lastToast());
		// 진도현 spent 27,000 of the day's 30,000: a share over what is left goes back
		addPeople(step1, "진도현");
		// Typing 5,000 over 2,000 is refused. The field goes back to the last amount that fit,
		// shown with a thousands separator.
		share(step1, "진도현", "2000");
		share(step1, "진도현", "5000");
		assertEquals("2,000", shareField(step1, "진도현").getText().toString());
		assertEquals(View.VISIBLE, row(step1, "진도현").findViewById(R.id.txt_not_enough_point).getVisibility());
		// The row then shows the 3,000 still available for the day.
		assertEquals("가용포인트 3,000원", ((TextView) row(step1, "진도현").findViewById(R.id.txt_validCash)).getText().toString());
		// a memo keeps at most 200 characters
		run.click(step1.getString(R.string.memo));
		ActMemo memo = run.follow(ActMemo.class);
		// 250 copies of one syllable: the field keeps the first 200.
		run.type(R.id.etMemo, new String(new char[250]).replace('\0', '가'));
		assertEquals(200, ((EditText) memo.findViewById(R.id.etMemo)).getText().length());
		assertEquals("200/200", text(memo, R.id.tvCharacterCount));
		// backing out of the memo leaves the payment as it was
		memo.onBackPressed();
		run.deliverResult(memo, step1);
		assertFalse(step1.isFinishing());
		assertEquals("6,000", text(step1, R.id.etSumPoint));
		// No together payment was posted to the server throughout the test.
		assertFalse(run.server.requests.contains("POST /v7/ucns"));
	}

	/** The message of the latest dialog, "" when it is none with a message. */
	private static String dialogMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Anything but an AlertDialog with a message gives "", so run.until can poll this before
		// the dialog appears.
		return d instanceof AlertDialog && Shadows.shadowOf((AlertDialog) d).getMessage() != null
				? Shadows.shadowOf((AlertDialog) d).getMessage().toString() : "";
	}

	private void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The short settle lets the click's work run before the caller's next step.
		run.settle(50);
	}

	/** The screens take one tap a second: a user's next tap comes later. */
	private void nextTap() {
		// 1,100 ms, just over the one second between a user's taps.
		run.settle(1100);
	}

	/** From the main screen: the banner's store, its pay button, the together button. */
	private ActTogetherPayStep1 openStep1(String phone, String password) {
		ActPayment pay = openPayment(phone, password);
		run.click(pay.getString(R.string.together_payment));
		ActTogetherPayStep1 step1 = run.follow(ActTogetherPayStep1.class);
		// Waits for the form and the list of cashes, then 200 ms more for the rest of the load.
		run.until("the form", () -> step1.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE
				&& ((android.widget.ListView) step1.findViewById(R.id.lvPaymentList)).getCount() > 0);
		run.settle(200);
		return step1;
	}

	private ActPayment openPayment(String phone, String password) {
		ActMain main = run.logIn(phone, password);
		// The slider shows once the main screen has its data. Its first slide opens the store
		// list.
		run.until("the banner", () -> main.findViewById(R.id.vBannerSlider).getVisibility() == View.VISIBLE);
		((ViewGroup) main.findViewById(R.id.vBannerSlider)).getChildAt(0).performClick();
		// Picks the first item of the list dialog that the slide opens.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		FrHotPlaceShopInfo info = run.follow(FrHotPlaceShopInfo.class);
		// The pay button gets its listener only after the store's info loads, so the test waits
		// for it.
		run.until("the store's info", () -> info.findViewById(R.id.btn_go_payment).hasOnClickListeners());
		info.findViewById(R.id.btn_go_payment).performClick();
		ActPayment pay = run.follow(ActPayment.class);
		// tvPoint2 stays empty until the amount that may be paid arrives.
		run.until("the payment form with what may be paid", () -> text(pay, R.id.tvPoint2).length() > 0);
		return pay;
	}

	/** Picks colleagues on the user selection screen and waits for their rows with what they may pay. */
	private void addPeople(ActTogetherPayStep1 step1, String... names) {
		step1.findViewById(R.id.btn_add_people).performClick();
		ActUserSelect select = run.follow(ActUserSelect.class);
		// The pull-to-refresh view wraps the ListView whose count and selection are used below.
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
				select.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		run.until("the colleagues", () -> list.getCount() > 0);
		for (String name : names) {
			// the list shows a few rows at a time: scrolled until the colleague shows
			for (int i = 0; i < list.getCount() && !run.screen().contains(name); i++) {
				list.setSelection(i);
				run.settle(50);
			}
			run.click(name);
		}
		run.click(select.getString(R.string.complete));
		// The selection screen's result reaches step1 only through deliverResult.
		run.deliverResult(select, step1);
		// Done when there is one row per name and the rows show their available points.
		run.until("the participants' rows", () -> ((ViewGroup) step1.findViewById(R.id.layout_people)).getChildCount() == names.length
				&& run.screen().contains("가용포인트"));
	}

	private void share(Activity step1, String name, String amount) {
		shareField(step1, name).setText(amount);
		// The 50 ms settle lets the row react to the new text, which may put back an amount that
		// is too large.
		run.settle(50);
	}

	private EditText shareField(Activity a, String name) {
		// The first EditText in the row, found depth first, is its share field.
		return first(row(a, name), EditText.class);
	}

	/** The visibility of a state of a participant's row. */
	private int state(Activity a, String name, int id) {
		// row throws an AssertionError when the participant has no row.
		return row(a, name).findViewById(id).getVisibility();
	}

	/** The row of a participant: the nearest parent of the name that holds the row's fields. */
	private View row(Activity a, String name) {
		ViewGroup people = a.findViewById(R.id.layout_people);
		// startsWith lets a row match even when its name text carries more after the name. When
		// two names share a start, the first row wins.
		for (int i = 0; i < people.getChildCount(); i++)
			if (((TextView) people.getChildAt(i).findViewById(R.id.tvName)).getText().toString().startsWith(name))
				return people.getChildAt(i);
		// The message carries the screen text, to show which rows there were.
		throw new AssertionError("no row of " + name + ": " + run.screen());
	}

	private static <T extends View> T first(View root, Class<T> type) {
		// Depth first, parent before children: returns the root itself if it matches, otherwise
		// the first match in child order, otherwise null.
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = first(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Android hands a finished screen's result, parcelled, to the screen that started it. */
	private int cash(int cashSvNo) throws Exception {
		// Reads avCash of the cash record with that cashSvNo. find may throw, hence the throws
		// clause.
		return run.server.data.find("cashes", "cashSvNo", cashSvNo).getInt("avCash");
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view isn't a TextView. EditTexts such as etSumPoint are
		// TextViews, so they work here.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
