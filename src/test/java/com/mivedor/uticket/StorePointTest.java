/*
 * Store-point screens are driven here against the seeded test server, from login through the group
 * and store lists to a store's detail and its charge, payment, refund and meal-menu pages. Every
 * test except the first reaches store 303 through openStore, which walks the settings hub. Most
 * tests end by checking both the screen text and the server's seed data, such as the point account
 * of user 130, to see what a tap changed. The helpers work on the screen that run follows, so
 * openRefundList must come before openRefundForm, and chooseBank needs an open refund form.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.ActIntro;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActSetting;
import com.mivedor.uticket.ui.act.settings.ActStorePointGroupList;
import com.mivedor.uticket.ui.act.settings.ActStorePointList;
import com.mivedor.uticket.ui.act.storepoint.ActChooseBank;
import com.mivedor.uticket.ui.act.storepoint.ActStoreDetail;
import com.mivedor.uticket.ui.act.storepoint.ActStoreMenuCalendar;
import com.mivedor.uticket.ui.act.storepoint.ActStoreMenuDaily;
import com.mivedor.uticket.ui.act.storepoint.ActStorePointChargeList;
import com.mivedor.uticket.ui.act.storepoint.ActStorePointPaymentDetail;
import com.mivedor.uticket.ui.act.storepoint.ActStorePointPaymentList;
import com.mivedor.uticket.ui.act.storepoint.ActStorePointRefund;
import com.mivedor.uticket.ui.act.storepoint.ActStorePointRefundList;

import app.common.AppPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Store points: a group and a store with my points, the charge page, charges and their
 * cancel, payments, a refund to a chosen bank, a store's meal menus; the refund form's mistakes.
 * 윤서연 (usrNo 130) is a store-point user: group 901 holds store 303 (카페 모카).
 */
public class StorePointTest extends AppTest {
	@Test
	public void storePointTabOpensAGroupAndAStoreWithMyPoints() throws Exception {
		// the group holds 24 stores more, which its list shows a page at a time
		JSONObject group = run.server.data.find("supportGroups", "spgNo", 901);
		// Adds stores 3301 to 3324 to the store list and to group 901, so with store 303 the group
		// holds 25: a first page of 20, then 5 more.
		for (int i = 1; i <= 24; i++) {
			run.server.data.list("stores").put(new JSONObject().put("strNo", 3300 + i).put("strNm", "매장 " + i));
			group.getJSONArray("strNos").put(3300 + i);
		}
		ActMain first = run.logIn("01013013000", "pass1300");
		// The mode is read from the session stored on the device, so this waits until the login's
		// answers have been saved there.
		run.until("store-point mode from 1012", () -> AppPrefs.getUserSession(first).isStorePointMode());
		// The mode takes effect when the app starts again with the stored session.
		run.launch(ActIntro.class, null);
		ActMain main = run.follow(ActMain.class);
		run.until("the store-point tabs", () -> run.screen().contains(main.getString(R.string.store_point_tab)));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the main pager is the store-point tab, which lists the user's groups.
		run.until("my group", () -> run.screen().contains("미브 사내카페 지원"));
		run.click("미브 사내카페 지원");
		ActStorePointList list = run.follow(ActStorePointList.class);
		run.until("the group's stores", () -> run.screen().contains("카페 모카"));
		// The group's points show on the store list as well as on the store's screen.
		assertTrue(run.screen().contains("50,000"));
		RecyclerView stores = list.findViewById(R.id.recyclerView);
		// Only the first page has been fetched, so the adapter holds exactly 20 rows.
		assertEquals(20, stores.getAdapter().getItemCount());
		dragToEnd(stores);
		run.until("the next page", () -> stores.getAdapter().getItemCount() > 20);
		// The extra wait lets a repeated page load show up, so the exact count of 25 checks that
		// the rest was added once.
		run.settle(300);
		assertEquals(25, stores.getAdapter().getItemCount());
		// The row of store 303 is the first; scrolling back binds it again so that a tap by its
		// text can find it.
		stores.scrollToPosition(0);
		run.settle(100);
		run.click("카페 모카");
		ActStoreDetail detail = run.follow(ActStoreDetail.class);
		run.until("my points at the store", () -> run.screen().contains("윤서연  |  본사 1그룹"));
		// Store points and group points come from two separate fields of the detail screen.
		assertEquals("30,000", text(detail, R.id.tvUserStorePoint));
		assertEquals("50,000", text(detail, R.id.tvUserGroupPoint));
	}

