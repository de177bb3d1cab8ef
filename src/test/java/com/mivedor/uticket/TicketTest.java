/*
 * Ticket screens are driven here against the seeded test server: the ticket list by dates, a
 * ticket's detail dialog, paying back by cancel, cancelling a reservation and asking for delivery.
 * setUp moves the seed's dates so that the list's day filters see them, logs in and opens the
 * tickets tab on today. Most tests tap a row and then read the ticket dialog that detail finds
 * among the shown dialogs. Date buttons open a calendar screen, whose answer pickDay carries back
 * to main by hand. openDeliveryRequest stores the delivery dialog in form, which type and submit
 * then use, so it must run first.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.calendar.ActCalendar;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import app.common.TicketFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


/** Tickets: the list by dates, a ticket's detail, cancel, reservation cancel, delivery request. */
public class TicketTest extends AppTest {
	/**
	 * The main screen of the login, reused by the helpers to tap buttons and read strings.
	 */
	ActMain main;
	/**
	 * The delivery request dialog, null until openDeliveryRequest sets it.
	 */
	Dialog form;

	@Before
	public void setUp() throws Exception {
		// The seed's tickets were bought today, 3 and 10 days ago (the list filters by day).
		long now = System.currentTimeMillis() / 1000L;
		// Days back for the first three settlements: today, 3 and 10 days ago.
		long[] ago = {0, 3, 10};
		for (int i = 0; i < 3; i++) {
			JSONObject st = run.server.data.list("settlements").getJSONObject(i);
			// Times are seconds since the epoch, a day being 86,400 seconds: 3 days ago is now -
			// 259,200.
			st.put("posSettDt", now - ago[i] * 86400).put("regDt", now - ago[i] * 86400);
		}
		run.server.data.list("ucns").getJSONObject(0).put("regDt", now);
		// The first reservation is set to now, both as booked and as received.
		run.server.data.list("reservations").getJSONObject(0).put("resrvDt", now).put("resrvRecptDt", now);
		main = run.logIn("01011112222", "pass1234");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		run.until("today's ticket", () -> run.screen().contains("한솥정식 시청점"));
	}

	@Test
	public void ticketsOfADateRangeAndOneTicketsDetail() {
		run.click("직접입력");
		// The range starts five days ago and keeps the end day unchanged.
		pickDay(R.id.btn_startDay, AppRun.daysAgo(5));
		pickDay(R.id.btn_endDay, null);
		run.click("조회");
		// A five-day range holds T7002 of 3 days ago but not T7003 of 10 days ago.
		run.until("the tickets of the last five days", () -> run.screen().contains("T7002"));
		assertTrue(run.screen().contains("T7001"));
		assertFalse(run.screen().contains("T7003"));
		// The pause of over a second before tapping a row is kept before each row tap in this
		// class.
		run.settle(1100);
		run.click("T7002");
		// A convenience-store ticket: its code comes encrypted (1401) and shows decrypted.
		run.until("the ticket's code", () -> dialogText().contains("7002 0006 7890"));
		assertTrue(dialogText().contains("카페 모카"));
		// The together payments of the same days, and one of them.
		detail().findViewById(R.id.ivClose).performClick();
		run.settle(1100);
		run.click("함께 결제");
		run.until("today's together payment", () -> run.screen().contains("16,000"));
		run.click("16,000");
		run.until("its detail", () -> dialogText().contains(main.getString(R.string.ucns_ticket2)));
		// The together payment's detail shows its own code.
		assertTrue(dialogText().contains("8001 0005 4321"));
	}

