package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;
import com.mivedor.uticket.ui.act.point.ActPointGiveTake;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingResult;
import com.mivedor.uticket.ui.act.point.ActPointHistory;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Points (J4, J5, J6): balance and history, storage, sending, requests and their approval. */
@RunWith(RobolectricTestRunner.class)
public class PointTest {
	AppRun run;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.close();
	}

	@Test
	public void pointsTabShowsBalanceAndOneCashsHistory() {
		ActMain main = run.logIn("01011112222", "pass1234");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		run.until("the cashes on the points tab", () -> run.screen().contains("115,000") && run.screen().contains("식대"));
		run.click("식대");
		ActPointHistory history = run.follow(ActPointHistory.class);
		run.until("the cash's history", () -> run.screen().contains("한솥정식 시청점"));
		assertEquals("85,000", ((TextView) history.findViewById(R.id.tvEnablePoint)).getText().toString());
		assertTrue(run.screen().contains("15,000"));
	}

	@Test
	public void checkedTicketMovesToStorage() throws Exception {
		ActMain main = run.logIn("01040404040", "pass4040");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		run.until("the tickets on the points tab", () -> cashLists(40) == 2 && run.screen().contains("12월 식권"));
		run.settle(500);
		row(main, "12월 식권").findViewById(R.id.m_checkBox).performClick();
		run.click(main.getString(R.string.move_to_storage));
		run.click(main.getString(R.string.ok));
		run.until("the storage tab", () -> run.server.requests.contains("POST /v1/users/40/cashes/540/pkt")
				&& cashLists(40) == 3);
		run.settle(300);
		assertEquals("Y", run.server.data.find("cashes", "cashSvNo", 540).getString("pktYn"));
		assertTrue(run.screen().contains("12월 식권"));
		assertFalse(run.screen().contains("야근 식권"));
	}

	@Test
	public void pointsSentToTwoColleaguesLeaveTheSendersChosenCashes() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		run.until("the give and take button", () -> run.screen().contains("식권 주고받기"));
		run.click("식권 주고받기");
		run.follow(ActPointGiveTake.class);
		send("이지은", "10000", "식대");
		ActPointGivingTakingResult result = run.follow(ActPointGivingTakingResult.class);
		run.until("the sender's balance", () -> run.screen().contains("105,000"));
		run.click(result.getString(R.string.ok));
		run.follow(ActPointGiveTake.class);
		run.click("보내기");
		send("최유나", "5000", "복지포인트");
		run.follow(ActPointGivingTakingResult.class);
		run.until("the sender's balance", () -> run.screen().contains("100,000"));
		assertEquals(75000, run.server.data.find("cashes", "cashSvNo", 501).getInt("avCash"));
		assertEquals(25000, run.server.data.find("cashes", "cashSvNo", 502).getInt("avCash"));
		assertEquals(70000, balance(2));
		assertEquals(55000, balance(4));
	}

	/** On the send tab: picks the colleague, types the amount, takes it from the named cash and confirms. */
	void send(String colleague, String amount, String cash) {
		Activity giveTake = run.current;
		run.until("the sender's cashes", () -> find(giveTake.getWindow().getDecorView(), "식대") != null);
		run.settle(300);
		giveTake.findViewById(R.id.ly_Selector).performClick();
		ActUserSelect select = run.follow(ActUserSelect.class);
		run.until("the colleagues", () -> run.screen().contains(colleague));
		run.click(colleague);
		run.click(select.getString(R.string.complete));
		Shadows.shadowOf(giveTake).receiveResult(select.getIntent(), Shadows.shadowOf(select).getResultCode(),
				Shadows.shadowOf(select).getResultIntent());
		run.current = giveTake;
		run.type(R.id.edit_InputPoint, amount);
		giveTake.findViewById(R.id.iBtn_Expand).performClick();
		run.settle(100);
		tap(row(giveTake, cash));
		giveTake.findViewById(R.id.ly_SendPoint).performClick();
		run.click(giveTake.getString(R.string.ok));
	}

	int balance(int usrNo) throws Exception {
		JSONArray all = run.server.data.list("cashes");
		int sum = 0;
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("usrNo") == usrNo)
				sum += all.getJSONObject(i).getInt("avCash");
		return sum;
	}

	/** A finger down and up on the view. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** How many times the user's cashes were listed. */
	long cashLists(int usrNo) {
		return run.server.requests.stream().filter(x -> x.equals("GET /v1/users/" + usrNo + "/cashes")).count();
	}

	/** The list row (a ListView's child) that shows the text. */
	static View row(Activity screen, String text) {
		View v = find(screen.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		return v;
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