	@Test
	public void chargePageIsOpenedAndNeverReportsPaid() throws Exception {
		openStore();
		run.click("포인트 충전");
		ActSeeonWebView page = run.follow(ActSeeonWebView.class);
		String url = Shadows.shadowOf((WebView) page.findViewById(R.id.WebView01)).getLastLoadedUrl();
		// The page loaded into the web view carries store 303 in its path and an auth key in its
		// query.
		assertTrue(url, url.startsWith("https://localhost:11112/pages/storepoint/charge/303/points/payment?authKey="));
		// Opening the page changes nothing: the balance stays at 30,000 and the seed still holds
		// its 2 charges.
		assertEquals(30000, account().getInt("supVl"));
		assertEquals(2, run.server.data.list("sugpCharges").length());
	}

	@Test
	public void chargesOfAPeriodAndCancellingOne() throws Exception {
		openStore();
		run.click("충전 내역");
		ActStorePointChargeList list = run.follow(ActStorePointChargeList.class);
		// Tab 3 takes typed-in dates, which period fills with the seed's month before searching.
		View page = period(list, 3);
		run.until("the seed's charges", () -> run.screen().contains("20,000"));
		assertTrue(run.screen(), run.screen().contains("10,000"));
		// The newest charge comes first: its cancel button is the first one.
		page.findViewById(R.id.btnGoCancel).performClick();
		run.click(list.getString(R.string.yes));
		// The toast is the sign that the server has answered the cancel.
		run.until("the cancel's answer", () -> list.getString(R.string.successed_cancel_point_charge).equals(run.lastToast()));
		assertEquals("Y", charge(8002).getString("cancelYn"));
		// Cancelling charge 8002 takes its 20,000 off the balance: 30,000 - 20,000 = 10,000.
		assertEquals(10000, account().getInt("supVl"));
		// The cancelled row is expected to show the charge type, the cancel label and the store
		// name next to each other.
		String cancelled = list.getString(R.string.charge_type_AV000) + "|" + list.getString(R.string.cancel) + "|카페 모카";
		run.until("the list again", () -> run.screen().contains(cancelled));
	}

	@Test
	public void paymentsOfAPeriodAndOnePaymentsDetail() {
		openStore();
		run.click("결제 내역");
		ActStorePointPaymentList list = run.follow(ActStorePointPaymentList.class);
		period(list, 3);
		run.until("the seed's payment", () -> run.screen().contains("아메리카노 외 1건"));
		run.click("아메리카노 외 1건");
		ActStorePointPaymentDetail detail = run.follow(ActStorePointPaymentDetail.class);
		// Waiting on the settlement code means the detail's request has been answered before the
		// point parts are read.
		run.until("how it was paid", () -> "SP7301".equals(text(detail, R.id.tvStorePointSettCode)));
		// The payment split into 5,000 shared points and 3,500 own points, 8,500 in all.
		assertEquals("5,000", text(detail, R.id.tvSharePoint));
		assertEquals("3,500", text(detail, R.id.tvPrivatePoint));
	}

	@Test
	public void refundToAChosenBankShowsInTheRefundList() throws Exception {
		openStore();
		ActStorePointRefundList list = openRefundList();
		ActStorePointRefund form = openRefundForm(list);
		run.type(R.id.edtPhoneNumber, "010-1300-1300");
		run.type(R.id.edtAccountOwner, "윤서연");
		run.type(R.id.edtAccountNumber, "110-222-333333");
		chooseBank(form, "신한은행");
		// With every field filled and a bank chosen, the form sends the request and closes itself
		// once it succeeds.
		form.findViewById(R.id.btnGoRefund).performClick();
		run.until("the refund asked", () -> form.isFinishing());
		assertEquals(form.getString(R.string.completed_request_refund), run.lastToast());
		JSONObject refund = run.server.data.list("sugpRefunds").getJSONObject(0);
		// The refund takes the whole balance: the 30,000 asked for leaves the account at 0.
		assertEquals(30000, refund.getInt("rfPrice"));
		assertEquals("신한은행", refund.getString("rfBankNm"));
		assertEquals(0, account().getInt("supVl"));
		// The list reloads only when it gets the form's result, which run hands over by hand.
		run.deliverResult(form, list);
		// A refund row shows bank, account number and owner in that layout.
		run.until("the refund in the list", () -> run.screen().contains("신한은행 110-222-333333 (윤서연)"));
		assertTrue(run.screen().contains("30,000"));
	}

