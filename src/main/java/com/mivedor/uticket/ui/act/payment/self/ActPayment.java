/*
 * Runs the payment screen for one store. It first loads settings, meal or holiday data, user
 * limits, usable cash items and per-method balances through a chain of ApiRequest calls, where
 * each response starts the next call, and only then shows the form. The user enters an amount, a
 * ticket count or a number of stCash units, and the code splits it across point, coupon, pulldown,
 * sugp and siksinPay shares held in one PayInfo object. TextWatchers, a focus listener and
 * onActivityResult keep the edit boxes and PayInfo in step, detaching the watchers while they
 * write back. The pay button checks the split, posts a JSON body built by ParamBuilder and, on
 * success, opens a completion screen whose OK result is passed back to this screen's caller.
 */
package com.mivedor.uticket.ui.act.payment.self;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.coupon.ActUseCouponSelect;
import com.mivedor.uticket.ui.act.payment.ActInputSiksinPay;
import com.mivedor.uticket.ui.act.payment.ActMenuCalculator;
import com.mivedor.uticket.ui.act.payment.ActNewCompletePay;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherPayStep1;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.custom.UserCashListView;
import com.mivedor.uticket.ui.frag.point.UserCashListView2;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ResponseParser;
import app.common.KeyboardAwareLayout;
import app.common.ParamBuilder;
import app.common.PayInfo;
import app.common.PointFormatter;
import app.common.PreferenceStore;
import app.common.SelectionCache;
import app.common.SessionHelper;
import app.common.SikconModels;
import app.common.Models.Cash;
import app.common.Models.SvCash;
import app.common.Models.CashSummary;
import app.common.Models.CheckedCash;
import app.common.Models.Counters;
import app.common.Models.Holiday;
import app.common.Models.MealPo;
import app.common.Models.MealPoLimit;
import app.common.Models.MenuSimple;
import app.common.Models.MealCash;
import app.common.Models.UserInfo;
import app.common.ScreenTracker;
import app.common.UrlConfig;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all payment state in instance fields that ApiRequest callbacks, view listeners and
 * onActivityResult all read and write. The mode flags decide which layouts appear and which limit
 * checks run, and PayInfo holds the current split.
 */
public class ActPayment extends BaseActivity {

    /**
     * Intent extra keys. readIntent reads extraPid, extraParTime, extraPname, extraDcRate and
     * extraCashUtPrice. The together-payment button passes extraPid, extraPname and extraParTime
     * on to ActTogetherPayStep1 under the same keys.
     */
    public static String extraPname = "EXTRA_STR_PNAME";
    public static String extraDcRate = "EXTRA_STR_DC_RATE";
    public static String extraPid = "EXTRA_INT_PID";
    public static String extraParTime = "EXTRA_PAR_TIME";
    public static String extraCashUtPrice = "EXTRA_CASH_UT_PRICE";
    public static String extraStorePayYn = "EXTRA_STORE_SPAY_YN";
    public static String extraCouponYn = "EXTRA_COUPON_YN";

    /**
     * Request codes for startActivityForResult that onActivityResult matches. The literal codes
     * 1111 and 33900 used elsewhere in this class must stay different from these two.
     */
    public static int requestSiksinPay = 2;
    public static int requestCoupon = 3;

    /**
     * Store number from the intent. It is -1 when the extra is missing and 0 when there is no
     * intent at all. It goes into the cash, meal, meal-point, menu and payment-info requests and
     * into the payment body.
     */
    private int pid;
    /**
     * Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday. The code reads it as
     * dayOfWeek - 1 to index a useDay string, so character 0 of useDay is Sunday.
     */
    private int dayOfWeek;
    private TextView noLimitText;

    private MyApp app = null;

    private Context context = null;

    private Handler handler = null;

    /**
     * Row index of the first checked cash item. toggleCashList uses it to choose which single row
     * stays visible while the list is folded, and amount or count changes reset it to 0.
     */
    int cashPosition = 0;
    /**
     * Taken from the intent and passed on unchanged to ActTogetherPayStep1. This screen does not
     * read it otherwise.
     */
    private ArrayList parTimeList = null;
    /**
     * Store menus from fetchMenus, later replaced by the list the menu calculator returns.
     * submitPayment sends only items with cnt > 0, and typing a new total resets every cnt to 0.
     */
    private ArrayList menuList = new ArrayList();
    /**
     * Menu items from the CART_ARR extra. submitPayment sends these instead of menuList when
     * reservation is true.
     */
    private ArrayList cartList = new ArrayList();
    /**
     * Meal entries from fetchMealList. Only element 0 is read: its time window, its mealMax and
     * daySpCash, and its crpMealPoNo for the meal-point query and meal payment.
     */
    private ArrayList mealList = new ArrayList();
    /**
     * Result of fetchMealPoint. A positive strMealMax overrides the first meal's mealMax, and
     * priceFixYn "Y" prefills the total with the valid cash.
     */
    private MealPoLimit couponInfo = null;
    /**
     * Holidays from fetchHolidayList. They are compared with today's date to set holidayCheck and
     * are forwarded to the together-payment screen.
     */
    private ArrayList holidayList = new ArrayList();
    private String pname = null;
    private String saleType = null;
    /**
     * Price of one unit in the unit-count flow, and the per-use cap for typed amounts. A value of
     * 0 or less skips the per-use check and shows the bold no-limit label.
     */
    private int stCash = 0;
    /**
     * Daily limit from dayCash. dayLimit minus usedToday, clamped at 0, gives limitRemain. A
     * missing dayCash, or one of 0 or less, sets unlimited instead.
     */
    private int dayLimit = 0;
    private int usedToday = 0;
    /**
     * Number of stCash units in the unit-count flow. It starts at 0, is set to 1 in
     * applyPaymentInfo, and the ibMinus case keeps it at 1 or more.
     */
    private int buyCount = 0;
    /**
     * Current balance parsed from curCash. The remaining label shows totalRemain minus
     * payInfo.getTotal().
     */
    private int totalRemain = 0;
    /**
     * What is left of today's limit after daySpCash, clamped at 0. The plus buttons and
     * applyTotalInput check against it unless unlimited is true.
     */
    private int limitRemain = 0;

    /**
     * Clock time as HHmm and date as MMdd, read once in initViews and parsed to int.
     */
    private int nowTime = 0, nowDate = 0;
    /**
     * Percentage from the intent. When the box is checked, each enabled share is multiplied by
     * (100 - dcRate) / 100, and submitPayment sends it truncated to int.
     */
    private float dcRate = 0;
    /**
     * Price of one ticket. Ticket stores send count × utPrice, and submitPayment raises a value of
     * 0 or less to 1 before multiplying.
     */
    private int utPrice = 0;
    /**
     * True when the stored session has cashUtPriceEpsYn "Y". In ticket mode the count then lives
     * in buyEaText and a price total row is shown; otherwise the count lives in ticketCntText.
     */
    private boolean dcCouponYn = false;
    /**
     * Set when dayCash is missing or not positive. It turns off every daily-remainder check.
     */
    private boolean unlimited = false;
    /**
     * Checked first by the pay button. submitPayment clears it again when the payment response is
     * handled or the reservation check stops the payment.
     */
    private boolean paying = false;
    /**
     * Set from dirCashYn in the settings response. True means free amount entry split across
     * payment methods. False means buying whole stCash units with ibPlus and ibMinus.
     */
    private boolean pointMode = false;
    /**
     * Set in initViews for stores whose stored session has mealYn "N", cashYn "Y" and a cashUtCode
     * other than "00000". Amounts are then counts of tickets.
     */
    private boolean ticketMode = false;

    /**
     * mealYn from the settings response. In meal mode it selects the branch that shows the meal
     * maximum and blocks the form when there is no valid cash.
     */
    private boolean mealYn = false;

    /**
     * True when the stored pointHideYn is "Y". It hides the limit rows and the together button
     * condition's reduction case, and relabels the max-meal view.
     */
    private boolean specialMode = false;
    /**
     * True only when the settings response has both dirCashYn and mealYn set to "Y". The payment
     * then goes through the first meal entry instead of checked cash items.
     */
    private boolean mealMode = false;
    /**
     * Set when today's MMdd matches a holiday. Cash items without hdayYn then count as unusable
     * today.
     */
    private boolean holidayCheck = false;
    /**
     * Mirrors the checked state of the reduction box. When it is false, submitPayment sends 0 for
     * both the rate and savedTotal.
     */
    private boolean dcChecked = false;
    /**
     * Set when any payment-info response arrives. Until then the together-payment button only
     * shows a toast, unless siksinPay is enabled.
     */
    private boolean userInfoLoaded = false;

    private MyTopTitle headerTitle = null;
    private UserCashListView cashListView = null;
    private ScrollView scrollView = null;

    private LinearLayout setLayout = null;
    private LinearLayout noLimitLayout = null;
    private LinearLayout maxMealView = null;
    private LinearLayout dcPriceLayout = null;
    private LinearLayout pointLayout = null;
    private LinearLayout pointEditLayout = null;
    private LinearLayout siksinPointEditLayout = null;
    private LinearLayout couponEditLayout = null;
    private LinearLayout pulldownEditLayout = null;
    private LinearLayout sugpEditLayout = null;
    private LinearLayout siksinPayEditLayout = null;
    private TextView sumPointText = null;
    private LinearLayout dcRateLayout = null;
    private LinearLayout pnameLayout = null;
    private LinearLayout pointModeLayout = null;
    private LinearLayout ticketLayout = null;
    private LinearLayout ticketLayout2 = null;
    private TextView unableBuyText = null;
    private TextView totalPriceText = null;
    private TextView stCashText = null;
    private TextView mealMaxWonText = null;

    private TextView pointText = null;
    private TextView pointText2 = null;
    private TextView accessoryText = null;
    private TextView dcPriceText = null;
    private TextView pnameText = null;
    private TextView oneTimeLimitWonText = null;
    private TextView ticketCntText = null;
    private TextView buyEaText = null;

    private TextView nameText = null;
    private TextView priceText = null;
    private TextView name2Text = null;
    private TextView oneTimeLimitText = null;

    private EditText totalPayEdit = null;
    private EditText siksinPointEdit = null;
    private TextView couponText = null;
    private EditText pulldownEdit = null;
    private EditText sugpEdit = null;
    private EditText siksinPayEdit = null;

    private Button payButton = null;
    private ImageView dcCheckBox = null;
    private ImageButton expandButton = null;
    private ImageButton minusButton = null;
    private ImageButton plusButton = null;

    /**
     * Copy of the five shares and the total, taken just before the reduction box is checked.
     * Unchecking puts the shares back from these values, and savedTotal is sent as the total
     * before the reduction.
     */
    private int savedTotal = 0;
    private int savedPoint = 0;
    private int savedCoupon = 0;
    private int savedPulldown = 0;
    private int savedSugp = 0;
    private int savedSiksinPay = 0;

    /**
     * Coupons chosen on ActUseCouponSelect, cleared and refilled on each result. The list is sent
     * back to that screen as the starting selection and included in the payment body.
     */
    private ArrayList couponList = new ArrayList();
    /**
     * Index into SelectionCache for the siksinPay card, or -1. When SelectionCache.getIdAt(index)
     * returns -1 with a positive siksinPay share, the pay button reopens the card picker instead
     * of paying.
     */
    int siksinCardIndex = -1;
    /**
     * Shared split of the payment across the five methods, together with their maximums from the
     * cash summary. Every watcher, the reduction toggle, the coupon result and submitPayment work
     * on this one object.
     */
    private PayInfo payInfo = new PayInfo();

    /**
     * True only when the intent has a positive TOTAL_PRICE and both SELECTED_DATE and
     * SELECTED_TIME. The paid total must then equal reservationPrice, and the together button is
     * not added.
     */
    private boolean reservation = false;
    private int reservationPrice = 0;
    private String reservationDateTime = "";

    /**
     * Attaches the five amount watchers. Callers pair it with removeTextWatchers around code that
     * calls setText on the boxes, so a write-back is not parsed again as input. Adding a watcher
     * that is already attached would make it fire twice.
     */
    private void addTextWatchers() {
        totalPayEdit.addTextChangedListener(totalWatcher);
        siksinPointEdit.addTextChangedListener(siksinPointWatcher);
        pulldownEdit.addTextChangedListener(pulldownWatcher);
        sugpEdit.addTextChangedListener(sugpWatcher);
        siksinPayEdit.addTextChangedListener(siksinPayWatcher);
    }

