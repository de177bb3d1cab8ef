package com.mivedor.uticket;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import stubserver.StubServer;

/**
 * Drives the app as a user would under Robolectric: starts the server stand-in, launches
 * activities, lets the main looper run while the network answers, follows the activities the app
 * starts by itself, and reads the texts of a screen.
 */
public class AppRun {
	public StubServer server;
	public Activity current;
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	public AppRun() throws Exception {
		server = StubServer.start();
		// A new process has no cached session: statics outlive a test in Robolectric's sandbox.
		app.common.AppPrefs.userSession = null;
		app.common.AppPrefs.prefs = null;
		app.common.AppPrefs.prefsEditor = null;
		app.common.TicketFragment.tabMode = app.common.TicketFragment.TabMode.TAB_NORMAL;
	}

	/** Launches an activity (created, started, resumed, visible). */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls);
		i.setClass(RuntimeEnvironment.getApplication(), cls);
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		controllers.add(c);
		current = c.get();
		return c.get();
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; screen "
						+ current.getClass().getSimpleName() + ": " + texts(current.getWindow().getDecorView())
						+ "; last toast: " + lastToast() + "; requests: " + server.requests);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the looper run a little (for answers that change nothing visible). */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger pulls the list or grid down from its top and lets go (the looper does not run). */
	public static void pullDown(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 310, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 310, 0));
	}

	/** Waits for the app to start an activity of the class, then launches it as Android would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow(Class<T> cls) {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] found = new Intent[1];
		until("an intent for " + cls.getSimpleName(), () -> {
			Intent next;
			while ((next = Shadows.shadowOf(current).getNextStartedActivity()) != null
					|| (next = app.getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return launch(cls, found[0]);
	}

	/** From the app's start: the login screen, the phone number and password, then the main screen. */
	public com.mivedor.uticket.ui.act.main.ActMain logIn(String phone, String password) {
		launch(com.mivedor.uticket.ui.act.ActIntro.class, null);
		follow(com.mivedor.uticket.ui.act.login.ActLogin.class);
		type(R.id.login_phone, phone);
		type(R.id.login_password, password);
		current.findViewById(R.id.login).performClick();
		com.mivedor.uticket.ui.act.main.ActMain main = follow(com.mivedor.uticket.ui.act.main.ActMain.class);
		settle(300);
		return main;
	}

	/** Clicks the visible view that shows the text (or its nearest clickable parent) on the current screen or its latest dialog. */
	public void click(String text) {
		View v = null;
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			v = find(dialog.getWindow().getDecorView(), text);
		if (v == null)
			v = find(current.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no view shows \"" + text + "\" on " + current.getClass().getSimpleName()
					+ ": " + texts(current.getWindow().getDecorView()));
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the main screen's store tab: the Korean stores, then the store's screen. */
	public com.mivedor.uticket.ui.act.storepoint.ActStoreDetail openStore(String store) {
		until("the categories", () -> app.common.StoreListFragment.getInstance().getView().findViewById(R.id.progressBar)
				.getVisibility() != View.VISIBLE && screen().contains("한식"));
		itemClick("한식");
		until("the store", () -> screen().contains(store));
		click(store);
		return follow(com.mivedor.uticket.ui.act.storepoint.ActStoreDetail.class);
	}

	/** Taps the list row (of any list on screen) that shows the text. */
	public void itemClick(String text) {
		View v = find(current.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof android.widget.AdapterView))
			v = (View) v.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		list.performItemClick(v, list.getPositionForView(v), 0);
		settle(100);
	}

	static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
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

	/** Types into the EditText with the id on the current screen. */
	public void type(int id, String text) {
		((android.widget.EditText) current.findViewById(id)).setText(text);
	}

	/** All the texts of the current screen, joined. */
	public String screen() {
		return String.join("|", texts(current.getWindow().getDecorView()));
	}

	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				out.add(t.toString());
			CharSequence h = ((TextView) v).getHint();
			if ((t == null || t.length() == 0) && h != null && h.length() > 0)
				out.add("[" + h + "]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	public void close() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
	}

	/** The calendar's enabled, shown cell of the given day, or null. */
	static View dayView(View v, CalendarDay day) {
		if (v.getClass().getSimpleName().equals("DayView") && v.isEnabled() && v.getVisibility() == View.VISIBLE) {
			try {
				java.lang.reflect.Method getDate = v.getClass().getMethod("getDate");
				getDate.setAccessible(true);
				if (day.equals(getDate.invoke(v)))
					return v;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = dayView(((ViewGroup) v).getChildAt(i), day);
				if (found != null)
					return found;
			}
		return null;
	}

	static CalendarDay daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		return CalendarDay.from(c);
	}

	/** Android hands a finished screen's result, parcelled, to the screen that started it. */
	void deliverResult(Activity child, Activity parent) {
		org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(child);
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " is not finishing");
		Intent data = shadow.getResultIntent();
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), data == null ? null : parcelled(data));
		current = parent;
		settle(100);
	}

	/** A copy of the intent that went through a parcel, as Android hands it to another screen. */
	static Intent parcelled(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** A field of the app's object: what an answer fills before any view shows it. */
	static Object field(Object of, String name) {
		try {
			java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The newest entry of one of the stand-in's lists. */
	org.json.JSONObject last(String list) throws Exception {
		return server.data.list(list).getJSONObject(server.data.list(list).length() - 1);
	}
}
