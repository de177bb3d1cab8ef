/*
 * Runs the first step of a group payment: the current user sets an own share, adds participants
 * with theirs, posts the request and moves to ActTogetherPayStep2. onCreate loads source caps into
 * paymentState and asks the server for an unfinished group payment. With none, initViews runs and
 * requestPointMode starts a chain through updateLimitViews, requestUserInfo and applyPayInfo,
 * which loads usable cash via requestUsableItems when buying is allowed. The watcher and focus
 * handlers wrap their field rewrites in removeWatchers and addWatchers. Participants sit in
 * selectedUsers, whose reqCash strings updateTotalPay sums into sharedTotal; requestPay puts the
 * current user first and sends everything as JSON.
 */
package com.mivedor.uticket.ui.act.payment.together;

import app.common.Models;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.coupon.ActUseCouponSelect;
import com.mivedor.uticket.ui.act.payment.ActInputSiksinPay;
import com.mivedor.uticket.ui.act.payment.ActMenuCalculator;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.custom.UserCashListView;
import com.mivedor.uticket.ui.frag.point.UserCashListView2;

import app.common.ScreenTracker;
import app.common.ApiRequest;
import app.common.UrlConfig;
import app.common.ResponseParser;
import app.common.BaseActivity;
import app.common.KeyboardAwareLayout;
import app.common.PayDivisionDialog;
import app.common.StringKeys;
import app.common.PayInfo;
import app.common.AppPrefs;
import app.common.SelectionCache;
import app.common.ParamBuilder;
import app.common.SikconModels;
import app.common.PointFormatter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child screens report back through onActivityResult, keyed by REQUEST_SIKSIN_PAY,
 * REQUEST_COUPON_SELECT and the literal codes 713 (memo screen), 1010 (participant picker), 1111
 * (step two) and 33900 (menu calculator).
 */
public class ActTogetherPayStep1 extends BaseActivity {
	private Handler mainHandler;
	/**
	 * Intent extra keys read in onCreate. MEMO_EXTRA is also the key used to send the memo to
	 * ActMemo and to read it back from that screen's result.
	 */
	public static String PNAME_EXTRA = "EXTRA_STR_PNAME";
	public static String PID_EXTRA = "EXTRA_INT_PID";
	public static String PAR_TIME_EXTRA = "EXTRA_PAR_TIME";
	public static String MEMO_EXTRA = "EXTRA_STR_MEMO";
	public static String MY_VALID_CASH_EXTRA = "EXTRA_MY_VALID_CASH";
	public static String MY_VALID_COUPON_EXTRA = "EXTRA_MY_VALID_COUPON";
	public static String MY_VALID_LIMIT_EXTRA = "EXTRA_MY_VALID_LIMIT";
	public static String MY_VALID_PULLDOWN_EXTRA = "EXTRA_MY_VALID_PULLDOWN";
	public static String MY_VALID_SUGP_EXTRA = "EXTRA_MY_VALID_SUGP";
	public static String STORE_SPAY_YN_EXTRA = "EXTRA_STORE_SPAY_YN";
	/**
	 * Request codes for the siksin pay entry screen and the coupon picker; onActivityResult
	 * matches results against them.
	 */
	public static int REQUEST_SIKSIN_PAY = 2;
	public static int REQUEST_COUPON_SELECT = 3;

	private LinearLayout setLayout;
	private LinearLayout totalPayLayout;
	private LinearLayout pointModeLayout;
	private LinearLayout ticketModeLayout;
	private LinearLayout unableBuyLayout;
	private LinearLayout peopleLayout;
	private TextView buyCountText;
	private TextView ticketMyPayText;
	private TextView unableBuyDescText;
	private TextView totalPayText;
	private EditText sumPointEdit;
	private ScrollView scrollView;

	private Button requestPayButton;
	private Button addPeopleButton;
	private Button divisionButton;

	private UserCashListView cashListView;
	private TextView oneTimeLimitWonText;
	private TextView limitDayWonText;
	private TextView limitRemainWonText;
	private ImageButton expandButton;
	private ImageButton minusButton;
	private ImageButton plusButton;

	/**
	 * Both are set once in initViews from the clock. dayOfWeek uses Calendar numbering (Sunday is
	 * 1), so dayOfWeek - 1 indexes a useDay string from its first character. nowHhmm is the time
	 * as an HHmm integer, e.g. 13:05 becomes 1305, and is compared against startHi/endHi strings
	 * parsed the same way.
	 */
	private int dayOfWeek;
	private int nowHhmm;
	// 현재 가용한도
	private int validCash;
	private String pname;
	private ArrayList<Models.StoreTime> timeRanges;
	private int unitAmount = 0; // 1회 가용한도
	private int dayLimit = 0; // 1일 가용한도
	private int dayUsed = 0; // 1일 사용금액
	/**
	 * Computed in applyPayInfo as dayLimit - dayUsed and clamped at zero, e.g. 20000 - 8000 gives
	 * 12000 while 10000 - 12000 gives 0. The amount and plus-button checks compare against it
	 * unless noLimit is set.
	 */
	private int remainingDayLimit = 0; // 1일 잔여한도
	/**
	 * Used outside point mode: updateTotalPay sets the own point amount to unitAmount *
	 * ticketCount, and requestPay sends it as the current user's reqCnt.
	 */
	private int ticketCount = 0; // 구매수량
	private int maxPerOrder = 0; // 1회 구매 가능 장수

	private int pid;
	private final String codeLevel1 = "00001";
	private final String codeLevel2 = "00002";
	private final String codeLevel3 = "00003";
	private final String codeLevel4 = "00004";
	private PayDivisionDialog divisionDialog = null;
	private Context context = null;
	/**
	 * Taken from the intent, then replaced by the ucnNo in the payment response before it is
	 * passed to step two.
	 */
	private int ucnNo = 0;

	/**
	 * Set in openDivisionDialog to the participant count plus one for the current user; the
	 * dialog's confirm callback divides by it.
	 */
	private int peopleCount;
	/**
	 * Company number from the user info response. The participant picker receives it, so it is
	 * still null if that response has not arrived yet.
	 */
	private String crpNo;

	/**
	 * True when the user info has no day cash or a value of zero or below. It turns off the daily
	 * remaining-limit checks in onAmountChanged and on the plus button.
	 */
	private boolean noLimit = false;
	/**
	 * pointMode starts from the intent, but requestPointMode overwrites it with the server's
	 * dirCashYn. In point mode the amount is typed freely; otherwise it is counted in units of
	 * unitAmount.
	 */
	private boolean pointMode = false;
	private boolean ticketMode = false;
	private boolean mealMode = false;
	private boolean holidayCheck = false;
	private boolean hideLimit = false;
	/**
	 * Set from the memo screen's result and sent with the payment; it stays null until the user
	 * writes one.
	 */
	private String memo;
	/**
	 * The intent's sale type, mapped to a settTypeCode both for the unfinished-payment query and
	 * for the payment body.
	 */
	private String saleType = null;

	/**
	 * Participants. reqCash holds the amount in point mode or the ticket count in ticket mode, and
	 * reqCnt holds the unit count outside point mode. updateTotalPay removes the current user's
	 * entry from this list and requestPay inserts one at index 0, so the contents change during
	 * the flow.
	 */
	private ArrayList<Models.UserInfo> selectedUsers = new ArrayList<Models.UserInfo>();
	/**
	 * Menu list from the intent. onCreate zeroes its counts, the calculator's result replaces it,
	 * and requestPay clears it when its total does not match the total pay.
	 */
	private ArrayList<Models.MenuSimple> menuItems = new ArrayList<Models.MenuSimple>();

	private ArrayList<Models.MealPo> mealList = new ArrayList<Models.MealPo>();
	/**
	 * User info from the server; it is null until requestUserInfo answers. The division checks
	 * read its daily count fields.
	 */
	private Models.UserInfo paymentInfo = null;

	//결제금액 입력 관련
	LinearLayout sumPointLayout = null;
	/**
	 * Rows for the payment sources. They are bound in initViews and made visible according to the
	 * enabled flags in paymentState.
	 */
	LinearLayout siksinPointLayout = null;
	LinearLayout couponLayout = null;
	LinearLayout pulldownLayout = null;
	LinearLayout sugpLayout = null;
	LinearLayout siksinPayLayout = null;

	TextView sumPointText = null;
	EditText siksinPointEdit = null;
	TextView siksinCouponText = null;

	EditText pulldownEdit = null;
	EditText sugpEdit = null;
	EditText siksinPayEdit = null;

	/**
	 * Position of the chosen siksin pay card in SelectionCache, -1 when none is chosen.
	 * SelectionCache.getIdAt turns it into the card id sent with the payment.
	 */
	private int spayCardIndex = -1;

	/**
	 * Coupons chosen in the coupon picker. They are passed back to the picker on the next visit
	 * and sent with the payment.
	 */
	private ArrayList selectedCoupons = new ArrayList<>();

	/**
	 * Holds the amount, cap and enabled flag for the point, coupon, pulldown, sugp and siksin pay
	 * sources. Its getTotal is what the total field, the cash list and the checks use as the
	 * current user's own amount.
	 */
	private PayInfo paymentState = new PayInfo();

