/*
 * Covers coupons end to end: the tests log in, reach screens through notification taps or tabs,
 * act in the UI, and then check the stub server's records. Picking a colleague or a message opens
 * a selection screen whose result is handed back by answer, which parcels the data as Android
 * would. push builds a remote message, lets the messaging service post its notification, and
 * launches the main screen from that notification's tap intent.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.mivedor.uticket.services.push.MyFirebaseMessagingService;
import com.mivedor.uticket.ui.act.coupon.ActGiftCouponDetail;
import com.mivedor.uticket.ui.act.coupon.ActGiveCoupon;
import com.mivedor.uticket.ui.act.coupon.ActGiveCouponHistory;
import com.mivedor.uticket.ui.act.coupon.ActGiveCouponMsgSelect;
import com.mivedor.uticket.ui.act.coupon.ActGiveUserSelect;
import com.mivedor.uticket.ui.act.coupon.ActServeCouponManage;
import com.mivedor.uticket.ui.act.coupongiftbox.ActCouponGiftBox;
import com.mivedor.uticket.ui.act.coupongiftbox.ActReGiveCoupon;
import com.mivedor.uticket.ui.act.main.ActMain;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Company coupons and the coupon gift box: lists, giving, answering, retrieving, re-giving. */
public class CouponTest extends AppTest {
	@Test
	public void listsMyCouponsAndTheirHistory() {
		ActGiftCouponDetail detail = openMyCoupon();
		// The detail screen shows the coupon's remaining and total value.
		run.until("the coupon's value", () -> run.screen().contains("6,000 / 10,000 원"));
		run.click("목록");
		run.until("where it was used", () -> run.screen().contains("한솥정식 시청점"));
		// This push leads to the screen of coupons the user can give.
		push("00020");
		run.follow(ActServeCouponManage.class);
		run.until("the coupons I can give", () -> run.screen().contains("점심 식권 (8,000원)"));
		run.click("상세보기");
		run.follow(ActGiveCouponHistory.class);
		// Both gift messages must be listed.
		run.until("the gifts made from it", () -> run.screen().contains("수고 많으셨어요")
				&& run.screen().contains("생일 축하해요"));
	}

	@Test
	public void givesTwoCouponsToAColleagueWithAPresetMessage() throws Exception {
		ActGiveCoupon give = openGive();
		chooseColleague(give, "과장 이지은");
		chooseMessage(give, "감사의 마음을 전합니다");
		run.type(R.id.et_count, "2");
		run.click("선물하기");
		// The gift screen finishes once the server has taken the gift.
		run.until("the gift", () -> give.isFinishing());
		// The coupon had 7 to give (typing 9 is capped at 7 in the mistakes test), so giving 2
		// leaves 5.
		assertEquals(5, coupon(1701).getInt("avCnt"));
		JSONObject gift = gift(1001);
		assertEquals(2, gift.getInt("usrNo"));
		assertEquals(2, gift.getInt("gftCnt"));
		assertEquals("감사의 마음을 전합니다", gift.getString("gftMsg"));
		assertEquals("A0000", gift.getString("gftStCode"));
	}

	@Test
	public void colleagueAcceptsOneGiftAndRejectsAnother() throws Exception {
		run.logIn("01022223333", "pass2345");
		push("00030");
		run.follow(ActCouponGiftBox.class);
		// With limit -1, two occurrences of the phrase split the screen into 3 parts, even when
		// the phrase comes last.
		run.until("two waiting gifts", () -> run.screen().split("승인을 기다리고 있어요", -1).length == 3);
		run.click("수락");
		// Confirms the dialog that the accept button opens.
		run.click(run.current.getString(R.string.yes));
		run.until("the accepted gift", () -> run.screen().contains("을 받았습니다."));
		run.click("거절");
		run.click(run.current.getString(R.string.yes));
		run.until("the rejected gift", () -> run.screen().contains("받지 않았습니다."));
		// The status codes are compared as the stub server stores them.
		assertEquals("A0001", gift(1802).getString("gftStCode"));
		assertEquals("C0001", gift(1801).getString("gftStCode"));
		assertEquals(8, coupon(1701).getInt("avCnt"));
	}

	@Test
	public void retrievesASentGift() throws Exception {
		run.logIn("01011112222", "pass1234");
		push("00031");
		run.follow(ActCouponGiftBox.class);
		run.until("the sent gifts", () -> run.screen().contains("수락을 기다리는 중"));
		run.click("회수");
		run.click(run.current.getString(R.string.yes));
		run.until("the retrieved gift", () -> run.screen().contains("회수하였습니다."));
		assertEquals("C0002", gift(1802).getString("gftStCode"));
		assertEquals(9, coupon(1701).getInt("avCnt"));
	}

	@Test
	public void reGivesAReceivedCoupon() throws Exception {
		ActReGiveCoupon reGive = openReGive();
		// a re-gift hides the count, not the recipient
		assertTrue(reGive.findViewById(R.id.tv_user).isShown() && !reGive.findViewById(R.id.v_count).isShown());
		chooseColleague(reGive, "이지은");
		chooseMessage(reGive, "맛있는 식사 하세요");
		run.click("선물하기");
		// After the re-gift is sent, a dialog must offer the gift box.
		run.until("the gift box offer", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& AppRun.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(reGive.getString(R.string.popup_go_gift_box)));
		run.click(reGive.getString(R.string.ok));
		run.until("the re-gift screen to close", reGive::isFinishing);
		JSONObject gift = gift(1001);
		assertEquals(2, gift.getInt("usrNo"));
		// The new gift records the received coupon it came from.
		assertEquals(1803, gift.getInt("srcGftCoupNo"));
		// The received gift now points to the gift made from it.
		assertEquals(1001, gift(1803).getInt("onGift"));
	}

