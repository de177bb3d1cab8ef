/*
 * Robolectric tests that drive the app's payment screens against a stub server reached through
 * run.server, then check both what the screens show and what the server stored. Each test logs in
 * through run, moves from screen to screen with run.follow or run.launch, and waits with
 * run.until, or with pump where the looper never goes idle. Assertions read the server's tables
 * (cashes, settlements, giftCoupons) after the app's requests. The private helpers open the
 * payment form or the number pad, press keys and plus buttons, build NFC tag intents and decode
 * the on-screen barcode as a POS would.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import com.mivedor.uticket.services.push.MyFirebaseMessagingService;
import com.mivedor.uticket.ui.act.coupon.ActUseCouponSelect;
import com.mivedor.uticket.ui.act.main.ActBranchStoreList;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.payment.ActMenuCalculator;
import com.mivedor.uticket.ui.act.payment.ActNewCompletePay;
import com.mivedor.uticket.ui.act.payment.ActNumberPad;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.scan.ActBarCodeScan;
import com.mivedor.uticket.ui.act.scan.ActNFCScan;
import com.mivedor.uticket.ui.act.storepoint.ActStorePaymentComplete;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import app.common.PointFormatter;
import app.common.ResponseParser;
import stubserver.PayRoutes;

/** Paying at a store: by amount, menus and a coupon, the number pad, a barcode, an NFC tag. */
public class PayTest extends AppTest {
	/**
	 * The screen's 28,000 is the user's whole balance after paying. Cash 701 alone goes from
	 * 30,000 to 18,000 (18,000 + 12,000), so the whole amount is taken from that one cash.
	 */
	@Test
	public void payByAmountShowsTheCompletionWithTheNewBalance() throws Exception {
		ActPayment pay = openPayment();
		run.type(R.id.etTotalPay, "12000");
		pay.findViewById(R.id.btnPay).performClick();
		ActNewCompletePay done = run.follow(ActNewCompletePay.class);
		// run.until polls the condition, so the test still passes when the balance text is filled
		// in only after the screen's requests answer.
		run.until("the new balance", () -> "28,000".equals(text(done, R.id.tvRemainPoint)));
		assertEquals("한솥정식 시청점", text(done, R.id.tvPname));
		assertEquals("12,000", text(done, R.id.tv_allticket_cash));
		// The server's latest settlement record holds the price the app sent.
		JSONObject sett = run.last("settlements");
		assertEquals(12000, sett.getInt("totalPosPrice"));
		assertEquals(18000, run.server.data.find("cashes", "cashSvNo", 701).getInt("avCash"));
	}

	/**
	 * The cart's 15,000 is paid in cash. Choosing the coupon lifts the form's total to 18,000, and
	 * the settlement records 18,000 as its price with 15,000 of it in cash, so 3,000 is covered by
	 * the coupon. The coupon's useAvYn then reads N on the server.
	 */
	@Test
	public void payMenusFromTheCartWithACoupon() throws Exception {
		ActPayment pay = openPayment();
		run.until("the menu calculator button", () -> pay.findViewById(R.id.btnMenuCalculator).getVisibility() == View.VISIBLE);
		pay.findViewById(R.id.btnMenuCalculator).performClick();
		ActMenuCalculator calc = run.follow(ActMenuCalculator.class);
		android.widget.ListView list = calc.findViewById(R.id.expandableListView);
		// The list needs four rows laid out before plus can find both menu names.
		run.until("both menus", () -> list.getCount() == 4);
		plus(calc, "제육정식");
		// A ListView only has views for the rows it shows, so the list is scrolled to its last row
		// and settled before plus looks for the second menu.
		list.setSelection(3);
		run.settle(100);
		plus(calc, "된장찌개");
		assertEquals("15,000", text(calc, R.id.tvTotalPay));
		calc.findViewById(R.id.layoutTotalPay).performClick();
		// The calculator's result is handed to the payment screen explicitly; the amount field
		// shows it only after that.
		run.deliverResult(calc, pay);
		assertEquals("15,000", text(pay, R.id.etTotalPay));
		pay.findViewById(R.id.etCoupon).performClick();
		ActUseCouponSelect coupons = run.follow(ActUseCouponSelect.class);
		run.until("the coupons", () -> run.screen().contains("수고했어요"));
		run.click("수고했어요");
		coupons.findViewById(R.id.bt_ok).performClick();
		run.deliverResult(coupons, pay);
		// The field rises from 15,000 to 18,000 because the coupon's value is added to the total.
		assertEquals("18,000", text(pay, R.id.etTotalPay));
		pay.findViewById(R.id.btnPay).performClick();
		ActNewCompletePay done = run.follow(ActNewCompletePay.class);
		run.until("the menus paid", () -> run.screen().contains("된장찌개"));
		JSONObject sett = run.last("settlements");
		assertEquals(18000, sett.getInt("totalPosPrice"));
		assertEquals(15000, sett.getInt("totalCash"));
		assertEquals(2, sett.getJSONArray("menus").length());
		assertEquals("N", run.server.data.find("giftCoupons", "gftCoupNo", 7102).getString("useAvYn"));
	}

