/*
 * UI tests of the app's points screens, driven through the shared `run` helper, which logs in,
 * waits for conditions, clicks text, follows started screens and exposes the server's recorded
 * requests and data. Each test logs in and moves the main pager to the wanted tab or opens the
 * give-and-take screen. It then acts through the helpers and checks both the visible text and the
 * server's stored cashes or requests. `send` and `request` act on whatever screen `run.current`
 * is, so they expect the give-and-take screen there. Both go through `pick`, which returns the
 * picker's result to that screen and makes it current again. A balance is always the sum of
 * `avCash` over one user's cashes, and `cashLists` counts cash-list requests so a test can tell
 * when the main screen has listed them again.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.main.ActTogetherAlarmList;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;
import com.mivedor.uticket.ui.act.point.ActPointGiveTake;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingApproval;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingResult;
import com.mivedor.uticket.ui.act.point.ActPointHistory;

import app.common.AppPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;

/** Points: balance and history, storage, sending, requests and their approval. */
public class PointTest extends AppTest {
	@Test
	public void pointsTabShowsBalanceAndOneCashsHistory() {
		ActMain main = run.logIn("01011112222", "pass1234");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Amounts show with thousands separators, so the total is matched as "115,000"; the wait
		// needs both the total and the cash row before clicking it.
		run.until("the cashes on the points tab", () -> run.screen().contains("115,000") && run.screen().contains("식대"));
		run.click("식대");
		ActPointHistory history = run.follow(ActPointHistory.class);
		run.until("the cash's history", () -> run.screen().contains("한솥정식 시청점"));
		// The history screen shows only the chosen cash's balance, so it reads 85,000 here rather
		// than the 115,000 total.
		assertEquals("85,000", ((TextView) history.findViewById(R.id.tvEnablePoint)).getText().toString());
		assertTrue(run.screen().contains("15,000"));
	}

	@Test
	public void checkedTicketMovesToStorage() throws Exception {
		ActMain main = run.logIn("01040404040", "pass4040");
		// The first listing (count 1) comes from the main screen's load; the ticket must be on
		// screen before its list item can be captured.
		run.until("the tickets as the main screen loads them", () -> cashLists(40) == 1 && run.screen().contains("12월 식권"));
		// The adapter item is kept so the wait below can tell a fresh listing by identity: after
		// the reload the row holds a different object.
		Object loaded = item(main, "12월 식권");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// the tab lists them again as it shows: a check made before that list would be gone
		run.until("the tickets listed again", () -> cashLists(40) == 2 && item(main, "12월 식권") != loaded);
		// The check is made only after the second listing, on the row that listing built.
		row(main, "12월 식권").findViewById(R.id.m_checkBox).performClick();
		run.click(main.getString(R.string.move_to_storage));
		run.click(main.getString(R.string.ok));
		// A third cash listing follows the move, and the storage tab must show the moved ticket
		// and not the unchecked one.
		run.until("the storage tab with the moved ticket only", () -> cashLists(40) == 3
				&& run.screen().contains("12월 식권") && !run.screen().contains("야근 식권"));
		// The server must mark the moved cash with `pktYn` "Y".
		assertEquals("Y", run.server.data.find("cashes", "cashSvNo", 540).getString("pktYn"));
	}