    /**
     * Shows the largest usable point from payInfo, reading -1 as no limit. Mode 0 fills both
     * labels; when cashUtCode is not "00000" and the maximum is positive, it also seeds the entry
     * with applyTotalInput("1"), which is a count of 1 in ticket mode. Mode 2 fills only
     * pointText2, and any other mode changes nothing.
     */
    private void updatePointText(int mode) {
        int posPoint = payInfo.getMaxPoint();

        switch (mode) {
            case 0:
                if (posPoint == -1) {
                    pointText.setText(R.string.no_limit);
                    pointText2.setText(R.string.no_limit);
                } else {
                    pointText.setText(PointFormatter.formatNumberWithCommas("" + posPoint));
                    pointText2.setText(PointFormatter.formatNumberWithCommas("" + posPoint));
                }
                if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000") && posPoint > 0) {
                    applyTotalInput("1");
                }
                break;
            case 2:
                if (posPoint == -1) {
                    pointText2.setText(R.string.no_limit);
                } else {
                    pointText2.setText(PointFormatter.formatNumberWithCommas("" + posPoint));
                }
        }
    }

    /**
     * Runs after every edit of the total box. It first sets every menu count to 0, then
     * applyTotalPay splits the amount across the methods and applyTotalInput checks the limits and
     * reformats the text. The watchers stay detached while both run, because each one writes back
     * into the boxes.
     */
    TextWatcher totalWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            removeTextWatchers();

            ArrayList list = new ArrayList();
            MenuSimple menu = null;

            if (menuList != null && menuList.size() > 0) {
                for (int i = 0; i < menuList.size(); i++) {
                    menu = (MenuSimple) menuList.get(i);
                    // With cnt at 0, these items are left out of the menus that submitPayment
                    // sends, because it keeps only items with a positive count.
                    menu.cnt = 0;
                    list.add(menu);
                }
                menuList = list;
            }

            applyTotalPay(s.toString());
            applyTotalInput(s.toString());
            addTextWatchers();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Checks the typed point share against its cap, then passes the new amount the cash list must
     * cover, so its selection is reset for that amount.
     */
    TextWatcher siksinPointWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            removeTextWatchers();
            applySiksinPoint(s.toString());
            updateTotalPay();
            addTextWatchers();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Same cycle for the pulldown share: cap it, rewrite the boxes, then update the amount given
     * to the cash list, all with the watchers detached.
     */
    TextWatcher pulldownWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            removeTextWatchers();
            applyPulldown(s.toString());
            updateTotalPay();
            addTextWatchers();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Same cycle for the sugp share. Detaching the watchers keeps the boxes rewritten by
     * refreshEditTexts from triggering each other.
     */
    TextWatcher sugpWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            removeTextWatchers();
            applySugp(s.toString());
            updateTotalPay();
            addTextWatchers();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Same cycle for siksinPay. applySiksinPay applies no cap, so any positive amount stays as
     * typed.
     */
    TextWatcher siksinPayWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            removeTextWatchers();
            applySiksinPay(s.toString());
            updateTotalPay();
            addTextWatchers();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Shared by the five edit boxes. On losing focus it recomputes the totals and the cash-list
     * amount with the watchers detached. On gaining focus it tests siksinPayEdit rather than v, so
     * whenever the siksinPay box holds focus the card and amount picker opens with the current
     * share and card index, and its result returns under requestSiksinPay.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                removeTextWatchers();
                refreshTotals();
                updateTotalPay();
                addTextWatchers();
            } else {
                if (siksinPayEdit.hasFocus()) {
                    Intent intent = new Intent(ActPayment.this,
                            ActInputSiksinPay.class);
                    intent.putExtra("SPAY_PRICE", payInfo.getSiksinPay());
                    intent.putExtra("SPAY_CARD_INDEX", siksinCardIndex);
                    ActPayment.this.startActivityForResult(intent,
                            requestSiksinPay);
                    ActPayment.this.overridePendingTransition(
                            R.anim.slide_top_in, R.anim.hold);
                }
            }
        }
    };

    /**
     * Shared click handler. Cases that open a screen or finish their work return directly. Only
     * ibPlus and ibMinus break out of the switch and reach the last two statements, which reset
     * cashPosition and refold the cash list.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String remainTime = null;
            int condition1 = 0;
            int condition2 = 0;
            Intent intent = null;
            DecimalFormat formatter = null;

            switch (v.getId()) {
                case R.id.bt_agree_detail:
                    intent = new Intent(ActPayment.this, ActSeeonWebView.class);
                    intent.putExtra("url", UrlConfig.getInstance(ActPayment.this).getUrl(14));
                    startActivity(intent);
                    return;

                case R.id.etCoupon:
                    intent = new Intent(ActPayment.this,
                            ActUseCouponSelect.class);
                    intent.putExtra("FROM", "ActPayment");
                    intent.putExtra("COUPON_PRICE", payInfo.getCoupon());
                    // The current selection is passed only when there is one, so the coupon screen
                    // otherwise starts with nothing selected.
                    if (couponList.size() > 0) {
                        intent.putExtra("SelectedCouponArr", couponList);
                    }
                    startActivityForResult(intent, requestCoupon);
                    return;

                case R.id.btnPay:
                    // A second tap is ignored while paying is set. PointFormatter.shouldAllowClick
                    // adds a further gate, whose rule is kept in PointFormatter.
                    if (paying)
                        return;
                    if (!PointFormatter.shouldAllowClick()) {
                        return;
                    }
                    // These checks run only in point and meal modes. The unit-count flow goes
                    // straight to submitPayment, which instead checks that the checked cash items
                    // add up to the point share.
                    if (pointMode || mealMode) {
                        if (!ticketMode) {
                            // For amount entry, both the PayInfo total and the text in the box
                            // must be present and positive. Otherwise the screen scrolls up and
                            // the keyboard is forced open on the total box.
                            if (payInfo.getTotal() <= 0
                                    || totalPayEdit.getText().length() <= 0) {
                                Toast.makeText(ActPayment.this,
                                        R.string.unable_buy_0_won,
                                        Toast.LENGTH_SHORT).show();
                                totalPayEdit.setFocusable(true);
                                if (scrollView != null) {
                                    scrollView.fullScroll(View.FOCUS_UP);
                                    totalPayEdit.requestFocus();
                                }
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                                        totalPayEdit,
                                        InputMethodManager.SHOW_FORCED);
                                return;
                            }
                            // A positive siksinPay share needs a chosen card. Without one, the
                            // picker is opened again with the current share and index, and nothing
                            // is paid.
                            if (payInfo.siksinPayEnabled
                                    && payInfo.getSiksinPay() > 0
                                    && SelectionCache.getIdAt(siksinCardIndex) == -1) {
                                Toast.makeText(ActPayment.this,
                                        R.string.unselect_siksin_pay_card,
                                        Toast.LENGTH_SHORT).show();
                                intent = new Intent(ActPayment.this,
                                        ActInputSiksinPay.class);
                                intent.putExtra(
                                        "SPAY_PRICE",
                                        payInfo.getSiksinPay());
                                intent.putExtra(
                                        "SPAY_CARD_INDEX",
                                        siksinCardIndex);
                                ActPayment.this.startActivityForResult(intent,
                                        requestSiksinPay);
                                ActPayment.this.overridePendingTransition(
                                        R.anim.slide_top_in,
                                        R.anim.hold);
                                return;
                            }
                        } else {
                            // In ticket mode getTotal() is the ticket count, so a count of 0 is
                            // refused with the "0 sheets" message.
                            if (payInfo.getTotal() <= 0) {
                                Toast.makeText(ActPayment.this,
                                        R.string.unable_buy_0_sheet,
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (payInfo.siksinPayEnabled
                                    && payInfo.getSiksinPay() > 0
                                    && SelectionCache.getIdAt(siksinCardIndex) == -1) {
                                Toast.makeText(ActPayment.this,
                                        R.string.unselect_siksin_pay_card,
                                        Toast.LENGTH_SHORT).show();
                                intent = new Intent(ActPayment.this,
                                        ActInputSiksinPay.class);
                                intent.putExtra(
                                        "SPAY_PRICE",
                                        payInfo.getSiksinPay());
                                intent.putExtra(
                                        "SPAY_CARD_INDEX",
                                        siksinCardIndex);
                                ActPayment.this.startActivityForResult(intent,
                                        requestSiksinPay);
                                ActPayment.this.overridePendingTransition(
                                        R.anim.slide_top_in,
                                        R.anim.hold);
                                return;
                            }
                        }
                    }
                    // Disabled before sending. submitPayment enables it again on failure, after
                    // the response, or when it stops early.
                    payButton.setEnabled(false);
                    ActPayment.this.submitPayment(true /* showProgress */);
                    return;

                case R.id.ibExpand:
                    // 리스트뷰가 펼쳐진 상태면 접고 접혀진 상태면 펼친다.
                    toggleCashList(v, true);
                    return;

                case R.id.ibPlus: {
                    // condition1: 보유정액 초과 여부
                    // condition2: 일한도 초과 여부
                    condition1 = stCash * (buyCount + 1) > cashListView.getTotalAvCash() ? 1
                            : 0;
                    // Example: with stCash 6,000, buyCount 2 and limitRemain 15,000, one more unit
                    // makes 18,000, which is above 15,000. The day-limit toast then shows unless
                    // unlimited is true.
                    condition2 = stCash * (buyCount + 1) > limitRemain ? 1 : 0;

                    Toast toast = null;
                    // Available cash is checked first, so when both limits would be exceeded, the
                    // available-point message is the one shown.
                    if (condition1 != 0) {
                        remainTime = getString(R.string.over_available_point);
                        toast = Toast.makeText(ActPayment.this.getApplicationContext(),
                                remainTime, Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else if (!unlimited && condition2 != 0) {
                        remainTime = getString(R.string.over_usage_limit_one_day);
                        toast = Toast.makeText(ActPayment.this.getApplicationContext(),
                                remainTime, Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else {
                        buyCount += 1;

                        TextView tvBuyEa = (TextView) findViewById(R.id.tvBuyEa);
                        tvBuyEa.setText(buyCount + "");

                        refreshTotals();
                        // refreshTotals has already given the cash list the new stCash × buyCount
                        // amount, so its selection is reset for that amount.
                        cashListView.resetSelection();
                    }
                }
                break;

                case R.id.ibMinus:
                    // buyCount does not drop below 1 here. At 1 the tap changes nothing, but it
                    // still reaches the refold at the end of the handler.
                    if (buyCount > 1) {
                        buyCount -= 1;
                        TextView tvBuyEa = (TextView) findViewById(R.id.tvBuyEa);
                        tvBuyEa.setText(buyCount + "");

                        refreshTotals();
                        cashListView.resetSelection();
                    }
                    break;
                // Turns the percentage reduction on or off. It does nothing while the valid cash
                // is 0.
                case R.id.btnDcPrice:
                    if (payInfo.getValidCash() == 0) {
                        return;
                    }
                    formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.KOREAN);
                    formatter.applyPattern("###,###,###");
                    // Unchecking restores the shares saved when the box was checked and enables
                    // every input again.
                    if (dcCheckBox.isSelected()) {
                        dcCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.check_ss_nor));
                        dcCheckBox.setSelected(false);
                        applyDcRate(false);
                        totalPayEdit.setEnabled(true);
                        siksinPointEdit.setEnabled(true);
                        couponText.setEnabled(true);
                        pulldownEdit.setEnabled(true);
                        sugpEdit.setEnabled(true);
                        siksinPayEdit.setEnabled(true);
                        dcChecked = false;
                    } else {
                        // Checking needs a typed total. The five shares and the total are copied
                        // before applyDcRate scales them, and every input is disabled so the
                        // scaled split stays as computed until the box is unchecked.
                        if (totalPayEdit.getText().toString() == null || totalPayEdit.getText().toString().equals("")) {
                            Toast.makeText(ActPayment.this, R.string.unable_buy_0_won, Toast.LENGTH_SHORT).show();
                            if (scrollView != null) {
                                scrollView.fullScroll(View.FOCUS_UP);
                            }
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(totalPayEdit, InputMethodManager.SHOW_FORCED);
                            return;
                        } else {
                            savedTotal = payInfo.getTotal();
                            savedPoint = payInfo.getPoint();
                            savedCoupon = payInfo.getCoupon();
                            savedPulldown = payInfo.getPulldown();
                            savedSugp = payInfo.getSugp();
                            savedSiksinPay = payInfo.getSiksinPay();
                            applyDcRate(true);
                            totalPayEdit.setEnabled(false);
                            siksinPointEdit.setEnabled(false);
                            couponText.setEnabled(false);
                            pulldownEdit.setEnabled(false);
                            sugpEdit.setEnabled(false);
                            siksinPayEdit.setEnabled(false);
                            dcCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.b_check2_on));
                            dcCheckBox.setSelected(true);
                            dcChecked = true;
                        }
                    }
                    // Both branches end here: the cursor moves to the end, and the cash list gets
                    // the new total and a reset selection.
                    totalPayEdit.setSelection(totalPayEdit.length());
                    cashListView.setTotalPay(payInfo.getTotal());
                    cashListView.resetSelection();
                    return;
                default:
                    return;
            }
            // Reached only from ibPlus and ibMinus. The list is refolded around row 0 without a
            // direct touch, so its open or closed state stays as it was.
            cashPosition = 0;
            toggleCashList(expandButton, false);
        }
    };

    private void fixLgeLayout() {
    }

    /**
     * Reads stored session values when the screen opens. fetchUserSettings later updates the
     * stored pointHideYn but does not read it again, so specialMode keeps the value stored at that
     * time.
     */
    private void readPreferences() {
        specialMode = AppPrefs.getUserSession(this).getPointHideYn().equals("Y");
        siksinCardIndex = SelectionCache.indexOfSelected();
    }

    /**
     * Fills the store, reduction, unit price, sale type, cart and reservation fields from the
     * launching intent. With no intent every field keeps its default.
     */
    private void readIntent() {
        Intent intent = getIntent();

        if (intent == null)
            return;

        pid = intent.getIntExtra(extraPid, -1);
        parTimeList = intent.getParcelableArrayListExtra(extraParTime);
        pname = intent.getStringExtra(extraPname);
        dcRate = intent.getFloatExtra(extraDcRate, 0);
        utPrice = intent.getIntExtra(extraCashUtPrice, 0);
        saleType = intent.getStringExtra("INTENT_DATA_SALE_TYPE");

        ArrayList arr = (ArrayList) intent.getSerializableExtra("CART_ARR");
        if (arr != null) {
            if (arr.size() > 0) {
                cartList.addAll(arr);
            }
        }

        // TOTAL_PRICE has to be a plain integer string. Integer.parseInt throws
        // NumberFormatException on commas or decimals.
        String totalPrice = intent.getStringExtra("TOTAL_PRICE");
        if (!PointFormatter.isNullOrEmpty(totalPrice)) {
            reservationPrice = Integer.parseInt(totalPrice);
        }
        String selectedDate = intent.getStringExtra("SELECTED_DATE");
        String selectedTime = intent.getStringExtra("SELECTED_TIME");
        // Example: TOTAL_PRICE "15000" with both the date and the time present sets
        // reservationDateTime to the two strings joined directly. If any part is missing,
        // reservation stays false and the normal flow applies.
        if (reservationPrice > 0 && !PointFormatter.isNullOrEmpty(selectedDate) && !PointFormatter.isNullOrEmpty(selectedTime)) {
            reservationDateTime = selectedDate + selectedTime;
            reservation = true;
        }
    }

    /**
     * With applyDiscount true, each enabled share is multiplied by (100 - dcRate) / 100 in float
     * and truncated. With dcRate 10, a share of 10,000 becomes 9,000 and one of 333 becomes 299,
     * since 299.7 is truncated. Disabled methods keep their shares. The false branch restores the
     * copy made in the click handler, so it must only follow a true call. The boxes are rewritten
     * with the watchers detached.
     */
    void applyDcRate(boolean applyDiscount) {
        if (applyDiscount) {
            if (payInfo.pointEnabled) {
                int discountedPoint = (int) (((float) payInfo.getPoint()) * ((100 - dcRate) / 100));
                payInfo.setPoint(discountedPoint);
            }
            if (payInfo.couponEnabled) {
                int discountedCoupon = (int) (((float) payInfo.getCoupon()) * ((100 - dcRate) / 100));
                payInfo.setCoupon(discountedCoupon);
            }
            if (payInfo.pulldownEnabled) {
                int discountedPulldown = (int) (((float) payInfo.getPulldown()) * ((100 - dcRate) / 100));
                payInfo.setPulldown(discountedPulldown);
            }
            if (payInfo.sugpEnabled) {
                int discountedSugp = (int) (((float) payInfo.getSugp()) * ((100 - dcRate) / 100));
                payInfo.setSugp(discountedSugp);
            }
            if (payInfo.siksinPayEnabled) {
                int discountedSiksinPay = (int) (((float) payInfo.getSiksinPay()) * ((100 - dcRate) / 100));
                payInfo.setSiksinPay(discountedSiksinPay);
            }
        } else {
            payInfo.setPoint(savedPoint);
            payInfo.setCoupon(savedCoupon);
            payInfo.setPulldown(savedPulldown);
            payInfo.setSugp(savedSugp);
            payInfo.setSiksinPay(savedSiksinPay);
        }
        removeTextWatchers();
        refreshEditTexts();
        addTextWatchers();
    }

    /**
     * Binds the views, reads the clock, and builds the header and the store-specific rows from the
     * stored session values. fetchUserSettings refreshes those values only after this, so the
     * ticket-mode and reduction choices made here use what was stored when the screen opened.
     */
    private void initViews() {
        headerTitle = (MyTopTitle) findViewById(R.id.header);
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        dcRateLayout = (LinearLayout) findViewById(R.id.llDcRate);
        pointLayout = (LinearLayout) findViewById(R.id.llPointLayout);
        pointEditLayout = (LinearLayout) findViewById(R.id.llPointEdit);
        siksinPointEditLayout = (LinearLayout) findViewById(R.id.llSiksinPointEdit);
        couponEditLayout = (LinearLayout) findViewById(R.id.llCouponEdit);
        pulldownEditLayout = (LinearLayout) findViewById(R.id.llPulldownEdit);
        sugpEditLayout = (LinearLayout) findViewById(R.id.llSugpEdit);
        siksinPayEditLayout = (LinearLayout) findViewById(R.id.llSiksinPayEdit);
        sumPointText = (TextView) findViewById(R.id.tvSumPoint);
        setLayout = (LinearLayout) findViewById(R.id.setLayout);
        noLimitLayout = (LinearLayout) findViewById(R.id.no_limit_layout);
        maxMealView = (LinearLayout) findViewById(R.id.max_meal_view_y);
        pnameLayout = (LinearLayout) findViewById(R.id.layoutPname);
        pointModeLayout = (LinearLayout) findViewById(R.id.pointLayout);
        ticketLayout = (LinearLayout) findViewById(R.id.ticketLayout);
        ticketLayout2 = (LinearLayout) findViewById(R.id.ticketLayout2);
        accessoryText = (TextView) findViewById(R.id.accessory_txt);
        unableBuyText = (TextView) findViewById(R.id.tvUnableBuy);
        pointText = (TextView) findViewById(R.id.tvPoint);
        pointText2 = (TextView) findViewById(R.id.tvPoint2);
        noLimitText = (TextView) findViewById(R.id.no_limit_text);
        stCashText = (TextView) findViewById(R.id.txt_stCash);
        mealMaxWonText = (TextView) findViewById(R.id.txt_meal_max_won);
        pnameText = (TextView) findViewById(R.id.tvPname);
        buyEaText = (TextView) findViewById(R.id.tvBuyEa);
        nameText = (TextView) findViewById(R.id.tvName);
        priceText = (TextView) findViewById(R.id.tvPrice);
        name2Text = (TextView) findViewById(R.id.tvName2);
        totalPriceText = (TextView) findViewById(R.id.tvTotPrice);
        oneTimeLimitText = (TextView) findViewById(R.id.tvOne_time_limit);
        minusButton = (ImageButton) findViewById(R.id.ibMinus);
        plusButton = (ImageButton) findViewById(R.id.ibPlus);

        // Stays hidden until a successful fetchUserInfo response makes it visible.
        scrollView.setVisibility(View.GONE);

        oneTimeLimitWonText = (TextView) findViewById(R.id.tvOne_time_limit_won);

        Calendar cal = null;

        cal = Calendar.getInstance();
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        SimpleDateFormat simpleDate = new SimpleDateFormat("HHmm");
        String now = simpleDate.format(cal.getTime());
        // As an int, HHmm loses its leading zero, so 09:05 becomes 905. The cash and meal startHi
        // and endHi strings are parsed the same way before they are compared with it.
        nowTime = Integer.parseInt(now);

        simpleDate = new SimpleDateFormat("MMdd");
        now = simpleDate.format(cal.getTime());

        // MMdd as an int, so March 7 becomes 307. Holiday hday values are converted with
        // Integer.valueOf before comparison, so "0307" also gives 307.
        nowDate = Integer.parseInt(now);

        headerTitle.setTitleName(getString(R.string.payment2));

        // Back finishes the screen and hides the keyboard of the total box.
        headerTitle.setLeftButton(R.drawable.t_back_new,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        PointFormatter.hideKeyboard(
                                ActPayment.this
                                        .getApplicationContext(),
                                totalPayEdit);
                    }
                });

        // The together-payment button is added only outside reservations.
        if (!reservation) {
            headerTitle.setRightTextButton(getString(R.string.together_payment),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Before fetchPaymentInfo has answered, the maximums passed below are
                            // not loaded yet, so the button only shows a toast. When siksinPay is
                            // enabled it goes ahead anyway.
                            if (!userInfoLoaded && !payInfo.siksinPayEnabled) {
                                Toast.makeText(ActPayment.this, getString(R.string.msg_loading_user_valid_cash_info),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Passes the modes, the lists and every payInfo maximum. It is started
                            // with 1111, so its OK result goes back to this screen's caller
                            // through onActivityResult, which then finishes this screen.
                            Intent intent = new Intent(ActPayment.this, ActTogetherPayStep1.class);
                            intent.putExtra(extraPid, pid);

                            if (pname != null)
                                intent.putExtra(extraPname, pname);
                            intent.putExtra(extraParTime, parTimeList);
                            intent.putExtra("is_point_mode", pointMode);
                            intent.putExtra("is_ticket_mode", ticketMode);
                            intent.putExtra("EXTRA_MEAL_MODE", mealMode);
                            intent.putExtra("EXTRA_MEAL_LIST", mealList);
                            intent.putExtra("EXTRA_HOLYDAY_LIST", holidayList);
                            intent.putExtra(ActTogetherPayStep1.STORE_SPAY_YN_EXTRA, payInfo.siksinPayEnabled);
                            intent.putExtra(ActTogetherPayStep1.MY_VALID_LIMIT_EXTRA, payInfo.getMaxSiksinPay());
                            intent.putExtra(ActTogetherPayStep1.MY_VALID_CASH_EXTRA, payInfo.getMaxPoint());
                            intent.putExtra(ActTogetherPayStep1.MY_VALID_COUPON_EXTRA, payInfo.getMaxCoupon());
                            intent.putExtra(ActTogetherPayStep1.MY_VALID_PULLDOWN_EXTRA, payInfo.getMaxPulldown());
                            intent.putExtra(ActTogetherPayStep1.MY_VALID_SUGP_EXTRA, payInfo.getMaxSugp());
                            intent.putExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA, menuList);
                            intent.putExtra("EXTRA_IS_HOLYDAY_CHECK", holidayCheck);
                            intent.putExtra("totalValidCash", payInfo.getValidCash());
                            intent.putExtra("INTENT_DATA_SALE_TYPE", saleType);
                            startActivityForResult(intent, 1111);
                        }
                    });
        }

        // Removes the together button when the stored ucnYn is "N". It is also removed for a cash
        // store with scYn "Y", cashYn "Y", mealYn "N" and cashUtCode "00000" that has a positive
        // dcRate and is not in specialMode.
        if (app != null) {
            PreferenceStore store = app.settingsStore;
            if (store != null) {
                String ucData = store.getValue("ucnYn");

                if (ucData != null
                        && (ucData.equals("N")
                        || (AppPrefs.getUserSession(this).getScYn().equals("Y") &&
                        AppPrefs.getUserSession(this).getCashYn().equals("Y") &&
                        AppPrefs.getUserSession(this).getMealYn().equals("N") &&
                        AppPrefs.getUserSession(this).getCashUtCode().equals("00000") &&
                        dcRate > 0 && !specialMode))) {
                    headerTitle.hideRightButton();
                }
            }
        }
        if (pname != null) {
            pnameText.setText(pname);
        }

        // 직영식당 클릭 시 매장정보 가져오기
        pnameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop information for the same pid, with EXTRA_HIDE_PAY_BTN set to
                // true.
                Intent intent = new Intent(ActPayment.this, FrHotPlaceShopInfo.class);
                intent.putExtra("EXTRA_KEY_PID", pid);

                intent.putExtra("EXTRA_HIDE_PAY_BTN", true);

                startActivity(intent);

            }
        });

        payButton = (Button) findViewById(R.id.btnPay);

        expandButton = (ImageButton) findViewById(R.id.ibExpand);
        // The tag stores the fold state as the string "true" for open or "false" for folded, and
        // toggleCashList reads it with toString(). It has to be set before the first toggle.
        expandButton.setTag("false");

        // For reservations the pay button label also shows the reserved price with thousands
        // separators.
        if (reservation) {
            String temp = getString(R.string.payment2) + " (" + getString(R.string.reservation_price) + ": " + PointFormatter.splitThousandsWithSeparator(reservationPrice) + getString(R.string.won) + ")";
            payButton.setText(temp);
        }
        payButton.setOnClickListener(clickListener);
        expandButton.setOnClickListener(clickListener);

        cashListView = (UserCashListView) findViewById(R.id.lvPaymentList);
        // Tapping a row in the cash list refolds it around the first checked row, as an automatic
        // call rather than a direct touch.
        cashListView
                .setContentViewClickListener(new UserCashListView2.ContentClickListener() {
                    @Override
                    public void onContentClick() {
                        toggleCashList(expandButton, false);
                    }
                });

        // A stored session with mealYn "N" and cashYn "Y" is a cash store. Inside it, a cashUtCode
        // other than "00000" means tickets; otherwise a positive dcRate outside specialMode adds
        // the reduction box. Every other store uses the unit stepper through clickListener.
        if (AppPrefs.getUserSession(this).getMealYn().equals("N") && AppPrefs.getUserSession(this).getCashYn().equals("Y")) {
            // 식권 결제 모드
            if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                ticketMode = true;
                // Read here from the stored session. fetchUserSettings sets it again from the
                // refreshed value once settings arrive.
                dcCouponYn = AppPrefs.getUserSession(this).getCashUtPriceEpsYn() != null && AppPrefs.getUserSession(this).getCashUtPriceEpsYn().equals("Y");
                LinearLayout paymentList;
                LinearLayout linePayTicketBox;
                ImageView imgDotLine1;
                TextView tvTotCnt;
                // With the price row, the count lives in buyEaText and utPrice is shown as the
                // starting total. The ticket limit box and every payment-method row are hidden.
                if (dcCouponYn) {
                    totalPriceText.setText(PointFormatter.formatNumberWithCommas("" + utPrice));

                    paymentList = (LinearLayout) findViewById(R.id.llTotalPrice);
                    linePayTicketBox = (LinearLayout) findViewById(R.id.llTicketTotalPay);
                    tvTotCnt = (TextView) findViewById(R.id.tv_TotCnt);
                    tvTotCnt.setText("결제수량");

                    paymentList.setVisibility(View.VISIBLE);
                    linePayTicketBox.setVisibility(View.GONE);

                    imgDotLine1 = (ImageView) findViewById(R.id.imgDotLine1);
                    imgDotLine1.setVisibility(View.GONE);

                    LinearLayout limitWrap = (LinearLayout) findViewById(R.id.llTicketBox);
                    limitWrap.setVisibility(View.GONE);

                    // 포인트 기능 차단
                    pointLayout.setVisibility(View.GONE);
                    pointEditLayout.setVisibility(View.GONE);
                    siksinPointEditLayout.setVisibility(View.GONE);
                    couponEditLayout.setVisibility(View.GONE);
                    pulldownEditLayout.setVisibility(View.GONE);
                    sugpEditLayout.setVisibility(View.GONE);
                    siksinPayEditLayout.setVisibility(View.GONE);

                    // Each step goes through applyTotalInput, which writes the new count and runs
                    // its checks. From 1, a minus tap calls applyTotalInput("0"), which returns
                    // before changing anything, so the shown count stays at 1.
                    minusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String beforeDotTotPrice = buyEaText.getText().toString().replace(",", "");
                            if (Integer.parseInt(beforeDotTotPrice) > 0) {
                                int count = Integer.parseInt(beforeDotTotPrice) - 1;
                                applyTotalInput(count + "");
                            }
                        }
                    });

                    plusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String beforeDotTotPrice = buyEaText.getText().toString().replace(",", "");
                            // A plus tap goes ahead only while validCash is at least the new
                            // count. For example, validCash 3 allows counts up to 3.
                            if (payInfo.getValidCash() >= Integer.parseInt(beforeDotTotPrice) + 1) {
                                int count = Integer.parseInt(beforeDotTotPrice) + 1;
                                applyTotalInput(count + "");
                            }
                        }
                    });
                } else {
                    // Without the price row, the count lives in ticketCntText inside the visible
                    // ticket limit box, and every payment-method row is hidden.
                    LinearLayout total = (LinearLayout) findViewById(R.id.llTotalPrice);
                    total.setVisibility(View.GONE);

                    LinearLayout limitWrap = (LinearLayout) findViewById(R.id.llTicketBox);
                    limitWrap.setVisibility(View.VISIBLE);

                    // 포인트 기능 차단
                    pointLayout.setVisibility(View.GONE);
                    pointEditLayout.setVisibility(View.GONE);
                    siksinPointEditLayout.setVisibility(View.GONE);
                    couponEditLayout.setVisibility(View.GONE);
                    pulldownEditLayout.setVisibility(View.GONE);
                    sugpEditLayout.setVisibility(View.GONE);
                    siksinPayEditLayout.setVisibility(View.GONE);

                    ticketCntText = (TextView) findViewById(R.id.txtCnt);

                    ImageView btnDisCnt = (ImageView) findViewById(R.id.btnDisCnt);
                    ImageView btnAdd = (ImageView) findViewById(R.id.btnAdd);

                    // Same stepper rules as the price-row case, applied to ticketCntText: plus is
                    // limited by validCash, and minus cannot go below a count of 1.
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String beforeDotTotPrice = ticketCntText.getText().toString().replace(",", "");

                            if (payInfo.getValidCash() >= Integer.parseInt(beforeDotTotPrice) + 1) {
                                int count = Integer.parseInt(beforeDotTotPrice) + 1;
                                applyTotalInput(count + "");
                            }
                        }
                    });
                    btnDisCnt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String beforeDotTotPrice = ticketCntText.getText().toString().replace(",", "");
                            if (Integer.parseInt(beforeDotTotPrice) > 0) {
                                int count = Integer.parseInt(beforeDotTotPrice) - 1;
                                applyTotalInput(count + "");
                            }
                        }
                    });
                }

                TextView txtWon = (TextView) findViewById(R.id.txtWon);
                TextView txtUsablePoint = (TextView) findViewById(R.id.txtUsablePoint);
                TextView txt_remain_unit = (TextView) findViewById(R.id.txt_remain_unit);
                TextView txtRemainPoint = (TextView) findViewById(R.id.txtRemainPoint);
                TextView tvLimitDayWon = (TextView) findViewById(R.id.tvLimitDayWonP);
                TextView tvLimitRemainWon = (TextView) findViewById(R.id.tvLimitRemainWonP);

                // Ticket stores change every unit label and title to ticket wording, including the
                // per-use and daily limit units.
                txtWon.setText(getString(R.string.sheet2));
                txt_remain_unit.setText(getString(R.string.sheet2));
                txtUsablePoint.setText(getString(R.string.enable_ticket));
                txtRemainPoint.setText(getString(R.string.total_remain_ticket));

                TextView txt = (TextView) findViewById(R.id.txtTbTitle);
                txt.setText(getString(R.string.select_pay_ticket));
                oneTimeLimitWonText.setText(getString(R.string.sheet2));
                tvLimitDayWon.setText(getString(R.string.sheet2));
                tvLimitRemainWon.setText(getString(R.string.sheet2));
            } else if (!specialMode && (dcRate > 0)) {
                dcRateLayout.setVisibility(View.VISIBLE);
                dcPriceLayout = (LinearLayout) findViewById(R.id.btnDcPrice);
                dcPriceLayout.setOnClickListener(clickListener);
                dcCheckBox = (ImageView) findViewById(R.id.checkBoxDcPrice);
                dcPriceText = (TextView) findViewById(R.id.txtDcPrice);
                // The label begins with the rate truncated to int. The span colours everything up
                // to and including the % sign red, so for a rate of 10 it covers the first three
                // characters.
                String str1 = (int) dcRate + "% 할인 적용";
                SpannableString ss1 = new SpannableString(str1);
                ss1.setSpan(new ForegroundColorSpan(0xffff0000), 0, str1.indexOf("%") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dcPriceText.setText(ss1);
            }
        } else {
            // Unit-count flow: ibMinus and ibPlus go through clickListener. buyEaText shows 0
            // until applyPaymentInfo sets buyCount to 1.
            buyEaText.setText(buyCount + "");
            minusButton.setOnClickListener(clickListener);
            plusButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Gives the cash list the amount it must cover. When the siksinPay row is visible, that is
     * only payInfo's point share; otherwise it is payInfo.getTotal(). Its selection is then reset.
     */
    private void updateTotalPay() {
        cashListView.setTotalPay(
                siksinPayEditLayout.getVisibility() == View.VISIBLE
                        ?
                        payInfo.getPoint()
                        : payInfo.getTotal()
        );
        cashListView.resetSelection();
    }

    /**
     * Detaches all five watchers. Code that calls setText on the boxes does this first so the text
     * it writes is not parsed again as typed input.
     */
    private void removeTextWatchers() {
        totalPayEdit.removeTextChangedListener(totalWatcher);
        siksinPointEdit.removeTextChangedListener(siksinPointWatcher);
        pulldownEdit.removeTextChangedListener(pulldownWatcher);
        sugpEdit.removeTextChangedListener(sugpWatcher);
        siksinPayEdit.removeTextChangedListener(siksinPayWatcher);

    }

    /**
     * Meal-mode layout: hides the user point, limit and not-meal areas and centres the name. The
     * max-meal view is shown when mealMaxViewYn is "Y" or in specialMode, and in specialMode its
     * title uses the stCash label.
     */
    private void hidePointLayouts() {
        LinearLayout layoutUserPoint = (LinearLayout) findViewById(R.id.layoutUserPoint);
        LinearLayout layoutUserName = (LinearLayout) findViewById(R.id.layoutUserName);
        layoutUserPoint.setVisibility(View.GONE);
        layoutUserName.setGravity(Gravity.CENTER);

        if (AppPrefs.getUserSession(this).getMealMaxViewYn().equals("Y") || specialMode) {
            maxMealView.setVisibility(View.VISIBLE);
        } else {
            maxMealView.setVisibility(View.GONE);
        }

        if (specialMode) {
            TextView tvTitleMax = (TextView) findViewById(R.id.tvTitleMealMax);
            tvTitleMax.setText(getString(R.string.stCash));
        }

        LinearLayout paymentBox = (LinearLayout) findViewById(R.id.pointLayoutBg);
        paymentBox.setBackgroundResource(R.drawable.bg_ticket3);

        LinearLayout limitWrap = (LinearLayout) findViewById(R.id.pointLayoutLimitArea);
        limitWrap.setVisibility(View.GONE);

        LinearLayout notMealWrap = (LinearLayout) findViewById(R.id.layoutNotMeal);
        notMealWrap.setVisibility(View.GONE);
    }

    /**
     * Adds a full-size KeyboardAwareLayout over the content to get callbacks when the keyboard is
     * shown or hidden. While the keyboard is up, the focused total box drops its hint and shows
     * the cursor. When it goes down, an empty box gets the hint "0" and is unselected, a filled
     * one stays selected, and the cursor is hidden.
     */
    private void setupKeyboardListeners() {
        KeyboardAwareLayout root = new KeyboardAwareLayout(this);
        addContentView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        root.setOnShownKeyboard(new KeyboardAwareLayout.OnKeyboardShownListener() {
            @Override
            public void onKeyboardShown() {
                if (scrollView != null) {
                    if (totalPayEdit != null) {
                        if (totalPayEdit.isFocused() == true) {
                            totalPayEdit.setHint("");
                        }
                    }
                    totalPayEdit.setCursorVisible(true);
                    totalPayEdit.setSelected(true);
                }
            }
        });

        root.setOnHiddenKeyboard(new KeyboardAwareLayout.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                if (totalPayEdit != null && totalPayEdit.getText().length() <= 0) {
                    totalPayEdit.setHint("0");
                    totalPayEdit.setSelected(false);
                } else {
                    totalPayEdit.setSelected(true);
                }
                totalPayEdit.setCursorVisible(false);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 400);
            }
        });
    }

    /**
     * Updates the total labels from the current state. In point mode, only ticket mode writes a
     * total: the count, or "0" when valid cash is 0. In the unit flow the total is stCash ×
     * buyCount, for example 6,000 × 2 = 12,000, and it becomes payInfo's point share. onCreate
     * calls this before settings load, while pointMode is false, so that first call sets the point
     * share to 0 × 0.
     */
    private void refreshTotals() {
        TextView tvTotalPay = null;
        TextView tvTotalRemainPoint = (TextView) findViewById(R.id.tvTotalRemainPoint);
        String str = "";

        if (pointMode) {
            if (ticketMode) {
                // Uses the same count view that applyTotalInput writes in ticket mode.
                tvTotalPay = dcCouponYn ? buyEaText : ticketCntText;
                if (payInfo.getValidCash() == 0) {
                    str = "0";
                } else {
                    cashListView.setTotalPay(payInfo.getTotal());
                    str = payInfo.getTotal() + "";
                    str = PointFormatter.formatNumberWithCommas(str);
                }
                tvTotalPay.setText(str);
            }
        } else {
            tvTotalPay = (TextView) findViewById(R.id.tvTotalPay);
            int total = stCash * buyCount;
            payInfo.setPoint(total);
            cashListView.setTotalPay(total);

            str = total + "";
            str = PointFormatter.formatNumberWithCommas(str);
            tvTotalPay.setText(str);
        }
        // Remaining balance after this payment. For example, totalRemain 50,000 with a total of
        // 12,000 shows 38,000.
        tvTotalRemainPoint.setText(PointFormatter.formatNumberWithCommas(totalRemain - payInfo
                .getTotal() + ""));
    }

    /**
     * Lays out the form for the limits parsed by fetchUserInfo, then continues the load chain.
     * Outside meal mode it picks point or unit rows, parses stCash, the balance and the daily
     * limits, and blocks the form when today's amount or count is used up; otherwise it calls
     * fetchCashList. In meal mode it shows the method rows and the meal maximum. A blocked form
     * has setLayout and the pay button hidden and fetches no cash list.
     */
    private void applyPaymentInfo(UserInfo userInfo) {
        if (!mealMode) {
            TextView txtCname = null;
            TextView tvLimitRemain = null;
            TextView tvLimitRemainWon = null;
            TextView tvLimitDay = null;
            TextView tvLimitDayWon = null;
            ImageView ivLimitRemainBar = null;
            ImageView ivLimitDayBar = null;
            ImageView ivRemainDayBar = null;
            LinearLayout llTicketLimitDay = null; // 식권 일 한도 금액
            LinearLayout llTicketRemainDay = null; // 식권 일 총 구매한도
            LinearLayout llLimitRemainDay = null; // 총 구매한도 & 잔여포인트
            LinearLayout llLimitDay = null; // 일 한도 금액

            if (pointMode) {
                pointModeLayout.setVisibility(View.VISIBLE);
                ticketLayout.setVisibility(View.GONE);

                // Ticket stores without the price row start with every method row hidden. The
                // block below shows rows again for the enabled methods.
                if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000") && !dcCouponYn) {
                    pointLayout.setVisibility(View.GONE);
                    pointEditLayout.setVisibility(View.GONE);
                    siksinPointEditLayout.setVisibility(View.GONE);
                    couponEditLayout.setVisibility(View.GONE);
                    pulldownEditLayout.setVisibility(View.GONE);
                    sugpEditLayout.setVisibility(View.GONE);
                    siksinPayEditLayout.setVisibility(View.GONE);
                }
                // getEnabledCount() is the number of enabled payment methods. With two or more, the
                // combined edit row is shown; with exactly one, the label names the point input.
                if (payInfo.getEnabledCount() > 0) {
                    pointLayout.setVisibility(View.VISIBLE);
                    siksinPointEditLayout.setVisibility(payInfo.pointEnabled ?
                            View.VISIBLE
                            : View.GONE);
                    couponEditLayout.setVisibility(payInfo.couponEnabled ?
                            View.VISIBLE
                            : View.GONE);
                    pulldownEditLayout.setVisibility(payInfo.pulldownEnabled ?
                            View.VISIBLE
                            : View.GONE);
                    sugpEditLayout.setVisibility(payInfo.sugpEnabled ?
                            View.VISIBLE
                            : View.GONE);
                    siksinPayEditLayout.setVisibility(payInfo.siksinPayEnabled ?
                            View.VISIBLE
                            : View.GONE);

                    if (payInfo.getEnabledCount() < 2) {
                        sumPointText.setText(R.string.siksin_point_edit_text);
                    } else {
                        sumPointText.setText(R.string.sum_pay_edit_text);
                        pointEditLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                        pointLayout.setVisibility(View.GONE);
                        unableBuyText.setText(R.string.unable_buy);
                    } else {
                        sumPointText.setText(R.string.siksin_point_edit_text);
                        pointLayout.setVisibility(View.VISIBLE);
                        siksinPointEditLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Ticket stores with the price row start at a count of 1, held in payInfo's point
                // share.
                if (ticketMode && dcCouponYn) {
                    ticketLayout2.setVisibility(View.VISIBLE);
                    payInfo.setPoint(1);
                    buyEaText.setText(payInfo.getPoint() + "");
                } else {
                    ticketLayout2.setVisibility(View.GONE);
                }

                // The watchers and focus handling are attached here. setText calls on the boxes
                // before this point are not parsed by any watcher.
                addTextWatchers();
                totalPayEdit.setOnFocusChangeListener(focusListener);
                siksinPointEdit.setOnFocusChangeListener(focusListener);
                pulldownEdit.setOnFocusChangeListener(focusListener);
                sugpEdit.setOnFocusChangeListener(focusListener);
                siksinPayEdit.setOnFocusChangeListener(focusListener);

                txtCname = (TextView) findViewById(R.id.tvCnameP);
                tvLimitRemain = (TextView) findViewById(R.id.tvLimitRemainP);
                tvLimitRemainWon = (TextView) findViewById(R.id.tvLimitRemainWonP);
                tvLimitDay = (TextView) findViewById(R.id.tvLimitDayP);
                tvLimitDayWon = (TextView) findViewById(R.id.tvLimitDayWonP);
                ivLimitRemainBar = (ImageView) findViewById(R.id.ivLimitRemainBar);
                ivLimitDayBar = (ImageView) findViewById(R.id.ivLimitDayBar);
                ivRemainDayBar = (ImageView) findViewById(R.id.ivRemainDayBar);
                llTicketLimitDay = (LinearLayout) findViewById(R.id.llTicketLimitDay);
                llTicketRemainDay = (LinearLayout) findViewById(R.id.llTicketRemainDay);
                llLimitRemainDay = (LinearLayout) findViewById(R.id.llRemainDay2);
                llLimitDay = (LinearLayout) findViewById(R.id.llLimitDay);

                oneTimeLimitText.setText(PointFormatter.formatNumberWithCommas(userInfo.stCash));
            } else {
                // The unit flow starts at one unit of stCash and shows the ticket layouts instead
                // of the point layout.
                buyCount = 1;
                buyEaText.setText(buyCount + "");
                pointModeLayout.setVisibility(View.GONE);
                ticketLayout.setVisibility(View.VISIBLE);
                ticketLayout2.setVisibility(View.VISIBLE);

                txtCname = (TextView) findViewById(R.id.tvCname);
                tvLimitRemain = (TextView) findViewById(R.id.tvLimitRemain);
                tvLimitRemainWon = (TextView) findViewById(R.id.tvLimitRemainWon);
                tvLimitDay = (TextView) findViewById(R.id.tvLimitDay);
                tvLimitDayWon = (TextView) findViewById(R.id.tvLimitDayWon);
                ivLimitRemainBar = (ImageView) findViewById(R.id.ivLimitRemainBar);
                ivLimitDayBar = (ImageView) findViewById(R.id.ivLimitDayBar);
                ivRemainDayBar = (ImageView) findViewById(R.id.ivRemainDayBar);
                llTicketLimitDay = (LinearLayout) findViewById(R.id.llTicketLimitDay);
                llTicketRemainDay = (LinearLayout) findViewById(R.id.llTicketRemainDay);
                llLimitRemainDay = (LinearLayout) findViewById(R.id.llRemainDay2);
                llLimitDay = (LinearLayout) findViewById(R.id.llLimitDay);
            }

            // specialMode hides every remaining-limit and daily-limit row and its bars.
            if (specialMode) {

                tvLimitRemain.setVisibility(View.GONE);
                tvLimitRemainWon.setVisibility(View.GONE);
                ivLimitRemainBar.setVisibility(View.GONE);
                ivLimitDayBar.setVisibility(View.GONE);
                ivRemainDayBar.setVisibility(View.GONE);
                llTicketLimitDay.setVisibility(View.GONE);
                llTicketRemainDay.setVisibility(View.GONE);
                llLimitRemainDay.setVisibility(View.GONE);
                llLimitDay.setVisibility(View.GONE);
            }

            // usrPart is split on ">", and only its last part is shown: "A>B>C" shows "C". Without
            // usrPart the corporation name is shown, together with accessoryText.
            if (userInfo.usrPart != null && userInfo.usrPart.length() > 0) {
                String[] temp = userInfo.usrPart.split(">");
                txtCname.setText(shortenName(temp[temp.length - 1]));
                accessoryText.setVisibility(View.GONE);
            } else {
                txtCname.setText(shortenName(userInfo.crpNm));
                accessoryText.setVisibility(View.VISIBLE);
            }

            nameText.setText(userInfo.usrNm);
            name2Text.setText(userInfo.usrNm);
            priceText.setText(PointFormatter.formatNumberWithCommas(userInfo.stCash));

            if (userInfo.stCash != null) {
                stCash = Integer.parseInt(userInfo.stCash);
            }

            // curCash may arrive with a fraction. The fallback parses it as a double and
            // truncates, so "1500.5" becomes 1500.
            if (userInfo.curCash != null) {
                try {
                    totalRemain = Integer.parseInt(userInfo.curCash);
                } catch (NumberFormatException e) {
                    totalRemain = (int) Double.parseDouble(userInfo.curCash);
                }
            }

            // A missing dayCash, or one of 0 or less, means there is no daily limit.
            if (userInfo.dayCash != null) {
                dayLimit = Integer.parseInt(userInfo.dayCash);
                if (dayLimit <= 0) {
                    unlimited = true;
                }
            } else {
                dayLimit = 0;
                unlimited = true;
            }

            if (userInfo.daySpCash != null) {
                usedToday = Integer.parseInt(userInfo.daySpCash);
            }

            // Example: dayLimit 20,000 and usedToday 15,000 leave 5,000. With usedToday 25,000 the
            // result is clamped to 0 rather than going negative.
            limitRemain = dayLimit - usedToday;

            if (limitRemain < 0) {
                limitRemain = 0;
            }

            // A stCash of 0 or less shows the bold no-limit label instead of a per-use figure.
            if (stCash <= 0) {
                SpannableString ss1 = new SpannableString(getString(R.string.no_limit));
                ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                oneTimeLimitWonText.setText(ss1);

                oneTimeLimitWonText.setTextColor(getResources().getColor(R.color.white));
                oneTimeLimitText.setVisibility(View.GONE);
            }

            if (unlimited) {
                SpannableString ss1 = new SpannableString(getString(R.string.no_limit));
                ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvLimitRemainWon.setText(ss1);
                tvLimitRemainWon.setTextColor(getResources().getColor(R.color.white));

                tvLimitDayWon.setText(ss1);
                tvLimitDayWon.setTextColor(getResources().getColor(R.color.white));

                tvLimitRemain.setText("");
                tvLimitDay.setText("");
            } else {
                tvLimitRemain.setText(PointFormatter.formatNumberWithCommas("" + limitRemain));
                tvLimitDay.setText(PointFormatter.formatNumberWithCommas("" + dayLimit));
            }

            // Blocks the form when one stCash unit exceeds what is left today in the unit flow, or
            // when nothing is left in point mode, unless there is no daily limit. Example: stCash
            // 8,000 with limitRemain 5,000 blocks the unit flow.
            if ((stCash > 0 && !pointMode && (1 * stCash) > limitRemain) ||
                    (pointMode && 1 > limitRemain)) {
                if (!unlimited) {
                    setLayout.setVisibility(View.GONE);
                    noLimitLayout.setVisibility(View.VISIBLE);
                    unableBuyText.setText(R.string.unable_buy);
                    totalPayEdit.setEnabled(false);
                    noLimitText.setText(getString(R.string.unable_buy_day_limit));
                    payButton.setVisibility(View.GONE);
                    pointText.setText("0");
                    pointText2.setText("0");
                    return;
                }
            }
            // Count limit: with dayLimitCnt 2 and daySpCnt 2, no payments are left today. A
            // dayLimitCnt of 0 or less turns this check off.
            if (userInfo.dayLimitCnt > 0 && userInfo.dayLimitCnt - userInfo.daySpCnt <= 0) {
                setLayout.setVisibility(View.GONE);
                noLimitLayout.setVisibility(View.VISIBLE);
                unableBuyText.setText(R.string.unable_buy);
                totalPayEdit.setEnabled(false);
                noLimitText.setText(getString(R.string.unable_buy_day_cnt_limit));
                payButton.setVisibility(View.GONE);
                pointText.setText("0");
                pointText2.setText("0");
                return;
            }

            // Continues the chain. The cash list response decides whether a purchase is possible
            // and, if it is, requests the payment info.
            fetchCashList("GET", false);
            refreshTotals();
        } else {
            // Meal mode: the payment goes through the meal entry, so only the method rows, the
            // watchers and the meal maximum are set up here.
            DecimalFormat df1 = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.KOREAN);
            df1.applyPattern("###,###,###");
            TextView txtCname = (TextView) findViewById(R.id.tvCnameP);

            if (userInfo.usrPart != null && userInfo.usrPart.length() > 0) {
                String[] temp = userInfo.usrPart.split(">");
                txtCname.setText(shortenName(temp[temp.length - 1]));
                accessoryText.setVisibility(View.GONE);
            } else {
                txtCname.setText(shortenName(userInfo.crpNm));
                accessoryText.setVisibility(View.VISIBLE);
            }

            nameText.setText(userInfo.usrNm);

            pointModeLayout.setVisibility(View.VISIBLE);
            ticketLayout.setVisibility(View.GONE);
            ticketLayout2.setVisibility(View.GONE);

            if (payInfo.getEnabledCount() > 0) {
                pointLayout.setVisibility(View.VISIBLE);
                siksinPointEditLayout.setVisibility(payInfo.pointEnabled ?
                        View.VISIBLE
                        : View.GONE);
                couponEditLayout.setVisibility(payInfo.couponEnabled ?
                        View.VISIBLE
                        : View.GONE);
                pulldownEditLayout.setVisibility(payInfo.pulldownEnabled ?
                        View.VISIBLE
                        : View.GONE);
                sugpEditLayout.setVisibility(payInfo.sugpEnabled ?
                        View.VISIBLE
                        : View.GONE);
                siksinPayEditLayout.setVisibility(payInfo.siksinPayEnabled ?
                        View.VISIBLE
                        : View.GONE);

                if (payInfo.getEnabledCount() < 2) {
                    sumPointText.setText(R.string.siksin_point_edit_text);
                } else {
                    sumPointText.setText(R.string.sum_pay_edit_text);
                    pointEditLayout.setVisibility(View.VISIBLE);
                }
            } else {
                pointLayout.setVisibility(View.GONE);
            }

            addTextWatchers();
            totalPayEdit.setOnFocusChangeListener(focusListener);
            siksinPointEdit.setOnFocusChangeListener(focusListener);
            pulldownEdit.setOnFocusChangeListener(focusListener);
            sugpEdit.setOnFocusChangeListener(focusListener);
            siksinPayEdit.setOnFocusChangeListener(focusListener);

            hidePointLayouts();

            // With mealYn, the label shows payInfo's maximum point: -1 shows no limit, and 0 shows
            // the fixed text and hides the unit.
            if (mealYn) {
                if (payInfo.getMaxPoint() != -1) {
                    mealMaxWonText.setVisibility(payInfo.getMaxPoint() == 0 ? View.GONE : View.VISIBLE);
                    stCashText.setText(payInfo.getMaxPoint() == 0 ? "없음" : df1.format(payInfo.getMaxPoint()));
                } else {
                    stCashText.setText(getString(R.string.no_limit));
                    mealMaxWonText.setVisibility(View.GONE);
                }

                if (mealList.size() > 0) {
                    MealPo meal = (MealPo) mealList.get(0);

                    if (holidayCheck
                            ? meal.hdayYn && meal.startHi != null && meal.endHi != null
                            && Integer.parseInt(meal.startHi) <= nowTime
                            : (meal.useDay == null
                            || Integer.parseInt(meal.useDay.charAt(dayOfWeek - 1) + "") > 0)
                            && meal.startHi != null && meal.endHi != null
                            && Integer.parseInt(meal.startHi) <= nowTime) {
                        Integer.parseInt(meal.endHi);
                    }

                    if (meal.mealMax != null) {
                        if (payInfo.getValidCash() > -1) {
                            payInfo.getTotal();
                            payInfo.getValidCash();
                        }

                        // With priceFixYn "Y", the total box is filled with the whole valid cash.
                        // The watchers are already attached, so totalWatcher handles it like a
                        // typed value.
                        if (couponInfo != null && couponInfo.priceFixYn.equals("Y")) {
                            if (payInfo.getValidCash() > 0) {
                                totalPayEdit.setText(df1.format(Double.parseDouble(payInfo.getValidCash() + "")));
                            }
                        }
                    } else {
                        mealMaxWonText.setVisibility(View.GONE);
                    }
                }

                // With no valid cash the meal form is blocked and shows the meal-check message.
                if (payInfo.getValidCash() == 0) {
                    mealMaxWonText.setVisibility(View.GONE);
                    setLayout.setVisibility(View.GONE);
                    noLimitLayout.setVisibility(View.VISIBLE);
                    unableBuyText.setText(R.string.unable_buy);
                    totalPayEdit.setEnabled(false);
                    noLimitText.setText(getString(R.string.plz_meal_check));
                    payButton.setVisibility(View.GONE);
                }
            } else {
                // Same balance and daily-limit parsing as the non-meal path, except that stCash
                // comes from the stored session, where -1 means no per-use limit.
                if (userInfo.curCash != null) {
                    try {
                        totalRemain = Integer.parseInt(userInfo.curCash);
                    } catch (NumberFormatException e) {
                        totalRemain = (int) Double.parseDouble(userInfo.curCash);
                    }
                }

                if (userInfo.dayCash != null) {
                    dayLimit = Integer.parseInt(userInfo.dayCash);

                    if (dayLimit <= 0) {
                        unlimited = true;
                    }
                } else {
                    dayLimit = 0;
                    unlimited = true;
                }

                if (userInfo.daySpCash != null) {
                    usedToday = Integer.parseInt(userInfo.daySpCash);
                }

                limitRemain = dayLimit - usedToday;

                if (limitRemain < 0) {
                    limitRemain = 0;
                }
                stCash = AppPrefs.getUserSession(this).getStCash();
                if (stCash != -1) {
                    stCashText.setText(df1.format(stCash));
                } else {
                    stCashText.setText(getString(R.string.no_limit));
                    mealMaxWonText.setVisibility(View.GONE);
                }

                // This branch blocks only when no payment method is enabled, so an enabled method
                // keeps the form usable even at the daily limit.
                if (1 > limitRemain && !unlimited && payInfo.getEnabledCount() <= 0) {
                    setLayout.setVisibility(View.GONE);
                    noLimitLayout.setVisibility(View.VISIBLE);
                    unableBuyText.setText(R.string.unable_buy);
                    totalPayEdit.setEnabled(false);
                    noLimitText.setText(getString(R.string.unable_buy_day_limit));
                    payButton.setVisibility(View.GONE);
                    pointText.setText("0");
                    pointText2.setText("0");
                    return;
                }
                if (userInfo.dayLimitCnt > 0 && userInfo.dayLimitCnt - userInfo.daySpCnt <= 0 && payInfo.getEnabledCount() <= 0) {
                    setLayout.setVisibility(View.GONE);
                    noLimitLayout.setVisibility(View.VISIBLE);
                    unableBuyText.setText(R.string.unable_buy);
                    totalPayEdit.setEnabled(false);
                    noLimitText.setText(getString(R.string.unable_buy_day_cnt_limit));
                    payButton.setVisibility(View.GONE);
                    pointText.setText("0");
                    pointText2.setText("0");
                    return;
                }

                // The cash list is fetched only when neither block above applied.
                fetchCashList("GET", false);
            }
        }
    }

    /**
     * Sets the coupon share from the sum the coupon screen returned. A sum of 0 or less clears it;
     * when getCouponExcess reports 0 or less the sum is taken as is; otherwise a toast shows and
     * the share is cut to getMaxCoupon(). The caller detaches the watchers, because
     * refreshEditTexts rewrites every box.
     */
    void applyCoupon(int couponSum) {
        if (couponSum <= 0) {
            payInfo.setCoupon(0);
            refreshEditTexts();
            return;
        }
        if (payInfo.getCouponExcess(couponSum) <= 0) {
            payInfo.setCoupon(couponSum);
        } else {
            Toast.makeText(ActPayment.this, R.string.over_coupon,
                    Toast.LENGTH_SHORT).show();
            couponSum = payInfo.getMaxCoupon();
            payInfo.setCoupon(couponSum);
        }
        refreshEditTexts();
    }

    /**
     * Parses the typed pulldown share after removing commas and dots, so "7,000" and "7.000" both
     * read as 7000. If getPulldownExcess(7000) is positive, a toast shows and the share becomes
     * getMaxPulldown(). Empty text or 0 clears the share. The cursor moves to the end only for
     * positive input.
     */
    void applyPulldown(String pulldownString) {
        String data = "";

        if (pulldownString.length() != 0) {
            data = pulldownString.replace(",", "");
            data = data.replace(".", "");
        }
        if (data.length() > 0 && (data.length() <= 0 || Integer.parseInt(data) > 0)) {
            int pulldownPrice = Integer.parseInt(data);
            if (payInfo.getPulldownExcess(pulldownPrice) <= 0) {
                payInfo.setPulldown(pulldownPrice);
            } else {
                Toast.makeText(ActPayment.this, R.string.over_pulldown,
                        Toast.LENGTH_SHORT).show();
                pulldownPrice = payInfo.getMaxPulldown();
                payInfo.setPulldown(pulldownPrice);
            }
            refreshEditTexts();
            pulldownEdit.setSelection(pulldownEdit.length());
        } else {
            payInfo.setPulldown(0);
            refreshEditTexts();
        }
    }

    /**
     * Parses the typed siksinPay share the same way as the other boxes but applies no cap: any
     * positive value is stored, and empty text or 0 clears it.
     */
    void applySiksinPay(String siksinPayStr) {
        String data = "";

        if (siksinPayStr.length() != 0) {
            data = siksinPayStr.replace(",", "");
            data = data.replace(".", "");
        }
        if (data.length() > 0 && (data.length() <= 0 || Integer.parseInt(data) > 0)) {
            int siksinPayPrice = Integer.parseInt(data);
            payInfo.setSiksinPay(siksinPayPrice);
        } else {
            payInfo.setSiksinPay(0);
        }
        refreshEditTexts();
        siksinPayEdit.setSelection(siksinPayEdit.length());
    }

    /**
     * Parses the typed point share after removing commas and dots. A value whose getPointExcess is
     * positive is replaced by getMaxPoint() with a toast, and empty text or 0 clears the share.
     * The boxes are rewritten and the cursor moves to the end in every case.
     */
    void applySiksinPoint(String siksinPointStr) {
        String data = "";

        if (siksinPointStr.length() != 0) {
            data = siksinPointStr.replace(",", "");
            data = data.replace(".", "");
        }
        if (data.length() > 0 && (data.length() <= 0 || Integer.parseInt(data) > 0)) {
            int siksinPointPrice = Integer.parseInt(data);
            if (payInfo.getPointExcess(siksinPointPrice) <= 0) {
                payInfo.setPoint(siksinPointPrice);
            } else {
                Toast.makeText(ActPayment.this, R.string.over_siksin_point,
                        Toast.LENGTH_SHORT).show();
                siksinPointPrice = payInfo.getMaxPoint();
                payInfo.setPoint(siksinPointPrice);
            }
        } else {
            payInfo.setPoint(0);
        }
        refreshEditTexts();
        siksinPointEdit.setSelection(siksinPointEdit.length());
    }


    /**
     * Parses the typed sugp share after removing commas and dots. A value whose getSugpExcess is
     * positive is replaced by getMaxSugp() with a toast, and empty text or 0 clears the share.
     */
    void applySugp(String sugpString) {
        String data = "";

        if (sugpString.length() != 0) {
            data = sugpString.replace(",", "");
            data = data.replace(".", "");
        }
        if (data.length() > 0 && (data.length() <= 0 || Integer.parseInt(data) > 0)) {
            int sugpPrice = Integer.parseInt(data);
            if (payInfo.getSugpExcess(sugpPrice) <= 0) {
                payInfo.setSugp(sugpPrice);
            } else {
                Toast.makeText(ActPayment.this, R.string.over_sugp,
                        Toast.LENGTH_SHORT).show();
                sugpPrice = payInfo.getMaxSugp();
                payInfo.setSugp(sugpPrice);
            }
            refreshEditTexts();
            sugpEdit.setSelection(sugpEdit.length());
        } else {
            payInfo.setSugp(0);
            refreshEditTexts();
        }
    }

    /**
     * Splits a typed total across the enabled methods. If canPayTotal refuses the amount, point,
     * coupon, pulldown and sugp are set to their maximums, siksinPay is cleared, and siksinPay is
     * then set to the typed amount minus payInfo.getTotal() as it stands after that. Empty text or
     * 0 clears all five shares.
     */
    void applyTotalPay(String totalPayStr) {
        String data = "";

        if (totalPayStr.length() != 0) {
            data = totalPayStr.replace(",", "");
            data = data.replace(".", "");
        }
        if (data.length() > 0 && (data.length() <= 0 || Integer.parseInt(data) > 0)) {
            int totalPayPrice = Integer.parseInt(data);
            if (!payInfo.canPayTotal(totalPayPrice)) {
                Toast.makeText(ActPayment.this, R.string.over_total_point,
                        Toast.LENGTH_SHORT).show();
                payInfo.setPoint(payInfo.getMaxPoint());
                payInfo.setCoupon(payInfo.getMaxCoupon());
                payInfo.setPulldown(payInfo.getMaxPulldown());
                payInfo.setSugp(payInfo.getMaxSugp());
                payInfo.setSiksinPay(0);
                payInfo.setSiksinPay(totalPayPrice
                        - payInfo.getTotal());
                refreshEditTexts();
                totalPayEdit.setSelection(totalPayEdit.length());
                return;
            }
            // 포인트로 결제하고 남은 금액을 쿠폰, 풀다운, 수급, 식신페이 순으로 나눈다.
            int remain = payInfo.getPointExcess(totalPayPrice);
            // Example: for 10,000, if getPointExcess returns 3,000, point takes 7,000 and 3,000
            // moves on. If getCouponExcess(3,000) then returns 1,000, coupon takes 2,000 and 1,000
            // moves to the next enabled method.
            if (remain != 0) {
                payInfo.setPoint(totalPayPrice - remain);
                if (payInfo.couponEnabled) {
                    int over = payInfo.getCouponExcess(remain);
                    // A method that takes the whole remainder sets every later share to 0, so
                    // amounts from an earlier split are cleared.
                    if (over == 0) {
                        payInfo.setCoupon(remain);
                        payInfo.setPulldown(0);
                        payInfo.setSugp(0);
                        payInfo.setSiksinPay(0);
                    } else {
                        payInfo.setCoupon(remain - over);
                    }
                    remain = over;
                }
                if (payInfo.pulldownEnabled) {
                    int over = payInfo.getPulldownExcess(remain);
                    if (over == 0) {
                        payInfo.setPulldown(remain);
                        payInfo.setSugp(0);
                        payInfo.setSiksinPay(0);
                    } else {
                        payInfo.setPulldown(remain - over);
                    }
                    remain = over;
                }
                if (payInfo.sugpEnabled) {
                    int over = payInfo.getSugpExcess(remain);
                    if (over == 0) {
                        payInfo.setSugp(remain);
                        payInfo.setSiksinPay(0);
                    } else {
                        payInfo.setSugp(remain - over);
                    }
                    remain = over;
                }
                // siksinPay takes the last remainder with no cap. When it is disabled, whatever
                // remainder is left is not assigned to any share.
                if (payInfo.siksinPayEnabled) {
                    payInfo.setSiksinPay(remain);
                }
                refreshEditTexts();
                totalPayEdit.setSelection(totalPayEdit.length());
                return;
            }
            // The typed amount fits within the point maximum, so point takes all of it and the
            // other four shares are cleared below.
            payInfo.setPoint(totalPayPrice);
        } else {
            payInfo.setPoint(0);
        }
        payInfo.setCoupon(0);
        payInfo.setPulldown(0);
        payInfo.setSugp(0);
        payInfo.setSiksinPay(0);
        refreshEditTexts();
        totalPayEdit.setSelection(totalPayEdit.length());
    }

    /**
     * Names longer than 17 characters keep their first 17 followed by "...", so a 25-character
     * name is shown as 20 characters.
     */
    String shortenName(String unshortened) {
        String shorted = unshortened;
        if (unshortened.length() > 17) {
            shorted = new StringBuilder(unshortened.substring(0, 17)).append(
                    "...").toString();
        }
        return shorted;
    }

    /**
     * Groups digits with the pattern "###,###,###", so "1200" becomes "1,200". Any parse failure,
     * including an empty string, returns "" instead of throwing.
     */
    public String formatCurrency(String currency) {
        String formatted = null;
        DecimalFormat formatter = null;

        try {
            formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.KOREAN);
            formatter.applyPattern("###,###,###");

            formatted = formatter.format(Double.parseDouble(currency));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return formatted;
    }

    /**
     * Loads up to 50 holidays for the given number. When one matches today's MMdd it sets
     * holidayCheck and passes it to the cash list, then calls fetchUserInfo. A server error code
     * is shown through ApiRequest.showError and stops the chain; network and JSON failures stop it
     * without a message.
     */
    public void fetchHolidayList(int strNo, boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = new JSONObject(response
                                        .body().string());
                                if (jsonObject.isNull("code")) {
                                    holidayList = ResponseParser
                                            .parseHolidayList(
                                                    getResources(), jsonObject);
                                    for (int i = 0; i < holidayList.size(); i++) {
                                        // hday is converted to an integer before comparison, so
                                        // "0307" matches a nowDate of 307. The loop stops at the
                                        // first match.
                                        if (nowDate == Integer
                                                .valueOf(((Holiday) holidayList
                                                        .get(i)).hday)
                                                .intValue()) {
                                            holidayCheck = true;

                                            cashListView
                                                    .setHolyDayCheck(holidayCheck);
                                            break;
                                        }
                                    }
                                    fetchUserInfo(true);
                                } else {
                                    int errorCode = jsonObject
                                            .getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject
                                                .getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (JSONException e1) {

                            } catch (IOException e2) {

                            }
                        }
                    });

            // make parames
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // Query parameters: appType, the stored authKey, and paging from offset 0 with at most
            // 50 items.
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("limit", "50"));

            String[] paths = {String.valueOf(strNo)};

            apiCall.method = "GET";
            apiCall.send(1037, paths,
                    params, null, null);
            apiCall.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Requests this store's menus. When any come back, the menu calculator button appears, and the
     * calculator's result comes back under 33900 in onActivityResult.
     */
    public void fetchMenus(boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {
                            exception.printStackTrace();
                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    ResponseParser.getTotalCount(jsonObject);
                                    menuList = ResponseParser.parseMenuList(
                                            jsonObject, "menus");

                                    if (menuList != null
                                            && menuList.size() > 0) {
                                        LinearLayout btnMenuCalculator = (LinearLayout) findViewById(R.id.btnMenuCalculator);

                                        if (menuList != null
                                                && menuList.size() > 0) {
                                            btnMenuCalculator.setVisibility(View.VISIBLE);
                                            btnMenuCalculator.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    // For a cash store with a positive dcRate, the
                                                    // calculator does not open while the reduction box
                                                    // is checked.
                                                    if (AppPrefs.getUserSession(context).getMealYn().equals("N") &&
                                                            AppPrefs.getUserSession(context).getCashYn().equals("Y") &&
                                                            dcRate > 0) {
                                                        if (dcCheckBox != null && dcCheckBox.isSelected()) {
                                                            Toast.makeText(ActPayment.this, getString(R.string.plz_unchecked_dcbox), Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                    }

                                                    Intent intent = new Intent(
                                                            ActPayment.this,
                                                            ActMenuCalculator.class);
                                                    intent.putExtra(
                                                            ActMenuCalculator.STORES_MENU_LIST_EXTRA,
                                                            menuList);
                                                    intent.putExtra(
                                                            ActMenuCalculator.STORES_STR_NO_EXTRA,
                                                            pid);
                                                    intent.putExtra(
                                                            "validCash",
                                                            payInfo.getValidCash());
                                                    // When the siksinPay row is visible, the calculator
                                                    // gets IS_LIMIT_CHECK_EXTRA set to false.
                                                    if (siksinPayEditLayout
                                                            .getVisibility() == View.VISIBLE) {
                                                        intent.putExtra(ActMenuCalculator.IS_LIMIT_CHECK_EXTRA, false);

                                                    }
                                                    // Meal mode sends only the meal flag. Other modes
                                                    // send the per-use cap, the available cash from the
                                                    // list, the unlimited flag and the daily remainder.
                                                    if (mealMode) {
                                                        intent.putExtra(
                                                                "EXTRA_MEAL_MODE", mealMode);
                                                    } else {
                                                        intent.putExtra(
                                                                "intStCash",
                                                                stCash);
                                                        intent.putExtra(
                                                                "avCash",
                                                                cashListView.getTotalAvCash());
                                                        intent.putExtra(
                                                                "isUnLimit",
                                                                unlimited);
                                                        intent.putExtra(
                                                                "limitRemain",
                                                                limitRemain);
                                                    }
                                                    startActivityForResult(
                                                            intent, 33900);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    int errorCode = jsonObject
                                            .getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject
                                                .getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    });

            // make parames
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("limit", "1"));

            String[] paths = {pid + ""};

            apiCall.method = "GET";
            apiCall.send(1023, paths,
                    params, null, null);
            apiCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the user's usable cash items for this store, sorted with "U", into the list view. If
     * none is usable, it blocks the form and shows a cause; otherwise it continues with
     * fetchPaymentInfo. The method argument becomes the HTTP method of the request.
     */
    public void fetchCashList(String method, boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    ArrayList cashList = ResponseParser.parseCashList(
                                            ActPayment.this, jsonObject);

                                    if (cashList != null) {
                                        cashListView.setItems(cashList);
                                        cashListView.setHolyDayCheck(holidayCheck);
                                        cashListView.resetSelection();

                                        // Posted so the scroll to the top runs after the work
                                        // already queued on this thread, which includes the list
                                        // update.
                                        Handler handler = new Handler();
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (scrollView != null) {
                                                    scrollView
                                                            .smoothScrollTo(0, 0);
                                                }
                                            }
                                        });

                                        // Default cause, used when no item gives a more specific
                                        // reason.
                                        String cause = "";

                                        if (ticketMode)
                                            cause = getString(R.string.unable_buy_no_ticket);
                                        else
                                            cause = getString(R.string.unable_buy_no_point);
                                        Cash cash;
                                        boolean canBuy = false;
                                        String oneTime = "";

                                        // Each unusable item overwrites cause, so the message
                                        // comes from the last matching item in the list. The tests
                                        // run in this order: the store flag, the day (a holiday,
                                        // or a 0 digit for today in useDay), the time window, and
                                        // then the amount.
                                        for (int i = 0; i < cashList.size(); i++) {
                                            cash = (Cash) cashList.get(i);
                                            if (cash.usableYn == true) {
                                                canBuy = true;
                                            } else if (cash.strYn == false) {
                                                cause = getResources()
                                                        .getString(
                                                                R.string.not_enable_shop);
                                            } else if ((holidayCheck && cash.hdayYn == false)
                                                    || (cash.useDay != null
                                                    && Integer.parseInt(cash.useDay
                                                    .charAt(dayOfWeek - 1)
                                                    + "") == 0)) {
                                                cause = getResources()
                                                        .getString(
                                                                R.string.not_enable_day);
                                            } else if (cash.startHi != null
                                                    && cash.endHi != null) {
                                                // Example: startHi "1100", endHi "1400" and nowTime
                                                // 1530 give the time message.
                                                if (Integer.parseInt(cash.startHi) > nowTime
                                                        || nowTime > Integer
                                                        .parseInt(cash.endHi)) {
                                                    cause = getResources()
                                                            .getString(
                                                                    R.string.not_enable_time);
                                                }
                                            } else {
                                                // Reached only for items where startHi or endHi is
                                                // missing.
                                                oneTime = cash.avCash;

                                                if (pointMode) {
                                                    if (Integer
                                                            .parseInt(oneTime) <= 0) {
                                                        if (ticketMode) {
                                                            cause = getString(R.string.unable_buy_no_ticket);
                                                        } else {
                                                            cause = getString(R.string.unable_buy_no_point);
                                                        }
                                                    }
                                                } else {
                                                    // In the unit flow, a positive avCash smaller than
                                                    // one stCash unit is reported as not enough.
                                                    if (Integer
                                                            .parseInt(oneTime) > 0
                                                            && Integer
                                                            .parseInt(oneTime) < stCash) {
                                                        if (ticketMode) {
                                                            cause = getString(R.string.unable_buy_no_ticket);
                                                        } else {
                                                            cause = getString(R.string.unable_buy_no_point);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // No usable item blocks the form. The headline shows the
                                        // siksin-point message when the siksinPay row is visible.
                                        if (canBuy == false) {
                                            setLayout.setVisibility(View.GONE);
                                            noLimitLayout
                                                    .setVisibility(View.VISIBLE);
                                            if (siksinPayEditLayout
                                                    .getVisibility() == View.VISIBLE) {
                                                unableBuyText
                                                        .setText(R.string.unable_siksin_point);
                                            } else {
                                                unableBuyText
                                                        .setText(R.string.unable_buy);
                                            }
                                            // A time message that is already shown is kept and not
                                            // replaced by cause.
                                            if (!noLimitText
                                                    .getText()
                                                    .toString()
                                                    .equals(getString(R.string.unable_buy_not_time))) {
                                                noLimitText.setText(cause);
                                            }
                                            payButton.setVisibility(View.GONE);
                                            totalPayEdit.setEnabled(false);
                                        }
                                    }

                                    // setLayout is hidden by any block, here or in
                                    // applyPaymentInfo. The point labels then show 0 and the chain
                                    // stops; otherwise the balances are requested.
                                    if (setLayout.getVisibility() == View.GONE) {
                                        pointText.setText("0");
                                        pointText2.setText("0");
                                    } else {
                                        fetchPaymentInfo(false);
                                    }
                                } else {
                                    int errorCode = jsonObject
                                            .getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject
                                                .getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (JSONException e1) {
                            } catch (IOException e2) {

                            }
                        }
                    });

            // make parames
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("sort", "U"));
            String q = "";

            // The filter is built as one string and URL-encoded into the q parameter, for example
            // usableYn=Y&strNo=12 for pid 12.
            q += "usableYn=Y";

            q += "&strNo=" + pid;

            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
            // paths
            String[] paths = new String[1];

            // The only path segment is the stored user number.
            paths[0] = String.valueOf(AppPrefs.getUserSession(this).getUserNo());

            apiCall.method = method;
            apiCall.send(1013, paths,
                    params, null, null);
            apiCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First call of the load chain. It stores every setting from the response in the session, sets
     * pointMode, mealYn and mealMode, and refreshes dcCouponYn. Meal stores then continue with
     * fetchMealList; all others continue with fetchHolidayList using crpNo.
     */
    public void fetchUserSettings(boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    // The cash list gets the same point mode, so the amounts it
                                    // handles match this screen's flow.
                                    pointMode = ResponseParser
                                            .isYes(ResponseParser
                                                    .getString2(
                                                            jsonObject,
                                                            "dirCashYn"));
                                    cashListView.setPointMode(pointMode);
                                    mealYn = ResponseParser.isYes(ResponseParser
                                            .getString2(
                                                    jsonObject,
                                                    "mealYn"));

                                    // Each setting is copied into the stored session. Later checks
                                    // on this screen read it back through AppPrefs rather than
                                    // from this response.
                                    AppPrefs.getUserSession(ActPayment.this).setMealMaxViewYn(ResponseParser.getString2(jsonObject, "mealMaxViewYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setMyinfoUseYn(ResponseParser.getString2(jsonObject, "myinfoUseYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setLogoUrl(ResponseParser.getString2(jsonObject, "logoUrl"));
                                    AppPrefs.getUserSession(ActPayment.this).setMealYn(ResponseParser.getString2(jsonObject, "mealYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setDirCashYn(ResponseParser.getString2(jsonObject, "dirCashYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setCashYn(ResponseParser.getString2(jsonObject, "cashYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setCashUtCode(ResponseParser.getString2(jsonObject, "cashUtCode"));
                                    AppPrefs.getUserSession(ActPayment.this).setCrpNo(ResponseParser.getIntOrMinus(jsonObject, "crpNo"));
                                    AppPrefs.getUserSession(ActPayment.this).setStCash(ResponseParser.getIntOrMinus(jsonObject, "stCash"));
                                    AppPrefs.getUserSession(ActPayment.this).setDayCash(ResponseParser.getIntOrMinus(jsonObject, "dayCash"));
                                    AppPrefs.getUserSession(ActPayment.this).setScYn(ResponseParser.getString2(jsonObject, "scYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setCashPktCode(ResponseParser.getString2(jsonObject, "cashPktCode"));
                                    AppPrefs.getUserSession(ActPayment.this).setCashUtPriceEpsYn(ResponseParser.getString2(jsonObject, "cashUtPriceEpsYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setCashTrUseYn(ResponseParser.getString2(jsonObject, "cashTrUseYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setUcnMemoYn(ResponseParser.getString2(jsonObject, "ucnMemoYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setMenuCkYn(ResponseParser.getString2(jsonObject, "menuCkYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setSalaryDdtYn(ResponseParser.getString2(jsonObject, "salaryDdtYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setSalaryDdtStartDay(ResponseParser.getString2(jsonObject, "salaryDdtStartDay"));
                                    AppPrefs.getUserSession(ActPayment.this).setSalaryDdtEndDay(ResponseParser.getString2(jsonObject, "salaryDdtEndDay"));
                                    AppPrefs.getUserSession(ActPayment.this).setMenuCkYn(ResponseParser.getString2(jsonObject, "menuCkYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setPointHideYn(ResponseParser.getString2(jsonObject, "pointHideYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setPullDownYn(ResponseParser.getString2(jsonObject, "pullDownYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setCrpCoupNm(ResponseParser.getString2(jsonObject, "crpCoupNm"));
                                    AppPrefs.getUserSession(ActPayment.this).setCrpCoupYn(ResponseParser.getString2(jsonObject, "crpCoupYn"));
                                    AppPrefs.getUserSession(ActPayment.this).setCrpCoupSvYn(ResponseParser.getString2(jsonObject, "crpCoupSvYn"));

                                    // mealMode needs both flags. With dirCashYn "Y" and mealYn "N"
                                    // the screen stays in point mode without the meal path.
                                    if (pointMode && mealYn) {
                                        mealMode = true;
                                    }

                                    dcCouponYn = AppPrefs.getUserSession(ActPayment.this).getCashUtPriceEpsYn() != null && AppPrefs.getUserSession(ActPayment.this).getCashUtPriceEpsYn().equals("Y");

                                    // crpNo from this response becomes the path of the holiday
                                    // request.
                                    int strNo = ResponseParser
                                            .getIntOrMinus(jsonObject,
                                                    "crpNo");

                                    // The branch reads the mealYn just stored rather than the
                                    // mealYn field, and both come from the same response value.
                                    if (AppPrefs.getUserSession(ActPayment.this).getMealYn().equals("Y")) {
                                        fetchMealList(false);
                                    } else {
                                        fetchHolidayList(strNo, false);
                                    }

                                    // With pointHideYn "Y", the not-meal layout is hidden right
                                    // away.
                                    if (AppPrefs.getUserSession(ActPayment.this).getPointHideYn().equals("Y")) {
                                        LinearLayout notMyMeal = (LinearLayout) findViewById(R.id.layoutNotMeal);
                                        notMyMeal.setVisibility(View.GONE);
                                    }
                                } else {
                                    int errorCode = jsonObject
                                            .getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject
                                                .getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (JSONException e1) {
                            } catch (IOException e2) {

                            }
                        }
                    });

            // paths
            String[] paths = new String[1];

            paths[0] = String.valueOf(AppPrefs.getUserSession(this).getUserNo());

            apiCall.method = "GET";
            apiCall.send(1231, paths, null,
                    null, null);
            apiCall.execute();
        } catch (Exception e) {

        }
    }

    public void fetchUserInfo(boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    // The user's balance, daily use, names and limits are stored
                                    // in the session before they are parsed into the UserInfo
                                    // passed on below.
                                    AppPrefs.getUserSession(ActPayment.this).setCurCash(ResponseParser
                                            .getIntOrMinus(jsonObject, "curCash"));
                                    AppPrefs.getUserSession(ActPayment.this).setDaySpCash(ResponseParser
                                            .getIntOrMinus(jsonObject, "daySpCash"));
                                    AppPrefs.getUserSession(ActPayment.this).setUsrNm(ResponseParser.getString2(
                                            jsonObject, "usrNm"));
                                    AppPrefs.getUserSession(ActPayment.this).setCrpNm(ResponseParser.getString2(
                                            jsonObject, "crpNm"));
                                    AppPrefs.getUserSession(ActPayment.this).setUsrPart(ResponseParser.getString2(
                                            jsonObject, "usrPart"));
                                    AppPrefs.getUserSession(ActPayment.this).setDayLimitCnt(ResponseParser
                                            .getIntOrMinus(jsonObject, "dayLimitCnt"));
                                    AppPrefs.getUserSession(ActPayment.this).setDaySpCnt(ResponseParser
                                            .getIntOrMinus(jsonObject, "daySpCnt"));
                                    AppPrefs.getUserSession(ActPayment.this).setDayCash(ResponseParser
                                            .getIntOrMinus(jsonObject, "dayCash"));
                                    AppPrefs.getUserSession(ActPayment.this).setMapNaviYn(ResponseParser
                                            .isYes(ResponseParser
                                                    .getString2(jsonObject,
                                                            "mapNaviYn")));
                                    UserInfo user = ResponseParser
                                            .parseUserInfo(jsonObject);

                                    // Lays out the form and, unless it is blocked there, continues
                                    // the chain to the cash list or the meal display.
                                    applyPaymentInfo(user);

                                    // Menus are loaded only for free amount entry. Ticket counts
                                    // and reservations skip the calculator.
                                    if (pointMode && !ticketMode && !reservation) {
                                        fetchMenus(false);
                                    }

                                    // The form is shown only after the user info has been applied.
                                    scrollView.setVisibility(View.VISIBLE);
                                } else {
                                    int errorCode = jsonObject.getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject.getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (JSONException e1) {
                            } catch (IOException e2) {
                            }
                        }
                    });
            String[] paths = new String[1];

            paths[0] = String.valueOf(AppPrefs.getUserSession(this).getUserNo());

            apiCall.method = "GET";
            apiCall.send(1012, paths, null, null,
                    null);
            apiCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the active meal entry (useYn=Y) for this store, limited to 1. With a result it
     * continues with fetchMealPoint. With none it requests payment info and sets a zeroed cash
     * summary with siksinPay off.
     */
    public void fetchMealList(boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    int totalCount = ResponseParser
                                            .getIntOrMinus(
                                                    jsonObject,
                                                    "totalCount");

                                    mealList = ResponseParser.parseMealList(
                                            ActPayment.this.getResources(),
                                            jsonObject);
                                    // fetchMealPoint reads mealList.get(0), so it is called only
                                    // when the list has an item.
                                    if (totalCount > 0 && !mealList.isEmpty()) {
                                        fetchMealPoint(false);
                                    } else {
                                        fetchPaymentInfo(false);
                                        // 조회값이 없으면 결제수단 영역을 0 값으로 처리
                                        CashSummary payRemainResult = new CashSummary();
                                        Counters ct = new Counters();
                                        payRemainResult.cs = ct;
                                        ct.limitCash = 0;
                                        ct.validCash = 0;
                                        ct.pullDownCash = 0;
                                        payRemainResult.sugpVl = 0;
                                        payRemainResult.gftCoup = 0;
                                        payRemainResult.spayYn = false;
                                        payInfo.setCashSummary(payRemainResult);
                                    }
                                } else {
                                    int errorCode = jsonObject.getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject.getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (JSONException e1) {

                            } catch (IOException e2) {

                            }
                        }
                    });

            // make parames
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("limit", "1"));

            String[] paths = {String.valueOf(AppPrefs.getUserSession(this).getUserNo())};

            String q = "";

            q += "strNo=" + pid;
            q += "&useYn=Y";

            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));

            apiCall.method = "GET";
            apiCall.send(1038, paths,
                    params, null, null);
            apiCall.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the meal point limits for the first meal entry. A positive strMealMax replaces that
     * entry's mealMax and daySpCash; after that, with limitYn "Y" and a positive daySpCash,
     * mealMax becomes daySpCash. Both the normal path and a JSON parse failure continue with
     * fetchPaymentInfo.
     */
    public void fetchMealPoint(boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            JSONObject jsonObject = null;

                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    couponInfo = ResponseParser.parseMealPoLimit(
                                            ActPayment.this.getResources(),
                                            jsonObject);

                                    // mealMax is kept as a string, so the int limit is converted
                                    // with + "".
                                    if (couponInfo != null && couponInfo.strMealMax > 0) {
                                        ((MealPo) mealList.get(0)).mealMax = couponInfo.strMealMax
                                                + "";
                                        ((MealPo) mealList.get(0)).daySpCash = couponInfo.strDaySpCash;
                                    }
                                } else {
                                    int errorCode = jsonObject.getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject.getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }

                                // Example: limitYn "Y" with daySpCash 7,000 sets mealMax to
                                // "7000", replacing any strMealMax copied above.
                                if (((MealPo) mealList.get(0)).limitYn != null
                                        && ((MealPo) mealList.get(0)).limitYn
                                        .equals("Y")
                                        && couponInfo != null
                                        && ((MealPo) mealList.get(0)).daySpCash > 0) {
                                    ((MealPo) mealList.get(0)).mealMax = ((MealPo) mealList
                                            .get(0)).daySpCash + "";
                                }

                                fetchPaymentInfo(false);
                            } catch (JSONException e1) {
                                // The parse-failure path applies the same limitYn rule, without
                                // the couponInfo check, and still continues the chain to
                                // fetchPaymentInfo.
                                if (((MealPo) mealList.get(0)).limitYn
                                        .equals("Y")
                                        && ((MealPo) mealList.get(0)).daySpCash > 0) {
                                    ((MealPo) mealList.get(0)).mealMax = ((MealPo) mealList
                                            .get(0)).daySpCash + "";
                                }
                                fetchPaymentInfo(false);
                            } catch (IOException e2) {

                            }
                        }
                    });

            // make parames
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));
            String[] paths = {String.valueOf(AppPrefs.getUserSession(this).getUserNo())};
            String q = "";

            // The query names the first meal entry's crpMealPoNo and this store, joined and
            // URL-encoded into q.
            q += "crpMealPoNo=" + ((MealPo) mealList.get(0)).crpMealPoNo;
            q += "&strNo=" + pid;

            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));

            apiCall.method = "GET";
            apiCall.send(1040, paths,
                    params, null, null);
            apiCall.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Loads the per-method balances into payInfo through setCashSummary. A missing summary becomes
     * all zeros with siksinPay off. userInfoLoaded is set as soon as any response arrives, before
     * parsing. Non-meal stores finish by filling the point labels; meal stores continue with
     * fetchHolidayList.
     */
    public void fetchPaymentInfo(boolean progressVisibility) {
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {

                        }

                        @Override
                        public void onResponse(
                                Response response) throws Exception {
                            // Set before the body is read, so the together button unlocks even
                            // when parsing fails below.
                            userInfoLoaded = true;
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                CashSummary payRemainResult = ResponseParser.parseCashSummary(
                                        ActPayment.this, jsonObject);
                                if (payRemainResult != null) {
                                    payInfo.setCashSummary(payRemainResult);
                                    // Unit flow: the point share starts at stCash × buyCount, for
                                    // example 6,000 × 1 = 6,000.
                                    if (stCash > 0 && buyCount > 0) {
                                        payInfo.setPoint(stCash * buyCount);
                                    }
                                } else {
                                    // 조회값이 없으면 결제수단 영역을 0 값으로 처리
                                    payRemainResult = new CashSummary();
                                    Counters ct = new Counters();
                                    payRemainResult.cs = ct;
                                    ct.limitCash = 0;
                                    ct.validCash = 0;
                                    ct.pullDownCash = 0;
                                    payRemainResult.sugpVl = 0;
                                    payRemainResult.gftCoup = 0;
                                    payRemainResult.spayYn = false;
                                    payInfo.setCashSummary(payRemainResult);
                                }
                                // A reservation fills the split with the reserved price, as if it
                                // had been typed.
                                if (reservation) {
                                    applyTotalPay(String.valueOf(reservationPrice));
                                }
                                // For non-meal stores, point mode fills both point labels (mode 0)
                                // and other modes fill only the second label (mode 2).
                                if (!AppPrefs.getUserSession(ActPayment.this).getMealYn()
                                        .equals("Y")) {
                                    updatePointText(pointMode
                                            ?
                                            0
                                            : 2);
                                } else {
                                    fetchHolidayList(AppPrefs.getUserSession(ActPayment.this).getCrpNo(), false);
                                }
                            } catch (JSONException e1) {
                            } catch (IOException e2) {
                            }
                        }
                    });

            // make parames
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));
            // strNo and usrNo travel as query parameters, while the stored crpNo is the path.
            params.add(new BasicNameValuePair("strNo", pid + ""));
            params.add(new BasicNameValuePair("usrNo",
                    AppPrefs.getUserSession(this).getUserNo() + ""));

            String[] paths = {String.valueOf(AppPrefs.getUserSession(this).getCrpNo())};

            apiCall.method = "GET";
            apiCall.send(21015, paths, params,
                    null, null);
            apiCall.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Builds and posts the payment. Meal mode pays through the first meal entry; otherwise the
     * checked cash items must add up to the point share. The body carries the five shares, the
     * chosen coupons, the siksinPay card, the menus with a count, the reservation data and, only
     * when the box is checked, dcRate and savedTotal. Success opens the completion screen under
     * 1111, and each outcome enables the pay button again.
     */
    public void submitPayment(boolean progressVisibility) {
        String remainTime = null;
        int posUserPrice = payInfo.getPoint();
        ArrayList cashSizeList = new ArrayList();
        MealCash point = null;
        // In meal mode with an empty mealList, point stays null and no cash items are added.
        if (mealMode) {
            if (mealList.size() > 0)
                point = new MealCash(((MealPo) mealList.get(0)).crpMealPoNo, posUserPrice);
        } else {
            cashSizeList = new ArrayList();
            ArrayList<CheckedCash> cashList = cashListView.getCheckedCashList();
            int distributedCashSum = 0;
            for (int i = 0; i < cashList.size(); i++) {
                distributedCashSum += cashList.get(i).amount;
                cashSizeList.add(new SvCash(cashList.get(i).cashNo, cashList.get(i).amount));
            }
            // Example: a point share of 12,000 with checked items of 8,000 and 3,000 adds up to
            // 11,000, so a toast asks for more to be selected and nothing is sent. A stored
            // salaryDdtYn of "Y" skips this check.
            if (distributedCashSum != posUserPrice && !AppPrefs.getUserSession(this).getSalaryDdtYn().equals("Y")) {
                remainTime = ticketMode ? getString(R.string.plz_more_select_ticket) : getString(R.string.plz_more_select_point);
                Toast.makeText(ActPayment.this, remainTime,
                        Toast.LENGTH_SHORT).show();
                payButton.setEnabled(true);
                return;
            }
        }
        try {
            ApiRequest apiCall = new ApiRequest(this, progressVisibility,
                    new ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException exception) {
                            payButton.setEnabled(true);
                        }

                        @Override
                        public void onResponse(
                                Response response) {
                            JSONObject jsonObject = null;
                            int posSettNo = 0;
                            int resrvNo = 0;

                            try {
                                jsonObject = new JSONObject(
                                        response.body().string());
                                if (jsonObject.isNull("code")) {
                                    posSettNo = ResponseParser
                                            .getIntOrMinus(jsonObject, "posSettNo");
                                    resrvNo = ResponseParser
                                            .getIntOrMinus(jsonObject, "resrvNo");
                                    Intent intent = new Intent(
                                            ActPayment.this,
                                            ActNewCompletePay.class);
                                    intent.putExtra("EXTRA_INT_POSSETTNO", posSettNo);
                                    if (resrvNo > 0) {
                                        intent.putExtra("EXTRA_INT_RESRVNO", resrvNo);
                                    }
                                    intent.putExtra("EXTRA_MEAL_MODE", mealMode);
                                    intent.putExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA, menuList);
                                    startActivityForResult(intent, 1111);

                                } else {
                                    int errorCode = jsonObject.getInt("code");
                                    String realmessage = "";
                                    if (!jsonObject.isNull("codeMsg")) {
                                        realmessage = jsonObject.getString("codeMsg");
                                    }
                                    ApiRequest.showError(errorCode, realmessage, ActPayment.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The pay button is enabled again on the main thread through
                                // handler, whatever the response was.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (payButton != null) {
                                            payButton.setEnabled(true);
                                        }
                                    }
                                });
                                paying = false;
                            }
                        }
                    });
            // Without the box checked, neither the rate nor the total before the reduction is
            // sent.
            int sentDcRate = (int) dcRate;
            if (!dcChecked) {
                savedTotal = 0;
                sentDcRate = 0;
            }
            String dcString = null;
            apiCall.method = "POST";

            String payType;
            // Maps the sale type from the intent to a pay type. An unknown or missing sale type
            // pays as PAY_TYPE_NORMAL.
            if (saleType != null) {
                if (saleType.equals(SikconModels.SALE_TYPE_NORMAL))
                    payType = SikconModels.PAY_TYPE_NORMAL;
                else if (saleType.equals(SikconModels.SALE_TYPE_POINT))
                    payType = SikconModels.PAY_TYPE_POINT;
                else if (saleType.equals(SikconModels.SALE_TYPE_TICKET))
                    payType = SikconModels.PAY_TYPE_TICKET;
                else
                    payType = SikconModels.PAY_TYPE_NORMAL;
            } else {
                payType = SikconModels.PAY_TYPE_NORMAL;
            }

            int payTotal = payInfo.getTotal();
            // Ticket stores send count × unit price, for example 3 tickets × 5,000 = 15,000. A
            // utPrice of 0 or less is set to 1 in the field, so the count itself is sent.
            if (AppPrefs.getUserSession(this).getMealYn().equals("N") && AppPrefs.getUserSession(this).getCashYn().equals("Y") && !AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                // 식권 점포에서는 결제금액을 단가 * 수량으로 전송
                if (utPrice <= 0) utPrice = 1;
                payTotal = payInfo.getTotal() * utPrice;
            }

            if (reservation) {
                // The reserved price is compared with the total before the reduction when one was
                // saved, and otherwise with the payable total. Any mismatch stops the payment
                // before sending and enables the button again.
                int reservSavedTotal = savedTotal > 0 ? savedTotal : payTotal;
                if (reservSavedTotal != reservationPrice) {
                    remainTime = getString(R.string.cant_payment_type_resrv_not_equeal);
                    Toast.makeText(ActPayment.this, remainTime, Toast.LENGTH_SHORT).show();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (payButton != null) {
                                payButton.setEnabled(true);
                            }
                        }
                    });
                    paying = false;
                    return;
                }
            }

            ArrayList<MenuSimple> list = new ArrayList<MenuSimple>();
            ArrayList<MenuSimple> menuArr = null;
            MenuSimple menu = null;

            // Reservations send the cart from the intent; other payments send the menus chosen in
            // the calculator.
            if (reservation) {
                menuArr = cartList;
            } else {
                menuArr = menuList;
            }

            // Only items with a positive count are sent, and an empty result is passed as null.
            for (int j = 0; j < menuArr.size(); j++) {
                menu = menuArr.get(j);
                if (menu.cnt > 0) {
                    list.add(menu);
                }
            }

            // The argument order is fixed by ParamBuilder.buildPaymentJson. dcString is null here,
            // and the card id is sent only with a positive siksinPay share.
            JSONObject jsonObject = ParamBuilder.buildPaymentJson(ActPayment.this,
                    pid + "", point, cashSizeList,
                    buyCount + "", dcString, sentDcRate,
                    savedTotal, (list.size() > 0 ? list : null), reservation,
                    reservationDateTime, payTotal,
                    payInfo.getPoint(),
                    payInfo.getCoupon(),
                    couponList,
                    payInfo.getPulldown(),
                    payInfo.getSugp(),
                    payInfo.getSiksinPay(),
                    payInfo.getSiksinPay() > 0 ? SelectionCache.getIdAt(siksinCardIndex) : -1,
                    payType);
            // The JSON is posted as the request body, with no path or query parameters.
            RequestBody body = RequestBody.create(
                    ApiRequest.JSON_MEDIA_TYPE, jsonObject.toString());
            apiCall.send(2014, null, null,
                    body, null);
            apiCall.execute();
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (payButton != null) {
                        payButton.setEnabled(true);
                    }
                }
            });
            paying = false;
        }
    }

    /**
     * Writes payInfo back into the boxes: shares of 0 or less become empty text, and the rest are
     * comma-grouped. Boxes for disabled methods keep whatever text they had. Callers detach the
     * watchers first, because each setText would otherwise parse the value again.
     */
    void refreshEditTexts() {
        if (payInfo.getTotal() > 0) {
            totalPayEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(payInfo
                    .getTotal())));
        } else {
            totalPayEdit.setText("");
        }
        // Each method box is rewritten only when that method is enabled in payInfo.
        if (payInfo.pointEnabled) {
            if (payInfo.getPoint() > 0) {
                siksinPointEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(payInfo
                        .getPoint())));
            } else {
                siksinPointEdit.setText("");
            }
        }

        if (payInfo.couponEnabled) {
            if (payInfo.getCoupon() > 0) {
                couponText.setText(PointFormatter.formatNumberWithCommas(String.valueOf(payInfo
                        .getCoupon())));
            } else {
                couponText.setText("");
            }
        }

        if (payInfo.pulldownEnabled) {
            if (payInfo.getPulldown() > 0) {
                pulldownEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(payInfo
                        .getPulldown())));
            } else {
                pulldownEdit.setText("");
            }
        }

        if (payInfo.sugpEnabled) {
            if (payInfo.getSugp() > 0) {
                sugpEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(payInfo
                        .getSugp())));
            } else {
                sugpEdit.setText("");
            }
        }

        if (payInfo.siksinPayEnabled) {
            siksinPayEdit
                    .setText(payInfo.getSiksinPay() > 0 ? PointFormatter
                            .formatNumberWithCommas(String.valueOf(payInfo
                                    .getSiksinPay()))
                            : "");
        }
    }

    /**
     * Checks a typed amount or count against the per-use cap (stCash), available cash and the
     * daily limit. On a violation the last digit is dropped from the shown value; in amount mode
     * payInfo is updated to match, in ticket mode it is not.
     */
    void applyTotalInput(String rawInput) {
        String data = "";

        // Commas and dots are removed, so "1,200" becomes "1200".
        if (rawInput.length() != 0) {
            data = rawInput.replace(",", "");
            data = data.replace(".", "");
        }

        // Ticket mode: the value is a count, written to whichever count view initViews chose.
        if (ticketMode) {
            TextView textView = null;

            if (dcCouponYn) {
                textView = buyEaText;
            } else {
                textView = ticketCntText;
            }

            if (data.length() > 0) {
                int totUserPrice = Integer.parseInt(data);

                // A count of 0 or less returns before the list and totals are refreshed, leaving
                // the shown count as it was.
                if (totUserPrice <= 0) {
                    return;
                }
                payInfo.setPoint(totUserPrice);
                textView.setText(PointFormatter.formatNumberWithCommas(rawInput));

                String remainTime = null;
                Toast toast = null;
                int condition1 = 0;
                int condition2 = 0;
                int condition3 = 0;

                // The checks run in this order: the per-use cap (only when stCash > 0), the
                // available cash, then the daily remainder unless unlimited. Only the first
                // failing check shows. Example: with stCash 2, typing 3 drops the last digit and
                // leaves an empty string.
                if (!mealMode) {
                    condition1 = stCash < totUserPrice ? 1 : 0;
                    condition2 = totUserPrice > cashListView.getTotalAvCash() ? 1
                            : 0;
                    condition3 = totUserPrice > limitRemain ? 1 : 0;

                    if (stCash > 0 && condition1 != 0) {
                        remainTime = getString(R.string.over_usage_limit_one);

                        toast = Toast.makeText(getApplicationContext(),
                                remainTime, Toast.LENGTH_SHORT);
                        toast.show();
                        data = data.substring(0, data.length() - 1);
                    } else if (condition2 != 0) {
                        remainTime = getString(R.string.over_available_point);
                        toast = Toast.makeText(getApplicationContext(),
                                remainTime, Toast.LENGTH_SHORT);
                        toast.show();
                        data = data.substring(0, data.length() - 1);
                    } else if (!unlimited && condition3 != 0) {
                        remainTime = getString(R.string.over_usage_limit_one_day);
                        toast = Toast.makeText(getApplicationContext(),
                                remainTime, Toast.LENGTH_SHORT);
                        toast.show();
                        data = data
                                .substring(0, data.length() - 1);
                    } else {
                        cashListView.setTotalPay(payInfo.getTotal());
                    }
                }

                // formatCurrency returns "" for an emptied string, and that then replaces the
                // shown count.
                String strBuffer = formatCurrency(data);

                if (!strBuffer.equalsIgnoreCase(rawInput)) {
                    textView.setText(strBuffer);
                }
            }

            // Example: utPrice 5,000 with a count of 3 shows 15,000.
            if (dcCouponYn) {
                totalPriceText.setText(PointFormatter.formatNumberWithCommas("" + utPrice * payInfo.getPoint()));
            }
        } else {
            // Amounts are limited to 8 digits, at most 99,999,999, which fits in an int.
            if (data.length() > 8) {
                data = data.substring(0, 8);
            }
            // Looked up again only if the field has not been bound yet.
            if (totalPayEdit == null) {
                totalPayEdit = (EditText) findViewById(R.id.etTotalPay);
            }
            if (data.length() > 0) {
                totalPayEdit.setSelected(true);
                String remainTime = null;
                Toast toast = null;
                int condition1 = 0, condition2 = 0, condition3 = 0;
                int inputPrice = Integer.parseInt(data);

                if (!mealMode) {
                    // When salaryDdtYn is "Y" or siksinPay is enabled, the three limit checks are
                    // skipped and only the cash-list amount is updated.
                    if (!AppPrefs.getUserSession(this).getSalaryDdtYn().equals("Y") &&
                            !payInfo.siksinPayEnabled) {
                        condition1 = stCash < inputPrice ? 1 : 0;
                        condition2 = inputPrice > cashListView.getTotalAvCash() ? 1 : 0;
                        condition3 = inputPrice > limitRemain ? 1 : 0;

                        // Example: stCash 8,000 and input 12,000 fail the per-use cap, so the last
                        // digit is dropped, giving 1,200.
                        if (stCash > 0 && condition1 != 0) {
                            remainTime = getString(R.string.over_usage_limit_one);

                            toast = Toast.makeText(getApplicationContext(), remainTime, Toast.LENGTH_SHORT);
                            toast.show();
                            data = data.substring(0, data.length() - 1);
                        } else if (condition2 != 0) {
                            remainTime = getString(R.string.over_available_point);
                            toast = Toast.makeText(getApplicationContext(), remainTime, Toast.LENGTH_SHORT);
                            toast.show();
                            data = data.substring(0, data.length() - 1);
                        } else if (!unlimited && condition3 != 0) {
                            remainTime = getString(R.string.over_usage_limit_one_day);
                            toast = Toast.makeText(getApplicationContext(), remainTime, Toast.LENGTH_SHORT);
                            toast.show();
                            data = data.substring(0, data.length() - 1);
                        } else {
                            cashListView.setTotalPay(payInfo.getTotal());
                        }
                    } else {
                        cashListView.setTotalPay(payInfo.getTotal());
                    }
                } else {
                    // 식권결제 수단이 보이지 않고, 점포 결제가능금액 제한이 있을 때 입력금액이 이를 넘는 경우
                    if (siksinPayEditLayout.getVisibility() != View.VISIBLE) {
                        // A validCash of -1 skips this check. Otherwise, 0 or a value below the
                        // input drops the last digit; for example, validCash 5,000 and input
                        // 12,000 give 1,200.
                        if (payInfo.getValidCash() != -1) {
                            if (payInfo.getValidCash() == 0 || payInfo.getValidCash() < inputPrice) {
                                Toast.makeText(getApplicationContext(), R.string.over_support_price_desc, Toast.LENGTH_SHORT).show();
                                data = data.substring(0, data.length() - 1);

                                inputPrice = Integer.parseInt(data);
                            }
                        }
                    }
                    cashListView.setTotalPay(payInfo.getTotal());
                }
                // When a digit was dropped, the shorter value is split again so that payInfo
                // matches what is displayed.
                if (!data.equals(rawInput.replace(",", "").replace(".", ""))) {
                    applyTotalPay(data);
                    cashListView.setTotalPay(payInfo.getTotal());
                }
                // The box is rewritten from payInfo's total. Comparing with rawInput avoids
                // rewriting text that already has that form.
                String strBuffer = formatCurrency(String.valueOf(payInfo.getTotal()));

                if (!strBuffer.equalsIgnoreCase(rawInput)) {
                    totalPayEdit.setText(strBuffer);
                    totalPayEdit.setSelection(totalPayEdit.length());
                }
            } else {
                // Empty input leaves payInfo unchanged and makes the box select all its text when
                // it next gets focus.
                cashListView.setTotalPay(payInfo.getTotal());
                totalPayEdit.setSelectAllOnFocus(true);
            }
        }
        // Every path that does not return early ends by resetting the list selection, refreshing
        // the totals and refolding the list around row 0.
        cashListView.resetSelection();
        refreshTotals();
        cashPosition = 0;
        toggleCashList(expandButton, false);
    }

    /**
     * Folds or unfolds the cash list. Folded, it is one row high and shows the first checked row;
     * unfolded, it is up to three rows high starting at the first visible row. A direct touch on
     * the expand button switches the state kept in v's tag; other calls keep that state and only
     * resize the list.
     */
    public void toggleCashList(View v, boolean isDirectTouch) {
        // Shows at most three rows when unfolded, or fewer when the list has fewer items.
        int visibleListSize = 3;

        if (cashListView.getCount() < 3) {
            visibleListSize = cashListView.getCount();
        }
        int oldPos = cashPosition;

        // cashPosition becomes the smallest position among the checked items, so checked rows 4
        // and 2 give 2.
        if (cashListView.getCheckedCashList() != null
                && cashListView.getCheckedCashList().size() > 0) {
            cashPosition = ((CheckedCash) cashListView.getCheckedCashList().get(0)).position;
            for (int j = 0; j < cashListView.getCheckedCashList().size(); j++) {
                if (((CheckedCash) cashListView.getCheckedCashList().get(j)).position < cashPosition) {
                    cashPosition = ((CheckedCash) cashListView.getCheckedCashList().get(j)).position;
                }
            }
        }

        // Without a direct touch, a changed position other than 0 is dropped and the previous one
        // is kept.
        if (isDirectTouch == false && cashPosition != 0 && cashPosition != oldPos)
            cashPosition = oldPos;

        // The list measures the heights itself: one row at cashPosition when folded, and
        // visibleListSize rows from the first visible row when unfolded.
        int height = cashListView.measureHeight(cashPosition, 1);
        int unfoldedHeight = cashListView.measureHeight(cashListView.getFirstVisiblePosition(), visibleListSize);
        // The tag string "true" means open. Any other tag value is treated as folded.
        String tagStatus = v.getTag().toString();
        boolean isOpen = tagStatus.equals("true") ? true : false;
        int nowAt = cashPosition;

        // A direct touch also hides the keyboard before the list changes size.
        if (isDirectTouch) {
            ViewGroup.LayoutParams params = cashListView.getLayoutParams();
            PointFormatter.hideKeyboard(getApplicationContext(),
                    totalPayEdit);

            if (isOpen) {
                ((ImageButton) v)
                        .setImageResource(R.drawable.b_down2);
                params.height = height;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(false);
                // The selection, disabling and tag change are posted so they run after the new
                // height is applied. The list stays disabled while folded.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        cashListView.setSelection(nowAt);
                        cashListView.setEnabled(false);
                        v.setTag("false");
                    }
                });
            } else {
                ((ImageButton) v).setImageResource(R.drawable.b_up2);
                params.height = unfoldedHeight;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(true);
                cashListView.setEnabled(true);
                v.setTag("true");
            }
        } else {
            // Automatic calls fold a closed list down to one row again, or resize an open list to
            // its unfolded height, without touching the tag.
            if (!isOpen) {
                ViewGroup.LayoutParams params = cashListView.getLayoutParams();
                params.height = height;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(false);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (nowAt <= 1) {
                            if (cashPosition != oldPos)
                                cashPosition = oldPos;
                        }
                        cashListView.setSelection(nowAt);
                        cashListView.setEnabled(false);
                        v.setTag("false");
                    }
                });
            } else {
                ViewGroup.LayoutParams params = cashListView.getLayoutParams();
                params.height = unfoldedHeight;
                cashListView.setLayoutParams(params);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    /**
     * Handles results from the screens this one starts. Only RESULT_OK is acted on; other results
     * are ignored.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1111 comes from the together-payment and completion screens. Their posSettNo,
            // resrvNo and is_ucns are passed to this screen's caller, and this screen finishes.
            if (requestCode == 1111) {
                if (data != null) {
                    int posSettNo = data.getIntExtra("posSettNo", -1);
                    int resrvNo = data.getIntExtra("resrvNo", -1);
                    boolean isUcns = data.getBooleanExtra("is_ucns", false);

                    Intent in = new Intent();
                    in.putExtra("posSettNo", posSettNo);
                    in.putExtra("resrvNo", resrvNo);
                    in.putExtra("is_ucns", isUcns);
                    setResult(RESULT_OK, in);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else if (requestCode == 33900) {
                if (data != null) {
                    LinearLayout mealLayout = (LinearLayout) findViewById(R.id.layoutTotalPrice);
                    TextView tvTitlePrice = (TextView) findViewById(R.id.tvInputPrice);
                    int intent_stCash = data.getIntExtra(ActMenuCalculator.TOTAL_CASH_EXTRA, 0);

                    if (intent_stCash > 0) {
                        if (siksinPayEditLayout.getVisibility() == View.GONE && payInfo.getValidCash() > -1
                                && intent_stCash > payInfo.getValidCash()) {
                            return;
                        }
                        // The unit flow only displays the menu total. Point mode writes it into
                        // the total box, where totalWatcher splits it and zeroes the counts on the
                        // current menuList, which is then replaced by the returned list.
                        if (!pointMode) {
                            mealLayout.setVisibility(View.VISIBLE);
                            tvTitlePrice.setText(PointFormatter
                                    .formatNumberWithCommas(String.valueOf(intent_stCash)));
                        } else {
                            totalPayEdit.setText(PointFormatter
                                    .formatNumberWithCommas(String.valueOf(intent_stCash)));
                            totalPayEdit.setSelection(totalPayEdit.length());
                            mealLayout.setVisibility(View.GONE);
                            tvTitlePrice.setText(null);
                        }
                    } else {
                        mealLayout.setVisibility(View.GONE);
                        tvTitlePrice.setText(null);
                    }
                    // The returned list becomes menuList, so its counts are the ones submitPayment
                    // sends.
                    menuList = (ArrayList) data
                            .getSerializableExtra(ActMenuCalculator.STORES_MENU_LIST_EXTRA);
                }
            } else {
                // The picker returns the chosen card index and the siksinPay share, which are
                // written to payInfo and the box. The box's watcher parses the share again.
                if (requestCode == requestSiksinPay) {
                    if (data != null) {
                        siksinCardIndex = data.getIntExtra("SPAY_CARD_INDEX", -1);

                        int spayDibPrice = data.getIntExtra("SPAY_PRICE", 0);
                        payInfo.setSiksinPay(spayDibPrice);
                        siksinPayEdit.setText(PointFormatter.formatNumberWithCommas(String.valueOf(spayDibPrice)));
                        siksinPayEdit.setSelection(siksinPayEdit.length());
                    }
                } else {
                    // Results from any other request code, or coupon results without data, are
                    // ignored.
                    if (requestCode != requestCoupon || data == null) {
                        return;
                    }
                    ArrayList arrr = (ArrayList) data.getSerializableExtra("SelectedCouponArr");

                    String cp = data.getStringExtra("UseCouponPrice");

                    // The selection is replaced, not merged, so coupons removed on the coupon
                    // screen are dropped here too.
                    couponList.clear();

                    if (arrr != null) {
                        if (arrr.size() > 0) {
                            couponList.addAll(arrr);
                        }
                    }

                    // Commas are removed before parsing, so "3,000" becomes 3000. A null or empty
                    // value means 0.
                    int couponSum = PointFormatter.isNullOrEmpty(cp) ? 0 : Integer.parseInt(cp.replace(",", ""));

                    // applyCoupon rewrites every box, so the watchers are detached around it.
                    removeTextWatchers();

                    applyCoupon(couponSum);

                    addTextWatchers();
                }

                // Moving focus to the total box takes it from siksinPayEdit, whose focus listener
                // then runs its recompute branch rather than reopening the picker.
                totalPayEdit.requestFocus();
            }
        }
    }

    /**
     * Sets up the screen and starts the load chain. A pending session return code is handled and
     * ends setup before any view is wired. The intent and preferences are read before initViews
     * uses reservation, dcRate and specialMode. The edit boxes are bound before initViews and the
     * listeners refer to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_view);

        if ("LGE".equals(Build.MANUFACTURER)) {
            fixLgeLayout();
        }

        context = this;
        app = (MyApp) getApplication();

        // The application object is initialised here if that has not happened yet.
        if (!app.initialized) {
            app.initWithContext(context);
        }

        // Any code other than -1 goes to SessionHelper.handleReturnCode, and the rest of setup is
        // skipped.
        int gss = SessionHelper.getReturnCode(ActPayment.this);

        if (gss != -1) {
            SessionHelper.handleReturnCode(ActPayment.this, gss);
            return;
        }
        readPreferences();
        readIntent();

        // Main-looper handler that payment callbacks use to enable the pay button again.
        handler = new Handler(Looper.getMainLooper());

        setupKeyboardListeners();

        // These fields must be bound before initViews and the load chain, which read and write
        // them.
        totalPayEdit = (EditText) findViewById(R.id.etTotalPay);
        siksinPointEdit = (EditText) findViewById(R.id.etSiksinPoint);
        couponText = (TextView) findViewById(R.id.etCoupon);
        pulldownEdit = (EditText) findViewById(R.id.etPulldown);
        sugpEdit = (EditText) findViewById(R.id.etSugp);
        siksinPayEdit = (EditText) findViewById(R.id.etSiksinPay);

        findViewById(R.id.bt_agree_detail).setOnClickListener(clickListener);
        couponText.setOnClickListener(clickListener);
        totalPayEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. With an empty total the action is consumed and
                // a toast shows. Otherwise the box is marked selected, the keyboard is hidden, and
                // false lets the default handling continue.
                if (actionId == 6) {
                    if (totalPayEdit.getText().toString() == null || totalPayEdit.getText().toString().length() <= 0) {
                        Toast.makeText(ActPayment.this, R.string.unable_buy_0_won, Toast.LENGTH_SHORT).show();
                        return true;
                    } else {
                        v.setSelected(true);
                        PointFormatter.hideKeyboard(getApplicationContext(), (EditText) v);
                    }
                }
                return false;
            }
        });
        initViews();
        // Starts the asynchronous load chain; the form stays hidden until fetchUserInfo answers.
        fetchUserSettings(true);
        // Runs before any settings arrive, while pointMode is false, so it sets the point share to
        // stCash × buyCount, which is 0 at this moment.
        refreshTotals();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the normal payment screen to ScreenTracker on every resume, including returns
        // from the screens this one starts.
        ScreenTracker.trackScreen(ActPayment.this, R.string.screen_normal_payment);
    }
}
