/*
 * Exercises the gifticon tab of the main screen and the gift box, end to end under Robolectric.
 * Tests log in, switch the main pager to page 1, browse and buy goods, then check the screens and
 * the server data's userSikcons and cashes rows. Goods sit in a grid below a header, so goodsShown
 * scrolls to the end before reading the screen, and scroll(0) brings the header back before a
 * category is tapped. Points rows are chosen with raw touch events, and the pay button is tapped
 * until the confirmation dialog shows.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActGiftDetail;
import com.mivedor.uticket.ui.act.settings.ActGiftList;
import com.mivedor.uticket.ui.act.settings.ActSetting;
import com.mivedor.uticket.ui.act.sikcon.ActMySikcon;
import com.mivedor.uticket.ui.act.sikcon.ActSikconCpDetail;
import com.mivedor.uticket.ui.act.sikcon.ActSikconPayComplete;
import com.mivedor.uticket.ui.act.sikcon.ActSikconPayment;
import com.mivedor.uticket.ui.act.sikcon.ActSikconStoreDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubserver.SikconRoutes;

/** Gifticons and received gifts: browse, buy with points, my gifticons and their codes, gifts. */
public class SikconTest extends AppTest {
	@Before
	public void touchMode() {
		// A phone is in touch mode: the grids' setSelection selects no row (and no header).
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void browseACategoryAndABrand() {
		openTab("01011112222", "pass1234");
		run.until("the first category's brands and goods", () -> run.screen().contains("모카커피") && goodsShown("아메리카노 T"));
		assertFalse(run.screen().contains("생크림 케이크"));
		// Scrolls back to the top so the category header can be tapped.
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

	@Test
	public void buyTwoOfOneItemWithPoints() throws Exception {
		ActMain main = openTab("01011112222", "pass1234");
		int before = avCash(1);
		for (int n = 1; n <= 2; n++) {
			// Each round ends on the completion screen, so the main screen is made current again
			// first.
			run.current = main;
			run.until("the recommended goods", () -> goodsShown("아메리카노 T"));
			ActSikconPayment pay = payment("아메리카노 T");
			// Touching the first points row selects those points for paying.
			touch(((ListView) pay.findViewById(R.id.lv_MyCash)).getChildAt(0));
			payAndConfirm();
			run.follow(ActSikconPayComplete.class);
			run.until("the completion", () -> run.screen().contains("아메리카노 T") && run.screen().contains("모카커피"));
		}
		List<JSONObject> mine = bought(1, 1101);
		assertEquals(2, mine.size());
		// Each purchase gets its own coupon code.
		assertNotEquals(mine.get(0).getString("cupCd"), mine.get(1).getString("cupCd"));
		// Both purchases together take 9000 points from user 1's total.
		assertEquals(before - 9000, avCash(1));
	}

	@Test
	public void seeMySikconsAndOpenOnesBarcode() {
		ActMySikcon mine = mySikcons();
		run.until("the usable gifticons", () -> run.screen().contains("바닐라라떼 T") && run.screen().contains("소금빵 2개"));
		// Expired gifticons stay hidden until btnExpire switches lists.
		assertFalse(run.screen().contains("녹차라떼"));
		run.click("바닐라라떼 T");
		ActSikconCpDetail detail = run.follow(ActSikconCpDetail.class);
		run.until("the coupon's code", () -> run.screen().contains("5012 0000 0901"));
		run.until("the barcode", () -> ((ImageView) detail.findViewById(R.id.iv_Barcode)).getDrawable() != null);
		// The detail screen is left open, and the list screen is made current for the expired
		// toggle.
		run.current = mine;
		mine.findViewById(R.id.btnExpire).performClick();
		run.until("the expired gifticons", () -> run.screen().contains("녹차라떼") && !run.screen().contains("바닐라라떼 T"));
	}

	@Test
	public void markOneUsed() throws Exception {
		ActMySikcon mine = mySikcons();
		run.until("the usable gifticons", () -> run.screen().contains("바닐라라떼 T"));
		run.click("바닐라라떼 T");
		ActSikconCpDetail detail = run.follow(ActSikconCpDetail.class);
		run.until("the coupon's code", () -> run.screen().contains("5012 0000 0901"));
		// The brand's shop scans the code.
		SikconRoutes.redeem(run.server, "501200000901");
		// Backing out of the detail and passing its result to the list makes the list refresh and
		// show the used mark.
		detail.onBackPressed();
		shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		run.current = mine;
		run.until("the used mark", () -> run.screen().contains("사용완료"));
		// The usable filter then drops the used gifticon.
		mine.findViewById(R.id.ly_usableSikcon).performClick();
		run.until("the usable ones only", () -> run.screen().contains("소금빵 2개") && !run.screen().contains("바닐라라떼 T"));
	}

	@Test
	public void listReceivedGiftsAndOpenOne() {
		ActMain main = run.logIn("01019119100", "pass1910");
		main.findViewById(R.id.btn_setting).performClick();
		run.follow(ActSetting.class);
		run.click("선물함");
		run.follow(ActGiftList.class);
		run.until("the gifts", () -> run.screen().contains("아이스 카페라떼") && run.screen().contains("소금빵 세트"));
		run.click("소금빵 세트");
		ActGiftDetail detail = run.follow(ActGiftDetail.class);
		assertEquals("https://localhost:11112/pages/gift/8102", detail.getIntent().getStringExtra("EXTRA_GFT_VOUCHER_URL"));
		assertTrue(run.screen().contains("받은 선물"));
		ImageView voucher = detail.findViewById(R.id.ivGift);
		run.until("the voucher's image", () -> voucher.getDrawable() != null);
		run.click("선물 이용방법 안내");
		// The guide link opens another screen whose url extra ends with the goods' sequence.
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith("goods_seq=G00082"));
	}

	@Test
	public void payingWithNoPointsSelectedIsRefused() throws Exception {
		openTab("01011112222", "pass1234");
		run.until("the recommended goods", () -> goodsShown("아메리카노 T"));
		payment("아메리카노 T");
		// No points row was touched, so paying must be refused.
		payAndConfirm();
		run.until("the message", () -> run.current.getString(R.string.plz_more_select_ticket).equals(run.lastToast()));
		// Nothing was bought.
		assertEquals(0, bought(1, 1101).size());
	}

	@Test
	public void aPriceOverThePointsIsRefused() {
		// 서지호 holds 5,000 points; the cake costs 8,000.
		openTab("01019019000", "pass1900");
		run.until("the categories", () -> goodsShown("아메리카노 T"));
		scroll(0);
		run.click("베이커리");
		run.until("the bakery goods", () -> goodsShown("생크림 케이크"));
		ActSikconPayment pay = payment("생크림 케이크");
		run.until("the refusal", () -> run.screen().contains("포인트 부족"));
		// The pay button stays disabled while the price exceeds the points.
		assertFalse(pay.findViewById(R.id.btnPay).isEnabled());
	}

	/** Opens the goods that the current screen shows, and waits for the payment screen's points. */
	private ActSikconPayment payment(String goods) {
		run.click(goods);
		ActSikconPayment pay = run.follow(ActSikconPayment.class);
		// Waits until the points list has rows, then settles so the screen finishes setting up.
		run.until("the points", () -> ((ListView) pay.findViewById(R.id.lv_MyCash)).getChildCount() > 0);
		run.settle(200);
		return pay;
	}

	/** Taps the pay button and confirms. */
	private void payAndConfirm() {
		// The app lets one tap through a second; a person taps again.
		run.until("the confirmation", () -> {
			// The pay button is tapped only while no confirmation shows, so a tap the app ignores
			// is repeated and a shown dialog is never tapped over.
			if (!confirmShown())
				run.current.findViewById(R.id.btnPay).performClick();
			return confirmShown();
		});
		run.click("확인");
	}

	private static boolean confirmShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Counts as shown only if the latest dialog is open and contains the confirm text.
		return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("확인");
	}