	@Test
	public void pointsSentToTwoColleaguesLeaveTheSendersChosenCashes() throws Exception {
		openGiveTake(run.logIn("01011112222", "pass1234"));
		send("이지은", "10000", "식대");
		ActPointGivingTakingResult result = run.follow(ActPointGivingTakingResult.class);
		// 115,000 less the 10,000 sent leaves 105,000.
		run.until("the sender's balance", () -> run.screen().contains("105,000"));
		// OK on the result screen goes back to the give-and-take screen, which is then followed so
		// `run.current` points at it.
		run.click(result.getString(R.string.ok));
		run.follow(ActPointGiveTake.class);
		run.click("보내기");
		// the picker opens on the recent tab, where 이지은, sent to before, is the one colleague
		String recent = send("최유나", "5000", "복지포인트");
		assertTrue(recent.contains("이지은") && !recent.contains("최유나"));
		run.follow(ActPointGivingTakingResult.class);
		// 105,000 less the second 5,000 leaves 100,000.
		run.until("the sender's balance", () -> run.screen().contains("100,000"));
		// The two chosen cashes end at 75,000 and 25,000, which add up to the 100,000 shown.
		assertEquals(75000, run.server.data.find("cashes", "cashSvNo", 501).getInt("avCash"));
		assertEquals(25000, run.server.data.find("cashes", "cashSvNo", 502).getInt("avCash"));
		// Users 2 and 4 are the two recipients; `balance` sums all their cashes.
		assertEquals(70000, balance(2));
		assertEquals(55000, balance(4));
	}

	@Test
	public void colleagueApprovesOneRequestAndDeniesAnother() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		openGiveTake(main);
		// The request tab is opened before each `request` call, because `request` assumes it is
		// already showing.
		run.click("요청");
		request("이지은", "3000");
		run.follow(ActPointGivingTakingResult.class);
		run.click(main.getString(R.string.ok));
		run.follow(ActPointGiveTake.class);
		run.click("요청");
		request("이지은", "2000");
		run.follow(ActPointGivingTakingResult.class);

		// The colleague is user 2, logged in on the same device after the first user's session
		// ends.
		ActMain colleague = logInAgain("01022223333", "pass2345");
		ActPointGivingTakingApproval approval = openAlarm(colleague, "김민수님이 3,000 포인트를 요청했습니다.");
		// The colleague's cash rows must be drawn before one can be tapped; the settle lets the
		// list finish laying out.
		run.until("the colleague's cashes", () -> AppRun.find(approval.getWindow().getDecorView(), "식대") != null);
		run.settle(300);
		// The cash row is chosen by dispatching touch events to it, not by `performClick`.
		tap(row(approval, "식대"));
		approval.findViewById(R.id.btnConfirm).performClick();
		run.click(approval.getString(R.string.ok));
		// The approval screen finishing is the sign that the server accepted the answer.
		run.until("the approval", () -> approval.isFinishing());
		run.settle(1100);
		// The second alarm is opened from the main screen again, because `openAlarm` resets
		// `run.current` to it.
		ActPointGivingTakingApproval denial = openAlarm(colleague, "김민수님이 2,000 포인트를 요청했습니다.");
		run.until("the request", () -> run.screen().contains("2,000"));
		denial.findViewById(R.id.btnRefuse).performClick();
		run.click(denial.getString(R.string.ok));
		run.until("the denial", () -> denial.isFinishing());