	@Test
	public void aTicketPaidWithoutCashPartsShowsItsTotal() throws Exception {
		// T7301 was paid with store points only: its settlement has no cash parts ("cs"), for a user in sheet mode.
		long now = System.currentTimeMillis() / 1000L;
		// Settlement 7301 is given to user 1 and moved to now, so today's list picks it up.
		settlement(7301).put("usrNo", 1).put("posSettDt", now).put("regDt", now);
		run.click("직접입력");
		// Confirming both calendars unchanged keeps the range at today alone.
		pickDay(R.id.btn_startDay, null);
		pickDay(R.id.btn_endDay, null);
		run.click("조회");
		run.until("today's tickets with T7301", () -> run.screen().contains("T7301"));
		// The total of 8,500 shows although the settlement has no cash parts.
		assertTrue(run.screen().contains("8,500"));
		run.settle(1100);
		run.click("T7301");
		run.until("its detail", () -> dialogText().contains("T7301"));
		assertTrue(dialogText().contains("8,500"));
	}

	@Test
	public void cancellingATicketGivesThePointsBack() throws Exception {
		run.settle(1100);
		run.click("T7001");
		run.until("the ticket's detail", () -> dialogText().contains("결제 취소"));
		Dialog detail = detail();
		detail.findViewById(R.id.btnCancelPayment).performClick();
		run.click(main.getString(R.string.yes));
		// The server marks the cancelled settlement with state C0001.
		run.until("the cancelled ticket", () -> "C0001".equals(settlement(7001).optString("posSettStCode")));
		// The cancel gives the amount back to cash account 501.
		assertEquals(93000, run.server.data.find("cashes", "cashSvNo", 501).getInt("avCash"));
		// The open dialog redraws with a line across it once the cancel is done.
		run.until("the cancelled line", () -> detail.findViewById(R.id.vCancelledLine).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cancellingAReservation() throws Exception {
		run.settle(1100);
		// the tab is tapped while a pull's reload of the tickets is still under way
		AppRun.pullDown(((ViewGroup) TicketFragment.getInstance().getView().findViewById(R.id.contents_layout)).getChildAt(0));
		run.click("예약");
		run.until("today's reservation", () -> run.screen().contains("R9001"));
		run.click("R9001");
		run.until("the reservation's detail", () -> dialogText().contains(main.getString(R.string.reservation_cancel)));
		detail().findViewById(R.id.btnCancelPayment).performClick();
		run.click(main.getString(R.string.yes));
		// The reservation's state becomes R0004, and its settlement 7003 is cancelled with it.
		run.until("the cancelled reservation", () -> "R0004".equals(reservation().optString("resrvStateCode")));
		assertEquals("C0001", settlement(7003).getString("posSettStCode"));
		assertEquals(88000, run.server.data.find("cashes", "cashSvNo", 501).getInt("avCash"));
	}

	@Test
	public void deliveryRequestForATicket() throws Exception {
		openDeliveryRequest();
		type(R.id.set_phone, "010-1111-2222");
		type(R.id.set_memo, "1층 안내데스크에 맡겨 주세요");
		// The consent box is ticked by tapping its label.
		run.click("개인정보 제공 동의");
		// Submit asks for a confirmation, which the next tap accepts.
		submit();
		run.click(main.getString(R.string.str_dlvr_req));
		run.until("the request at the stand-in", () -> settlement(7001).has("dlvr"));
		JSONObject dlvr = settlement(7001).getJSONObject("dlvr");
		assertEquals("010-1111-2222", dlvr.getString("dlvrUsrTel"));
		// The name is not typed into the form, yet the request carries one.
		assertEquals("김민수", dlvr.getString("dlvrUsrNm"));
		// Asking for delivery leaves the settlement's state at A0001.
		assertEquals("A0001", settlement(7001).getString("posSettStCode"));
	}

	@Test
	public void aStartDayAfterTheEndDayIsRefused() {
		run.click("직접입력");
		// The start day stays today.
		pickDay(R.id.btn_startDay, null);
		main.findViewById(R.id.btn_endDay).performClick();
		ActCalendar calendar = run.follow(ActCalendar.class);
		// An end day before the start day is refused on the calendar's own confirm, which stays
		// open.
		tap(calendar, AppRun.daysAgo(1));
		calendar.findViewById(R.id.btnOk).performClick();
		assertEquals(calendar.getString(R.string.wrong_startDay), run.lastToast());
		assertFalse(calendar.isFinishing());
	}

	@Test
	public void deliveryRequestMistakes() throws Exception {
		openDeliveryRequest();
		// The checks run in order: the phone, then the memo, then the consent.
		type(R.id.set_phone, "010-12");
		submit();
		assertEquals(main.getString(R.string.plz_correct_phone), run.lastToast());
		type(R.id.set_phone, "01011112222");
		// A memo of 41 characters is over the limit the hint names.
		type(R.id.set_memo, "12345678901234567890123456789012345678901");
		submit();
		assertEquals(main.getString(R.string.str_hint_memo), run.lastToast());
		type(R.id.set_memo, "문 앞");
		submit();
		assertEquals(main.getString(R.string.str_allow_info_chk), run.lastToast());
		// No refused submit left a delivery request on settlement 7001.
		assertFalse(settlement(7001).has("dlvr"));
	}

	/** From today's list: ticket T7001, its menu side, the delivery request form. */
	private void openDeliveryRequest() {
		run.settle(1100);
		run.click("T7001");
		run.until("the ticket's detail", () -> dialogText().contains("메뉴 보기"));
		// The menu side of the detail holds the delivery request entry.
		detail().findViewById(R.id.btnShowMenu).performClick();
		((View) detail().findViewById(R.id.btnDlvrReqTitle).getParent()).performClick();
		run.until("the delivery form", () -> ShadowDialog.getLatestDialog().findViewById(R.id.set_phone) != null);
		// The newest dialog is the delivery form.
		form = ShadowDialog.getLatestDialog();
	}

	private void submit() {
		// The send button's id is spelled btnBlvrReq.
		form.findViewById(R.id.btnBlvrReq).performClick();
		run.settle(50);
	}

	/** Types into a field of the delivery form. */
	private void type(int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Taps a day in the calendar that a date button opens (none: just confirms), then brings its answer back as Android would. */
	private void pickDay(int button, CalendarDay day) {
		main.findViewById(button).performClick();
		ActCalendar calendar = run.follow(ActCalendar.class);
		if (day != null)
			tap(calendar, day);
		calendar.findViewById(R.id.btnOk).performClick();
		// Robolectric does not deliver a finished screen's result by itself, so the calendar's
		// result code and data go back to main here.
		Shadows.shadowOf(main).receiveResult(calendar.getIntent(), Shadows.shadowOf(calendar).getResultCode(),
				Shadows.shadowOf(calendar).getResultIntent());
		// run follows main again, so later taps and waits act on it.
		run.current = main;
		run.settle(100);
	}

	/** Taps a day of the calendar (one that can be chosen), going back a month if it doesn't show. */
	private static void tap(ActCalendar calendar, CalendarDay day) {
		// dayView gives null when the day is not shown in the month on display.
		View v = AppRun.dayView(calendar.findViewById(R.id.mcv), day);
		if (v == null) {
			// One step back covers a day of the previous month, such as five days ago near a
			// month's start.
			calendar.findViewById(R.id.btnLeft).performClick();
			v = AppRun.dayView(calendar.findViewById(R.id.mcv), day);
		}
		if (v == null)
			throw new AssertionError("the calendar offers no " + day);
		v.performClick();
	}

	/** The ticket detail dialog that shows (a barcode's loading dialog may have come after it). */
	private static Dialog detail() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searching from the newest dialog back skips one that was shown later, such as a loading
		// dialog.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.layoutTicket) != null)
				return shown.get(i);
		return null;
	}

	private String dialogText() {
		Dialog d = detail();
		// An empty string until a dialog shows lets contains checks fail quietly while run.until
		// waits.
		return d == null ? "" : String.join("|", AppRun.texts(d.getWindow().getDecorView()));
	}

	private JSONObject settlement(int posSettNo) {
		// Checked exceptions are wrapped as unchecked, so callers such as the conditions given to
		// run.until need no throws clause.
		try {
			return run.server.data.need("settlements", "posSettNo", posSettNo);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject reservation() {
		try {
			// Reservation 9001 is the seed's reservation, R9001 on screen.
			return run.server.data.need("reservations", "resrvNo", 9001);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
