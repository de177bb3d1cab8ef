/*
 * Drives the app's start from end to end through the shared run of AppTest. Each test launches the
 * app or logs in, follows the screens the app opens by itself, and checks what the screen shows
 * and what the stub server recorded. The server's data and request log are read directly, so the
 * tests cover the app's requests as well as its UI. The last test stops the server so the app
 * falls back to its offline QR entry, and it starts a new server at the end.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.ui.act.ActIntro;
import com.mivedor.uticket.ui.act.ActOfflineQrcode;
import com.mivedor.uticket.ui.act.login.ActAgreement;
import com.mivedor.uticket.ui.act.login.ActLogin;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.AppPrefs;
import stubserver.StubServer;

import org.junit.Test;

/** The start: login screen, logging in, agreements, a stored session, login mistakes, offline QR. */
public class StartTest extends AppTest {
	@Test
	public void logInShowsMainScreenWithNameAndBalance() {
		ActMain main = run.logIn("01011112222", "pass1234");
		// The name reaches the stored session only after the user-info request answers, so the
		// test polls with until instead of reading it once.
		run.until("the user's name from 1012", () -> "김민수".equals(AppPrefs.getUserSession(main).getUsrNm()));
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Page 2 of the main pager, selected just above, is the points tab. Its balance arrives
		// after a request, so the test waits for it.
		run.until("the balance on the points tab", () -> run.screen().contains("115,000"));
	}

	@Test
	public void missingAgreementsAreAskedBeforeTheMainScreen() throws Exception {
		run.launch(ActIntro.class, null);
		run.follow(ActLogin.class);
		run.click("고유 아이디");
		run.type(R.id.login_phone, "parkseojun");
		run.type(R.id.login_password, "pass3456");
		run.current.findViewById(R.id.login).performClick();
		ActAgreement agreement = run.follow(ActAgreement.class);
		run.click("확인");
		assertEquals(agreement.getString(R.string.you_must_agree_all), run.lastToast());
		agreement.findViewById(R.id.btnAll).performClick();
		run.click("확인");
		run.follow(ActMain.class);
		// User 3 is the account that logged in with the unique id. After the full agreement, the
		// server must hold Y for it.
		assertEquals("Y", run.server.data.user(3).getJSONObject("agreements").getString("useAgreYn"));
	}

	@Test
	public void storedSessionIsValidatedAndRefreshed() {
		run.logIn("01011112222", "pass1234");
		run.launch(ActIntro.class, null);
		run.follow(ActMain.class);
		// Launching the intro again with a session already stored makes the app validate its auth
		// key and then renew it, so both requests must appear in the server's log.
		assertTrue(run.server.requests.contains("PUT /v6/authKeys/validate"));
		assertTrue(run.server.requests.contains("PUT /v6/authKeys"));
	}

	@Test
	public void loginMistakesShowTheAppsMessages() {
		run.launch(ActIntro.class, null);
		ActLogin login = run.follow(ActLogin.class);
		run.current.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.plz_owner_phone2), run.lastToast());
		run.type(R.id.login_phone, "01011112222");
		run.current.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.plz_password), run.lastToast());
		run.type(R.id.login_password, "abc");
		run.current.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.plz_over_4char_password), run.lastToast());
		run.type(R.id.login_password, "wrong123");
		run.current.findViewById(R.id.login).performClick();
		// The fail count comes only with the server's answer to the wrong password, so the toast
		// is polled rather than read at once.
		run.until("the server's fail count", () -> run.lastToast().contains("1"));
		assertEquals(String.format(login.getString(R.string.login_failed_count), 1),
				((android.widget.TextView) login.findViewById(R.id.tv_logintext)).getText().toString());
	}

	@Test
	public void unreachableServerOffersTheOfflineQr() throws Exception {
		run.logIn("01011112222", "pass1234");
		StubServer.stop();
		ActIntro intro = run.launch(ActIntro.class, null);
		run.until("the offline QR entry", () -> intro.findViewById(R.id.llOfflineQrcode).getVisibility() == View.VISIBLE);
		intro.findViewById(R.id.llOfflineQrcode).performClick();
		run.click(intro.getString(R.string.yes));
		ActOfflineQrcode qr = run.follow(ActOfflineQrcode.class);
		ImageView image = qr.findViewById(R.id.ivQrcode);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// The new server is stored in run.server, so later code that reads run.server finds a
		// running one.
		run.server = StubServer.start();
	}
}
