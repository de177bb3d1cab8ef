package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.payment.ActNewCompletePay;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.reservation.ActReservationCalendar;
import com.mivedor.uticket.ui.act.reservation.ActReservationMenu;
import com.mivedor.uticket.ui.act.reservation.ActReservationTime;
import com.mivedor.uticket.ui.act.reservation.ActReservationTopping;
import com.mivedor.uticket.ui.act.storepoint.ActStoreDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Menu reservation: menus with toppings, a day and a time, the payment, the reservation in the tickets tab. */
public class ReservationTest extends AppTest {
	ActMain main;
	ActStoreDetail store;

	@Test
	public void reserveTwoMenusWithAToppingPayAndSeeItInTheTickets() throws Exception {
		ActReservationMenu menu = openReservation();
		ActReservationTopping topping = choose(menu, "제육정식");
		run.click("계란후라이");
		assertEquals("9,000", text(topping, R.id.tv_total_price));
		topping.findViewById(R.id.bt_ok).performClick();
		run.deliverResult(topping, menu);
		((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(1);
		run.settle(100);
		run.deliverResult(okAt(choose(menu, "된장찌개")), menu);
		assertEquals("16,000", text(menu, R.id.tv_total_price));

		menu.findViewById(R.id.bt_reservation).performClick();
		ActReservationCalendar calendar = run.follow(ActReservationCalendar.class);
		String day = tapBookableDay(calendar);
		ActReservationTime time = run.follow(ActReservationTime.class);
		turn(time.findViewById(R.id.picker_time), 1);
		time.findViewById(R.id.bt_ok).performClick();
		ActPayment pay = run.follow(ActPayment.class);
		run.until("the reserved price and what may be paid", () -> "16,000".equals(text(pay, R.id.etTotalPay))
				&& text(pay, R.id.tvPoint2).length() > 0);
		pay.findViewById(R.id.btnPay).performClick();
		ActNewCompletePay done = run.follow(ActNewCompletePay.class);
		run.until("the reservation's completion", () -> run.screen().contains(done.getString(R.string.reservation_payment_completed)));
		JSONArray all = run.server.data.list("reservations");
		JSONObject rs = all.getJSONObject(all.length() - 1);
		assertEquals(day + "1200", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(rs.getLong("resrvDt") * 1000L)));
		assertEquals(14000, run.server.data.find("cashes", "cashSvNo", 901).getInt("avCash"));

		// confirmed: each screen hands the reservation back, and the main screen opens it in the tickets tab
		run.settle(1100);
		done.findViewById(R.id.btnOk).performClick();
		Activity[] chain = {done, pay, time, calendar, menu, store, main};
		for (int i = 0; i + 1 < chain.length; i++)
			run.deliverResult(chain[i], chain[i + 1]);
		String trCd = rs.getString("trCd");
		run.until("the reservation's detail", () -> dialogText().contains(trCd));
		String reserved = day.substring(0, 4) + "." + day.substring(4, 6) + "." + day.substring(6);
		assertTrue(dialogText(), dialogText().contains("한솥정식 시청점|예약 중|" + trCd + "|" + reserved + "|16,000"));
		assertTrue(dialogText(), dialogText().contains("제육정식  1\n   - 계란후라이\n\n된장찌개  1"));
	}

	@Test
	public void reservationMistakesShowTheAppsMessages() throws Exception {
		ActReservationMenu menu = openReservation();
		// an empty cart
		menu.findViewById(R.id.bt_reservation).performClick();
		assertEquals(menu.getString(R.string.valid_reservation_cart_empty), run.lastToast());
		// more than the 30,000 the user may pay: four plates with an egg
		ActReservationTopping topping = choose(menu, "제육정식");
		run.click("계란후라이");
		for (int i = 0; i < 3; i++)
			topping.findViewById(R.id.bt_plus).performClick();
		assertEquals("36,000", text(topping, R.id.tv_total_price));
		topping.findViewById(R.id.bt_ok).performClick();
		run.deliverResult(topping, menu);
		assertEquals(menu.getString(R.string.valid_reservation_impossible_price), run.lastToast());
		assertEquals(0, ((ViewGroup) menu.findViewById(R.id.v_cart)).getChildCount());
		// a day the store takes no reservation
		run.deliverResult(okAt(choose(menu, "제육정식")), menu);
		menu.findViewById(R.id.bt_reservation).performClick();
		ActReservationCalendar calendar = run.follow(ActReservationCalendar.class);
		daysOffered(calendar);
		day(calendar, false, "").performClick();
		assertEquals(calendar.getString(R.string.valid_reservation_impossible_date2), run.lastToast());
		assertTrue(Shadows.shadowOf(calendar).getNextStartedActivity() == null);
		// no network: the calendar says so
		StubServer.stop();
		run.current = menu;
		menu.findViewById(R.id.bt_reservation).performClick();
		ActReservationCalendar offline = run.follow(ActReservationCalendar.class);
		run.until("the failure's message", () -> offline.getString(R.string.error_default_msg).equals(run.lastToast()));
	}

	/** From the app's start: the store tab, the store's screen, its reservation button. */
	private ActReservationMenu openReservation() {
		main = run.logIn("01090909090", "pass9090");
		store = run.openStore("한솥정식 시청점");
		run.until("the store's options", () -> run.screen().contains("예약"));
		run.click("예약");
		ActReservationMenu menu = run.follow(ActReservationMenu.class);
		run.until("the menus", () -> run.screen().contains("제육정식"));
		return menu;
	}

	/** Taps a menu of the grid: its topping screen (given a copy of the menu, as Android does), once the toppings are loaded. */
	private ActReservationTopping choose(ActReservationMenu menu, String name) {
		run.current = menu;
		run.click(name);
		Intent start = Shadows.shadowOf(menu).getNextStartedActivity();
		assertEquals(ActReservationTopping.class.getName(), start.getComponent().getClassName());
		ActReservationTopping topping = run.launch(ActReservationTopping.class, AppRun.parcelled(start));
		run.until("the toppings", () -> topping.findViewById(R.id.v_topping).getVisibility() == View.VISIBLE);
		return topping;
	}

	private static Activity okAt(ActReservationTopping topping) {
		topping.findViewById(R.id.bt_ok).performClick();
		return topping;
	}

	/** Waits for the calendar to mark the days the stand-in offers. */
	private void daysOffered(ActReservationCalendar calendar) {
		run.until("the bookable days", () -> !((java.util.List<?>) AppRun.field(calendar, "availableDates")).isEmpty());
	}

	/** The first day cell of the month shown that is marked bookable or not, after the day given (yyyyMMdd). */
	private static View day(Activity calendar, boolean marked, String after) {
		ViewGroup table = calendar.findViewById(R.id.tlCalendar);
		for (int i = 1; i < table.getChildCount(); i++)
			for (int j = 0; j < 7; j++) {
				View cell = ((ViewGroup) table.getChildAt(i)).getChildAt(j);
				if (cell.getVisibility() == View.VISIBLE && (cell.findViewById(R.id.tvInfo).getVisibility() == View.VISIBLE) == marked
						&& ((String) cell.getTag()).compareTo(after) > 0)
					return cell;
			}
		return null;
	}

	/** Taps the first bookable day after today (in this month or the next); answers it (yyyyMMdd). */
	private String tapBookableDay(ActReservationCalendar calendar) {
		daysOffered(calendar);
		View cell = day(calendar, true, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		if (cell == null) {
			calendar.findViewById(R.id.bt_next).performClick();
			cell = day(calendar, true, "");
		}
		cell.performClick();
		return (String) cell.getTag();
	}

	/** Turns the picker to the value, as a finger's scroll does: the picker tells its listener. */
	private static void turn(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		NumberPicker.OnValueChangeListener l = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
		l.onValueChange(picker, old, value);
	}

	/** The texts of the ticket detail dialog that shows. */
	private static String dialogText() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.layoutTicket) != null)
				return String.join("|", AppRun.texts(d.getWindow().getDecorView()));
		return "";
	}

	/** Android hands a finished screen's result, parcelled, to the screen that started it. */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