	View.OnClickListener divisionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActTogetherPayStep1.this.openDivisionDialog();
		}

	};

	TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ActTogetherPayStep1.this.onAmountChanged(s.toString());
		}
	};

	/**
	 * Detaches the five amount watchers so code can call setText on these fields without the
	 * watchers firing and rewriting the fields again in a loop. Each use is followed by
	 * addWatchers.
	 */
	private void removeWatchers() {
		sumPointEdit.removeTextChangedListener(pointWatcher);
		siksinPointEdit.removeTextChangedListener(siksinPointWatcher);
		siksinPayEdit.removeTextChangedListener(siksinPayWatcher);
		pulldownEdit.removeTextChangedListener(pulldownWatcher);
		sugpEdit.removeTextChangedListener(sugpWatcher);
	}

	/**
	 * Watches the total field. The typed total is spread over the sources by applyTotalPointInput,
	 * then onAmountChanged applies the limits and refreshes the totals.
	 */
	TextWatcher pointWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The apply step calls setText on these same fields, so the watchers are detached
			// first and reattached at the end.
			ActTogetherPayStep1.this.removeWatchers();
			ActTogetherPayStep1.this.applyTotalPointInput(s.toString());
			ActTogetherPayStep1.this.onAmountChanged(s.toString());
			ActTogetherPayStep1.this.addWatchers();
		}
	};

	/**
	 * Each per-source watcher clamps its own value and then resets the checked cash rows, because
	 * the own total they were checked against has changed.
	 */
	TextWatcher siksinPointWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ActTogetherPayStep1.this.removeWatchers();
			ActTogetherPayStep1.this.applySiksinPointInput(s.toString());
			ActTogetherPayStep1.this.resetCashSelection();
			ActTogetherPayStep1.this.addWatchers();
		}
	};

	TextWatcher pulldownWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ActTogetherPayStep1.this.removeWatchers();
			ActTogetherPayStep1.this.applyPulldownInput(s.toString());
			ActTogetherPayStep1.this.resetCashSelection();
			ActTogetherPayStep1.this.addWatchers();
		}
	};

	TextWatcher sugpWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ActTogetherPayStep1.this.removeWatchers();
			ActTogetherPayStep1.this.applySugpInput(s.toString());
			ActTogetherPayStep1.this.resetCashSelection();
			ActTogetherPayStep1.this.addWatchers();
		}
	};

	TextWatcher siksinPayWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			ActTogetherPayStep1.this.removeWatchers();
			ActTogetherPayStep1.this.applySiksinPayInput(s.toString());
			ActTogetherPayStep1.this.resetCashSelection();
			ActTogetherPayStep1.this.addWatchers();
		}
	};

	/**
	 * Shared by the five amount fields. Losing focus recomputes the totals. Gaining focus on the
	 * siksin pay field opens ActInputSiksinPay with the current total, siksin pay amount and card
	 * index instead of letting the user type there.
	 */
	View.OnFocusChangeListener siksinFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				ActTogetherPayStep1.this.removeWatchers();
				ActTogetherPayStep1.this.updateTotalPay();
				ActTogetherPayStep1.this.resetCashSelection();
				ActTogetherPayStep1.this.addWatchers();
			}
			else {
				// The listener is attached to every amount field, so this check limits the screen
				// launch to the siksin pay field.
				if (ActTogetherPayStep1.this.siksinPayEdit.hasFocus()) {
					Intent intent = new Intent(ActTogetherPayStep1.this, ActInputSiksinPay.class);
					intent.putExtra("TOTAL_PRICE", ActTogetherPayStep1.this.paymentState.getTotal());
					intent.putExtra("SPAY_PRICE", ActTogetherPayStep1.this.paymentState.getSiksinPay());
					intent.putExtra("SPAY_CARD_INDEX", ActTogetherPayStep1.this.spayCardIndex);
					startActivityForResult(intent, REQUEST_SIKSIN_PAY);
					overridePendingTransition(R.anim.slide_top_in, R.anim.hold);
				}
			}
		}
	};

	/**
	 * Smallest position among the checked cash rows. toggleCashList uses it to scroll the
	 * collapsed one-row list to that row; it is reset to 0 when the amount changes.
	 */
	int checkedMinCount = 0;
	/**
	 * Recomputed by updateTotalPay from the participants' reqCash values, with values that fail to
	 * parse counting as 0.
	 */
	private int sharedTotal = 0;	//total 값을 제외한 수장 or 총금액 합

	/**
	 * Applies the amount returned by the coupon picker. Zero or below clears the coupon, an amount
	 * within the cap is kept, and an amount over the cap shows a toast and is clamped to
	 * getMaxCoupon. The caller detaches the watchers first because updateInputFields rewrites the
	 * fields.
	 */
	void applyCouponAmount(int couponPrice) {
		if (couponPrice <= 0) {
			paymentState.setCoupon(0);
			this.updateInputFields();
		}
		else {
			// A positive excess means the amount is above what the coupon source may cover.
			if (this.paymentState.getCouponExcess(couponPrice) <= 0) {
				paymentState.setCoupon(couponPrice);
			}
			else {
				Toast.makeText(ActTogetherPayStep1.this, R.string.over_coupon, Toast.LENGTH_SHORT).show();
				this.paymentState.setCoupon(this.paymentState.getMaxCoupon());
			}
			this.updateInputFields();
		}
	}

	/**
	 * Strips comma and period separators from the pulldown field and stores the value, clamped to
	 * the pulldown cap with a toast when it is over. Empty or zero input stores 0. Example:
	 * "12,500" becomes 12500.
	 */
	void applyPulldownInput(String input) {
		String pulldownText = "";
		if (input.length() != 0) pulldownText = input.replace(",", "").replace(".", "");

		// The condition passes for non-empty text whose value is above zero. Empty text or "0"
		// falls to the else branch and clears the source.
		if (pulldownText.length() > 0 && (pulldownText.length() <= 0 || Integer.parseInt(pulldownText) > 0)) {
			int pulldown = Integer.parseInt(pulldownText);
			if (paymentState.getPulldownExcess(pulldown) <= 0) {
				paymentState.setPulldown(pulldown);
			} else {
				Toast.makeText(ActTogetherPayStep1.this, R.string.over_pulldown, Toast.LENGTH_SHORT).show();
				paymentState.setPulldown(paymentState.getMaxPulldown());
			}
		} else {
			paymentState.setPulldown(0);
		}
		this.updateInputFields();
		// After setText rewrites the field, the cursor is placed at the end so typing continues
		// after the last digit.
		pulldownEdit.setSelection(pulldownEdit.length());
	}

	/**
	 * Stores the siksin pay amount without a cap check; empty or zero input stores 0.
	 * updateInputFields writes the formatted value back.
	 */
	void applySiksinPayInput(String input) {
		String siksinPayText = "";
		if (input.length() != 0) siksinPayText = input.replace(",", "").replace(".", "");

		if (siksinPayText.length() > 0 && (siksinPayText.length() <= 0 || Integer.parseInt(siksinPayText) > 0)) {
			int siksinPay = Integer.parseInt(siksinPayText);
			paymentState.setSiksinPay(siksinPay);
		} else {
			paymentState.setSiksinPay(0);
		}
		this.updateInputFields();
		siksinPayEdit.setSelection(siksinPayEdit.length());
	}

	/**
	 * Same parsing as the other sources, for the siksin point field. Values over the point cap
	 * show a toast and are clamped to getMaxPoint.
	 */
	void applySiksinPointInput(String input) {
		String siksinPointText = "";
		if (input.length() != 0) siksinPointText = input.replace(",", "").replace(".", "");

		if (siksinPointText.length() > 0 && (siksinPointText.length() <= 0 || Integer.parseInt(siksinPointText) > 0)) {
			int siksinPoint = Integer.parseInt(siksinPointText);
			if (this.paymentState.getPointExcess(siksinPoint) <= 0) {
				this.paymentState.setPoint(siksinPoint);
			} else {
				Toast.makeText(ActTogetherPayStep1.this, R.string.over_siksin_point, Toast.LENGTH_SHORT).show();
				this.paymentState.setPoint(this.paymentState.getMaxPoint());
			}
		} else {
			paymentState.setPoint(0);
		}
		this.updateInputFields();
		siksinPointEdit.setSelection(siksinPointEdit.length());
	}

	/**
	 * Same parsing for the sugp field, clamped to getMaxSugp with a toast when it is over.
	 */
	void applySugpInput(String input) {
		String sugpText = "";
		if (input.length() != 0) sugpText = input.replace(",", "").replace(".", "");

		if (sugpText.length() > 0 && (sugpText.length() <= 0 || Integer.parseInt(sugpText) > 0)) {
			int sugp = Integer.parseInt(sugpText);
			if (this.paymentState.getSugpExcess(sugp) <= 0) {
				this.paymentState.setSugp(sugp);
			} else {
				Toast.makeText(ActTogetherPayStep1.this, R.string.over_sugp, Toast.LENGTH_SHORT).show();
				this.paymentState.setSugp(this.paymentState.getMaxSugp());
			}
		} else {
			paymentState.setSugp(0);
		}
		this.updateInputFields();

		sugpEdit.setSelection(sugpEdit.length());
	}

	/**
	 * Spreads a typed total across the enabled sources in a fixed order: point, coupon, pulldown,
	 * sugp, then siksin pay. Each source takes what fits and passes the excess on. Example: a
	 * total of 15000 where getPointExcess returns 5000 sets point to 10000. If
	 * getCouponExcess(5000) then returns 2000, coupon gets 3000 and 2000 moves on to pulldown, and
	 * whatever sugp cannot take lands in siksin pay.
	 */
	void applyTotalPointInput(String input) {
		String totalPointText = "";
		if (input.length() != 0) totalPointText = input.replace(",", "").replace(".", "");

		if (totalPointText.length() > 0 && (totalPointText.length() <= 0 || Integer.parseInt(totalPointText) > 0)) {
			int totalPoint = Integer.parseInt(totalPointText);
			// When canPayTotal rejects the total, each capped source is filled to its maximum.
			// Siksin pay is then set to the entered total minus getTotal(), computed with siksin
			// pay at zero, so it receives the remainder.
			if (this.paymentState.canPayTotal(totalPoint) == false) {
				Toast.makeText(ActTogetherPayStep1.this, R.string.over_total_point, Toast.LENGTH_SHORT).show();
				paymentState.setPoint(this.paymentState.getMaxPoint());
				paymentState.setCoupon(this.paymentState.getMaxCoupon());
				paymentState.setPulldown(this.paymentState.getMaxPulldown());
				paymentState.setSugp(this.paymentState.getMaxSugp());
				paymentState.setSiksinPay(0);
				paymentState.setSiksinPay(totalPoint - this.paymentState.getTotal());
				updateInputFields();
				sumPointEdit.setSelection(sumPointEdit.length());
				return;
			}

			int useAmount = paymentState.getPointExcess(totalPoint);
			// A zero excess means the point source covers the whole total, so execution falls
			// through to clear the other sources.
			if (useAmount != 0) {
				paymentState.setPoint(totalPoint - useAmount);
				if (this.paymentState.couponEnabled) {
					int couponLeft = paymentState.getCouponExcess(useAmount);
					// Once a source absorbs the rest, the later sources are zeroed here. The
					// blocks that follow then run with zero left and keep those sources at zero.
					if (couponLeft == 0) {
						paymentState.setCoupon(useAmount);
						paymentState.setPulldown(0);
						paymentState.setSugp(0);
						paymentState.setSiksinPay(0);
					} else {
						paymentState.setCoupon(useAmount - couponLeft);
					}
					useAmount = couponLeft;
				}
				if (this.paymentState.pulldownEnabled) {
					int pulldownLeft = paymentState.getPulldownExcess(useAmount);
					if (pulldownLeft == 0) {
						this.paymentState.setPulldown(useAmount);
						paymentState.setSugp(0);
						paymentState.setSiksinPay(0);
					} else {
						this.paymentState.setPulldown(useAmount - pulldownLeft);
					}
					useAmount = pulldownLeft;
				}
				if (this.paymentState.sugpEnabled) {
					int sugpLeft = paymentState.getSugpExcess(useAmount);
					if (sugpLeft == 0) {
						paymentState.setSugp(useAmount);
						paymentState.setSiksinPay(0);
					} else {
						paymentState.setSugp(useAmount - sugpLeft);
					}
					useAmount = sugpLeft;
				}
				// Siksin pay has no excess check, so it takes whatever the earlier sources passed
				// on.
				if (this.paymentState.siksinPayEnabled) paymentState.setSiksinPay(useAmount);
				updateInputFields();
				sumPointEdit.setSelection(sumPointEdit.length());
				return;
			} else {
				paymentState.setPoint(totalPoint);
			}
		} else {
			paymentState.setPoint(0);
		}

		// Reached when point alone covers the total or the input is empty or zero. The other
		// sources are cleared so their old values do not add to the total.
		paymentState.setCoupon(0);
		paymentState.setPulldown(0);
		paymentState.setSugp(0);
		paymentState.setSiksinPay(0);
		updateInputFields();
		sumPointEdit.setSelection(sumPointEdit.length());
	}

	/**
	 * Writes paymentState back into the fields with thousands separators and leaves a field blank
	 * when its value is zero. Fields of disabled sources are not touched. Calling this with the
	 * watchers attached would re-enter them, which is why the handlers wrap it in removeWatchers
	 * and addWatchers.
	 */
	void updateInputFields() {
		if (paymentState.getTotal() > 0) sumPointEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getTotal())));
		else sumPointEdit.setText("");
		if (paymentState.pointEnabled) {
			if (paymentState.getPoint() > 0) siksinPointEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getPoint())));
			else siksinPointEdit.setText("");
		}
		if (paymentState.couponEnabled) {
			if (paymentState.getCoupon() > 0) siksinCouponText.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getCoupon())));
			else siksinCouponText.setText("");
		}
		if (paymentState.pulldownEnabled) {
			if (paymentState.getPulldown() > 0) pulldownEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getPulldown())));
			else pulldownEdit.setText("");
		}
		if (paymentState.sugpEnabled) {
			if (paymentState.getSugp() > 0) sugpEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getSugp())));
			else sugpEdit.setText("");
		}
		if (paymentState.siksinPayEnabled) {
			siksinPayEdit.setText(paymentState.getSiksinPay() > 0 ? PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getSiksinPay())) : "");
		}
	}

	/**
	 * Checks the own amount against the one-time, available and daily limits, stores it in
	 * paymentState, and refreshes the totals and the cash list. In ticket mode the amount is a
	 * count, and rejected input only loses its last digit in the displayed text. In point mode the
	 * total field is rewritten from paymentState.
	 */
	void onAmountChanged(String s) {
		String amountText = s;
		// Empty text counts as 0; separators are removed before parsing.
		if (amountText.length() == 0) amountText = "0";
		else amountText = amountText.replace(",", "").replace(".", "");

		// Keeps at most eight digits so the value fits an int, e.g. "123456789" becomes
		// "12345678".
		if (amountText.length() > 8) amountText = amountText.substring(0, 8);

		if (ticketMode) {
			if (amountText.length() > 0) {
				int amount = Integer.parseInt(amountText);
				if (!mealMode) {
					// With siksin pay or coupon enabled, the limit checks are skipped and the
					// amount is stored as entered.
					if (paymentState.siksinPayEnabled || paymentState.couponEnabled) {
						paymentState.setPoint(amount);
						cashListView.setTotalPay(paymentState.getTotal());
					}
					else {
						// The checks run in order: the one-time limit (when unitAmount is above
						// 0), then the available cash from the cash list, then the daily remaining
						// limit unless noLimit is set. The first failure shows its toast and drops
						// the last digit. Example: unitAmount 10 and amount 12 shows the one-time
						// toast and leaves "1" for display.
						boolean isOverUnitAmount = unitAmount < amount ? true : false;
						boolean isOverAvailPoint = amount > cashListView.getTotalAvCash() ? true : false;
						boolean isOverLimitOneDay = amount > remainingDayLimit ? true : false;

						if (unitAmount > 0 && isOverUnitAmount) {
							Toast.makeText(this.getApplicationContext(), getString(R.string.sheet_over_usage_limit_one), Toast.LENGTH_SHORT).show();
							amountText = amountText.substring(0, amountText.length() - 1);
						} else if (isOverAvailPoint) {
							Toast.makeText(this.getApplicationContext(), getString(R.string.over_available_sheet), Toast.LENGTH_SHORT).show();
							amountText = amountText.substring(0, amountText.length() - 1);
						} else if (!noLimit && isOverLimitOneDay) {
							Toast.makeText(this.getApplicationContext(), getString(R.string.sheet_over_usage_limit_one_day), Toast.LENGTH_SHORT).show();
							amountText = amountText.substring(0, amountText.length() - 1);
						} else {
							paymentState.setPoint(amount);
							cashListView.setTotalPay(paymentState.getTotal());
						}
					}
				}
				// The display is rewritten only when the formatted text differs from the input.
				String tempStr = formatCurrency(amountText);
				if (!tempStr.equalsIgnoreCase(s)) ticketMyPayText.setText(tempStr);
			}
		} else {
			// Binds the total field if it has not been bound yet.
			if (sumPointEdit == null) sumPointEdit = (EditText) this.findViewById(R.id.etSumPoint);
			if (amountText.length() > 0) {
				sumPointEdit.setSelected(true);
				int amount = Integer.parseInt(amountText);

				if (!mealMode) {
					String validLimit = cashListView.getTotalAvCash() + "";
					// Same three limit flags as in ticket mode, with point-specific messages; on a
					// failure paymentState keeps its previous amount.
					boolean isOverUnitAmount = amount > unitAmount ? true : false;
					boolean isOverAvailPoint = amount > cashListView.getTotalAvCash() ? true : false;
					boolean isOverLimitOneDay = amount > remainingDayLimit ? true : false;

					if (paymentState.siksinPayEnabled || paymentState.couponEnabled) {
						paymentState.setPoint(amount);
						cashListView.setTotalPay(paymentState.getTotal());
					} else if (unitAmount > 0 && isOverUnitAmount) {
						Toast.makeText(this.getApplicationContext(), getString(R.string.over_usage_limit_one), Toast.LENGTH_SHORT).show();
						amountText.substring(0, amountText.length() - 1);
					} else if (isOverAvailPoint) {
						Toast.makeText(this.getApplicationContext(), getString(R.string.over_available_point), Toast.LENGTH_SHORT).show();
						amountText.substring(0, amountText.length() - 1);
					} else if (!noLimit && isOverLimitOneDay) {
						Toast.makeText(this.getApplicationContext(), getString(R.string.over_usage_limit_one_day), Toast.LENGTH_SHORT).show();
						amountText.substring(0, amountText.length() - 1);
					} else {
						paymentState.setPoint(amount);
						cashListView.setTotalPay(paymentState.getTotal());
					}
				}
				else {
					// In meal mode a cap applies only when the first meal entry has a mealMax.
					// validCash above -1 is then the cap, and an amount over it loses its last
					// digit. Example: validCash 8000 and a typed 80001 becomes 8000.
					if (mealList.size() > 0 && mealList.get(0).mealMax != null) {
						int validCash = this.validCash;
						if(validCash > -1 && validCash < amount) {
							Toast.makeText(
									this.getApplicationContext(),
									R.string.over_support_price_desc,
									Toast.LENGTH_SHORT).show();
							amountText = amountText.substring(0, amountText.length() - 1);
							amount = amountText.length() > 0 ? Integer.parseInt(amountText) : 0;
						}
					}
					paymentState.setPoint(amount);
				}

				// The field is redisplayed from paymentState.getTotal rather than from the typed
				// text, so it shows what was actually stored.
				String tempStr = formatCurrency(String.valueOf(paymentState.getTotal()));
				if (!tempStr.equalsIgnoreCase(s)) {
					sumPointEdit.setText(tempStr);
					sumPointEdit.setSelection(sumPointEdit.length());
				}
			}
			else {
				// Reached when stripping the separators leaves nothing, e.g. an input of ",". The
				// own amount is zeroed and the field is set to select its text on focus.
				paymentState.setPoint(0);
				sumPointEdit.setSelected(false);
				sumPointEdit.setSelectAllOnFocus(true);
				cashListView.setTotalPay(paymentState.getTotal());
			}
		}

		// The totals are refreshed after every change. Outside meal mode the checked cash rows are
		// cleared and the list is collapsed, because their sum no longer matches the new amount.
		updateTotalPay();

		if ( !	mealMode ) {
			cashListView.resetSelection();
			checkedMinCount = 0;
			toggleCashList(expandButton, false);
		}
	}


	/**
	 * Handles the pay button, the coupon row, the expand button and the minus and plus buttons.
	 * The minus and plus cases break to the shared tail that resets checkedMinCount and collapses
	 * the cash list; the other cases return before it.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnRequestPay:
					// The button is disabled at once to block repeated taps. Each early return
					// re-enables it, and requestPay's callbacks re-enable it after the response.
					ActTogetherPayStep1.this.requestPayButton.setEnabled(false);

					if (ActTogetherPayStep1.this.paymentState.getTotal() == 0) {
						Toast.makeText(getApplicationContext(), ActTogetherPayStep1.this.getString(R.string.enter_my_payment_price), Toast.LENGTH_SHORT).show();
						ActTogetherPayStep1.this.requestPayButton.setEnabled(true);
						return;
					}
					else if (ActTogetherPayStep1.this.selectedUsers.size() <= 0) {
						Toast.makeText(getApplicationContext(), ActTogetherPayStep1.this.getString(R.string.plz_add_people), Toast.LENGTH_SHORT).show();
						ActTogetherPayStep1.this.requestPayButton.setEnabled(true);
						return;
					}
					else if (ActTogetherPayStep1.this.paymentState.siksinPayEnabled && ActTogetherPayStep1.this.paymentState.getSiksinPay() > 0 && SelectionCache.getIdAt(spayCardIndex) == -1) {
						Intent intent = new Intent(ActTogetherPayStep1.this, ActInputSiksinPay.class);
						intent.putExtra("TOTAL_PRICE", ActTogetherPayStep1.this.paymentState.getTotal());
						intent.putExtra("SPAY_PRICE", ActTogetherPayStep1.this.paymentState.getSiksinPay());
						intent.putExtra("SPAY_CARD_INDEX", spayCardIndex);
						startActivityForResult(intent, REQUEST_SIKSIN_PAY);
						overridePendingTransition(R.anim.slide_top_in, R.anim.hold);
						ActTogetherPayStep1.this.requestPayButton.setEnabled(true);
						return;
					}
					else {
						// Every participant must have a positive reqCash. An empty, zero or
						// non-numeric value sets checkedZero and stops the loop. Example: reqCash
						// "0" for the second participant blocks the payment with the input prompt.
						boolean checkedZero = false;
						int selectedUserCount = 0;
						for(int i = 0; i < selectedUsers.size(); i++) {
							String countText = selectedUsers.get(i).reqCash;
							if(countText != null && countText.length() > 0) {
								try {
									selectedUserCount = Integer.parseInt(countText);
								} catch(NumberFormatException ne) {
									ne.printStackTrace();
									selectedUserCount = 0;
								}

								if(selectedUserCount > 0) continue;
								else {
									checkedZero = true;
									break;
								}
							}
							else {
								checkedZero = true;
								break;
							}
						}

						// The group total must be above zero. Outside meal mode the checked cash
						// rows must then add up exactly to the own total, e.g. an own total of
						// 12000 with rows checked for 10000 shows the select-more toast.
						if(ActTogetherPayStep1.this.sharedTotal + ActTogetherPayStep1.this.paymentState.getTotal() > 0 && !checkedZero) {
							if(!ActTogetherPayStep1.this.mealMode) {
								ArrayList<Models.CheckedCash> checkedList = ActTogetherPayStep1.this.cashListView.getCheckedCashList();
								int totalChecked = 0;
								for (int i=0; i<checkedList.size(); i++) totalChecked += checkedList.get(i).amount;

								if(totalChecked != ActTogetherPayStep1.this.paymentState.getTotal()) {
									Toast.makeText(
											ActTogetherPayStep1.this,
											ActTogetherPayStep1.this.ticketMode ?
													ActTogetherPayStep1.this.getString(R.string.plz_more_select_ticket)
													:ActTogetherPayStep1.this.getString(R.string.plz_more_select_point),
											Toast.LENGTH_SHORT
									).show();
									requestPayButton.setEnabled(true);
									return;
								}
							}
						}
						else {
							Toast.makeText(getApplicationContext(),
									ActTogetherPayStep1.this.pointMode && ActTogetherPayStep1.this.ticketMode ?
											ActTogetherPayStep1.this.getString(R.string.plz_input_sheet)
											: ActTogetherPayStep1.this.getString(R.string.plz_input_price
									),
									Toast.LENGTH_SHORT
							).show();
							requestPayButton.setEnabled(true);
							return;
						}
					}
					ActTogetherPayStep1.this.requestPay();
					return;

				// Opens the coupon picker with the current coupon amount and, when there are any,
				// the coupons already chosen.
				case R.id.etSiksinCoupon: {
					String validPoint = ActTogetherPayStep1.this.sumPointEdit.getText().toString().replace(",", "");
					String validCoupon = ActTogetherPayStep1.this.siksinPointEdit.getText().toString().replace(",", "");

					Intent intent = new Intent(ActTogetherPayStep1.this, ActUseCouponSelect.class);
					intent.putExtra("FROM", "ActTogetherPay");
					intent.putExtra("COUPON_PRICE", ActTogetherPayStep1.this.paymentState.getCoupon());

					if (ActTogetherPayStep1.this.selectedCoupons.size() > 0)
						intent.putExtra("SelectedCouponArr", selectedCoupons);

					startActivityForResult(intent, REQUEST_COUPON_SELECT);
					return;
				}

				case R.id.ibExpand:
					toggleCashList(v, true);
					return;

				// Outside point mode this lowers the unit count. Otherwise the own amount goes
				// down by one through onAmountChanged, which applies the same limit checks as
				// typing.
				case R.id.ibMinus:
					if(ActTogetherPayStep1.this.ticketCount > 0) {
						ActTogetherPayStep1.this.ticketCount--;
						buyCountText.setText(ActTogetherPayStep1.this.ticketCount + "");
						updateTotalPay();
						cashListView.resetSelection();
					}
					else if(ActTogetherPayStep1.this.paymentState.getPoint() > 0) {
						onAmountChanged((ActTogetherPayStep1.this.paymentState.getPoint()-1) + "");
					}
					break;

				case R.id.ibPlus:
					if(!ActTogetherPayStep1.this.ticketMode) {
						// Outside ticket mode the next count is priced before it is accepted.
						// Example: unitAmount 5000 and ticketCount 2 tests 15000 against the
						// available cash and, unless noLimit is set, against the daily remaining
						// limit.
						boolean isOverTotalAvCash = ActTogetherPayStep1.this.unitAmount*(ActTogetherPayStep1.this.ticketCount+1)
								> cashListView.getTotalAvCash() ? true : false;
						boolean isOverLimitOneDay = ActTogetherPayStep1.this.unitAmount*(ActTogetherPayStep1.this.ticketCount+1)
								> ActTogetherPayStep1.this.remainingDayLimit ? true : false;

						if (isOverTotalAvCash) {
							Toast.makeText(
									ActTogetherPayStep1.this.getApplicationContext(),
									ActTogetherPayStep1.this.pointMode && ActTogetherPayStep1.this.ticketMode ?
											ActTogetherPayStep1.this.getString(R.string.over_available_sheet)
											: ActTogetherPayStep1.this.getString(R.string.over_available_point
									),
									Toast.LENGTH_SHORT
							).show();
							return;
						} else if (noLimit == false && isOverLimitOneDay) {
							Toast.makeText(
									ActTogetherPayStep1.this.getApplicationContext(),
									ActTogetherPayStep1.this.pointMode && ActTogetherPayStep1.this.ticketMode ?
											ActTogetherPayStep1.this.getString(R.string.sheet_over_usage_limit_one_day)
											: ActTogetherPayStep1.this.getString(R.string.over_usage_limit_one_day
									),
									Toast.LENGTH_SHORT
							).show();
							return;
						}

						ActTogetherPayStep1.this.ticketCount++;
						buyCountText.setText(ActTogetherPayStep1.this.ticketCount + "");
						updateTotalPay();
						cashListView.resetSelection();
					}
					else {
						// In ticket mode the plus button raises the own count by one via
						// onAmountChanged.
						onAmountChanged((ActTogetherPayStep1.this.paymentState.getPoint()+1) + "");
					}
					break;

				default:
					return;
			}

			// Shared tail for the minus and plus cases.
			checkedMinCount = 0;
			toggleCashList(expandButton, false);
		}
	};

	/**
	 * Tells the cash list the new own total and clears its checked rows, because they were chosen
	 * for the previous total.
	 */
	private void resetCashSelection() {
		cashListView.setTotalPay(paymentState.getTotal());
		cashListView.resetSelection();
	}

	/**
	 * Adds an invisible full-screen KeyboardAwareLayout to learn when the soft keyboard shows or
	 * hides. While the keyboard is shown the total pay bar is hidden. After it hides, the bar
	 * returns 400 ms later, and the total field gets a "0" hint again when it is empty.
	 */
	private void setupKeyboardListener() {
		KeyboardAwareLayout root = new KeyboardAwareLayout(this);

		addContentView(root, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		root.setOnShownKeyboard(new KeyboardAwareLayout.OnKeyboardShownListener() {
			@Override
			public void onKeyboardShown() {
				if(sumPointEdit != null && sumPointEdit.isFocused()) sumPointEdit.setHint("");
				if( totalPayLayout != null )
					totalPayLayout.setVisibility(View.GONE);
			}
		});
		root.setOnHiddenKeyboard(new KeyboardAwareLayout.OnKeyboardHiddenListener() {
			@Override
			public void onKeyboardHidden() {
				if(sumPointEdit != null && sumPointEdit.getText().length() <= 0) sumPointEdit.setHint("0");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						totalPayLayout.setVisibility(View.VISIBLE);
					}
				}, 400);
			}
		});
	}

	/**
	 * Reads the intent extras before any view work, because initViews (run later from
	 * checkExistingUcns) depends on paymentState and the mode flags.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_together_pay_step1);
		// Handler on the main looper; checkExistingUcns and requestPay use it to post UI work from
		// their catch blocks.
		mainHandler = new Handler(Looper.getMainLooper());
		context = this;

		setupKeyboardListener();

		Intent intent = getIntent();

		// The field reads "totalValidCash". The local validCash declared below reads
		// MY_VALID_CASH_EXTRA and is passed only to paymentState.init.
		validCash = intent.getIntExtra("totalValidCash", 0);
		pid = intent.getIntExtra(PID_EXTRA, -1);
		pname = intent.getStringExtra(PNAME_EXTRA);
		int validLimit = intent.getIntExtra(MY_VALID_LIMIT_EXTRA, -1);
		int validCash = intent.getIntExtra(MY_VALID_CASH_EXTRA, -1);
		int validCoupon = intent.getIntExtra(MY_VALID_COUPON_EXTRA, 0);
		int validPulldown = intent.getIntExtra(MY_VALID_PULLDOWN_EXTRA, 0);
		int validSugp = intent.getIntExtra(MY_VALID_SUGP_EXTRA, 0);
		boolean storeSpayYn = intent.getBooleanExtra(STORE_SPAY_YN_EXTRA, false);

		// Sets each source's cap and enabled flag; initViews reads these flags to choose which
		// rows to show.
		this.paymentState.init(validLimit, validCash, validCoupon, validPulldown, validSugp, storeSpayYn);

		timeRanges = intent.getParcelableArrayListExtra(PAR_TIME_EXTRA);
		// pointMode is provisional here; requestPointMode replaces it with the server's value.
		pointMode = intent.getBooleanExtra("is_point_mode", false);
		ticketMode = intent.getBooleanExtra("is_ticket_mode", false);
		mealMode = intent.getBooleanExtra("EXTRA_MEAL_MODE", false);
		saleType = intent.getStringExtra("INTENT_DATA_SALE_TYPE");

		// hideLimit hides the limit panel, the own limit set layout and the participants'
		// available-cash labels.
		hideLimit = AppPrefs.getUserSession(this).getPointHideYn().equals("Y") ? true : false;

		// 식단 or 음식주문 결제가 아닌 경우 최대 가용한도 표시
		if (mealMode == false && hideLimit == false) {
				findViewById(R.id.layoutLimitInfo)
				.setVisibility(View.VISIBLE);
		}
		mealList = (ArrayList<Models.MealPo>) intent.getSerializableExtra("EXTRA_MEAL_LIST");
		ucnNo = intent.getIntExtra("ucn_no", 0);
		menuItems = (ArrayList<Models.MenuSimple>) intent.getSerializableExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA);

		// Counts are zeroed so the menu calculator starts empty.
		for (Models.MenuSimple menu : menuItems) {
			menu.cnt = 0;
		}

		holidayCheck = intent.getBooleanExtra("EXTRA_IS_HOLYDAY_CHECK", false);

		// Restores the card selection held in SelectionCache so an earlier choice is reused.
		this.spayCardIndex = SelectionCache.indexOfSelected();

		// View setup waits for this check. Until it answers, initViews has not run and the view
		// fields are null.
		checkExistingUcns();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.screen_together_pay_approval);
	}

	/**
	 * Binds the views and the fixed listeners. Values that need the server, such as limits and
	 * point mode, are filled in later by updateLimitViews and applyPayInfo.
	 */
	private void initViews() {
		Calendar c = Calendar.getInstance();
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		Date curTime = c.getTime();
		// HHmm formatted and parsed as an int, e.g. 09:07 gives "0907" and then 907; comparisons
		// against startHi/endHi use the same form.
		nowHhmm = Integer.parseInt(sdf.format(curTime));


		MyTopTitle header = (MyTopTitle) this.findViewById(R.id.header);
		header.setTitleName(getString(R.string.together_payment));
		header.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.bt_agree_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActTogetherPayStep1.this, ActSeeonWebView.class);
				intent.putExtra("url",UrlConfig.getInstance(ActTogetherPayStep1.this).getUrl(14));
				startActivity(intent);

			}
		});

		// The memo button appears only when the session's memo flag is "Y"; its result arrives
		// under request code 713.
		if(AppPrefs.getUserSession(this).getUcnMemoYn() != null && AppPrefs.getUserSession(this).getUcnMemoYn().equals("Y")) {
			header.setRightTextButton(getString(R.string.memo),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(ActTogetherPayStep1.this,
									ActMemo.class);
							i.putExtra(MEMO_EXTRA, memo);
							i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(i, 713);
						}
					});
		}

		scrollView = (ScrollView)this.findViewById(R.id.scrollView1);
		// The content stays hidden until requestUserInfo has applied the user info.
		scrollView.setVisibility(View.GONE);

		TextView pnameText = (TextView) findViewById(R.id.tvPname);
		pnameText.setText(pname);

		((LinearLayout) findViewById(R.id.layoutPname))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View wView) {
						Intent intent = new Intent(ActTogetherPayStep1.this,
								FrHotPlaceShopInfo.class);
						intent.putExtra("EXTRA_KEY_PID", pid);
						startActivity(intent);
					}
				});
		pointModeLayout = (LinearLayout) findViewById(R.id.layoutPointMode);

		sumPointEdit = (EditText) findViewById(R.id.etSumPoint);
		sumPointLayout = (LinearLayout) findViewById(R.id.layoutSumPoint);
		siksinPointLayout = (LinearLayout) findViewById(R.id.layoutSiksinPoint);
		couponLayout = (LinearLayout) findViewById(R.id.layoutCoupon);
		pulldownLayout = (LinearLayout) findViewById(R.id.layoutPulldown);
		sugpLayout = (LinearLayout) findViewById(R.id.layoutSugp);
		siksinPayLayout = (LinearLayout) findViewById(R.id.layoutSiksinPay);

		sumPointText = (TextView) findViewById(R.id.tvSumPoint);
		siksinPointEdit = (EditText) findViewById(R.id.etSiksinPoint);
		siksinCouponText = (TextView) findViewById(R.id.etSiksinCoupon);

		pulldownEdit = (EditText) findViewById(R.id.etPulldown);

		sugpEdit = (EditText) findViewById(R.id.etSugp);
		siksinPayEdit = (EditText) findViewById(R.id.etSiksinPay);
		siksinCouponText.setOnClickListener(buttonClickListener);

		// With no enabled source the source block is hidden. With two or more, the total field is
		// shown; a single total typed there is spread by applyTotalPointInput. With exactly one
		// source neither branch runs.
		if (paymentState.getEnabledCount() == 0) {
			pointModeLayout.setVisibility(View.GONE);
		} else if (paymentState.getEnabledCount() >= 2) {
			sumPointText.setText(R.string.sum_pay_edit_text);
			sumPointEdit.setHint(R.string.enter_total_price);
			sumPointLayout.setVisibility(View.VISIBLE);
		}
		siksinPointLayout.setVisibility(this.paymentState.pointEnabled ? View.VISIBLE : View.GONE);
		couponLayout.setVisibility(this.paymentState.couponEnabled ? View.VISIBLE : View.GONE);
		pulldownLayout.setVisibility(this.paymentState.pulldownEnabled ? View.VISIBLE : View.GONE);
		sugpLayout.setVisibility(this.paymentState.sugpEnabled ? View.VISIBLE : View.GONE);
		siksinPayLayout.setVisibility(this.paymentState.siksinPayEnabled ? View.VISIBLE : View.GONE);

		ticketModeLayout = (LinearLayout) findViewById(R.id.layoutTicketMode);
		minusButton = (ImageButton) findViewById(R.id.ibMinus);
		plusButton = (ImageButton) findViewById(R.id.ibPlus);
		buyCountText = (TextView) findViewById(R.id.tvBuyEa);
		ticketMyPayText = (TextView) findViewById(R.id.tvTicketMyPay);

		// A point-and-ticket purchase starts at one ticket.
		if (pointMode && ticketMode) {
			paymentState.setPoint(1);
			buyCountText.setText(paymentState.getTotal() + "");
		} else {
			buyCountText.setText(ticketCount + "");
		}
		minusButton.setOnClickListener(buttonClickListener);
		plusButton.setOnClickListener(buttonClickListener);

		unableBuyLayout = (LinearLayout) findViewById(R.id.layoutUnableBuy);
		unableBuyDescText = (TextView) findViewById(R.id.tvUnableBuyDesc);

		setLayout = (LinearLayout) findViewById(R.id.setLayout);
		totalPayLayout = (LinearLayout) findViewById(R.id.layoutTotalPay);
		requestPayButton = (Button) findViewById(R.id.btnRequestPay);
		requestPayButton.setOnClickListener(buttonClickListener);

		expandButton = (ImageButton) findViewById(R.id.ibExpand);
		// The tag string "true" or "false" records whether the cash list is expanded;
		// toggleCashList reads and flips it.
		expandButton.setTag("false");
		expandButton.setOnClickListener(buttonClickListener);

		cashListView = (UserCashListView) findViewById(R.id.lvPaymentList);
		// Tapping a cash row re-applies the current list height without flipping the expanded
		// state.
		cashListView.setContentViewClickListener(new UserCashListView2.ContentClickListener() {
			@Override
			public void onContentClick() {
				toggleCashList(expandButton, false);
			}
		});

		peopleLayout = (LinearLayout) findViewById(R.id.layout_people);
		addPeopleButton = (Button) findViewById(R.id.btn_add_people);
		addPeopleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives the company number and the current participants; its result
				// arrives under 1010.
				Intent intent = new Intent(ActTogetherPayStep1.this, ActUserSelect.class);
				intent.putExtra("crpNo", crpNo);
				intent.putExtra("select_list", selectedUsers);
				startActivityForResult(intent, 1010);

				ScreenTracker.trackScreen(ActTogetherPayStep1.this, R.string.screen_together_pay_add_user);
			}
		});

		divisionButton = (Button) findViewById(R.id.btn_Division);
		divisionButton.setOnClickListener(this.divisionClickListener);

		// The split button is hidden outside point mode and in ticket mode.
		if (!pointMode || ticketMode) {
			divisionButton.setVisibility(View.GONE);
		}

		totalPayText = (TextView) findViewById(R.id.tvTotalPay);

		// The menu calculator appears in point mode without ticket mode when the store has menu
		// items; its result arrives under 33900.
		if (ticketMode == false && pointMode) {
			if (menuItems != null && menuItems.size() > 0) {
				LinearLayout calculatorButton = (LinearLayout) findViewById(R.id.btnMenuCalculator);
				if (menuItems.size() > 0) {
					calculatorButton.setVisibility(View.VISIBLE);
					calculatorButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ActTogetherPayStep1.this, ActMenuCalculator.class);
							intent.putExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA, menuItems);
							intent.putExtra(ActMenuCalculator.STORES_STR_NO_EXTRA, pid);
							intent.putExtra(ActMenuCalculator.IS_LIMIT_CHECK_EXTRA, false);
							startActivityForResult(intent, 33900);
						}
					});
				}
			}
		}
	}

	/**
	 * Sums the participants' reqCash into sharedTotal and shows the own and group totals. Outside
	 * point mode it also sets the own amount to unitAmount * ticketCount, e.g. 5000 * 3 gives
	 * 15000.
	 */
	private void updateTotalPay() {
		sharedTotal = 0;
		int selectedUserNo = AppPrefs.getUserSession(ActTogetherPayStep1.this).getUserNo();
		// newSelectedUsers is the same list object, so the current user's entry is removed from
		// selectedUsers itself. requestPay later inserts that entry again at index 0.
		ArrayList<Models.UserInfo> newSelectedUsers = selectedUsers;
		if(newSelectedUsers != null && newSelectedUsers.size() > 0) {
			for(int i=0; i<newSelectedUsers.size(); i++) {
				if(newSelectedUsers.get(i).usrNo == selectedUserNo) {
					newSelectedUsers.remove(i);
					break;
				}
			}
		}
		for(int i=0; i<newSelectedUsers.size(); i++) {
			int selectedUserPay = 0;
			try {
				// A null or non-numeric reqCash makes parseInt throw NumberFormatException, and
				// the participant then counts as 0.
				selectedUserPay = Integer.parseInt(newSelectedUsers.get(i).reqCash);
			}
			catch(NumberFormatException ne) {
			}
			sharedTotal += selectedUserPay;
		}

		if (pointMode) {
			if(ticketMode) {
				// In ticket mode the count label and the own pay label both show the own amount,
				// which here is a ticket count.
				ticketMyPayText.setText(PointFormatter.formatNumberWithCommas(paymentState.getTotal() + ""));
				buyCountText.setText(PointFormatter.formatNumberWithCommas(paymentState.getTotal() + ""));
				cashListView.setTotalPay(paymentState.getTotal());
			}
			// The group total shown is the own amount plus sharedTotal, e.g. 10000 + 7000 = 17000.
			totalPayText.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getTotal() + sharedTotal)));
		} else {
			paymentState.setPoint(unitAmount * ticketCount);
			ticketMyPayText.setText(PointFormatter.formatNumberWithCommas(paymentState.getTotal() + ""));
			totalPayText.setText(PointFormatter.formatNumberWithCommas(String.valueOf(paymentState.getTotal() + sharedTotal)));
			cashListView.setTotalPay(paymentState.getTotal());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		// Results are dispatched by request code. Request 1111 with RESULT_OK falls through to
		// finish() at the end, and so does a cancel from request 1111.
		if(resultCode == RESULT_OK) {
			if(requestCode == 713) {
				if(i != null) memo = i.getStringExtra(MEMO_EXTRA);
				return;
			}
			else if (requestCode == 1010) {
				if(i != null) {
					// Merges the picked users into selectedUsers, skipping any usrNo already
					// present. It also builds a comma list of every picked usrNo, e.g. picks 12
					// and 34 produce "12,34", so requestAddedUsers can fetch their available cash.
					ArrayList<Models.UserInfo> resultList = (ArrayList<Models.UserInfo>)i.getSerializableExtra("result");
					String addedUser = "";
					for(Models.UserInfo newUser : resultList) {
						addedUser += newUser.usrNo + ",";
						boolean isOverlabUser = false;
						for(Models.UserInfo user : selectedUsers) {
							if(newUser.usrNo == user.usrNo) {
								isOverlabUser = true;
							}
						}
						if(! isOverlabUser) {
							selectedUsers.add(newUser);
						}
					}

					// 추가된 유저의 가용금액을 다시 조회한다.
					if(! PointFormatter.isNullOrEmpty(addedUser) ) {
						addedUser = addedUser.substring(0, addedUser.length()-1); //콤마 제거...
						// The rows are rebuilt in requestAddedUsers' callback, after validCash
						// arrives.
						requestAddedUsers(addedUser);
						return;
					}
				}
				return;
			}
			else if( requestCode == 1111 ) {
				if( i != null ) {
					// Forwards step two's posSettNo and is_ucns to the screen that opened this
					// one, before this screen finishes.
					int posSettNo = i.getIntExtra("posSettNo", -1);
					boolean isUcns = i.getBooleanExtra("is_ucns", false);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("posSettNo", posSettNo);
					returnIntent.putExtra("is_ucns", isUcns);
					setResult(RESULT_OK, returnIntent);
				}
				else {
					setResult(RESULT_OK);
				}
			}
			else if (requestCode == 33900) {
				if (i != null) {
					// Shows the calculator total when it is above zero and hides it otherwise.
					// requestPay compares this text with the total pay to decide whether to send
					// menuItems.
					LinearLayout layoutTotalPrice = (LinearLayout)findViewById(R.id.layoutTotalPrice);
					TextView tvPrice = (TextView)findViewById(R.id.tvInputPrice);
					int totalPrice = i.getIntExtra(ActMenuCalculator.TOTAL_CASH_EXTRA, 0);
					String price = null;
					if (totalPrice > 0) {
						layoutTotalPrice.setVisibility(View.VISIBLE);
						price = PointFormatter.formatNumberWithCommas(String.valueOf(totalPrice));
					} else {
						layoutTotalPrice.setVisibility(View.GONE);
					}
					tvPrice.setText(price);
					menuItems = (ArrayList<Models.MenuSimple>)i.getSerializableExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA);
				}
				return;
			}
			else if (requestCode == REQUEST_SIKSIN_PAY) {
				if (i != null) {
					// Stores the chosen card and amount. When the watchers are attached, setText
					// here fires the siksin pay watcher. Focus then moves to the total field, so
					// the siksin pay field loses focus and its focus listener recomputes the
					// totals.
					this.spayCardIndex = i.getIntExtra("SPAY_CARD_INDEX", -1);
					int getSiksinPayPrice = i.getIntExtra("SPAY_PRICE", 0);
					paymentState.setSiksinPay(getSiksinPayPrice);
					this.siksinPayEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(getSiksinPayPrice)));
					this.siksinPayEdit.setSelection(this.siksinPayEdit.length());
				}
				sumPointEdit.requestFocus();
				return;
			}
			else {
				// Only the coupon picker's result is left; any other code, or a missing intent, is
				// ignored.
				if (requestCode != REQUEST_COUPON_SELECT || i == null) return;

				ArrayList couponList = (ArrayList) i.getSerializableExtra("SelectedCouponArr");
				this.selectedCoupons.clear();
				if(couponList != null && couponList.size() > 0) this.selectedCoupons.addAll(couponList);

				String getCouponAmount = i.getStringExtra("UseCouponPrice");
				// The price arrives as text with commas, e.g. "3,000" becomes 3000; a missing
				// value counts as 0.
				int couponAmount = PointFormatter.isNullOrEmpty(getCouponAmount) ? 0 : Integer.parseInt(getCouponAmount.replace(",", ""));
				// The watchers are detached while applyCouponAmount and updateTotalPay rewrite the
				// fields.
				removeWatchers();
				applyCouponAmount(couponAmount);
				updateTotalPay();
				addWatchers();

				sumPointEdit.requestFocus();
				return;
			}
		}
		else if( resultCode != RESULT_CANCELED || requestCode != 1111 ) {
			// A non-OK result ends here unless it is a cancel from step two, which finishes this
			// screen.
			return;
		}

		finish();
	}

	/**
	 * Reattaches the five amount watchers. TextView keeps a list of watchers, so calling this
	 * twice without removeWatchers in between would register each watcher twice.
	 */
	private void addWatchers() {
		sumPointEdit.addTextChangedListener(pointWatcher);
		siksinPointEdit.addTextChangedListener(siksinPointWatcher);
		siksinPayEdit.addTextChangedListener(siksinPayWatcher);
		pulldownEdit.addTextChangedListener(pulldownWatcher);
		sugpEdit.addTextChangedListener(sugpWatcher);
	}

	/**
	 * Rebuilds one row per participant in one of three layouts: a ticket counter in
	 * point-and-ticket mode, a free amount field in point mode, and a unit counter outside point
	 * mode. The rows write back into selectedUsers and call updateTotalPay.
	 */
	private void refreshPeopleList() {
		peopleLayout.removeAllViews();

		for (int i = 0; i < selectedUsers.size(); i++) {
			final Models.UserInfo user = selectedUsers.get(i);
			String fName;

			if (pointMode) {
				if (ticketMode) {
					// Ticket mode row, where reqCash is a ticket count. A participant without a
					// count gets 1 when validCash is at least 1, and 0 otherwise.
					View cellView = View.inflate(this, R.layout.together_pay_cell_2, null);
					final TextView tvName = (TextView) cellView.findViewById(R.id.tvName);
					final TextView tvPart = (TextView) cellView.findViewById(R.id.tvPart);
					final ImageButton ibMinus = (ImageButton) cellView.findViewById(R.id.ibMinus);
					final ImageButton ibPlus = (ImageButton) cellView.findViewById(R.id.ibPlus);
					final LinearLayout llTicket = (LinearLayout)cellView.findViewById(R.id.llTicket);
					final LinearLayout llSheet = (LinearLayout)cellView.findViewById(R.id.llSheet);
					final TextView txtNotEnoughTiket = (TextView) cellView.findViewById(R.id.txt_not_enough_ticket);
					final TextView txtValidCash = (TextView) cellView.findViewById(R.id.txt_validCash);
					final TextView tvTickerQTY = (TextView) cellView.findViewById(R.id.tvBuyEa);
					final TextView tvPoint = (TextView) cellView.findViewById(R.id.tvPoint);

					llTicket.setVisibility(View.GONE);
					llSheet.setVisibility(View.VISIBLE);

					if (user.reqCash != null && user.reqCash.length() > 0) {
						tvPoint.setText(PointFormatter.formatNumberWithCommas(user.reqCash));
					} else {
						if(selectedUsers.get(i).validCash >= 1) {
							selectedUsers.get(i).reqCash = 1 + "";
							tvTickerQTY.setText(1 + "");
						}
						else {
							selectedUsers.get(i).reqCash = 0 + "";
							tvTickerQTY.setText(0 + "");
						}

						tvPoint.setText(PointFormatter.formatNumberWithCommas(1 + ""));
						selectedUsers.get(i).reqCash = tvTickerQTY.getText().toString();
					}
					ibMinus.setEnabled(true);

					// A validCash of -1 shows the unlimited label. A validCash of 0 shows the red
					// amount label and the not-enough notice, and disables minus.
					if(user.validCash != -1) {
						if(user.validCash == 0) {
							final SpannableStringBuilder sb = buildAvailableText(user, Color.RED);

							txtValidCash.setText(sb, TextView.BufferType.SPANNABLE);
							txtNotEnoughTiket.setVisibility(View.VISIBLE);
							ibMinus.setEnabled(false);
						}
						else {
							String validCashAmount = PointFormatter.formatNumberWithCommas(String.valueOf(user.validCash));
							String validCashText = "가용수량 "+validCashAmount + "장";

							txtNotEnoughTiket.setVisibility(View.INVISIBLE);
							txtValidCash.setText(validCashText);
						}
					} else {
						txtNotEnoughTiket.setVisibility(View.INVISIBLE);
						txtValidCash.setText("가용수량 무제한");
					}

					// The row index is stored as the view id so the handlers can find their user
					// through view.getId(). Deleting a participant rebuilds the rows so these
					// indices stay aligned with the list.
					ibMinus.setId(i);
					ibMinus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							txtNotEnoughTiket.setVisibility(View.GONE);
							int buyCnt = 1;
							if(selectedUsers.get(view.getId()).reqCash != null && selectedUsers.get(view.getId()).reqCash.length() > 0) {
								buyCnt = Integer.parseInt(selectedUsers.get(view.getId()).reqCash);
							}
							// The count does not go below 1.
							if (buyCnt > 1) {
								buyCnt -= 1;
								tvTickerQTY.setText("" + buyCnt);
								tvPoint.setText(PointFormatter.formatNumberWithCommas(buyCnt + ""));
								selectedUsers.get(view.getId()).reqCash = String.valueOf(buyCnt);
								updateTotalPay();
							}
						}
					});

					ibPlus.setId(i);
					ibPlus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (user.reqCash != null && user.reqCash.length() > 0 ) {
								// Plus is allowed when validCash is -1 or when the next count
								// stays within validCash. Example: validCash 3 with reqCash "3"
								// tests 4 and shows the not-enough notice instead.
								if (user.validCash == -1  || Integer.parseInt(user.reqCash) + 1 <= user.validCash) {
									int buyCnt = 1;
									if(selectedUsers.get(view.getId()).reqCash != null && selectedUsers.get(view.getId()).reqCash.length() > 0) {
										buyCnt = Integer.parseInt(selectedUsers.get(view.getId()).reqCash);
									}
									buyCnt += 1;
									tvTickerQTY.setText("" + buyCnt);
									tvPoint.setText(PointFormatter.formatNumberWithCommas(buyCnt + ""));
									selectedUsers.get(view.getId()).reqCash = String.valueOf(buyCnt);
									updateTotalPay();
								} else {
									txtNotEnoughTiket.setVisibility(View.VISIBLE);
								}
							}
						}
					});

					ImageButton btnDel = (ImageButton)cellView.findViewById(R.id.ibDel);
					btnDel.setId(i);
					btnDel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							txtNotEnoughTiket.setVisibility(View.GONE);
							selectedUsers.remove(view.getId());
							peopleLayout.removeAllViews();
							refreshPeopleList();
						}
					});
					fName = user.usrNm;

					String siknemName = user.positionNm;
					if (siknemName != null && siknemName.length() > 0) {
						fName += ("(" + siknemName + ")");
					}
					tvName.setText(fName);

					// Only the last segment of the part path is shown, e.g. "A > B > C" shows "C".
					String[] temp = user.usrPart.split(">");
					String lastTeamName = temp[temp.length - 1].trim();
					tvPart.setText(lastTeamName);
					peopleLayout.addView(cellView);
				}
				else {
					// Point-mode row: the participant's amount is typed and checked against
					// validCash as it changes.
					View cellView = View.inflate(this, R.layout.together_pay_cell, null);
					final TextView tvName = (TextView) cellView
							.findViewById(R.id.tvName);
					final TextView tvPart = (TextView) cellView
							.findViewById(R.id.tvPart);
					final TextView txtNotEnoughPoint = (TextView) cellView
							.findViewById(R.id.txt_not_enough_point);
					final TextView txtValidCash = (TextView) cellView
							.findViewById(R.id.txt_validCash);
					final EditText etPoint = (EditText) cellView
							.findViewById(R.id.etPoint);

					txtValidCash.setVisibility(hideLimit ? View.GONE : View.VISIBLE);

					if (user.validCash != -1) {
						if(user.validCash == 0) {
							final SpannableStringBuilder sb = buildAvailableText(user, Color.RED);

							txtValidCash.setText(sb, TextView.BufferType.SPANNABLE);
							txtNotEnoughPoint.setVisibility(View.VISIBLE);
							etPoint.setEnabled(false);
						}
						else {
							String validCashAmount = PointFormatter.formatNumberWithCommas(user.validCash + "");
							String validCashText = "";
							if ((AppPrefs.getUserSession(this).getMealYn().equals("Y"))) {
								validCashText ="가용금액 ";
							} else {
								validCashText ="가용포인트 ";
							}
							validCashText += validCashAmount+"원";
							txtNotEnoughPoint.setVisibility(View.GONE);
							txtValidCash.setText(validCashText);
						}
					} else {
						txtNotEnoughPoint.setVisibility(View.GONE);
						String validCashText="";
						if ((AppPrefs.getUserSession(this).getMealYn().equals("Y"))) {
							validCashText ="가용금액 무제한";
						} else {
							validCashText ="가용포인트 무제한";
						}
						txtValidCash.setText(validCashText);
					}

					// A stored amount that is already above validCash is highlighted and cleared,
					// so a new one must be entered.
					if (user.reqCash != null && user.reqCash.length() > 0) {
						if(user.validCash != -1 && Integer.parseInt(user.reqCash) > user.validCash) {
							etPoint.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_1));
							txtNotEnoughPoint.setVisibility(View.VISIBLE);

							SpannableStringBuilder sb = buildAvailableText(user, Color.RED);

							txtValidCash.setText(sb, TextView.BufferType.SPANNABLE);
							user.reqCash = null;
						}
						else {
							etPoint.setText(PointFormatter.formatNumberWithCommas(user.reqCash));
							etPoint.setSelected(true);
						}
					}
					etPoint.setId(i);
					final EditText pointEdit = etPoint;
					TextView.OnEditorActionListener editActionListener = new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
													  KeyEvent event) {
							// On the keyboard action the keyboard is hidden. An empty or "0"
							// amount clears the field and its selected state; otherwise the normal
							// available-cash label and background return.
							PointFormatter.hideKeyboard(getApplicationContext(), (EditText) v);

							if( selectedUsers.get(pointEdit.getId()).reqCash == null || selectedUsers.get(pointEdit.getId()).reqCash.equals("") || selectedUsers.get(pointEdit.getId()).reqCash.equals("0")) {
								v.setSelected(false);

								pointEdit.setText( null );

								return false;
							}

							v.setSelected(true);
							if( user.validCash != -1) {
								String validCashAmount = PointFormatter.formatNumberWithCommas(user.validCash+"");
								String validCashText = "";
								if ((AppPrefs.getUserSession(ActTogetherPayStep1.this).getMealYn().equals("Y"))) {
									validCashText ="가용금액 ";
								} else {
									validCashText ="가용포인트 ";
								}
								validCashText+=validCashAmount+"원";
								txtValidCash.setText(validCashText);
								txtNotEnoughPoint.setVisibility(View.GONE);

								pointEdit.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_selector2));
							}

							return false;
						}

					};
					etPoint.setOnEditorActionListener(editActionListener);
					etPoint.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							v.setSelected(true);
						}
					});

					final EditText pointEditField = etPoint;
					etPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// When validCash is positive, focus changes restore the normal label
							// and background. Leaving a field that is empty or "0" clears its
							// selected state.
							if (user.validCash != -1) {
								if( user.validCash > 0 ) {
									String validCashAmount = PointFormatter.formatNumberWithCommas(user.validCash+"");
									String validCashText = "";
									if ((AppPrefs.getUserSession(ActTogetherPayStep1.this).getMealYn().equals("Y"))) {
										validCashText ="가용금액 ";
									} else {
										validCashText ="가용포인트 ";
									}
									validCashText += validCashAmount+"원";
									txtValidCash.setText(validCashText);

									txtNotEnoughPoint.setVisibility(View.GONE);
									pointEditField.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_selector2));

									if (hasFocus) {
										v.setSelected(true);
									} else {
										String cmpText = pointEditField.getText().toString();
										if(cmpText == null || cmpText.equals("") || cmpText.equals("0")) {
											v.setSelected(false);
										}
									}
								}
							}
							else {
								if(hasFocus) {
									v.setSelected(true);
								}
								else {
									String cmpText = pointEditField.getText().toString();
									if(cmpText == null || cmpText.equals("") || cmpText.equals("0")) {
										v.setSelected(false);
									}
								}
							}

						}
					});

					etPoint.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
												  int arg2, int arg3) {
							// Strips separators, clears input that starts with 0, keeps at most
							// nine digits, and compares the result with its formatted form. When
							// they differ the field is rewritten, which re-enters this watcher
							// with the formatted text. Both passes store the digits in reqCash and
							// call updateTotalPay. Example: "1,2345" becomes "12345", is written
							// back formatted, and "12345" is saved.
							String preText = arg0.toString();
							try {
								String removeRegularChar = preText.replace(",", "")
										.replace(".", "");
								// A leading zero empties the whole input, e.g. "0500" becomes "".
								if(removeRegularChar.startsWith("0")) removeRegularChar = "";

								if (removeRegularChar.length() > 9) {
									removeRegularChar = removeRegularChar.substring(0, 9);
								}
								String curText = PointFormatter.formatNumberWithCommas(removeRegularChar);

								if (!curText.equalsIgnoreCase(preText)) {
									// An amount over validCash reverts the field to the last
									// stored reqCash and shows the red label. Example: validCash
									// 5000 with "5000" stored and a typed 50001 goes back to 5000.
									if( user.validCash != -1 && Integer.parseInt(removeRegularChar.equals("") ? "0" : removeRegularChar) > user.validCash) {
										removeRegularChar = selectedUsers.get(pointEditField.getId()).reqCash+"";
										curText = PointFormatter.formatNumberWithCommas(removeRegularChar);

										pointEditField.setText(curText);
										pointEditField.setSelection(pointEditField.length());

										pointEditField.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_1));
										SpannableStringBuilder sb = buildAvailableText(user, Color.RED);

										txtValidCash.setText(sb, TextView.BufferType.SPANNABLE);
										txtNotEnoughPoint.setVisibility(View.VISIBLE);
									}
									else {
										if (user.validCash != -1) {
											String validCashAmount = PointFormatter.formatNumberWithCommas(user.validCash + "");
											String validCashText = "";
											if ((AppPrefs.getUserSession(ActTogetherPayStep1.this).getMealYn().equals("Y"))) {
												validCashText ="가용금액 ";
											} else {
												validCashText ="가용포인트 ";
											}
											validCashText += validCashAmount+"원";
											txtValidCash.setText(validCashText);
										}
										txtNotEnoughPoint.setVisibility(View.GONE);
										pointEditField.setText(curText);
										pointEditField.setSelection(pointEditField.length());
										pointEditField.setBackground(getResources().getDrawable(R.drawable.bg_edit_text_selector2));
									}
									selectedUsers.get(pointEditField.getId()).reqCash = removeRegularChar;

									updateTotalPay();
								}
								else {
									// When the text is already formatted, the amount is stored if
									// it fits validCash (or validCash is -1). Otherwise the field
									// is set to validCash.
									if (selectedUsers.get(pointEditField.getId()).validCash == -1 || removeRegularChar == null || Integer.parseInt(removeRegularChar) <= selectedUsers.get(pointEditField.getId()).validCash) {
										selectedUsers.get(pointEditField.getId()).reqCash = removeRegularChar;
									} else {
										pointEditField.setText("" + selectedUsers.get(pointEditField.getId()).validCash);
										pointEditField.setSelection(pointEditField.length());
										selectedUsers.get(pointEditField.getId()).reqCash = "" + selectedUsers.get(pointEditField.getId()).validCash;
									}
									updateTotalPay();
								}
							} catch (NumberFormatException n) {
								// Text that cannot be parsed stores "0" for this participant.
								selectedUsers.get(pointEditField.getId()).reqCash = "0";
								updateTotalPay();
								StringKeys.readKey(n.getMessage());
							} catch (Exception e) {
							}
						}

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1,
													  int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
						}

					});

					ImageButton btnDel = (ImageButton) cellView
							.findViewById(R.id.ibDel);
					btnDel.setId(i);
					btnDel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							PointFormatter.hideKeyboard(getApplicationContext(),
									pointEdit);

							selectedUsers.remove(view.getId());
							peopleLayout.removeAllViews();
							refreshPeopleList();
						}
					});

					fName = user.usrNm;

					String siknemName = user.positionNm;
					if (siknemName != null && siknemName.length() > 0) {
						fName += ("(" + siknemName + ")");
					}
					tvName.setText(fName);

					final String lastTeamName = user.usrPart;
					if (lastTeamName != null && lastTeamName.length() > 0) {
						String[] temp = user.usrPart.split(">");
						tvPart.setText(temp[temp.length - 1].trim());
					} else {
						tvPart.setVisibility(View.GONE);
					}

					peopleLayout.addView(cellView);
				}
			}
			else {
				// Unit row outside point mode, where reqCash is unitAmount times reqCnt, e.g.
				// unitAmount 5000 and 3 units give "15000". A participant without both values
				// starts at one unit.
				View cellView = View.inflate(this, R.layout.together_pay_cell_2, null);
				final TextView tvName = (TextView) cellView.findViewById(R.id.tvName);
				final TextView tvPart = (TextView) cellView.findViewById(R.id.tvPart);
				final ImageButton ibMinus = (ImageButton) cellView.findViewById(R.id.ibMinus);
				final ImageButton ibPlus = (ImageButton) cellView.findViewById(R.id.ibPlus);
				final LinearLayout llTicket = (LinearLayout)cellView.findViewById(R.id.llTicket);
				final TextView tvTickerQTY = (TextView) cellView.findViewById(R.id.tvBuyEa);
				final TextView tvPoint = (TextView) cellView.findViewById(R.id.tvPoint);

				llTicket.setVisibility(hideLimit ? View.GONE : View.VISIBLE);

				if (user.reqCash != null && user.reqCash.length() > 0 && user.reqCnt != null && user.reqCnt.length() > 0) {
					tvPoint.setText(PointFormatter.formatNumberWithCommas(user.reqCash));
					tvTickerQTY.setText(user.reqCnt);
				} else {
					tvTickerQTY.setText(1+"");
					tvPoint.setText(PointFormatter.formatNumberWithCommas(unitAmount+""));
					selectedUsers.get(i).reqCash = unitAmount + "";
					selectedUsers.get(i).reqCnt = 1 + "";
				}

				ibMinus.setId(i);
				ibMinus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int buyCnt = 1;
						if(selectedUsers.get(view.getId()).reqCnt != null && selectedUsers.get(view.getId()).reqCnt.length() > 0) {
							buyCnt = Integer.parseInt(selectedUsers.get(view.getId()).reqCnt);
						}
						// Minus keeps at least one unit and recomputes reqCash from the new count.
						if (buyCnt > 1) {
							buyCnt -= 1;
							tvTickerQTY.setText(""+buyCnt);
							int temp = unitAmount*buyCnt;
							tvPoint.setText(PointFormatter.formatNumberWithCommas(""+temp));
							selectedUsers.get(view.getId()).reqCash = String.valueOf(temp);
							selectedUsers.get(view.getId()).reqCnt = String.valueOf(buyCnt);
							updateTotalPay();
						}
					}
				});

				ibPlus.setId(i);
				ibPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Plus acts only outside ticket mode and applies no cap.
						if( ticketMode == false ) { //금액구매일때만 처리...
							int buyCnt = 1;
							if(selectedUsers.get(view.getId()).reqCnt != null && selectedUsers.get(view.getId()).reqCnt.length() > 0) {
								buyCnt = Integer.parseInt(selectedUsers.get(view.getId()).reqCnt);
							}
							buyCnt += 1;
							tvTickerQTY.setText(""+buyCnt);
							int temp = unitAmount*buyCnt;
							tvPoint.setText(PointFormatter.formatNumberWithCommas(""+temp));
							selectedUsers.get(view.getId()).reqCash = String.valueOf(temp);
							selectedUsers.get(view.getId()).reqCnt = String.valueOf(buyCnt);
							updateTotalPay();
						}
					}
				});

				ImageButton btnDel = (ImageButton)cellView.findViewById(R.id.ibDel);
				btnDel.setId(i);
				btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedUsers.remove(view.getId());
						peopleLayout.removeAllViews();
						refreshPeopleList();
					}
				});

				fName = user.usrNm;
				String siknemName = user.positionNm;
				if (siknemName != null && siknemName.length() > 0) {
					fName += ("(" + siknemName + ")");
				}
				tvName.setText(fName);

				String[] temp = user.usrPart.split(">");
				tvPart.setText(temp[temp.length - 1].trim());

				peopleLayout.addView(cellView);
			}
		}
		// The totals are recomputed once the rows are rebuilt.
		updateTotalPay();
	}

	/**
	 * Builds the available-cash label with the amount coloured; the label word depends on the
	 * session's cash and meal flags. The span runs from startIndex over validCashAmount.length()
	 * characters, e.g. from 5 to 11 for "12,000". A startIndex of 5 matches a four-character word
	 * plus a space, and 6 matches a five-character word plus a space.
	 */
	SpannableStringBuilder buildAvailableText(Models.UserInfo user, int color) {
		final String validCashAmount = PointFormatter.formatNumberWithCommas(user.validCash + "");
		final SpannableStringBuilder sb = new SpannableStringBuilder();
		StringBuilder builder = new StringBuilder();
		if (AppPrefs.getUserSession(this).getCashYn().equals("Y")) {
			if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
				builder = builder.append("가용수량 ").append(validCashAmount).append("장");
			} else {
				builder = builder.append("가용포인트 ").append(validCashAmount).append("원");
			}
		} else {
			builder = builder.append("가용금액 ").append(validCashAmount).append("원");
		}
		final String availableUseText = builder.toString();

		int startIndex = 5;
		if (AppPrefs.getUserSession(this).getMealYn().equals("Y")) {
			startIndex = 5;
		} else if (AppPrefs.getUserSession(this).getCashYn().equals("Y") && !AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
			startIndex = 5;
		} else {
			startIndex = 6;
		}
		final SpannableString str = new SpannableString(availableUseText);
		str.setSpan(new ForegroundColorSpan(color), startIndex, (startIndex
				+ validCashAmount.length()), 0);

		sb.append(str);

		return sb;
	}

	/**
	 * Sets the cash list height for the expand button v. With af true (a tap) the tag is flipped:
	 * expanded shows up to three rows, and collapsed shows one row at the first checked position.
	 * With af false the current state is re-applied without flipping it.
	 */
	public void toggleCashList(final View v, final boolean af) {
		if( v == null )	return;

		// The expanded height covers at most three rows.
		final int slideCount = cashListView.getCount() < 3 ? cashListView.getCount() : 3;
		final int initCheckedCount = checkedMinCount;
		String tagStatus = (String) v.getTag();

		// checkedMinCount becomes the smallest position among the checked rows, e.g. rows 4 and 2
		// checked give 2.
		if (cashListView.getCheckedCashList() != null && cashListView.getCheckedCashList().size() > 0) {
			checkedMinCount = cashListView.getCheckedCashList().get(0).position;
			for (int j = 0; j < cashListView.getCheckedCashList().size(); j++) {
				if(cashListView.getCheckedCashList().get(j).position < checkedMinCount) {
					checkedMinCount = cashListView.getCheckedCashList().get(j).position;
				}
			}
		}

		// For a call that did not come from a tap, a changed non-zero minimum is reverted to the
		// value held before this call.
		if(!af) {
			if(checkedMinCount != 0 && checkedMinCount != initCheckedCount) {
				checkedMinCount = initCheckedCount;
			}
		}

		// The collapsed height is one row measured at checkedMinCount. The expanded height is
		// slideCount rows from the first visible row, less 3.
		final int collapsedHeight = cashListView.measureHeight(checkedMinCount, 1);
		final int firstIndex = cashListView.measureHeight(cashListView.getFirstVisiblePosition(), slideCount) - 3;
		final int selectedPosition = checkedMinCount;
		if( af ) {
			if (tagStatus.equals("true")) {
				((ImageButton) v)
						.setImageResource(R.drawable.b_down2);

				ViewGroup.LayoutParams layoutParams = cashListView
						.getLayoutParams();
				layoutParams.height = collapsedHeight;
				cashListView.setLayoutParams(layoutParams);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(false);
			} else {
				((ImageButton) v).setImageResource(R.drawable.b_up2);

				ViewGroup.LayoutParams layoutParams = cashListView
						.getLayoutParams();
				layoutParams.height = firstIndex;
				cashListView.setLayoutParams(layoutParams);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(true);
			}

			PointFormatter.hideKeyboard(context, sumPointEdit);

			// Expanding enables the list at once. Collapsing posts setSelection so it runs after
			// the new height is laid out, and then disables the list.
			if (!tagStatus.equals("true")) {
				cashListView.setEnabled(true);
				v.setTag("true");
			} else {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						cashListView.setSelection(selectedPosition);
						cashListView.setEnabled(false);
						v.setTag("false");
					}
				});
			}
		} else {
			if (tagStatus.equals("false")) { // collapse
				((ImageButton) v).setImageResource(R.drawable.b_down2);

				ViewGroup.LayoutParams layoutParams = cashListView
						.getLayoutParams();
				layoutParams.height = collapsedHeight;
				cashListView.setLayoutParams(layoutParams);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(false);

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						if(selectedPosition <= 1 && checkedMinCount != initCheckedCount) {
							checkedMinCount = initCheckedCount;
						}
						cashListView.setSelection(selectedPosition);
						cashListView.setEnabled(false);
						v.setTag("false");
					}
				});
			} else { // expand
				((ImageButton) v).setImageResource(R.drawable.b_up2);

				ViewGroup.LayoutParams layoutParams = cashListView
						.getLayoutParams();
				layoutParams.height = firstIndex;
				cashListView.setLayoutParams(layoutParams);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(true);
			}
		}
	}

	/**
	 * Asks the server for this user's unfinished group payments. If one exists, a non-cancelable
	 * dialog sends the user to step two for the first entry. With none, or when the response
	 * cannot be read, the screen is built and the point mode request starts; a server error code
	 * only shows the error.
	 */
	public void checkExistingUcns() {
		try {
			ApiRequest apn = new ApiRequest(this, false, new ApiRequest.ApiCallback() {

				@Override
				public void onResponse(Response response) throws Exception {
					try {
						final JSONObject ob = new JSONObject(response.body().string());
						if (! ob.isNull("code")) {
							String codeMsg = "";
							if (!ob.isNull("codeMsg")) {
								codeMsg = ob.getString("codeMsg");
							}
							ApiRequest.showError(ob.getInt("code"), codeMsg, ActTogetherPayStep1.this);
						} else {
							final ArrayList<Models.UcnDetail> list = ResponseParser.parseUcnDetailList(ob);
							if (list != null && list.size() > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActTogetherPayStep1.this)
								.setMessage(getString(R.string.exist_ucns))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(ActTogetherPayStep1.this, ActTogetherPayStep2.class);
										// Step two receives the first unfinished payment's store
										// and ucnNo together with the current modes; its result
										// arrives under 1111.
										intent.putExtra(ActPayment.extraPid, list.get(0).strNo);
										intent.putExtra(ActPayment.extraPname, list.get(0).strNm);
										intent.putExtra(ActPayment.extraParTime, timeRanges);
										intent.putExtra("ucn_no", list.get(0).ucnNo);
										intent.putExtra("my_pay_success", true);
										intent.putExtra("is_point_mode", pointMode);
										intent.putExtra("is_ticket_mode", ticketMode);
										intent.putExtra("EXTRA_MEAL_MODE", mealMode);
										intent.putExtra("validCash", validCash);
										startActivityForResult(intent, 1111);
									}
								});
								AlertDialog dlg = builder.create();
								dlg.show();
							} else {
								initViews();
								requestPointMode(true);
							}
						}
					} catch (JSONException | IOException e) {
						initViews();
						requestPointMode(true);
						updateTotalPay();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException arg0) {
				}
			});
			ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("appType",	"ETSUS"));
			qparams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			String q = "usrNo=" + AppPrefs.getUserSession(this).getUserNo();
			q += "&ucnStCode=00001";
			qparams.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
			qparams.add(new BasicNameValuePair("offset", "0"));
			qparams.add(new BasicNameValuePair("limit", "10"));
			// settTypeCode follows saleType: the first and second sale types map to their own
			// codes, and anything else, including null, maps to the default code.
			if(saleType != null ) {
				if(saleType.equals(SikconModels.TYPE_FIRST)) {
					qparams.add(new BasicNameValuePair("settTypeCode", SikconModels.CODE_FIRST));
				}
				else if(saleType.equals(SikconModels.TYPE_SECOND)) {
					qparams.add(new BasicNameValuePair("settTypeCode", SikconModels.CODE_SECOND));
				}
				else {
					qparams.add(new BasicNameValuePair("settTypeCode", SikconModels.CODE_DEFAULT));
				}
			}
			else {
				qparams.add(new BasicNameValuePair("settTypeCode", SikconModels.CODE_DEFAULT));
			}

			apn.method = "GET";
			apn.send(1041, null, qparams, null, null);

			apn.execute();
		} catch (Exception e) {
			initViews();
			requestPointMode(true);
			updateTotalPay();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					KProgressHUD.create(ActTogetherPayStep1.this).dismiss();
				}
			});
		}
	}

	/**
	 * Posts the group payment. The current user's entry, with the own amount and unit count, is
	 * placed first in selectedUsers. On success the recent-participant list is saved and step two
	 * opens with the returned ucnNo.
	 */
	public void requestPay() {
		try {
			ApiRequest apn = new ApiRequest(this, false, new ApiRequest.ApiCallback() {

				@Override
				public void onResponse(Response response) throws Exception {
					requestPayButton.setEnabled(true);
					try {
						final JSONObject ob = new JSONObject(response.body().string());

						if( ! ob.isNull("code")) {
							int errCode = ob.getInt("code");
							String errMsg = "";
							if( ! ob.isNull("codeMsg")) {
								errMsg = ob.getString("codeMsg");
							}
							ApiRequest.showError(errCode, errMsg, ActTogetherPayStep1.this);
						}
						else {
							ArrayList<String> tempUserList = new ArrayList<String>();
							SharedPreferences userInfoSelect = getSharedPreferences("UserInfoSelectActivity", MODE_PRIVATE);
							// 선택되었던 유저 리스트
							String[] selectedUserNoList = userInfoSelect.getString("save_usr_no", "").split(",");
							// Recent participants: this payment's other users come first, then the
							// previously saved numbers, up to 31 entries in total, with duplicates
							// between the two kept. An empty saved value splits into one empty
							// string, which is added like any other entry.
							for (int i = 0; i < selectedUsers.size(); i++) {
								if (selectedUsers.get(i).usrNo != AppPrefs.getUserSession(ActTogetherPayStep1.this).getUserNo()) {
									tempUserList.add(selectedUsers.get(i).usrNo + "");
								}
							}
							for (int i = 0; i < selectedUserNoList.length; i++) {
								/* 최대 31명 */
								if (tempUserList.size() < 31) {
									tempUserList.add(selectedUserNoList[i]);
								} else {
									break;
								}
							}

							String saveNum = "";

							for(int i = 0; i < tempUserList.size(); i++) {
								if(!tempUserList.get(i).equals(String.valueOf(AppPrefs.getUserSession(ActTogetherPayStep1.this).getUserNo())) ) {
									saveNum += tempUserList.get(i);
								}
								if(i < tempUserList.size()-1) saveNum += ",";
							}

							// commit writes the list synchronously before step two opens.
							userInfoSelect.edit().putString("save_usr_no", saveNum).commit();

							// The response's ucnNo replaces the intent value and is passed to step
							// two.
							ucnNo = ResponseParser.getIntOrMinus(ob, "ucnNo");

							Intent intent = new Intent(ActTogetherPayStep1.this, ActTogetherPayStep2.class);
							intent.putExtra(ActPayment.extraPid, pid);
							intent.putExtra(ActPayment.extraPname, pname);
							intent.putExtra(ActPayment.extraParTime, timeRanges);
							intent.putExtra("ucn_no", ucnNo);
							intent.putExtra("my_pay_success", true);
							intent.putExtra("is_point_mode", pointMode);
							intent.putExtra("is_ticket_mode", ticketMode);
							intent.putExtra("EXTRA_MEAL_MODE", mealMode);
							intent.putExtra("validCash", validCash);
							startActivityForResult(intent, 1111);
						}
					} catch (Exception e) {
						requestPayButton.setEnabled(true);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException arg0) {
					requestPayButton.setEnabled(true);
				}
			});

			// Own entry, where reqCash is the point amount and reqCnt the unit count. An existing
			// entry for the same user is removed first, so the own entry appears once, at index 0.
			Models.UserInfo userInfo = new Models.UserInfo();
			userInfo.usrNo = AppPrefs.getUserSession(this).getUserNo();
			userInfo.reqCash = String.valueOf(paymentState.getPoint());
			userInfo.reqCnt = String.valueOf(ticketCount);

			if(selectedUsers != null && selectedUsers.size() > 0) {
				for (int i=0; i<selectedUsers.size(); i++) {
					if( selectedUsers.get(i).usrNo == userInfo.usrNo) {
						selectedUsers.remove(i);
						break;
					}
				}
			}

			selectedUsers.add(0, userInfo);
			String code = SikconModels.CODE_DEFAULT;
			if(saleType != null) {
				if(saleType.equals(SikconModels.TYPE_FIRST)) code = SikconModels.CODE_FIRST;
				else if(saleType.equals(SikconModels.TYPE_SECOND)) code = SikconModels.CODE_SECOND;
			}

			apn.method = "POST";

			TextView inputText = (TextView)this.findViewById(R.id.tvInputPrice);
			TextView totalText = (TextView)this.findViewById(R.id.tvTotalPay);
			// menuItems are sent only when the calculator total is visible and equals the total
			// pay, with both compared by their digits alone; otherwise the list is cleared.
			if(findViewById(R.id.tvInputPrice).getVisibility() == View.GONE || (Integer.parseInt(inputText.getText().toString().replaceAll("[^0-9]","")) != Integer.parseInt(totalText.getText().toString().replaceAll("[^0-9]","")))) {
				menuItems.clear();
			}
			// The checked cash rows become cashNo and amount pairs for the body.
			ArrayList<Models.SvCash> svCashes = new ArrayList<Models.SvCash>();
			for (Models.CheckedCash checked : cashListView.getCheckedCashList())
				svCashes.add(new Models.SvCash(checked.cashNo, checked.amount));

			// The card id is sent only when siksin pay is above zero; otherwise -1 is sent.
			String jsonBody = ParamBuilder.buildGroupPaymentJson(this, pid + "", selectedUsers, memo, code,
					menuItems, svCashes, paymentState.getSiksinPay(),
					paymentState.getCoupon(), paymentState.getPulldown(), paymentState.getSugp(), this.selectedCoupons,
					paymentState.getSiksinPay() > 0 ? SelectionCache.getIdAt(spayCardIndex) : -1).toString();

			apn.send(1027, null, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonBody), null);

			apn.execute();
		} catch (Exception e) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					requestPayButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Opens the split dialog for the group total. The confirm callback divides the chosen price by
	 * peopleCount. In most branches each participant gets myCount and the current user gets
	 * otherCount, which also carries the remainder, through applyTotalPointInput; the rows are
	 * then rebuilt.
	 */
	public void openDivisionDialog() {
		// Counts the participants plus the current user; with no participants the dialog is not
		// opened.
		peopleCount = selectedUsers.size() + 1;

		if( peopleCount <= 1) {
			Toast.makeText(context, context.getResources().getString(R.string.plz_add_people), Toast.LENGTH_SHORT).show();
			return;
		}
		int totalPoint = 0;
		// Sum of the own amount and the participants' sharedTotal.
		totalPoint = paymentState.getTotal() + sharedTotal;
		// The dialog also receives validCash and whether coupon or siksin pay is enabled.
		divisionDialog = new PayDivisionDialog(context, R.style.couponDialog, peopleCount, totalPoint,
				new PayDivisionDialog.DivisionListener() {

			@Override
			public void onConfirm(long divisionPrice) {
				// Example without a cap: a price of 10000 for 3 people gives myCount 3333 and
				// otherCount 10000 % 3 + 3333 = 3334, so 3334 + 3333 + 3333 = 10000.
				long myCount = 0;
				long otherCount= 0;

				// With siksin pay enabled and validCash below an even share, participants are held
				// to validCash and the current user takes the rest. Example: price 10000, 3 people
				// and validCash 2000 give myCount 2000 and otherCount 10000 - 6000 + 2000 = 6000.
				if( paymentState.siksinPayEnabled && ActTogetherPayStep1.this.validCash != -1 &&
						ActTogetherPayStep1.this.validCash < (divisionPrice/peopleCount)) {
					myCount = ActTogetherPayStep1.this.validCash;
					otherCount = divisionPrice - ( ActTogetherPayStep1.this.validCash * peopleCount ) + myCount;
				}
				else {
					myCount = (divisionPrice/peopleCount);
					otherCount = (divisionPrice % peopleCount) + (divisionPrice/peopleCount);
				}

				// In meal mode an empty mealList applies nothing.
				if (mealMode) {
					if (mealList.size() > 0) {
						// Without a mealMax the split is applied directly and each participant
						// gets myCount.
						if (mealList.get(0).mealMax == null) {
							ActTogetherPayStep1.this.applyTotalPointInput(String.format("%s", otherCount));
							for (int i = 0; i < selectedUsers.size(); i++) {
								Models.UserInfo userInfo = selectedUsers.get(i);
								userInfo.reqCash = String.format("%s", myCount);
							}
							divisionButton.setClickable(true);
							divisionDialog.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						else if (ActTogetherPayStep1.this.validCash <= -1 ||
								otherCount <= ActTogetherPayStep1.this.validCash ||
								ActTogetherPayStep1.this.paymentState.couponEnabled ||
								ActTogetherPayStep1.this.paymentState.siksinPayEnabled) {
							// With a mealMax, this branch runs when validCash is -1 or less, when
							// otherCount fits validCash, or when coupon or siksin pay is enabled;
							// otherwise a toast rejects the split.
							ActTogetherPayStep1.this.applyTotalPointInput(String.format("%s", otherCount));
							for (int i = 0; i < selectedUsers.size(); i++) {
								Models.UserInfo userInfo = selectedUsers.get(i);
								if (userInfo.validCash != 0) {
									// 한도 초과자 인원은 값을 넣지 않는다.
									userInfo.reqCash = String.format("%s", myCount);
								}
							}
							divisionButton.setClickable(true);
							divisionDialog.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						else {
							Toast.makeText(ActTogetherPayStep1.this.getApplicationContext(), R.string.str_over_meal_pay_msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					// Outside meal mode, the current user's share is first compared with the
					// available cash from the cash list.
					long totalAvCash = cashListView.getTotalAvCash();
					String toastMessage;

					if(otherCount > totalAvCash) {
						// With coupon or siksin pay enabled, the split is applied as is.
						if(paymentState.siksinPayEnabled || paymentState.couponEnabled) {
							ActTogetherPayStep1.this.applyTotalPointInput(String.format("%s", otherCount));
							for (int i = 0; i < selectedUsers.size(); i++) {
								Models.UserInfo userInfo = selectedUsers.get(i);
								if (userInfo.validCash != 0) {
									// 한도 초과자 인원은 값을 넣지 않는다.
									userInfo.reqCash = String.format("%s", myCount);
								}
							}
							divisionButton.setClickable(true);
							divisionDialog.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						else if( ActTogetherPayStep1.this.paymentInfo.dayLimitCnt <= 0 ||
								ActTogetherPayStep1.this.paymentInfo.daySpCnt < ActTogetherPayStep1.this.paymentInfo.dayLimitCnt) {
							// Reached when the daily count limit is absent or not used up. The
							// even share myCount is checked against the daily remaining limit,
							// then the one-time limit (each skipped when it is 0), then the
							// available cash.
							if(myCount > remainingDayLimit && remainingDayLimit != 0) {
								toastMessage = context.getResources().getString(R.string.str_over_day_limit_msg);
								Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
							}
							else if(myCount > unitAmount && unitAmount != 0) {
								toastMessage = context.getResources().getString(R.string.str_over_limit_msg);
								Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
							}
							else if(myCount <= cashListView.getTotalAvCash()) {
								ActTogetherPayStep1.this.applyTotalPointInput(String.format("%s", myCount));
								for (int i = 0; i < selectedUsers.size(); i++) {
									Models.UserInfo userInfo = selectedUsers.get(i);
									// In this branch this user cannot pay otherCount, so this
									// user takes the even share and the first participant
									// receives otherCount.
									if (i == 0) {
										userInfo.reqCash = String.format("%s", otherCount);
									}
									else if (userInfo.validCash != 0) {
										// 한도 초과자 인원은 값을 넣지 않는다.
										userInfo.reqCash = String.format("%s", myCount);
									}
								}
								divisionButton.setClickable(true);
								divisionDialog.dismiss();
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
							else {
								toastMessage = context.getResources().getString(R.string.str_not_able_pay_msg);
								Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
							}
						}
						else {
							toastMessage = context.getResources().getString(R.string.str_over_day_limit_cnt);
							Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
						}
					}
					else if (ActTogetherPayStep1.this.paymentInfo.dayLimitCnt <= 0 ||
							ActTogetherPayStep1.this.paymentInfo.daySpCnt < ActTogetherPayStep1.this.paymentInfo.dayLimitCnt ||
							paymentState.siksinPayEnabled || paymentState.couponEnabled) {
						// When otherCount fits the available cash, the daily remaining limit
						// (skipped when it is 0) and then the one-time limit (skipped when
						// unitAmount is 0) are checked. Siksin pay or coupon waives both checks,
						// and the daily count check before them.
						if( otherCount > remainingDayLimit && remainingDayLimit != 0 &&
								(paymentState.siksinPayEnabled == false && paymentState.couponEnabled == false)) {
							toastMessage = context.getResources().getString(R.string.str_over_day_limit_msg);
							Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
						}
						else if( otherCount <= unitAmount || unitAmount == 0 || paymentState.siksinPayEnabled || paymentState.couponEnabled) {
							ActTogetherPayStep1.this.applyTotalPointInput(String.format("%s", otherCount));
							for (int i = 0; i < selectedUsers.size(); i++) {
								Models.UserInfo userInfo = selectedUsers.get(i);
								if (userInfo.validCash != 0) {
									// 한도 초과자 인원은 값을 넣지 않는다.
									userInfo.reqCash = String.format("%s", myCount);
								}
							}
							divisionButton.setClickable(true);
							divisionDialog.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
						else {
							toastMessage = context.getResources().getString(R.string.str_over_limit_msg);
							Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						toastMessage = context.getResources().getString(R.string.str_over_day_limit_cnt);
						Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
					}
				}

				// The rows are rebuilt even when a toast rejected the split; in that case the
				// dialog stays open.
				ActTogetherPayStep1.this.peopleLayout.removeAllViews();
				ActTogetherPayStep1.this.refreshPeopleList();
			}

			@Override
			public void onCancel() {
				// Cancel re-enables the split button that was disabled when the dialog opened.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				divisionButton.setClickable(true);
				divisionDialog.dismiss();
			}
		}, this.validCash, this.paymentState.couponEnabled || this.paymentState.siksinPayEnabled );


		// The button is made unclickable while the dialog is open; a successful confirm or a
		// cancel restores it.
		divisionDialog.show();
		divisionButton.setClickable(false);
	}

	/**
	 * Formats a numeric string with grouping separators, e.g. "1234567" becomes "1,234,567". Text
	 * that does not parse as a number returns an empty string.
	 */
	public String formatCurrency(String value) {
		String amount = "";

		try {
			DecimalFormat format = (DecimalFormat) NumberFormat
					.getCurrencyInstance(Locale.KOREAN);
			format.applyPattern("###,###,###");

			amount = format.format(Double.parseDouble(value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return amount;
	}

	/**
	 * Loads the user's usable cash items for this store into the cash list, schedules a collapse
	 * of the list, and decides whether any item can pay now. If none can and no other source is
	 * enabled, the input area is replaced by the unable-to-buy panel with the reason from the last
	 * failing item.
	 */
	public void requestUsableItems(String method, boolean checkPayable,
			boolean afProgress) {
		try {
			ApiRequest apn = new ApiRequest(this, afProgress, new ApiRequest.ApiCallback() {

				@Override
				public void onResponse(Response response) throws Exception {
					try {

						final JSONObject ob = new JSONObject(response.body()
								.string());
						if (!ob.isNull("code")) {
							String codeMsg = "";
							if (!ob.isNull("codeMsg")) {
								codeMsg = ob.getString("codeMsg");
							}
							ApiRequest.showError(ob.getInt("code"), codeMsg,
									ActTogetherPayStep1.this);
						} else {
							final ArrayList<Models.Cash> cashList = ResponseParser.parseCashList(
									ActTogetherPayStep1.this, ob);
							cashListView.setItems(cashList);

							cashListView.setHolyDayCheck(holidayCheck);

							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// Setting the tag to "true" before performClick makes the tap
									// handler collapse the list to one row.
									if( expandButton != null ) {
										expandButton.setTag("true");
										expandButton.performClick();
									}
								}
							});

							boolean checkOk = false;
							String checkErrorMsg = ticketMode ?
									getString(R.string.unable_buy_no_ticket) : getString(R.string.unable_buy_no_point);
							for (int i = 0; i < cashList.size(); i++) {
								// An item counts as usable when all of these hold: usableYn is
								// true. It has enough cash: outside point mode at least unitAmount
								// * ticketCount, in point mode above 0. Today is allowed: the
								// holiday flag on holidays, otherwise no useDay or a non-zero
								// digit at dayOfWeek - 1. nowHhmm lies within startHi to endHi
								// when both are set.
								boolean result = (cashList.get(i).usableYn == true)
										&&
										((pointMode == false && Integer.parseInt( cashList.get(i).avCash ) >= (unitAmount*ticketCount) ||
										(pointMode == true && Integer.parseInt( cashList.get(i).avCash ) > 0) ) &&
										((holidayCheck && cashList.get(i).hdayYn == true) || (holidayCheck == false &&
												(cashList.get(i).useDay == null || cashList.get(i).useDay != null && Integer.parseInt(cashList.get(i).useDay.charAt( dayOfWeek - 1) + "") > 0)))
												&&
										(
												cashList.get(i).startHi==null || cashList.get(i).endHi == null ||
														(Integer.parseInt( cashList.get(i).startHi ) <= nowHhmm && nowHhmm <= Integer.parseInt( cashList.get(i).endHi ))
										) );
								if (result) {
									checkOk = true;
								} else {
									// Later failing items overwrite checkErrorMsg, so the message
									// shown comes from the last item that failed.
									if (cashList.get(i).usableYn == false) {
										checkErrorMsg = getResources().getString(R.string.not_enable_shop2);
									} else if (holidayCheck && cashList.get(i).hdayYn == false) {
										checkErrorMsg = getResources().getString(R.string.not_enable_day);
									} else if (cashList.get(i).useDay != null && Integer.parseInt(cashList.get(i).useDay.charAt( dayOfWeek - 1) + "") == 0) {
										checkErrorMsg = getResources().getString(
												R.string.not_enable_day2);
									} else if (cashList.get(i).startHi != null && cashList.get(i).endHi != null) {
										if (!(Integer.parseInt( cashList.get(i).startHi ) <= nowHhmm && nowHhmm <= Integer.parseInt( cashList.get(i).endHi ) )) {
											checkErrorMsg = getResources().getString(
													R.string.not_enable_time2);
										}
									} else if( (pointMode == true && Integer.parseInt( cashList.get(i).avCash ) <= 0)) {
										checkErrorMsg = ticketMode ?
												getString(R.string.unable_buy_no_ticket) : getString(R.string.unable_buy_no_point);
									} else if( (pointMode == false && Integer.parseInt( cashList.get(i).avCash ) > 0 && Integer.parseInt( cashList.get(i).avCash ) < unitAmount )) {
										checkErrorMsg = ticketMode ?
												getString(R.string.unable_buy_no_ticket) : getString(R.string.unable_buy_no_point);
									}
								}
							}
							if (!checkOk && paymentState.getEnabledCount() == 0) {
								pointModeLayout.setVisibility(View.GONE);
								ticketModeLayout.setVisibility(View.GONE);
								paymentState.setPoint(0);
								cashListView.setTotalPay(paymentState.getTotal());
								ticketCount = 0;
								updateTotalPay();

								TextView tvMyName = (TextView)findViewById(R.id.tvMyName);
								tvMyName.setGravity(Gravity.CENTER_VERTICAL);

								unableBuyLayout.setVisibility(View.VISIBLE);
								unableBuyDescText.setText(checkErrorMsg);
								setLayout.setVisibility(View.GONE);
								sumPointEdit.setEnabled(false);
							}
							// The totals and the list's checked rows are refreshed whether or not
							// an item was usable.
							updateTotalPay();

							cashListView.resetSelection();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException arg0) {
				}
			});
			ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("appType", "ETSUS"));
			qparams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
					.getAuthKey()));
			qparams.add(new BasicNameValuePair("offset", "0"));

			// The query filters to usable items at this store and is URL-encoded as one q value;
			// the user number is a path variable.
			String q = "";
			q += "usableYn=Y";

			q += "&strNo=" + pid;
			qparams.add(new BasicNameValuePair("q", URLEncoder.encode(q,
					"UTF-8")));
			String[] pathVar = {
					String.valueOf(String.valueOf(AppPrefs.getUserSession(this).getUserNo())),};
			apn.method = method;
			apn.send(1013, pathVar, qparams, null,
					null);

			apn.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads dirCashYn to decide point mode, overriding the intent value. It then binds the limit
	 * labels in updateLimitViews before calling requestUserInfo, because applyPayInfo writes to
	 * those labels.
	 */
	public void requestPointMode(boolean afProgress) {
		ApiRequest apn = new ApiRequest(this, afProgress, new ApiRequest.ApiCallback() {

			@Override
			public void onResponse(Response response) throws Exception {
				try {

					final JSONObject ob = new JSONObject(response.body()
							.string());
					if (!ob.isNull("code")) {
						String codeMsg = "";
						if (!ob.isNull("codeMsg")) {
							codeMsg = ob.getString("codeMsg");
						}
						ApiRequest.showError(ob.getInt("code"), codeMsg,
								ActTogetherPayStep1.this);
					} else {
						pointMode = ResponseParser.isYes(ResponseParser.getString2(ob, "dirCashYn"));
						cashListView.setPointMode(pointMode);

						updateLimitViews();
						requestUserInfo(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(IOException arg0) {
			}
		});
		String[] pathVar = {
				String.valueOf(String.valueOf(AppPrefs.getUserSession(this).getUserNo())),};
		apn.method = "GET";
		apn.send(1231, pathVar, null, null,
				null);

		apn.execute();
	}

	/**
	 * Loads the user's limits and counts. applyPayInfo then decides whether buying is allowed, and
	 * the content is made visible afterwards.
	 */
	public void requestUserInfo(boolean afProgress) {
		ApiRequest apn = new ApiRequest(this, afProgress, new ApiRequest.ApiCallback() {

			@Override
			public void onResponse(Response response) throws Exception {
				try {

					final JSONObject ob = new JSONObject(response.body()
							.string());
					if (!ob.isNull("code")) {
						String codeMsg = "";
						if (!ob.isNull("codeMsg")) {
							codeMsg = ob.getString("codeMsg");
						}
						ApiRequest.showError(ob.getInt("code"), codeMsg,
								ActTogetherPayStep1.this);
					} else {
						paymentInfo = ResponseParser.parseUserInfo(ob);

						crpNo = paymentInfo.crpNo;

						applyPayInfo(paymentInfo);
						scrollView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(IOException arg0) {
			}
		});
		String[] pathVar = {
				String.valueOf(String.valueOf(AppPrefs.getUserSession(this).getUserNo())),};
		apn.method = "GET";
		apn.send(1012, pathVar, null, null, null);

		apn.execute();
	}

	/**
	 * Turns the user info into limits and checks whether the user may buy now. In meal mode it
	 * checks the first meal entry's day, time window and cap. Otherwise it parses the unit price,
	 * per-order count and daily limit, then checks the daily count, store hours and daily
	 * remaining limit. When buying is allowed it returns early, loading usable items outside meal
	 * mode; blocked cases reach the shared tail.
	 */
	private void applyPayInfo(Models.UserInfo paymentInfo) {
		final TextView tvLimitRemain = (TextView) findViewById(R.id.tvLimitRemain);
		final TextView tvLimitDay = (TextView) findViewById(R.id.tvLimitDay);
		final TextView tvMyName = (TextView) findViewById(R.id.tvMyName);

		tvMyName.setText(getString(R.string.my_name, paymentInfo.usrNm));

		LinearLayout layoutOneTimeLimit = (LinearLayout) findViewById(R.id.layoutOneTimeLimit);

		TextView tvOneTimeTitle = (TextView) findViewById(R.id.tvOneTimeTitle);
		final TextView tvOne_time_limit = (TextView) findViewById(R.id.tvOne_time_limit);

		if( hideLimit ) {
			setLayout.setVisibility(View.GONE);
		}

		int unableBuyMessage;

		// Meal mode attaches the watchers and the shared focus listener so typed amounts are
		// processed.
		if (mealMode) {
			tvMyName.setGravity(Gravity.CENTER_VERTICAL);
			setLayout.setVisibility(View.GONE);
			addWatchers();
			sumPointEdit.setOnFocusChangeListener(siksinFocusListener);
			siksinPointEdit.setOnFocusChangeListener(siksinFocusListener);
			pulldownEdit.setOnFocusChangeListener(siksinFocusListener);
			sugpEdit.setOnFocusChangeListener(siksinFocusListener);
			siksinPayEdit.setOnFocusChangeListener(siksinFocusListener);

			if (mealMode) {
				boolean isCheckedMealTime = false;
				boolean isCheckedDayLimit = false;
				if( mealList.size() > 0 ) {
					// On holidays the meal must allow holidays; otherwise useDay must be absent or
					// have a non-zero digit for today. In both cases nowHhmm must lie within
					// startHi to endHi when both are set.
					if (holidayCheck) {
						if (mealList.get(0).hdayYn) {
							if (mealList.get(0).startHi != null && mealList.get(0).endHi != null) {
								if (Integer.parseInt(mealList.get(0).startHi) <= nowHhmm && nowHhmm <= Integer.parseInt(mealList.get(0).endHi)) {
									isCheckedMealTime = true;
								}
							} else {
								isCheckedMealTime = true;
							}
						}
					} else {
						if (mealList.get(0).useDay == null ||
								(mealList.get(0).useDay != null && Integer.parseInt(mealList.get(0).useDay.charAt(dayOfWeek - 1) + "") > 0)) {
							if (mealList.get(0).startHi != null && mealList.get(0).endHi != null) {
								if (Integer.parseInt(mealList.get(0).startHi) <= nowHhmm && nowHhmm <= Integer.parseInt(mealList.get(0).endHi)) {
									isCheckedMealTime = true;
								}
							} else {
								isCheckedMealTime = true;
							}
						}
					}

					// A validCash of exactly 0 means nothing is left of the meal cap; values of -1
					// or below do not block.
					if( validCash > -1 && validCash <= 0 ) isCheckedDayLimit = true;
				}
				else {
					isCheckedMealTime = false;
					isCheckedDayLimit = false;
				}

				// The screen is blocked only when no extra payment source is enabled; otherwise
				// the method returns and input stays open.
				if( isCheckedMealTime == false && paymentState.getEnabledCount() == 0) {
					unableBuyMessage = R.string.plz_meal_check;
				}
				else if (isCheckedDayLimit && paymentState.getEnabledCount() == 0) {
					unableBuyMessage = R.string.over_usage_meal_max;
				}
				else {
					return;
				}
			}
			else {
				// mealMode is already true here, so this branch is never taken
				if (paymentInfo.stCash != null) {
					unitAmount = Integer.parseInt(paymentInfo.stCash);
				}
				if (paymentInfo.ticketLimit != null) {
					maxPerOrder = Integer.parseInt(paymentInfo.ticketLimit);
				}
				if (paymentInfo.dayCash != null) {
					dayLimit = Integer.parseInt(paymentInfo.dayCash);
					if (dayLimit <= 0) {
						noLimit = true;
					}
				} else {
					dayLimit = 0;
					noLimit = true;
				}
				if (paymentInfo.daySpCash != null) {
					dayUsed = Integer.parseInt(paymentInfo.daySpCash);
				}
				remainingDayLimit = dayLimit - dayUsed;
				if (remainingDayLimit < 0) {
					remainingDayLimit = 0;
				}

				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
				Date curTime = c.getTime();
				int curIntTime = Integer.parseInt(sdf.format(curTime));
				boolean isOkTime = true;

				if (timeRanges != null && timeRanges.size() > 0) {
					isOkTime = false;
					for (Models.StoreTime timeRange : timeRanges) {
						if (Integer.parseInt(timeRange.strTime) <= curIntTime && curIntTime <= Integer.parseInt(timeRange.endTime)) {
							isOkTime = true;
							break;
						}
					}
				}

				if (!pointMode || 1 <= remainingDayLimit || paymentState.getEnabledCount() != 0) {
					int maxDayOrder = paymentInfo.dayLimitCnt;
					if (maxDayOrder > 0 && maxDayOrder - paymentInfo.daySpCnt <= 0 && paymentState.getEnabledCount() == 0) {
						unableBuyMessage = R.string.unable_buy_day_cnt_limit;
					} else if (!isOkTime && paymentState.getEnabledCount() == 0) {
						unableBuyMessage = R.string.unable_buy_not_time;
					} else {
						requestUsableItems("GET", true, true);
						return;
					}
				} else if (noLimit) {
					requestUsableItems("GET", true, true);
					return;
				} else {
					unableBuyMessage = R.string.unable_buy_day_limit;
				}
			}
		}
		else {
			// Point mode attaches the amount watchers and the focus listener. Unit mode starts at
			// one unit and shows the unit price in the one-time row.
			if (pointMode) {
				tvMyName.setGravity(Gravity.CENTER_VERTICAL);
				tvOneTimeTitle.setText(getString(R.string.one_time_limit));
				tvOne_time_limit.setText(PointFormatter.formatNumberWithCommas(paymentInfo.stCash));
				addWatchers();
				sumPointEdit.setOnFocusChangeListener(siksinFocusListener);
				siksinPointEdit.setOnFocusChangeListener(siksinFocusListener);
				pulldownEdit.setOnFocusChangeListener(siksinFocusListener);
				sugpEdit.setOnFocusChangeListener(siksinFocusListener);
				siksinPayEdit.setOnFocusChangeListener(siksinFocusListener);
			} else {
				ticketCount = 1;
				buyCountText.setText("" + ticketCount);
				tvOneTimeTitle.setText(getString(R.string.ticket_price));
				tvOne_time_limit.setText(PointFormatter.formatNumberWithCommas(paymentInfo.stCash));
			}

			//유니트 금액 설정
			if (paymentInfo.stCash != null) {
				unitAmount= Integer.parseInt(paymentInfo.stCash);
			}

			//한건당 최대 구매수량 설정
			if (paymentInfo.ticketLimit != null) {
				maxPerOrder = Integer.parseInt(paymentInfo.ticketLimit);
			}

			//1일 최대 포인트 설정
			if (paymentInfo.dayCash != null) {
				// A missing day cash, or one of zero or below, sets noLimit.
				dayLimit = Integer.parseInt(paymentInfo.dayCash);
				if (dayLimit <= 0) {
					noLimit = true;
				}
			} else {
				dayLimit = 0;
				noLimit = true;
			}

			if (paymentInfo.daySpCash != null) {
				dayUsed = Integer.parseInt(paymentInfo.daySpCash);
			}

			remainingDayLimit = dayLimit - dayUsed;
			if (remainingDayLimit < 0) {
				remainingDayLimit = 0;
			}

			// A unit price of zero or below is shown as no limit, with its amount hidden. These
			// labels are bound in updateLimitViews, which requestPointMode runs before this
			// method.
			if (unitAmount <= 0) {
				oneTimeLimitWonText.setText(R.string.no_limit);
				tvOne_time_limit.setVisibility(View.GONE);
			}

			if (noLimit) {
				limitRemainWonText.setText(R.string.no_limit);
				limitDayWonText.setText(R.string.no_limit);
				tvLimitRemain.setText("");
				tvLimitDay.setText("");
			} else {
				tvLimitRemain.setText(PointFormatter.formatNumberWithCommas("" + remainingDayLimit));
				tvLimitDay.setText(PointFormatter.formatNumberWithCommas("" + dayLimit));
			}

			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			Date curTime = c.getTime();
			int curIntTime = Integer.parseInt(sdf.format(curTime));

			boolean isOkTime = true;
			// When store hours are given, the current time must fall in one of the ranges,
			// compared as HHmm integers; e.g. "1100" to "1400" admits 1305. With no ranges, any
			// time passes.
			if( timeRanges != null && timeRanges.size() > 0 ) {
				isOkTime = false;
				for (Models.StoreTime timeRange : timeRanges) {
					if(Integer.parseInt(timeRange.strTime) <= curIntTime && curIntTime <= Integer.parseInt(timeRange.endTime)) {
						isOkTime = true;
						break;
					}
				}
			}

			// && binds tighter than ||. Outside point mode one unit must fit the remaining daily
			// limit; in point mode at least 1 must remain. Example: unitAmount 5000 with 3000
			// remaining is over.
			boolean isOverDayLimit = !pointMode && unitAmount * 1 > remainingDayLimit || pointMode && 1 > remainingDayLimit;
			int maxDayOrder = paymentInfo.dayLimitCnt;
			// The daily count limit is reached when dayLimitCnt is positive and daySpCnt has
			// reached it.
			boolean isOverDayOrderCount = maxDayOrder > 0 && maxDayOrder - paymentInfo.daySpCnt <= 0;

			// Buying is allowed when the daily amount is unlimited or not exceeded, or an extra
			// source is enabled. After that, the count and hour checks apply only when no extra
			// source is enabled; if they pass, the usable items are loaded.
			if (noLimit || !isOverDayLimit || paymentState.getEnabledCount() != 0) {
				if (isOverDayOrderCount && paymentState.getEnabledCount() == 0) { //일일 거래처 한도건수 체크
					unableBuyMessage = R.string.unable_buy_day_cnt_limit;
				}
				else if (!isOkTime && paymentState.getEnabledCount() == 0) { //시간 체크
					unableBuyMessage = R.string.unable_buy_not_time;
				}
				else {
					requestUsableItems("GET", true, true);
					updateTotalPay();
					return;
				}
			}
			else {
				unableBuyMessage = R.string.unable_buy_day_limit;
			}
		}

		// Shared tail for the blocked cases: hides the input, zeroes the own amount and shows
		// unableBuyMessage.
		pointModeLayout.setVisibility(View.GONE);
		ticketModeLayout.setVisibility(View.GONE);
		paymentState.setPoint(0);
		ticketCount = 0;
		unableBuyLayout.setVisibility(View.VISIBLE);
		unableBuyDescText.setText( getString(unableBuyMessage) );
		setLayout.setVisibility(View.GONE);
		sumPointEdit.setEnabled(false);
		cashListView.setTotalPay(paymentState.getTotal());
	}

	/**
	 * Binds the unit labels and switches between the point layout (point mode without ticket mode)
	 * and the unit layout. In ticket mode the units are relabelled as sheets.
	 */
	public void updateLimitViews() {
		this.oneTimeLimitWonText = (TextView) findViewById(R.id.tvOne_time_limit_won);
		this.limitDayWonText = (TextView) findViewById(R.id.tvLimitDayWon);
		this.limitRemainWonText = (TextView) findViewById(R.id.tvLimitRemainWon);

		if (pointMode && !ticketMode) {
			pointModeLayout.setVisibility(View.VISIBLE);
			ticketModeLayout.setVisibility(View.GONE);
		} else {
			if (ticketMode) {
				TextView txtTbTitle = (TextView) findViewById(R.id.txtTbTitle);
				TextView txtWon = (TextView) findViewById(R.id.txtWon);
				TextView txtWon2 = (TextView) findViewById(R.id.txtWon2);
				TextView txtTotalPay = (TextView) findViewById(R.id.txtTotalPay);

				this.oneTimeLimitWonText.setText(getString(R.string.sheet2));
				txtWon.setText(getString(R.string.sheet2));
				txtWon2.setText(getString(R.string.sheet2));

				this.limitDayWonText.setText(getString(R.string.sheet2));
				this.limitRemainWonText.setText(getString(R.string.sheet2));

				txtTbTitle.setText(getString(R.string.select_pay_ticket));
				txtTotalPay.setText(getString(R.string.total_pay_sheet));
			}

			pointModeLayout.setVisibility(View.GONE);
			ticketModeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches available cash for the comma-separated user numbers at this store. Each validCash is
	 * copied onto the participants with the matching usrNo, and then the rows are rebuilt.
	 */
	public void requestAddedUsers(String userNo) {
		try {
			ApiRequest apn = new ApiRequest(this, false, new ApiRequest.ApiCallback() {

				@Override
				public void onResponse(Response response) throws Exception {
					try {

						final JSONObject ob = new JSONObject(response.body().string());
						final ArrayList<Models.UserCash> addedUserCash = ResponseParser.parseUserCashList(ActTogetherPayStep1.this, ob);
						if( addedUserCash != null && addedUserCash.size() > 0 ) {
							for(Models.UserCash userCash : addedUserCash) {
								for(Models.UserInfo userInfo : selectedUsers) {
									if( userInfo.usrNo == userCash.uid) userInfo.validCash = userCash.validCash;
								}
							}
						}
						refreshPeopleList();
					} catch (JSONException e) {
					} catch (IOException e) {
					}
				}

				@Override
				public void onFailure(IOException arg0) {
				}
			});
			ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("appType", "ETSUS"));
			qparams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			qparams.add(new BasicNameValuePair("strNo", ""+pid));
			qparams.add(new BasicNameValuePair("uid", userNo));

			// The path variable is the company number from the session.
			String[] pathVar = {String.valueOf(AppPrefs.getUserSession(this).getCrpNo())};
			apn.method = "GET";
			apn.send(1204, pathVar, qparams, null, null);

			apn.execute();
		} catch (Exception e) {
		}
	}
}
