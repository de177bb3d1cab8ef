package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