		// Requests are appended in order, so the last two are the 3,000 request and then the 2,000
		// one.
		JSONArray requests = run.server.data.list("pointRequests");
		assertEquals("Y", requests.getJSONObject(requests.length() - 2).getString("alwYn"));
		assertEquals("N", requests.getJSONObject(requests.length() - 1).getString("alwYn"));
		// User 1 has 115,000 plus the approved 3,000, giving 118,000. User 2 has 60,000 less
		// 3,000, giving 57,000. The refused 2,000 moves nothing.
		assertEquals(118000, balance(1));
		assertEquals(57000, balance(2));
	}

	@Test
	public void mistakesShowTheAppsMessages() throws Exception {
		// Seeds a request from user 2 to user 1 that already has an answer (`alwYn` "N" with a
		// `respDt`).
		run.server.data.list("pointRequests").put(new JSONObject().put("cashTrReqNo", 7100).put("cashTrReqCode", "00001")
				.put("reqUsr", new JSONObject().put("usrNo", 2)).put("respUsr", new JSONObject().put("usrNo", 1))
				.put("reqCash", 1000).put("reqDt", 1765000000L).put("alwYn", "N").put("respDt", 1765000100L));
		// Seeds a notice to user 1 whose `param` points at that answered request by number, code
		// and requester.
		run.server.data.list("notices").put(new JSONObject().put("usrNotiNo", 7100).put("usrNo", 1).put("mesgCode", 14)
				.put("mesg", "이지은님이 1,000 포인트를 요청했습니다.").put("regDt", 1765000000L)
				.put("param", "cashTrReqNo=7100&cashTrReqCode=00001&reqUsrNo=2"));
		ActMain main = run.logIn("01011112222", "pass1234");
		ActPointGiveTake giveTake = openGiveTake(main);
		run.until("the sender's cashes", () -> run.screen().contains("식대"));
		// 200000 is more than the sender's whole balance.
		run.type(R.id.edit_InputPoint, "200000");
		// The field is cut back to the 115,000 available, and the warning becomes visible.
		assertEquals("115,000", ((TextView) giveTake.findViewById(R.id.edit_InputPoint)).getText().toString());
		assertEquals(View.VISIBLE, giveTake.findViewById(R.id.tv_WarningPrice).getVisibility());
		assertFalse("no colleague picked yet", giveTake.findViewById(R.id.ly_SendPoint).isEnabled());

		run.click("요청");
		run.settle(300);
		// The bottom button with no colleague chosen must only toast `str_msg_6`, not start a
		// request.
		giveTake.findViewById(R.id.ly_Bottom).performClick();
		assertEquals(giveTake.getString(R.string.str_msg_6), run.lastToast());
		giveTake.findViewById(R.id.ly_Selector).performClick();
		pick(giveTake, "이지은");
		// With a colleague chosen, an amount of 0 is refused with `str_msg_7`.
		run.type(R.id.edit_InputPoint, "0");
		giveTake.findViewById(R.id.ly_Bottom).performClick();
		assertEquals(giveTake.getString(R.string.str_msg_7), run.lastToast());

		// The give-and-take screen is still current, so the main screen is made current again
		// before its bell is used.
		run.current = main;
		main.findViewById(R.id.btn_notice).performClick();
		run.follow(ActTogetherAlarmList.class);
		run.until("the alarm", () -> run.screen().contains("이지은님이 1,000 포인트를 요청했습니다."));
		run.click("이지은님이 1,000 포인트를 요청했습니다.");
		// Opening the already answered request gives the app's "already done" toast instead of an
		// approval screen.
		run.until("the answer", () -> main.getString(R.string.error_already_done_msg).equals(run.lastToast()));
	}

	/** The points tab's give and take button (김민수's third tab) and the screen it opens. */
	ActPointGiveTake openGiveTake(ActMain main) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// The button appears only after the points tab has loaded.
		run.until("the give and take button", () -> run.screen().contains("식권 주고받기"));
		run.click("식권 주고받기");
		return run.follow(ActPointGiveTake.class);
	}

	/** On the request tab: picks the colleague, types the amount and confirms. */
	void request(String colleague, String amount) {
		// The screen is taken from `run.current` before `pick` moves it to the picker.
		Activity giveTake = run.current;
		// The settle lets the tab switch made by the caller finish before the selector is clicked.
		run.settle(300);
		giveTake.findViewById(R.id.ly_Selector).performClick();
		pick(giveTake, colleague);
		run.type(R.id.edit_InputPoint, amount);
		giveTake.findViewById(R.id.ly_Bottom).performClick();
		// The confirmation dialog's OK sends the request.
		run.click(giveTake.getString(R.string.ok));
	}

	/**
	 * The user picker the screen opened: the colleague searched by the given name on the all tab,
	 * checked, completed, and the choice handed back. Gives the texts of the tab it opened on.
	 */
	String pick(Activity screen, String colleague) {
		// The selector click started the picker, and following it makes the picker current.
		ActUserSelect select = run.follow(ActUserSelect.class);
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		run.until("the colleagues", () -> list.getCount() > 0);
		// The texts are captured before any typing, so the caller can check which tab the picker
		// opened on and whom it listed.
		String opened = run.screen();
		// Only the name after its first character is typed, so the search must match part of a
		// name.
		run.type(R.id.etUserSearch, colleague.substring(1));
		select.findViewById(R.id.btnAll).performClick();
		run.until("the colleague found", () -> run.screen().contains(colleague));
		run.click(colleague);
		run.click(select.getString(R.string.complete));
		// The picker's result code and intent are handed to the screen that started it, as Android
		// does when the picker finishes.
		Shadows.shadowOf(screen).receiveResult(select.getIntent(), Shadows.shadowOf(select).getResultCode(),
				Shadows.shadowOf(select).getResultIntent());
		// `follow` made the picker current, so the caller's screen is restored for the steps that
		// follow.
		run.current = screen;
		return opened;
	}

	/** Another user on this phone: the session ends (as when it expires) and the app starts at its login. */
	ActMain logInAgain(String phone, String password) throws Exception {
		// Ends the current user's session on the server by its auth key, so the next `logIn` has
		// to go through the login screen.
		run.server.data.endSession(AppPrefs.getUserSession(run.current).getAuthKey());
		return run.logIn(phone, password);
	}

	/** The alarm list from the main screen's bell, and the approval screen its point request opens. */
	ActPointGivingTakingApproval openAlarm(ActMain main, String alarm) {
		// Another screen may be current, so the main screen is made current before its bell is
		// clicked.
		run.current = main;
		main.findViewById(R.id.btn_notice).performClick();
		run.follow(ActTogetherAlarmList.class);
		run.until("the alarm", () -> run.screen().contains(alarm));
		run.click(alarm);
		return run.follow(ActPointGivingTakingApproval.class);
	}

	/** On the send tab: picks the colleague, types the amount, takes it from the named cash and confirms. */
	String send(String colleague, String amount, String cash) {
		Activity giveTake = run.current;
		// Waits until a cash row is drawn on the give-and-take screen before choosing a colleague.
		run.until("the sender's cashes", () -> AppRun.find(giveTake.getWindow().getDecorView(), "식대") != null);
		run.settle(300);
		giveTake.findViewById(R.id.ly_Selector).performClick();
		String picker = pick(giveTake, colleague);
		run.type(R.id.edit_InputPoint, amount);
		// The expand button shows the cash rows, and the settle lets them lay out before one is
		// tapped.
		giveTake.findViewById(R.id.iBtn_Expand).performClick();
		run.settle(100);
		// The amount is taken from the cash whose row is tapped.
		tap(row(giveTake, cash));
		giveTake.findViewById(R.id.ly_SendPoint).performClick();
		run.click(giveTake.getString(R.string.ok));
		// Returns the picker's opening texts for the caller's check.
		return picker;
	}

	int balance(int usrNo) throws Exception {
		// Totals `avCash` over the server's cashes whose `usrNo` matches; a user with no cashes
		// gives 0.
		JSONArray all = run.server.data.list("cashes");
		int sum = 0;
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("usrNo") == usrNo)
				sum += all.getJSONObject(i).getInt("avCash");
		return sum;
	}

	/** A finger down and up on the view. */
	static void tap(View v) {
		// Both events share one down time, and the up comes 50 ms after it, at the same point (5,
		// 5) inside the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** How many times the user's cashes were listed. */
	long cashLists(int usrNo) {
		// Counts only exact matches of that request line among all requests the server recorded.
		return run.server.requests.stream().filter(x -> x.equals("GET /v1/users/" + usrNo + "/cashes")).count();
	}

	/** The list item of the row that shows the text. */
	static Object item(Activity screen, String text) {
		// The row is mapped back to its adapter item through its position, so two listings give
		// different objects.
		View row = row(screen, text);
		AbsListView list = (AbsListView) row.getParent();
		return list.getItemAtPosition(list.getPositionForView(row));
	}

	/** The list row (a ListView's child) that shows the text. */
	static View row(Activity screen, String text) {
		// Climbs from the view showing the text to the list's direct child, so the text must lie
		// inside a list row.
		View v = AppRun.find(screen.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		return v;
	}
}