	/** A finger's tap on a row (the points list reads touches, not clicks). */
	private static void touch(View row) {
		long t = SystemClock.uptimeMillis();
		// Down then up at the same moment and at (5,5) inside the row makes one tap.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** From the app's start to my gifticons: the gifticon tab's recent-purchase box. */
	private ActMySikcon mySikcons() {
		ActMain main = openTab("01011112222", "pass1234");
		run.until("the recent purchases", () -> main.findViewById(R.id.ly_recentPayment).isShown());
		main.findViewById(R.id.ly_recentPayment).performClick();
		return run.follow(ActMySikcon.class);
	}

	/** The points a user holds in the stand-in. */
	private int avCash(int usrNo) throws Exception {
		// Sums avCash over all of the user's cash rows and gives 0 when there are none.
		JSONArray cashes = run.server.data.list("cashes");
		int sum = 0;
		for (int i = 0; i < cashes.length(); i++)
			if (cashes.getJSONObject(i).getInt("usrNo") == usrNo)
				sum += cashes.getJSONObject(i).getInt("avCash");
		return sum;
	}

	/** The user's gifticons of the goods in the stand-in. */
	private List<JSONObject> bought(int usrNo, int gdsNo) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = run.server.data.list("userSikcons");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("usrNo") == usrNo && all.getJSONObject(i).getInt("gdsNo") == gdsNo)
				out.add(all.getJSONObject(i));
		return out;
	}

	/** Scrolls the goods grid of the screen to its end (its goods are below the header) and tells whether it shows the goods. */
	private boolean goodsShown(String name) {
		scroll(-1);
		return run.screen().contains(name);
	}

	/** Scrolls the goods grid of the screen to a position (-1: the end). */
	private void scroll(int position) {
		GridView grid = run.current.findViewById(R.id.grid_Goods);
		// -1 maps to the last index. An empty grid would get -1.
		grid.setSelection(position < 0 ? grid.getCount() - 1 : position);
		// Lets the grid lay out the rows now in view before the screen is read.
		run.settle(50);
	}

	/** From the app's start to the gifticon tab of the main screen. */
	private ActMain openTab(String phone, String password) {
		ActMain main = run.logIn(phone, password);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		return main;
	}
}
