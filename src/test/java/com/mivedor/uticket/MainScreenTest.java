/*
 * Tests the main screen after login: which tabs and header buttons a user's company gets, the
 * unread alarm count, the notice popup, the alarm list, push notifications and banners. Each test
 * seeds StubServer's data before logIn when the app reads it as the screen opens, waits for the
 * answers with run.until, and then checks both the views and what the server recorded. The small
 * helpers read the server's users, notices and bannerLogs lists and wrap checked exceptions so
 * they can be used inside wait lambdas.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.mivedor.uticket.services.push.MyFirebaseMessagingService;
import com.mivedor.uticket.ui.act.ActIntro;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.main.ActTogetherAlarmList;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingApproval;

import app.common.Models;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The main screen: tabs by company flags, header, banners, popups, alarms, push. */
public class MainScreenTest extends AppTest {
	@Test
	public void companyWithAllFlagsGetsAllTabsBannerButtonsAndPopup() throws Exception {
		// The popup is added before login because the main screen asks for popups as it opens.
		run.server.data.list("popups").put(new JSONObject().put("crpNo", 10).put("type", "N")
				.put("noti", new JSONObject().put("brdNo", 1).put("title", "시스템 점검 안내").put("contents", "토요일 새벽 점검")));
		ActMain main = run.logIn("01011112222", "pass1234");
		run.until("the NFC and barcode buttons and the banner", () -> main.findViewById(R.id.btnNfc).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.btnBarcode).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.vBannerSlider).getVisibility() == View.VISIBLE);
		// A company with every flag shows five tabs in this order.
		assertEquals(List.of(main.getString(R.string.aplace), main.getString(R.string.str_fr_sikcon_title),
				main.getString(R.string.point), main.getString(R.string.ticket), "식권쿠폰"), tabTitles(main));
		// User 1 starts with three alarms that have no read time, so the badge shows "3".
		run.until("the unread alarm count", () -> "3".contentEquals(((TextView) main.findViewById(R.id.btn_notice)).getText()));
		// Every shown dialog is searched, not only the latest, because another dialog may open
		// after the popup.
		run.until("the notice popup", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
				d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("시스템 점검 안내")));
	}

	@Test
	public void companyWithFewFlagsGetsStoreAndTicketTabs() {
		ActMain main = run.logIn("01066667777", "pass6789");
		// With no unread alarm the badge text is empty, not "0".
		run.until("no unread alarm count", () -> ((TextView) main.findViewById(R.id.btn_notice)).getText().length() == 0);
		assertEquals(List.of(main.getString(R.string.aplace), main.getString(R.string.ticket)), tabTitles(main));
	}

	@Test
	public void mainScreenOpenedWithoutNetworkStillShowsItsTabs() {
		run.logIn("01066667777", "pass6789");
		// The server is stopped only after login, so the session is already stored when the main
		// screen opens again.
		StubServer.stop();
		ActMain main = run.launch(ActMain.class, null);
		run.until("the failure's message", () -> main.getString(R.string.error_default_msg).equals(run.lastToast()));
		// The tabs match those of the same company online, so they do not depend on the request
		// that failed.
		assertEquals(List.of(main.getString(R.string.aplace), main.getString(R.string.ticket)), tabTitles(main));
	}

	@Test
	public void alarmListIsReadMarkedReadAndAnAlarmOpensThePointTab() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		run.until("the unread alarm count", () -> "3".contentEquals(((TextView) main.findViewById(R.id.btn_notice)).getText()));
		main.findViewById(R.id.btn_notice).performClick();
		ActTogetherAlarmList list = run.follow(ActTogetherAlarmList.class);
		run.until("the alarms", () -> run.screen().contains("이지은님에게서 포인트 3,000을 받았습니다.")
				&& run.screen().contains("이번 달 식대가 지급되었습니다."));
		// Opening the list marks every alarm of user 1 as read on the server.
		run.until("all alarms marked read", () -> unread(1) == 0);
		run.click("이지은님에게서 포인트 3,000을 받았습니다.");
		assertTrue(list.isFinishing());
		// The list finishes when an alarm is tapped, and its result is passed to the main screen
		// by hand.
		Shadows.shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
		// Index 2 is the third tab, the point tab in the five-tab order of a company with every
		// flag.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void emptyAlarmListShowsTheEmptyView() {
		ActMain main = run.logIn("01066667777", "pass6789");
		main.findViewById(R.id.btn_notice).performClick();
		ActTogetherAlarmList list = run.follow(ActTogetherAlarmList.class);
		run.until("the empty view", () -> list.findViewById(R.id.none_layout).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.alarm_not_msg), ((TextView) list.findViewById(R.id.txt_none)).getText().toString());
	}

	@Test
	public void pointRequestPushOpensTheApprovalAndANewTokenReachesTheServer() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// Code 00014 is a point request, and its param carries the request's fields as a query
		// string.
		service.onMessageReceived(new RemoteMessage.Builder("to").setData(Map.of("mesgCode", "00014",
				"alert", "이지은님이 포인트 5,000을 요청했습니다.", "param", "cashTrReqNo=7001&cashTrReqCode=00001&reqUsrNo=2")).build());
		run.settle(200);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 is the notification this push just posted.
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("이지은님이 포인트 5,000을 요청했습니다.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The notification's saved intent restarts the main screen, which then starts the approval
		// screen.
		run.launch(ActMain.class, Shadows.shadowOf(n.contentIntent).getSavedIntent());
		ActPointGivingTakingApproval approval = run.follow(ActPointGivingTakingApproval.class);
		assertEquals(7001, approval.getIntent().getIntExtra("cashTrReqNo", 0));
		// The same push from the system tray (app in the background) starts the launcher with its data.
		run.launch(ActIntro.class, new Intent().putExtra("collapse_key", "uticket").putExtra("mesgCode", "00014")
				.putExtra("param", "cashTrReqNo=7001&cashTrReqCode=00001&reqUsrNo=2"));
		run.follow(ActMain.class);
		assertEquals(7001, run.follow(ActPointGivingTakingApproval.class).getIntent().getIntExtra("cashTrReqNo", 0));
		// a later push's tap opens that push, not the first
		service.onMessageReceived(new RemoteMessage.Builder("to").setData(Map.of("mesgCode", "00021",
				"alert", "선물이 도착했습니다.", "param", "")).build());
		run.settle(200);
		// After the second push, index 0 yields the later notification, whose tap carries code
		// 00021.
		Notification later = Shadows.shadowOf(nm).getAllNotifications().get(0);
		Models.Token token = Shadows.shadowOf(later.contentIntent).getSavedIntent().getParcelableExtra("data");
		assertEquals("00021", token.mesgCode);

		service.onNewToken("token-after-refresh");
		// User 1 is the one logged in, so the refreshed token must reach that record.
		run.until("the new token on the server", () -> "token-after-refresh".equals(user(1).optString("pushKey")));
	}

	@Test
	public void alarmOfAnAnsweredPointRequestSaysItIsDone() throws Exception {
		// A reply time and alwYn "Y" mark request 7001 as answered, so tapping its alarm shows the
		// already-done message instead of the approval screen.
		run.server.data.need("pointRequests", "cashTrReqNo", 7001).put("respDt", 1765660000).put("alwYn", "Y");
		run.server.data.list("notices").put(new JSONObject().put("usrNotiNo", 9010).put("usrNo", 1).put("mesgCode", 14)
				.put("mesg", "이지은님이 포인트 5,000을 요청했습니다.").put("param", "cashTrReqNo=7001&cashTrReqCode=00001&reqUsrNo=2")
				.put("regDt", 1765650000));
		ActMain main = run.logIn("01011112222", "pass1234");
		main.findViewById(R.id.btn_notice).performClick();
		ActTogetherAlarmList list = run.follow(ActTogetherAlarmList.class);
		run.until("the alarms", () -> run.screen().contains("이지은님이 포인트 5,000을 요청했습니다."));
		run.click("이지은님이 포인트 5,000을 요청했습니다.");
		run.until("the app's message", () -> list.getString(R.string.error_already_done_msg).equals(run.lastToast()));
	}

	@Test
	public void bannerTapsOpenTheStoreAndTheOneTimeLink() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		run.until("the banner", () -> main.findViewById(R.id.vBannerSlider).getVisibility() == View.VISIBLE);
		View slide = ((ViewGroup) main.findViewById(R.id.vBannerSlider)).getChildAt(0);
		slide.performClick();
		// Item 0 of the slide's choice dialog opens the store, item 1 the link.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		FrHotPlaceShopInfo shop = run.follow(FrHotPlaceShopInfo.class);
		assertEquals(301, shop.getIntent().getIntExtra("EXTRA_KEY_PID", 0));
		// follow made the store current, so the main screen is set back before the second tap.
		run.current = main;
		slide.performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		run.until("the one-time link in the browser", () -> {
			Intent next = Shadows.shadowOf(main).getNextStartedActivity();
			// The browser link must carry an otk value, a key made fresh for this tap.
			return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && next.getDataString().contains("/pages/site/3/7?otk=");
		});
		// The app sends its banner logs together, so the test waits until all five have arrived.
		run.until("the click logs", () -> logs().size() == 5);
		// The logs are compared sorted, so their order of arrival does not matter.
		assertEquals(List.of("3/7/1/C0001", "3/7/1/C0001", "3/7/1/C0010/A0001/11", "3/7/1/C0010/S0001/12", "3/7/1/D0001"), logs());
	}

	private JSONObject user(int usrNo) {
		try {
			return run.server.data.user(usrNo);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user's alarms without a read time on the stand-in. */
	private int unread(int usrNo) {
		try {
			int n = 0;
			JSONArray all = run.server.data.list("notices");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).getInt("usrNo") == usrNo && !all.getJSONObject(i).has("readDt"))
					n++;
			return n;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The banner logs the stand-in received, sorted (the app sends them at once). */
	private List<String> logs() {
		try {
			List<String> out = new ArrayList<>();
			JSONArray all = run.server.data.list("bannerLogs");
			for (int i = 0; i < all.length(); i++)
				out.add(all.getJSONObject(i).getString("log"));
			// sort(null) uses the strings' natural order.
			out.sort(null);
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The titles of the main tabs. */
	private static List<String> tabTitles(ActMain main) {
		ViewPager pager = main.findViewById(R.id.pager);
		List<String> out = new ArrayList<>();
		// The titles come from the pager's adapter, one for each page in order.
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			out.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
		return out;
	}
}
