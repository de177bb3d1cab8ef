/*
 * Gives every screen a Firebase analytics logger from onCreate, NFC foreground dispatch that runs
 * between onResume and onPause, and a helper that swaps the body view. enableNfcDispatch stores a
 * redirect target and, if the screen is already resumed, starts dispatch at once; otherwise
 * onResume picks the target up. The nfcDispatching flag records whether dispatch was turned on, so
 * onPause disables it only when it was enabled.
 */
package app.common;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivedor.uticket.R;

/**
 * Base of the app's screens: an AppCompatActivity with the analytics logger, NFC foreground
 * dispatch and the content-body helper that the screens share.
 */
public class BaseActivity extends AppCompatActivity {

	/** Analytics event logger, ready from onCreate. */
	protected FirebaseAnalytics analytics;

	/** Where NFC tags go while this screen is in front; null sends them to this screen. */
	private Intent nfcDispatchIntent = null;
	private boolean nfcDispatching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startNfcDispatch();
	}

	@Override
	protected void onPause() {
		// Dispatch is disabled before super.onPause, while the activity is still resumed. The flag
		// is cleared first, so a disable that throws is only logged and not tried again.
		if (nfcDispatching) {
			nfcDispatching = false;
			try {
				getNfcAdapter().disableForegroundDispatch(this);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		super.onPause();
	}

	/** The device's NFC adapter, or null when it has none. */
	public NfcAdapter getNfcAdapter() {
		return NfcAdapter.getDefaultAdapter(this);
	}

	/**
	 * Sends the NFC tags read while this screen is in front to the given activity (delivered to
	 * its onNewIntent when it is already on top).
	 */
	public void enableNfcDispatch(Intent intent) {
		nfcDispatchIntent = intent;
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
			startNfcDispatch();
		}
	}

	private void startNfcDispatch() {
		NfcAdapter adapter = getNfcAdapter();
		// With no adapter, or with NFC switched off, dispatch is not started and nfcDispatching
		// stays false.
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		// The stored intent is copied, so adding SINGLE_TOP does not change it. With no stored
		// intent, tags come back to this screen's own class, and SINGLE_TOP delivers them to
		// onNewIntent of an instance already on top.
		Intent target = nfcDispatchIntent != null ? new Intent(nfcDispatchIntent) : new Intent(this, getClass());
		target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent per screen and
		// replaces its extras on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, target,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentHelper.flagMutable);
		try {
			adapter.enableForegroundDispatch(this, pendingIntent, null, null);
			nfcDispatching = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the given view as the screen body: it replaces whatever R.id.contents_layout holds and
	 * fills it.
	 */
	protected void showContent(View view) {
		ViewGroup contentsLayout = (ViewGroup) findViewById(R.id.contents_layout);
		if (contentsLayout == null || view == null) {
			return;
		}
		contentsLayout.removeAllViews();
		// A view still attached to another parent is detached first, because addView throws
		// IllegalStateException for a view that already has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentsLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