	@Test
	public void giftMistakesShowTheAppsMessages() {
		ActGiveCoupon give = openGive();
		run.click("선물하기");
		// Each missing field is caught in order: colleague, count, then message.
		assertEquals(give.getString(R.string.valid_select_user), run.lastToast());
		chooseColleague(give, "과장 이지은");
		run.click("선물하기");
		assertEquals(give.getString(R.string.valid_give_count1), run.lastToast());
		run.type(R.id.et_count, "0");
		run.click("선물하기");
		// A count of 0 fails the same check as an empty count.
		assertEquals(give.getString(R.string.valid_give_count1), run.lastToast());
		run.type(R.id.et_count, "9");
		// The field caps the count at the 7 available.
		assertEquals("7", ((EditText) give.findViewById(R.id.et_count)).getText().toString());
		run.click("선물하기");
		assertEquals(give.getString(R.string.valid_give_msg), run.lastToast());
		// None of these mistakes reached the server.
		assertFalse(run.server.requests.contains("POST /v1/coup/gft"));
	}

	@Test
	public void reGiftMistakesShowTheAppsMessages() {
		ActReGiveCoupon reGive = openReGive();
		run.click("선물하기");
		assertEquals(reGive.getString(R.string.txt_select_user), run.lastToast());
		chooseColleague(reGive, "이지은");
		run.click("선물하기");
		assertEquals(reGive.getString(R.string.txt_select_gift_words), run.lastToast());
		assertFalse(run.server.requests.contains("POST /v1/coup/gft/re"));
	}

	/** Logs in as 김민수, opens the coupon tab (titled by the company's coupon name) and the coupon from 이지은. */
	private ActGiftCouponDetail openMyCoupon() {
		ActMain main = run.logIn("01011112222", "pass1234");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		run.until("the coupon tab", () -> run.screen().contains("식권쿠폰") && run.screen().contains("맛있는 저녁 드세요"));
		run.click("맛있는 저녁 드세요");
		return run.follow(ActGiftCouponDetail.class);
	}

	private ActReGiveCoupon openReGive() {
		openMyCoupon();
		run.until("the gift button", () -> run.screen().contains("선물하기"));
		run.click("선물하기");
		return run.follow(ActReGiveCoupon.class);
	}

	/** Logs in as 김민수 and gives from the push of served coupons (00020). */
	private ActGiveCoupon openGive() {
		run.logIn("01011112222", "pass1234");
		push("00020");
		run.follow(ActServeCouponManage.class);
		run.until("the coupons I can give", () -> run.screen().contains("점심 식권 (8,000원)"));
		run.click("선물하기");
		ActGiveCoupon give = run.follow(ActGiveCoupon.class);
		// Waits on the activity's msgList field, which the answer fills before any view shows the
		// messages.
		run.until("the preset messages", () -> !((java.util.List<?>) AppRun.field(give, "msgList")).isEmpty());
		return give;
	}

	private void chooseColleague(Activity form, String shown) {
		// The recipient field opens the colleague picker.
		form.findViewById(R.id.tv_user).performClick();
		ActGiveUserSelect select = run.follow(ActGiveUserSelect.class);
		run.until("the colleagues", () -> run.screen().contains(shown));
		run.click(shown);
		answer(select, form);
	}

	private void chooseMessage(Activity form, String message) {
		form.findViewById(R.id.tv_msg).performClick();
		ActGiveCouponMsgSelect select = run.follow(ActGiveCouponMsgSelect.class);
		run.click(message);
		answer(select, form);
	}

	/** Hands a finished screen's result back to the screen that asked for it, as Android does. */
	private void answer(Activity child, Activity parent) {
		// The picker must finish before its result can be handed back.
		run.until(child.getClass().getSimpleName() + " to finish", child::isFinishing);
		run.deliverResult(child, parent);
	}

	/** Plays a push as the device does: the app's messaging service shows it and the user taps it. */
	private void push(String mesgCode) {
		// setupService builds the app's messaging service and calls its onCreate.
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		service.onMessageReceived(new RemoteMessage.Builder("uticket@fcm.googleapis.com")
				.addData("mesgCode", mesgCode).addData("alert", "쿠폰 알림").addData("param", "usrNotiNo=0").build());
		// Gives the service time to post its notification.
		run.settle(200);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the intent saved in the first notification's tap intent. Each test starts with a
		// fresh app, so that notification is this push's.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The tap opens the main screen, which then forwards to the screen the push points to.
		run.launch(ActMain.class, tap);
		run.settle(300);
	}

	private JSONObject coupon(int coupSvNo) throws Exception {
		// Looks up a stub server record by its key.
		return run.server.data.need("coupons", "coupSvNo", coupSvNo);
	}

	private JSONObject gift(int gftCoupNo) throws Exception {
		return run.server.data.need("giftCoupons", "gftCoupNo", gftCoupNo);
	}
}
