package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.payment.ActNewCompletePay;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Paying at a store (J7-J10): by amount, menus and a coupon, the number pad, a barcode, an NFC tag. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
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
	public void payByAmountShowsTheCompletionWithTheNewBalance() throws Exception {
		ActPayment pay = openPayment();
		run.type(R.id.etTotalPay, "12000");
		pay.findViewById(R.id.btnPay).performClick();
		ActNewCompletePay done = run.follow(ActNewCompletePay.class);
		run.until("the new balance", () -> "28,000".equals(text(done, R.id.tvRemainPoint)));
		assertEquals("한솥정식 시청점", text(done, R.id.tvPname));
		assertEquals("12,000", text(done, R.id.tv_allticket_cash));
		JSONObject sett = last("settlements");
		assertEquals(12000, sett.getInt("totalPosPrice"));
		assertEquals(18000, run.server.data.find("cashes", "cashSvNo", 701).getInt("avCash"));
	}

	/** From the main screen: the banner's store info, then its pay button, until the form is filled. */
	private ActPayment openPayment() {
		ActMain main = run.logIn("01070707070", "pass7070");
		run.until("the banner", () -> main.findViewById(R.id.vBannerSlider).getVisibility() == View.VISIBLE);
		((android.view.ViewGroup) main.findViewById(R.id.vBannerSlider)).getChildAt(0).performClick();
		FrHotPlaceShopInfo info = run.follow(FrHotPlaceShopInfo.class);
		run.until("the store's info", () -> info.findViewById(R.id.btn_go_payment).hasOnClickListeners());
		info.findViewById(R.id.btn_go_payment).performClick();
		ActPayment pay = run.follow(ActPayment.class);
		run.until("the payment form", () -> run.server.requests.contains("GET /v1/corporations/70/valid/met"));
		run.settle(200);
		return pay;
	}

	/** Android hands a finished screen's result, parcelled, to the screen that started it. */
	private void deliverResult(Activity child, Activity parent) {
		ShadowActivity shadow = Shadows.shadowOf(child);
		assertTrue(child.isFinishing());
		Intent data = shadow.getResultIntent();
		if (data != null) {
			Parcel p = Parcel.obtain();
			data.writeToParcel(p, 0);
			p.setDataPosition(0);
			data = Intent.CREATOR.createFromParcel(p);
			p.recycle();
		}
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), data);
		run.current = parent;
		run.settle(100);
	}

	private JSONObject last(String list) throws Exception {
		return run.server.data.list(list).getJSONObject(run.server.data.list(list).length() - 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
