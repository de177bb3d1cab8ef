/*
 * Number-pad screen where the user enters two amounts for a store, a regular meal amount and a
 * pull-down amount, and pays their sum in one request. On creation, setupViews reads the store
 * extras and requests the pull-down record. That response sets the pull-down limit and then calls
 * fetchAbleLimit, which sets the regular limit and picks which amount is active. Key presses edit
 * only the amount chosen by priceMode, capped by that amount's limit, and each edit or mode change
 * recomputes totalPrice and the pay button label. The pay button posts both amounts and opens the
 * completion screen for request code 1111; an OK result from that screen is passed back to this
 * screen's caller before it closes.
 */
package com.mivedor.uticket.ui.act.payment;

import app.common.Models;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.DataModels;
import app.common.ParamBuilder;
import app.common.ParamParser;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActNumberPad extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by requestStoreInfo. The store number and purchase-order number are
     * read with getIntExtra, so callers must put them as int extras; an extra of another type
     * reads as the default.
     */
    public static String EXTRA_STORE_NO = "STORE_NO";
    public static String EXTRA_STORE_NM = "STORE_NM";
    public static String EXTRA_STORE_TYPE_CODE = "STORE_TYPE_CODE";
    public static String EXTRA_REQUEST_CRP_MEAL_PO_NO = "REQUEST_CRP_MEAL_PO_NO";
    /**
     * Which amount the keypad edits. In MODE_PAYMENT it edits the regular amount and in
     * MODE_PULLDOWN the pull-down amount. MODE_NONE edits neither, and key presses are then
     * ignored.
     */
    public static int MODE_NONE = -1;
    public static int MODE_PAYMENT = 0;
    public static int MODE_PULLDOWN = 1;

    /**
     * Cap that replaces an unlimited limit, so the bounds check in applyKeyInput can compare
     * against a plain number. fetchAbleLimit also checks for this value to show the no-limit
     * label.
     */
    private final int noLimit = 9999999;
    private Models.PullDownCash pullDown;
    private long storeNo;
    private String storeName;
    private String storeTypeCode;
    /**
     * Limits from the server: ablePrice for the regular amount and pullDownAblePrice for the
     * pull-down amount, where 0 means nothing is available. Both stay 0 until their responses
     * arrive.
     */
    private int ablePrice;
    /**
     * Stays -1 unless the intent supplies it. It is sent as the purchase-order number of the
     * regular-amount entry.
     */
    private int requestCrpMealPoNo = -1;
    private int pullDownAblePrice;
    private int totalPrice = 0;
    private int paymentPrice = 0;
    private int pullDownPrice = 0;
    private TextView storeNameView;
    private ConstraintLayout paymentLayout;
    private TextView paymentPriceView;
    private TextView pullDownPriceView;
    private TextView ablePriceView;
    private TextView ablePriceWonView;
    private TextView pullDownAblePriceView;
    private TextView pullDownAblePriceWonView;
    private Button payButton;
    private Activity activity;
    /**
     * Set while a payment request is in flight, so further taps on the pay button do not send a
     * second payment.
     */
    private boolean isProcessing = false;
    private int priceMode = MODE_NONE;

    /**
     * Copies the store extras into fields right away, then fetches the pull-down record (API 8103,
     * path holding the user number) in the background. Only a response without a "code" value
     * continues the chain, first applyPaymentInfo and then fetchAbleLimit, so pullDownAblePrice is
     * set before fetchAbleLimit picks the mode. An error code shows a toast. A failure or a parse
     * exception leaves both limits at 0 and the mode at MODE_NONE.
     */
    private void requestStoreInfo() {
        Intent intent = getIntent();
        if (intent == null)
            return;
        storeNo = intent.getIntExtra(EXTRA_STORE_NO, 0);
        storeName = intent.getStringExtra(EXTRA_STORE_NM);
        storeTypeCode = intent.getStringExtra(EXTRA_STORE_TYPE_CODE);
        requestCrpMealPoNo = intent.getIntExtra(EXTRA_REQUEST_CRP_MEAL_PO_NO, -1);
        ApiRequest req = new ApiRequest(activity, true, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        Toast.makeText(activity, ParamParser.getErrorMessage(json.getString("code"), activity), Toast.LENGTH_SHORT).show();
                    } else {
                        Models.PullDownCash record = ResponseParser.parseMealPo(json);
                        applyPaymentInfo(record);
                        fetchAbleLimit(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("appType", "ETSUS"));
        headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
        headers.add(new BasicNameValuePair("strNo", String.valueOf(storeNo)));
        headers.add(new BasicNameValuePair("uid", String.valueOf(AppPrefs.getUserSession(activity).getUserNo())));
        String[] path = new String[]{String.valueOf(AppPrefs.getUserSession(activity).getUserNo())};

        req.method = "GET";
        req.send(8103, path, headers, new FormBody.Builder().build(), null);
        req.execute();
    }

    // A negative key removes the last digit; keys above 9 (the "0" and "000" buttons) multiply the current amount.
    private void applyKeyInput(int key) {
        // This is null in MODE_NONE, so keys do nothing until the user selects a field.
        TextView payView = getActivePriceView();
        if (payView == null) return;

        if (priceMode == MODE_PAYMENT) {
            // The new amount is computed first and stored only if it lies between 0 and ablePrice;
            // otherwise the old amount stays and a toast shows the limit. Example with ablePrice
            // 5000 and paymentPrice 25: key 3 gives 253, key 10 gives 250, key 1000 gives 25000
            // and is rejected, and backspace gives 2.
            int checkPrice = key < 0 ? (paymentPrice > 0 ? (int) Math.floor(paymentPrice / 10) : 0) : (key > 9 ? key * paymentPrice : paymentPrice * 10 + key);
            if (ablePrice >= checkPrice && checkPrice >= 0) {
                paymentPrice = checkPrice;
                payView.setText(NumberFormat.getInstance().format(paymentPrice));
            } else {
                Toast.makeText(getApplicationContext(), NumberFormat.getInstance().format(ablePrice) + getResources().getString(R.string.won) + " " + getResources().getString(R.string.dlg_number_pad_maxprice_toast), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Same rule for the pull-down amount, capped by pullDownAblePrice. When the pull-down
            // is unlimited, that cap is noLimit, 9999999.
            int checkPrice = key < 0 ? (pullDownPrice > 0 ? (int) Math.floor(pullDownPrice / 10) : 0) : (key > 9 ? key * pullDownPrice : pullDownPrice * 10 + key);
            if (pullDownAblePrice >= checkPrice && checkPrice >= 0) {
                pullDownPrice = checkPrice;
                payView.setText(NumberFormat.getInstance().format(pullDownPrice));
            } else {
                Toast.makeText(getApplicationContext(), NumberFormat.getInstance().format(pullDownAblePrice) + getResources().getString(R.string.won) + " " + getResources().getString(R.string.dlg_number_pad_maxprice_toast), Toast.LENGTH_SHORT).show();
            }
        }

        // Recomputed after either branch, even when the key was rejected, so the pay button always
        // shows the sum of both amounts.
        totalPrice = paymentPrice + pullDownPrice;
        String pay = NumberFormat.getInstance().format(totalPrice) + getString(R.string.won) + " " + getString(R.string.payment);
        payButton.setText(pay);
    }

    /**
     * Keeps the record for requestPayment, which reads its crpMealPoNo. A negative pullDownCash
     * means unlimited: it becomes noLimit, the label shows the no-limit text and the currency unit
     * is hidden.
     */
    private void applyPaymentInfo(Models.PullDownCash record) {
        pullDown = record;
        pullDownAblePrice = record.pullDownCash;
        if (pullDownAblePrice < 0) {
            pullDownAblePrice = noLimit;
            pullDownAblePriceView.setText(R.string.no_limit);
            pullDownAblePriceWonView.setVisibility(View.GONE);
        } else {
            pullDownAblePriceView.setText(NumberFormat.getInstance().format(pullDownAblePrice));
        }
    }

    /**
     * Styles both amount fields: the active field gets an orange frame and the other a black one.
     * A field whose limit is 0 or below (other than -1) is grayed first. A zero limit stays gray
     * because every later branch skips zero, while a negative limit is restyled by the mode
     * branches. The method ends by refreshing the pay button total, as applyKeyInput does.
     */
    private void refreshPriceViews() {
        if (ablePrice != -1 && ablePrice <= 0) {
            paymentPriceView.setTextColor(getResources().getColor(R.color.gray03));
            paymentPriceView.setBackgroundResource(R.drawable.bg_round30_gray_frame);
        }
        if (pullDownAblePrice != -1 && pullDownAblePrice <= 0) {
            pullDownPriceView.setTextColor(getResources().getColor(R.color.gray03));
            pullDownPriceView.setBackgroundResource(R.drawable.bg_round30_gray_frame);
        }

        if (priceMode == MODE_NONE) {
            if (ablePrice != 0) {
                paymentPriceView.setTextColor(getResources().getColor(R.color.black));
                paymentPriceView.setBackgroundResource(R.drawable.bg_round30_black_frame);
            }
            if (pullDownAblePrice != 0) {
                pullDownPriceView.setTextColor(getResources().getColor(R.color.black));
                pullDownPriceView.setBackgroundResource(R.drawable.bg_round30_black_frame);
            }
        } else if (priceMode == MODE_PAYMENT) {
            if (ablePrice != 0) {
                paymentPriceView.setTextColor(getResources().getColor(R.color.p_orange3));
                paymentPriceView.setBackgroundResource(R.drawable.bg_round30_orange_frame);
            }
            if (pullDownAblePrice != 0) {
                pullDownPriceView.setTextColor(getResources().getColor(R.color.black));
                pullDownPriceView.setBackgroundResource(R.drawable.bg_round30_black_frame);
            }
        } else if (priceMode == MODE_PULLDOWN) {
            if (ablePrice != 0) {
                paymentPriceView.setTextColor(getResources().getColor(R.color.black));
                paymentPriceView.setBackgroundResource(R.drawable.bg_round30_black_frame);
            }
            if (pullDownAblePrice != 0) {
                pullDownPriceView.setTextColor(getResources().getColor(R.color.p_orange3));
                pullDownPriceView.setBackgroundResource(R.drawable.bg_round30_orange_frame);
            }
        }

        totalPrice = paymentPrice + pullDownPrice;
        String pay = NumberFormat.getInstance().format(totalPrice) + getString(R.string.won) + " " + getString(R.string.payment);
        payButton.setText(pay);
    }

    private TextView getActivePriceView() {
        if (priceMode == MODE_PAYMENT) {
            return paymentPriceView;
        } else if (priceMode == MODE_PULLDOWN) {
            return pullDownPriceView;
        }
        return null;
    }

    /**
     * Sends both amounts as one payment (API 2014, JSON body). isProcessing is set before the
     * request and cleared in each callback path. The pay button is re-enabled in finally and on
     * failure.
     */
    private void requestPayment() {
        isProcessing = true;

        ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) throws Exception {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A non-null "code" means an error. Its codeMsg, if present, is passed to
                    // showError, and the screen stays open for another try.
                    if (!json.isNull("code")) {
                        String msg = "";
                        if (!json.isNull("codeMsg"))
                            msg = json.getString("codeMsg");
                        ApiRequest.showError(json.getInt("code"), msg, activity);
                    } else {
                        final int posSettNo = ResponseParser.getIntOrMinus(json, "posSettNo");

                        // On success, the completion screen gets the returned posSettNo and meal
                        // mode. Its result comes back in onActivityResult under request code 1111.
                        Intent resultIntent = new Intent(activity, ActNewCompletePay.class);
                        resultIntent.putExtra("EXTRA_INT_POSSETTNO", posSettNo);
                        resultIntent.putExtra("EXTRA_MEAL_MODE", true);
                        startActivityForResult(resultIntent, 1111);
                    }
                    isProcessing = false;
                } catch (JSONException | IOException e) {
                    isProcessing = false;
                    e.printStackTrace();
                } finally {
                    payButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(IOException e) {
                isProcessing = false;
                payButton.setEnabled(true);
            }
        });
        req.method = "POST";

        String payType;
        // The pay type follows the store type, and any unrecognised store type pays as
        // PAY_DEFAULT.
        if (storeTypeCode.equals(DataModels.TYPE_DEFAULT)) {
            payType = DataModels.PAY_DEFAULT;
        } else if (storeTypeCode.equals(DataModels.TYPE_SPECIAL)) {
            payType = DataModels.PAY_SPECIAL;
        } else if (storeTypeCode.equals(DataModels.TYPE_GROUP)) {
            payType = DataModels.PAY_GROUP;
        } else {
            payType = DataModels.PAY_DEFAULT;
        }

        try {
            // The request carries two entries: the regular meal amount, marked "N", uses
            // requestCrpMealPoNo, and the pull-down amount, marked "Y", uses
            // pullDown.crpMealPoNo. pullDown must already be set by applyPaymentInfo before a
            // payment can be sent.
            JSONObject requestJson = ParamBuilder.buildMealCashJson(
                    this,
                    String.valueOf(storeNo),
                    totalPrice,
                    payType,
                    new Models.MealCash(requestCrpMealPoNo, paymentPrice, "N"),
                    new Models.MealCash((int) pullDown.crpMealPoNo, pullDownPrice, "Y"));

            req.send(2014, null, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, requestJson.toString()), null);
            req.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the user's regular cash limit (API 1204), then picks the starting mode. Only the
     * first list item's validCash is used, and an empty or missing list means a limit of 0. A
     * value of -1 becomes noLimit with the currency unit hidden, and 0 hides the whole
     * regular-amount section. showWaitDlg is passed through to ApiRequest.
     */
    public void fetchAbleLimit(boolean showWaitDlg) {
        try {
            ApiRequest req = new ApiRequest(this, showWaitDlg, new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        ArrayList<Models.UserCash> items = ResponseParser.parseUserCashList(ActNumberPad.this, json);
                        if (items != null && items.size() > 0) {
                            ablePrice = items.get(0).validCash;
                            if (ablePrice == -1) {
                                ablePrice = noLimit;
                                ablePriceWonView.setVisibility(View.GONE);
                            } else if (ablePrice == 0) {
                                paymentLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ablePrice = 0;
                        }

                        if (ablePrice == noLimit)
                            ablePriceView.setText(R.string.no_limit);
                        else
                            ablePriceView.setText(NumberFormat.getInstance().format(ablePrice));

                        // The regular amount is preferred when its limit is positive and the store
                        // is not TYPE_SPECIAL; otherwise the pull-down amount is used if its limit
                        // is positive. Example: a special store with ablePrice 3000 and
                        // pullDownAblePrice 5000 starts in MODE_PULLDOWN.
                        if (ablePrice > 0 && !storeTypeCode.equals(DataModels.TYPE_SPECIAL)) {
                            priceMode = MODE_PAYMENT;
                        } else if (pullDownAblePrice > 0) {
                            priceMode = MODE_PULLDOWN;
                        } else {
                            priceMode = MODE_NONE;
                        }
                        refreshPriceViews();
                    } catch (JSONException | IOException e) {
                    }
                }

                @Override
                public void onFailure(IOException e) {
                }
            });

            List<NameValuePair> headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            headers.add(new BasicNameValuePair("strNo", "" + storeNo));
            headers.add(new BasicNameValuePair("uid", "" + AppPrefs.getUserSession(this).getUserNo()));
            String[] path = {String.valueOf(AppPrefs.getUserSession(this).getUserNo())};

            req.method = "GET";
            req.send(1204, path, headers, null, null);
            req.execute();
        } catch (Exception e) {
            // no-op
        }
    }

    public void setupViews() {
        setupViews(true);
    }

    public void setupViews(boolean reqapi) {
        // requestStoreInfo runs first because it sets storeName and storeTypeCode from the intent,
        // and the code below reads both. With reqapi false, these fields must already be set.
        if (reqapi) {
            requestStoreInfo();
        }

        paymentPriceView.setText(NumberFormat.getInstance().format(paymentPrice));
        pullDownPriceView.setText(NumberFormat.getInstance().format(pullDownPrice));

        findViewById(R.id.ivClose).setOnClickListener(this);

        ViewGroup btnGroup = findViewById(R.id.btn_grp);
        // Every child of btn_grp is wired to onClick, which treats it as a keypad key.
        for (int i = 0; i < btnGroup.getChildCount(); i++) {
            btnGroup.getChildAt(i).setOnClickListener(this);
        }
        payButton.setOnClickListener(this);

        storeNameView.setText(storeName);
        // Special stores hide the regular-amount section. This matches fetchAbleLimit, which never
        // selects MODE_PAYMENT for them.
        if (storeTypeCode.equals(DataModels.TYPE_SPECIAL)) {
            paymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears isProcessing, then plays the exit animation after super.finish.
     */
    @Override
    public void finish() {
        isProcessing = false;
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the completion screen closes this screen. It passes posSettNo and
        // the is_ucns flag on to this screen's caller. Any other result keeps the pad open.
        if (resultCode == RESULT_OK && requestCode == 1111) {
            if (data != null) {
                int posSettNo = data.getIntExtra("posSettNo", -1);
                boolean postponed = data.getBooleanExtra("is_ucns", false);
                Intent intent = new Intent();
                intent.putExtra("posSettNo", posSettNo);
                intent.putExtra("is_ucns", postponed);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The pay button is btn_pulldown. Every view other than it and ivClose is treated as a
        // keypad key.
        if (view.getId() == R.id.ivClose) {
            finish();
        } else if (view.getId() == R.id.btn_pulldown) {
            if (!isProcessing) {
                // Ignored while a payment is in flight. An empty total shows a prompt instead of
                // sending a request.
                if (totalPrice > 0) {
                    requestPayment();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.plz_input_price), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Vibrator vibrator;
            // VibrationEffect exists only from API 26, so older devices use the duration-only
            // vibrate. Both paths give a 10 ms tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(10);
            }

            // An ImageButton key acts as backspace and is sent as -1.
            if (view instanceof ImageButton) {
                applyKeyInput(-1);
            } else {
                Button btn = (Button) view;
                CharSequence num = btn.getText();
                // The text "0" maps to 10 and "000" to 1000, which applyKeyInput multiplies by.
                // Multiplying by 10 gives the same result as appending a 0, so 25 becomes 250.
                // Other key texts are parsed as the digit to append.
                applyKeyInput(num.toString().equals("0") ? 10 : (num.toString().equals("000") ? 1000 : Integer.parseInt(num.toString())));
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_number_pad);

        storeNameView = findViewById(R.id.str_nm);
        paymentLayout = findViewById(R.id.clPayment);
        paymentPriceView = findViewById(R.id.tvPaymentPrice);
        ablePriceView = findViewById(R.id.able_price);
        ablePriceWonView = findViewById(R.id.able_price_won);
        pullDownPriceView = findViewById(R.id.tvPullDownPrice);
        pullDownAblePriceView = findViewById(R.id.able_pulldown_price);
        pullDownAblePriceWonView = findViewById(R.id.able_pulldown_price_won);
        payButton = findViewById(R.id.btn_pulldown);

        // Must be set before setupViews, because the request in requestStoreInfo and its callbacks
        // use it.
        activity = this;
        setupViews();

        // Tapping a field toggles it: the active field drops back to MODE_NONE and an inactive one
        // becomes active. A field with a limit of 0 cannot be selected, while an unlimited field,
        // already turned into noLimit, passes the check as a positive value.
        paymentPriceView.setOnClickListener(view -> {
            if (ablePrice == -1 || ablePrice > 0) {
                priceMode = priceMode == MODE_PAYMENT ? MODE_NONE : MODE_PAYMENT;
                refreshPriceViews();
            }
        });
        pullDownPriceView.setOnClickListener(view -> {
            if (pullDownAblePrice == -1 || pullDownAblePrice > 0) {
                priceMode = priceMode == MODE_PULLDOWN ? MODE_NONE : MODE_PULLDOWN;
                refreshPriceViews();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to ScreenTracker each time it returns to the foreground.
        ScreenTracker.trackScreen(this, R.string.screen_use_in_advance);
    }
}