	/**
	 * Cash 701 starts at 30,000 here too: 30,000 − 9,000 = 21,000.
	 */
	@Test
	public void showTheBarcodeGetItPaidAndSeeTheCompletion() throws Exception {
		ActMain main = run.logIn("01070707070", "pass7070");
		run.until("the barcode button", () -> main.findViewById(R.id.btnBarcode).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btnBarcode).performClick();
		ActBarCodeScan scan = run.launch(ActBarCodeScan.class, Shadows.shadowOf(main).getNextStartedActivity());
		ImageView barcode = scan.findViewById(R.id.ivBarcode);
		// Waits until the image view holds a bitmap, which scanBarcode reads.
		pump("the barcode", () -> barcode.getDrawable() instanceof BitmapDrawable);
		// the store's POS scans the barcode and pays with its key; the server's push reaches the app
		String key = scanBarcode(((BitmapDrawable) barcode.getDrawable()).getBitmap());
		// The text under the barcode groups its digits with spaces; with the spaces removed it
		// must equal what the image decodes to.
		assertEquals(text(scan, R.id.tvBarcode).replace(" ", ""), key);
		// The server settles 9,000 at store 301 for that key, as the POS would, and returns the
		// data of the push it sends.
		Map<String, String> push = PayRoutes.posPay(run.server, key, 301, 9000);
		// The task list is faked so that its top activity is the barcode screen, the screen the
		// push should find in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = scan.getComponentName();
		Shadows.shadowOf((ActivityManager) scan.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// The service is built through Robolectric and given the message directly, the way
		// Firebase would deliver it.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("to").setData(push).build());
		pump("the barcode screen to close", scan::isFinishing);
		ActStorePaymentComplete done = run.follow(ActStorePaymentComplete.class);
		assertEquals("한솥정식 시청점", text(done, R.id.tvStoreName));
		assertEquals("9,000", text(done, R.id.tvTotRtPrice));
		assertEquals(21000, run.server.data.find("cashes", "cashSvNo", 701).getInt("avCash"));
		// The settlement keeps the very barcode the image decoded to.
		assertEquals(key, run.last("settlements").getString("barcode"));
	}

	@Test
	public void payByNfcTagOpensTheTicket() throws Exception {
		// With the NFC feature declared and the adapter enabled, the main screen's NFC button can
		// show.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		ActMain main = run.logIn("01070707070", "pass7070");
		run.until("the NFC button", () -> main.findViewById(R.id.btnNfc).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btnNfc).performClick();
		ActNFCScan nfc = run.follow(ActNFCScan.class);
		assertEquals(nfc.getString(R.string.plz_tag_to_nfc), text(nfc, R.id.tvNfcStatus));
		// Android hands a tag the server doesn't know, then the one at the store's counter, to the screen in front
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(nfc, tag(new byte[]{0x01, 0x02}));
		// For the unknown tag, the toast ends with the server's error code in parentheses.
		run.until("the unknown tag's message", () -> String.valueOf(run.lastToast()).endsWith("(14020)"));
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(nfc,
				tag(new byte[]{0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4}));
		run.until("the payment", nfc::isFinishing);
		// Moves the paused main looper's clock 200 ms ahead, so posts delayed by up to that time
		// run before the tab is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		run.settle(300);
		ViewPager pager = main.findViewById(R.id.pager);
		// After paying by tag, the main screen's pager sits on the ticket tab.
		assertEquals(main.getString(R.string.ticket), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(nfc).getResultCode());
		JSONObject sett = run.last("settlements");
		assertEquals(6000, sett.getInt("totalPosPrice"));
		// 30,000 − 6,000 = 24,000.
		assertEquals(24000, run.server.data.find("cashes", "cashSvNo", 701).getInt("avCash"));
		// The new ticket shows under its code and opens its detail.
		run.current = main;
		// The ticket list shows the new ticket under the settlement's trCd.
		String code = sett.getString("trCd");
		run.until("the new ticket", () -> run.screen().contains(code));
		run.settle(1100);
		run.click(code);
		// The detail dialog shows the barcode in the grouped form this formatter gives, so the
		// search uses that form.
		String barcode = PointFormatter.splitIntoGroupsOfFour(sett.getString("barcode"));
		run.until("its detail with its barcode", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
				&& AppRun.texts(d.getWindow().getDecorView()).contains(barcode)));
		// the store's member-pass tag: 강도윤's pass there is used, for nothing
		run.server.data.list("nfcTags").put(new JSONObject().put("tagUid", "04aabbccdd").put("strNo", 301).put("price", 0).put("settCode", 2));
		run.server.data.list("passes").put(new JSONObject().put("usrNo", 70).put("strNo", 301));
		// The main screen is current again, and its NFC button opens a new scan screen.
		main.findViewById(R.id.btnNfc).performClick();
		ActNFCScan pass = run.follow(ActNFCScan.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(pass, tag(new byte[]{0x04, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd}));
		run.until("the pass used", pass::isFinishing);
		assertEquals(0, run.last("settlements").getInt("totalPosPrice"));
	}

	/**
	 * Typing 7 and then 000 makes 7,000. Cash 501 of the store's user ends at 78,000.
	 */
	@Test
	public void payMealCashOnTheNumberPad() throws Exception {
		ActNumberPad pad = openNumberPad();
		key(pad, "7");
		key(pad, "000");
		assertEquals("7,000", text(pad, R.id.tvPaymentPrice));
		// btn_pulldown is the pay button of the number pad.
		pad.findViewById(R.id.btn_pulldown).performClick();
		ActNewCompletePay done = run.follow(ActNewCompletePay.class);
		run.until("the payment's summary", () -> "7,000".equals(text(done, R.id.tv_allticket_cash)));
		assertEquals("국수나무 광화문점", text(done, R.id.tvPname));
		assertEquals(78000, run.server.data.find("cashes", "cashSvNo", 501).getInt("avCash"));
	}

	/**
	 * A zero amount is refused by a toast. A typed 50,000 raises two toasts, over_total_point
	 * first and over_available_point last, and no settlement request reaches the server.
	 */
	@Test
	public void paymentMistakesShowTheAppsMessages() throws Exception {
		ActPayment pay = openPayment();
		pay.findViewById(R.id.btnPay).performClick();
		assertEquals(pay.getString(R.string.unable_buy_0_won), run.lastToast());
		run.type(R.id.etTotalPay, "50000");
		// showedToast checks every toast shown, not only the last one, so both messages raised by
		// the one input can be checked.
		assertTrue(ShadowToast.showedToast(pay.getString(R.string.over_total_point)));
		assertEquals(pay.getString(R.string.over_available_point), run.lastToast());
		assertTrue(!run.server.requests.contains("POST /v2/pos/sett"));
	}

	/**
	 * tvPoint shows 40,000 available.
	 */
	@Test
	public void anAmountOverWhatMayBePaidIsCutAndPaidAsShown() throws Exception {
		ActPayment pay = openPayment();
		assertEquals("40,000", text(pay, R.id.tvPoint));
		// one digit too many: the field drops it, and what it shows is what is paid
		run.type(R.id.etTotalPay, "400000");
		assertEquals(pay.getString(R.string.over_available_point), run.lastToast());
		assertEquals("40,000", text(pay, R.id.etTotalPay));
		pay.findViewById(R.id.btnPay).performClick();
		ActNewCompletePay done = run.follow(ActNewCompletePay.class);
		run.until("the amount paid", () -> "40,000".equals(text(done, R.id.tv_allticket_cash)));
		assertEquals(40000, run.last("settlements").getInt("totalPosPrice"));
	}

	@Test
	public void cashesOutsideTheirHoursCannotPay() throws Exception {
		// a window of one minute two hours from now
		String from = new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis() + 2 * 3600000L));
		// Both of the user's cashes get the window, so neither can pay.
		for (int no : new int[]{701, 702})
			run.server.data.find("cashes", "cashSvNo", no).put("startHi", from).put("endHi", from);
		ActPayment pay = openPayment();
		// In place of the pay button, the form shows not_enable_time.
		assertEquals(pay.getString(R.string.not_enable_time), text(pay, R.id.no_limit_text));
		assertEquals(View.GONE, pay.findViewById(R.id.btnPay).getVisibility());
	}

	/**
	 * An empty amount is refused on the device, and no settlement request is sent.
	 */
	@Test
	public void numberPadAsksForAnAmount() throws Exception {
		ActNumberPad pad = openNumberPad();
		pad.findViewById(R.id.btn_pulldown).performClick();
		assertEquals(pad.getString(R.string.plz_input_price), run.lastToast());
		assertTrue(!run.server.requests.contains("POST /v2/pos/sett"));
	}

	/** What Android hands the screen in front when an NFC tag with this id is held to the phone. */
	private static Intent tag(byte[] id) {
		// createMockTag takes parallel arrays: one technology code and one empty extras bundle for
		// it.
		Tag tag = Tag.createMockTag(id, new int[]{1}, new Bundle[]{new Bundle()}, 0L);
		// Carries the tag and its raw id under the extras that NFC intents use. The test hands
		// this intent over with callActivityOnNewIntent.
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
	}

	/**
	 * From the main screen to the number pad of a brand's store, through the screen of its
	 * branches that the store list opens for a store with branches.
	 */
	private ActNumberPad openNumberPad() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		// Store 302's server record is run through the app's own list parser, so the branch screen
		// gets the same kind of object a store-list response yields.
		Intent branches = new Intent(main, ActBranchStoreList.class).putExtra("EXTRA_STORE", ResponseParser.parseStoreList(
				new JSONObject().put("stores", new JSONArray().put(run.server.data.find("stores", "strNo", 302)))).get(0));
		// Started for a result from the main screen, so the branch list has a caller.
		main.startActivityForResult(branches, 1111);
		ActBranchStoreList list = run.follow(ActBranchStoreList.class);
		list.findViewById(R.id.btnPay).performClick();
		ActNumberPad pad = run.follow(ActNumberPad.class);
		// Returns only once the pad shows 30,000 as the amount that may be paid.
		run.until("what may be paid", () -> "30,000".equals(text(pad, R.id.able_price)));
		return pad;
	}

	/** A key of the number pad. */
	private void key(Activity pad, String key) {
		// Looks only at the direct children of btn_grp. It clicks every TextView whose text equals
		// the key, so duplicate labels would each be clicked, and nothing happens when no label
		// matches.
		android.view.ViewGroup keys = pad.findViewById(R.id.btn_grp);
		for (int i = 0; i < keys.getChildCount(); i++)
			if (keys.getChildAt(i) instanceof TextView && key.contentEquals(((TextView) keys.getChildAt(i)).getText()))
				keys.getChildAt(i).performClick();
		run.settle(20);
	}

	/** What a POS reads from the barcode on the screen. */
	private static String scanBarcode(Bitmap bitmap) throws Exception {
		// The pixels are copied row by row, with a stride of the width, into ARGB ints for ZXing's
		// luminance source.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Decoding is limited to CODE_128. ZXing throws NotFoundException when no such barcode is
		// found.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128))).getText();
	}

	/**
	 * Runs the main looper's due tasks one by one while the network answers: the barcode screens
	 * repost their countdown at once, so the looper never idles there.
	 */
	private void pump(String what, BooleanSupplier done) throws Exception {
		// The cast needs Robolectric's paused looper mode.
		ShadowPausedLooper looper = (ShadowPausedLooper) Shadows.shadowOf(Looper.getMainLooper());
		// The limit is 20 seconds of wall time. The failure message lists the requests made so
		// far.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; requests " + run.server.requests);
			// At most 500 due tasks run per round, so a task that reposts itself at once cannot
			// keep the loop from checking the condition and the time. Tasks scheduled after the
			// current uptime are left waiting.
			for (int i = 0; i < 500 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++)
				looper.runOneTask();
			// The pause lets the network threads make progress between rounds.
			Thread.sleep(10);
		}
	}

	/** One more of the menu shown with the name, by the row's plus button. */
	private void plus(Activity calc, String menu) {
		View row = find(calc.getWindow().getDecorView(), menu);
		// Climbs from the name's view to the first ancestor that holds a plus button, which is the
		// menu's row.
		while (row.findViewById(R.id.ibPlus) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.ibPlus).performClick();
		run.settle(50);
	}

	private static View find(View root, String text) {
		// The search is depth-first and in order, and it returns the first TextView whose content
		// equals the text. It returns null when no view matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** From the main screen: the banner's store info, then its pay button, until the form is filled. */
	private ActPayment openPayment() {
		// The banner slider must be visible before its first child is tapped.
		ActMain main = run.logIn("01070707070", "pass7070");
		run.until("the banner", () -> main.findViewById(R.id.vBannerSlider).getVisibility() == View.VISIBLE);
		((android.view.ViewGroup) main.findViewById(R.id.vBannerSlider)).getChildAt(0).performClick();
		// the banner has two actions: the dialog's first is the store
		org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(0);
		FrHotPlaceShopInfo info = run.follow(FrHotPlaceShopInfo.class);
		// Waits until the pay button has a listener attached, because a click before that would do
		// nothing.
		run.until("the store's info", () -> info.findViewById(R.id.btn_go_payment).hasOnClickListeners());
		info.findViewById(R.id.btn_go_payment).performClick();
		ActPayment pay = run.follow(ActPayment.class);
		// The form counts as ready once its list of payment means has rows and tvPoint2 is no
		// longer empty.
		run.until("the payment form with what may be paid", () -> ((android.widget.ListView) pay.findViewById(R.id.lvPaymentList)).getCount() > 0
				&& text(pay, R.id.tvPoint2).length() > 0);
		return pay;
	}

	/** Android hands a finished screen's result, parcelled, to the screen that started it. */
	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
