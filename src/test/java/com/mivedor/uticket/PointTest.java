package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.point.ActPointHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
