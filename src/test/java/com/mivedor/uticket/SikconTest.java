package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.sikcon.ActSikconStoreDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** Gifticons (J21) and received gifts (J22): browse, buy with points, my gifticons and their codes, gifts. */
@RunWith(RobolectricTestRunner.class)
public class SikconTest {
	AppRun run;

	@Before
	public void setUp() throws Exception {
		run = new AppRun();
		// A phone is in touch mode: the grids' setSelection selects no row (and no header).
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		run.close();
	}

	@Test
	public void browseACategoryAndABrand() {
		openTab("01011112222", "pass1234");
		run.until("the first category's brands and goods", () -> run.screen().contains("모카커피") && goodsShown("아메리카노 T"));
		assertFalse(run.screen().contains("생크림 케이크"));
		scroll(0);
		run.click("베이커리");
		run.until("the bakery brands and goods", () -> run.screen().contains("해피베이커리") && goodsShown("생크림 케이크"));
		assertFalse(run.screen().contains("아메리카노 T"));
		scroll(0);
		run.click("해피베이커리");
		run.follow(ActSikconStoreDetail.class);
		run.until("the brand's goods", () -> goodsShown("소금빵 2개") && goodsShown("생크림 케이크"));
		assertFalse(run.screen().contains("아메리카노 T"));
	}

	/** Scrolls the goods grid of the screen to its end (its goods are below the header) and tells whether it shows the goods. */
	private boolean goodsShown(String name) {
		scroll(-1);
		return run.screen().contains(name);
	}

	/** Scrolls the goods grid of the screen to a position (-1: the end). */
	private void scroll(int position) {
		GridView grid = run.current.findViewById(R.id.grid_Goods);
		grid.setSelection(position < 0 ? grid.getCount() - 1 : position);
		run.settle(50);
	}

	/** From the app's start to the gifticon tab of the main screen. */
	private ActMain openTab(String phone, String password) {
		ActMain main = run.logIn(phone, password);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		return main;
	}
}