	@Test
	public void monthlyAndDailyMealMenusOfAStore() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The first two meal schedules are moved to today, so they fall in the month the calendar
		// opens on.
		for (int i = 0; i < 2; i++)
			run.server.data.list("mealSchedules").getJSONObject(i).put("mealDay", today);
		openStore();
		run.click("식단표");
		ActStoreMenuCalendar calendar = run.follow(ActStoreMenuCalendar.class);
		// parseInt drops a leading zero, so a day of "05" becomes 5, matching the cell's text.
		int day = Integer.parseInt(today.substring(6));
		// A day cell's text is the day number, then a line for each meal of that day: lunch and
		// dinner here.
		run.until("today's meals in the month", () -> run.screen().contains(day + "\n중식\n석식"));
		// The month header keeps the month's zero padding: month 3 shows as "03월".
		assertEquals(today.substring(0, 4) + "년 " + today.substring(4, 6) + "월", text(calendar, R.id.tvCurrentMonth));
		tapDay(calendar, day + "\n중식\n석식");
		ActStoreMenuDaily daily = run.follow(ActStoreMenuDaily.class);
		run.until("the day's menus", () -> run.screen().contains("계란말이"));
		// Lunch is listed before dinner, with its title and then its menus in order.
		assertTrue(run.screen(), run.screen().contains("중식|오늘의 점심|김치찌개|계란말이|석식|비빔밥"));
		assertEquals(String.format("%s년 %s월 %s일", today.substring(0, 4), today.substring(4, 6), today.substring(6)),
				text(daily, R.id.tvCurrentDay));
		// The star likes a menu.
		((View) find(daily.getWindow().getDecorView(), "계란말이").getParent()).findViewById(R.id.ivMenuFavorite).performClick();
		// The liked item is the second menu of the first schedule.
		JSONObject menu = run.server.data.list("mealSchedules").getJSONObject(0).getJSONArray("menus").getJSONObject(1);
		// The like is stored on the menu as a list of user numbers, which must hold user 130 and
		// no one else.
		run.until("my like at the stand-in", () -> menu.optJSONArray("lkUsrNos").toString().equals("[130]"));
	}

	@Test
	public void refundFormMistakesShowTheAppsMessages() throws Exception {
		openStore();
		ActStorePointRefundList list = openRefundList();
		ActStorePointRefund form = openRefundForm(list);
		run.type(R.id.edtPhoneNumber, "010-1300-1300");
		// Each submit returns the last toast, so the checks run in the form's order: owner, bank,
		// account, then phone.
		assertEquals(form.getString(R.string.plz_correct_account_owner), submit(form));
		run.type(R.id.edtAccountOwner, "윤서연");
		assertEquals(form.getString(R.string.plz_correct_bank_name), submit(form));
		chooseBank(form, "국민은행");
		assertEquals(form.getString(R.string.plz_correct_bank_account), submit(form));
		run.type(R.id.edtAccountNumber, "110-222-333333");
		run.type(R.id.edtPhoneNumber, "010-12");
		// A phone number of only six characters is refused after the account fields pass.
		assertEquals(form.getString(R.string.error_phoneerror_msg), submit(form));
		// None of the refused submits reached the server.
		assertEquals(0, run.server.data.list("sugpRefunds").length());
		// With no charged points left, the form refuses before anything else.
		account().put("supVl", 0);
		// The open form is closed and the list made current again, so the next form reads the new
		// zero balance when it opens.
		form.finish();
		run.current = list;
		ActStorePointRefund empty = openRefundForm(list);
		// The refund field shows the amount followed by a unit, here 0.
		assertTrue(text(empty, R.id.edtRefundPoint).startsWith("0 "));
		assertEquals(empty.getString(R.string.empty_user_point), submit(empty));
	}

	/** A finger drags the list up past its end and lets go there, so that the list stops. */
	private static void dragToEnd(View list) {
		// Every event shares one down time; only the event times advance.
		long t = SystemClock.uptimeMillis();
		// The press starts at y 300, then moves 50 pixels up before the long drag so that the list
		// takes the gesture as a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 250, 0));
		// Far past the top edge, the list is scrolled beyond its last row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, -5000, 0));
		// The finger stays still for a second before lifting, so the release speed is about zero
		// and no fling follows.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, 50, -5000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 50, -5000, 0));
	}

	/** From the app's start to store 303's screen, through the settings hub's store-point entry. */
	private void openStore() {
		// The same login as the first test, but reaching the store through the settings hub
		// instead of the main tab.
		ActMain main = run.logIn("01013013000", "pass1300");
		run.until("store-point mode from 1012", () -> AppPrefs.getUserSession(main).isStorePointMode());
		main.findViewById(R.id.btn_setting).performClick();
		run.follow(ActSetting.class);
		run.click(main.getString(R.string.setting_store_point));
		run.follow(ActStorePointGroupList.class);
		run.until("my group", () -> run.screen().contains("미브 사내카페 지원"));
		run.click("미브 사내카페 지원");
		run.follow(ActStorePointList.class);
		run.until("the group's stores", () -> run.screen().contains("카페 모카"));
		run.click("카페 모카");
		run.follow(ActStoreDetail.class);
		// The refund-history option shows once the store's screen has its options in place.
		run.until("the store's options", () -> run.screen().contains("환불 내역"));
	}

	/** Picks a period tab (3: dates typed in, here December 2025, the seed's month) and returns its page. */
	private View period(FragmentActivity list, int tab) {
		((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(tab);
		// The pager keeps neighbouring pages alive, so several fragments have views; the one whose
		// period panel shows is taken, and if none does, page stays null and the date taps fail.
		View page = null;
		for (Fragment f : list.getSupportFragmentManager().getFragments())
			if (f.getView() != null && f.getView().findViewById(R.id.clPeriod).getVisibility() == View.VISIBLE)
				page = f.getView();
		// Day 1 to day 31 covers the whole month.
		pickDate(page.findViewById(R.id.btnStartDate), 1);
		pickDate(page.findViewById(R.id.btnEndDate), 31);
		page.findViewById(R.id.btnGoFind).performClick();
		return page;
	}

	private void pickDate(View button, int day) {
		button.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 11 is the last month of the year.
		picker.updateDate(2025, 11, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The short wait lets the chosen date reach its button before the next step.
		run.settle(50);
	}

	private ActStorePointRefundList openRefundList() {
		run.click("환불 내역");
		ActStorePointRefundList list = run.follow(ActStorePointRefundList.class);
		// The seed holds no refunds, so the list opens on its empty view.
		run.until("the empty refund list", () -> list.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
		return list;
	}

	private ActStorePointRefund openRefundForm(ActStorePointRefundList list) {
		// The list's refund button opens the form screen.
		list.findViewById(R.id.btnGoRefund).performClick();
		ActStorePointRefund form = run.follow(ActStorePointRefund.class);
		// My points (2000) come first, then the banks (2006), which the form keeps for its chooser.
		run.until("the banks", () -> AppRun.field(form, "bankInfo") != null);
		return form;
	}

	/** Opens the bank chooser, taps the name in its first tab and brings the choice back as Android would. */
	private void chooseBank(ActStorePointRefund form, String name) {
		form.findViewById(R.id.clAccountName).performClick();
		ActChooseBank chooser = run.follow(ActChooseBank.class);
		// The wait gives the chooser's fragments time to create their views.
		run.settle(200);
		ListView banks = null;
		// The first fragment whose root view is a ListView is taken as the first tab.
		for (Fragment f : chooser.getSupportFragmentManager().getFragments())
			if (banks == null && f.getView() instanceof ListView)
				banks = (ListView) f.getView();
		// Bank names are compared with equals, so the adapter's items are expected to be strings;
		// every match is clicked.
		for (int i = 0; i < banks.getCount(); i++)
			if (name.equals(banks.getItemAtPosition(i)))
				banks.performItemClick(null, i, i);
		// The chooser's result is handed back by hand, and the form then shows the chosen name.
		run.deliverResult(chooser, form);
		assertEquals(name, text(form, R.id.tvAccountName));
	}

	/** Taps a day of the month's calendar grid. */
	private static void tapDay(Activity calendar, String text) {
		TextView cell = find(calendar.getWindow().getDecorView(), text);
		// The cell is expected to sit directly in the grid; any other parent fails the cast.
		GridView grid = (GridView) cell.getParent();
		int position = grid.getPositionForView(cell);
		// The position serves as the item id too.
		grid.performItemClick(cell, position, position);
	}

	private static TextView find(View v, String text) {
		// contentEquals compares the text whatever CharSequence holds it, styled text included.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		// The search goes depth first in child order and returns the first match, or null if no
		// view has that exact text.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Gives a finished screen's result to the screen that started it. */
	private String submit(ActStorePointRefund form) {
		// Taps the refund button, waits briefly and returns the last toast, which a refused submit
		// leaves as its message.
		form.findViewById(R.id.btnGoRefund).performClick();
		run.settle(50);
		return run.lastToast();
	}

	private static String text(Activity a, int id) {
		// Fails with a ClassCastException if the view is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject account() throws Exception {
		// The point account of user 130, whose supVl the tests read as the charged balance.
		return run.server.data.find("sugpAccounts", "usrNo", 130);
	}

	private JSONObject charge(int supLtNo) throws Exception {
		// Looks the charge up by its number in the seed's charges.
		return run.server.data.need("sugpCharges", "supLtNo", supLtNo);
	}
}
