/*
 * Shows a time-limited payment barcode. It fetches a one-time key from the server, renders it as a
 * CODE_128 bitmap off the main thread, and runs a five-minute countdown that ends in a dialog
 * which closes the screen. onCreate reads the intent extras, binds the views and calls startFlow,
 * which either requests the key directly or first runs the store cash check in checkCuStatus,
 * which may chain into requestPaymentAuth; each successful path ends in requestBarcodeKey. The
 * countdown runnable is built in the constructor and reads startTime and the viewsBound flag,
 * which finish() clears. A broadcast receiver registered in onResume and removed in onStop closes
 * this screen and the detail screen when a payment-success broadcast arrives.
 */
package com.mivedor.uticket.ui.act.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.storepoint.ActStorePaymentComplete;

import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.ApiRequest;
import app.common.BarcodeScanActivityBinding;
import app.common.BaseActivity;
import app.common.Models;
import app.common.DisplayUtil;
import app.common.LoadingDialog;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.SessionHelper;
import app.common.TicketFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the exit button, the timer text and the ticket view;
 * onClick tells them apart by view id.
 */
public class ActBarCodeScan extends BaseActivity implements View.OnClickListener {

	/**
	 * 300 seconds, the same five minutes that requestBarcodeKey sends as the "minute" parameter.
	 */
	private final int timeoutSeconds = 60 * 5;
	private Context activityContext = null;
	private TextView timeText;
	private String barcodeKey;
	private ImageView barcodeImage;
	private ImageView exitButton;
	private TextView barcodeText;
	private RelativeLayout ticket;
	/**
	 * Uptime in milliseconds at which the current countdown window began; it is reset for each new
	 * key and moved back in onActivityResult so that elapsed time carries over.
	 */
	private long startTime;
	/**
	 * The last computed seconds left, passed to the detail screen as EXTRA_CONFIRM_TIME.
	 */
	private int remainingSeconds;
	private Handler handler;
	private Runnable countdownTask;
    private BarcodeScanActivityBinding binding = null;
    /**
     * These three flags come from intent extras and choose the branch in startFlow; isCu also
     * picks the type parameter of the key request.
     */
    private boolean isCu = false;
    private boolean isInptBanyn = false;
    private boolean isStoreBarcode = false;

    /**
     * The runnable recomputes the time left from uptime on every run instead of decrementing a
     * counter, so late runs cannot make the shown time drift.
     */
    private void makeCountDown() {
        handler = new Handler();
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Returns without reposting once finish() has cleared viewsBound, or before
                // bindViews has set it, so the loop stops and never touches views that are not
                // bound.
                if (!viewsBound) {
                    return;
                }
                // Example: with 125,400 ms elapsed, the integer division gives 125, so
                // remainingSeconds is 175 and the screen shows 2:55.
                remainingSeconds = timeoutSeconds - (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
                int minutes = remainingSeconds / 60;
                String seconds = remainingSeconds % 60 + "";
                // Pads single-digit seconds, so 7 is shown as "07" and the text reads 4:07 rather
                // than 4:7.
                if (seconds.length() <= 1)
                    seconds = "0" + seconds;
                if (remainingSeconds >= 0) {
                    timeText.setText(getString(R.string.confirm_time, minutes + ":" + seconds));
                    // Reposts with zero delay, so while time remains the text is recomputed on
                    // each pass of the main looper.
                    handler.postDelayed(this, 0);
                } else {
                    Dialog dialog = new AlertDialog.Builder(ActBarCodeScan.this)
                            .setMessage(getString(R.string.barcode_time_out))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).create();
                    // Any exception from show() is logged and swallowed, so the runnable ends
                    // without throwing.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Store number from EXTRA_STORE_NO, or -1 when the extra is absent; both store checks send it
     * as strNo.
     */
    private int storeNo = -1;

    /**
     * Second store check, reached only from checkCuStatus. It parses the response with parseMealPo
     * and asks for a barcode only when pullDownYn is true and pullDownCash is nonzero. Any other
     * outcome, a network failure or a parse exception shows the error layout instead.
     */
    private void requestPaymentAuth() {
        ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                showErrorState();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    Models.PullDownCash mealPo = ResponseParser.parseMealPo(obj);
                    // Example: pullDownYn true with pullDownCash 0 still leads to the error
                    // layout.
                    if (!mealPo.pullDownYn || mealPo.pullDownCash == 0) {
                        showErrorState();
                        return;
                    }
                    showTicketAndRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorState();
                }
            }
        });

        ArrayList<NameValuePair> qp = new ArrayList<>();
        qp.add(new BasicNameValuePair("appType", "ETSUS"));
        qp.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
        qp.add(new BasicNameValuePair("strNo", String.valueOf(storeNo)));
        qp.add(new BasicNameValuePair("uid", String.valueOf(AppPrefs.getUserSession(this).getUserNo())));
        request.method = "GET";
        request.send(8103, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, qp, new FormBody.Builder().build(), null);
        request.execute();
    }

    /**
     * First store check: it reads the user's cash list and uses only the first entry's validCash.
     * A nonzero amount goes straight to the key request. A zero amount falls through to the
     * session flags: mealYn "N" or dirCashYn "N" shows the error layout, and anything else moves
     * on to requestPaymentAuth.
     */
    private void checkCuStatus() {
        try {
            ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    showErrorState();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        ArrayList<Models.UserCash> cashInfo = ResponseParser.parseUserCashList(ActBarCodeScan.this, obj);
                        int cuSale = 0;
                        // A null or empty list leaves cuSale at 0, which sends the flow to the
                        // session checks.
                        if (cashInfo != null && cashInfo.size() > 0) {
                            cuSale = cashInfo.get(0).validCash;
                        }
                        if (cuSale != 0) {
                            scheduleRefresh();
                            return;
                        }
                        if (AppPrefs.getUserSession(ActBarCodeScan.this).getMealYn().equals("N")) {
                            showErrorState();
                            return;
                        }
                        if (AppPrefs.getUserSession(ActBarCodeScan.this).getDirCashYn().equals("N")) {
                            showErrorState();
                            return;
                        }
                        requestPaymentAuth();
                    } catch (JSONException | IOException e) {
                        showErrorState();
                    }
                }
            });

            ArrayList<NameValuePair> qp = new ArrayList<>();
            qp.add(new BasicNameValuePair("appType", "ETSUS"));
            qp.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            qp.add(new BasicNameValuePair("strNo", String.valueOf(storeNo)));
            qp.add(new BasicNameValuePair("uid", AppPrefs.getUserSession(this).getUserNo() + ""));
            request.method = "GET";
            request.send(1204, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, qp, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CU path: queues the key request, then fills the title and description templates with the
     * store name from EXTRA_STORE_NM. Because the post has zero delay, the request starts on a
     * later looper pass, after these texts are set.
     */
    private void showTitleTexts() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                requestBarcodeKey();
            }
        }, 0);

        String storeNm = getIntent().getStringExtra("EXTRA_STORE_NM");
        binding.titleText.setText(String.format(activityContext.getString(R.string.title_cu_barcode), storeNm));
        binding.descText1.setText(String.format(activityContext.getString(R.string.cu_barcode_desc_1), storeNm));
        binding.descText2.setText(String.format(activityContext.getString(R.string.cu_barcode_desc_2), storeNm));
    }

    /**
     * Defers requestBarcodeKey to a later main-looper pass. It is used by the direct paths in
     * startFlow and when checkCuStatus finds a nonzero cash amount.
     */
    private void scheduleRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                requestBarcodeKey();
            }
        }, 0);
    }

    /**
     * Same deferral as scheduleRefresh, but it also reveals the payment notice; only the
     * requestPaymentAuth success path uses it.
     */
    private void showTicketAndRefresh() {
        binding.paymentNoticeLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                requestBarcodeKey();
            }
        }, 0);
    }

    /**
     * Swaps the barcode area for the error area; no key request follows on these paths.
     */
    private void showErrorState() {
        binding.barcodeLayout.setVisibility(View.GONE);
        binding.errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Decision order: a store barcode always goes straight to scheduleRefresh. Otherwise a CU
     * store uses showTitleTexts. Otherwise, with isInptBanyn set and a mealYn that is neither null
     * nor "N", the flow runs checkCuStatus. Everything else goes to scheduleRefresh. Example:
     * isStoreBarcode false, isCu false, isInptBanyn true and meal "Y" lead to checkCuStatus.
     */
    private void startFlow() {
        String meal = AppPrefs.getUserSession(this).getMealYn();
        if (!isStoreBarcode) {
            if (isCu) {
                showTitleTexts();
                return;
            }
            // Meal-supported users must pass the store checks before a barcode is issued
            if (isInptBanyn && meal != null && !meal.equals("N")) {
                checkCuStatus();
                return;
            }
        }
        scheduleRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                Bundle params = new Bundle();
                // The content is meal_y only when mealYn equals "Y"; null or any other value picks
                // meal_n_dircash_y. The same expression appears in the receiver and in onResume.
                params.putString("content", (AppPrefs.getUserSession(this).getMealYn() != null && AppPrefs.getUserSession(this).getMealYn().equals("Y")) ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
                params.putString("content_type", "지원유형");
                params.putString("method", getString(R.string.barcode_simple_pay));
                params.putString("success", "true");
                analytics.logEvent("payment", params);
                finish();
                break;
            case R.id.ticket:
                // The detail screen opens only after a key has arrived; it receives the key and
                // the seconds left, so its own timer starts from the same point.
                if (barcodeKey != null && barcodeKey.length() > 0) {
                    Intent intent = new Intent(ActBarCodeScan.this, ActBarCodeDetail.class);
                    intent.putExtra("EXTRA_USER_KEY", barcodeKey);
                    intent.putExtra("EXTRA_CONFIRM_TIME", remainingSeconds);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.tvTimeNrefresh:
                // Tapping the timer fetches a new key, which resets startTime and restarts the
                // countdown.
                requestBarcodeKey();
                break;
        }
    }

    @Override
	public void finish() {
        // Clearing the flag before finishing makes the countdown runnable return early on its next
        // run and stop reposting.
        viewsBound = false;
	    super.finish();
        overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
	}

    /**
     * When extras are absent the defaults are false and -1; with a null intent the fields keep
     * their initial values, which are the same.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        isCu = intent.getBooleanExtra("EXTRA_IS_CU", false);
        isInptBanyn = intent.getBooleanExtra("EXTRA_IS_INPTBANYN", false);
        storeNo = intent.getIntExtra("EXTRA_STORE_NO", -1);
        isStoreBarcode = intent.getBooleanExtra("EXTRA_IS_STORE_BARCODE", false);
    }

    /**
     * Set in bindViews and cleared in finish; only the countdown runnable reads it.
     */
    private boolean viewsBound = false;

    /**
     * Must run before any key response arrives, because the response handlers write to barcodeText
     * and barcodeImage.
     */
    private void bindViews() {
        this.viewsBound = true;
        barcodeImage = (ImageView) findViewById(R.id.ivBarcode);
        exitButton = (ImageView) findViewById(R.id.btn_exit);
        barcodeText = (TextView) findViewById(R.id.tvBarcode);
        timeText = (TextView) findViewById(R.id.tvTimeNrefresh);
        ticket = (RelativeLayout) findViewById(R.id.ticket);
        exitButton.setOnClickListener(this);
        timeText.setOnClickListener(this);
        ticket.setOnClickListener(this);
    }

    /**
     * Building the countdown here means handler and countdownTask exist before onCreate runs.
     * onDestroy relies on this, because it uses them even when onCreate returned early on a
     * session error.
     */
    public ActBarCodeScan() {
        makeCountDown();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// finish() does not return from this method, so the key, image and timer below are
			// still updated after a timeout.
			boolean timeOut = data.getBooleanExtra("isTimeOut", false);
	    	if (timeOut) {
	    		finish();
	    	}

			barcodeKey = data.getStringExtra("key");
			barcodeText.setText(PointFormatter.splitIntoGroupsOfFour(barcodeKey));
			generateBarcode();
    		int time = data.getIntExtra("time", 0);
			
			// Continue the countdown from the seconds left on the detail screen
			startTime = SystemClock.uptimeMillis() 
					- (timeoutSeconds*1000 - time*1000);
			handler.postDelayed(countdownTask, 0);
		}
	}

	/**
	 * A new task is created on each call because an AsyncTask instance can be executed only once;
	 * barcodeKey is read at the moment of the call.
	 */
	public void generateBarcode() {
		BarcodeBitmapTask task = new BarcodeBitmapTask();
		task.execute(barcodeKey);
    }

    /**
     * Handles the two payment-success actions registered in onResume. needsReload is set for every
     * broadcast received, including those that are then ignored.
     */
    public class PaymentResultReceiver extends BroadcastReceiver {
        public PaymentResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TicketFragment.needsReload = true;
            String action = intent.getAction();
            if (action.equals(getString(R.string.receiver_intent_barcode_payment_success))) {
                String requestType = intent.getStringExtra("requestType");
                // A missing requestType returns before the detail screen is closed.
                if (requestType == null) {
                    return;
                }
                // Only these two request types close the screen, and only the first also logs the
                // payment event; any other type returns without closing anything.
                if (requestType.equals("00007")) {
                    Bundle params = new Bundle();
                    params.putString("content", (AppPrefs.getUserSession(ActBarCodeScan.this).getMealYn() != null && AppPrefs.getUserSession(ActBarCodeScan.this).getMealYn().equals("Y")) ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
                    params.putString("content_type", "지원유형");
                    params.putString("method", getString(R.string.barcode_simple_pay));
                    params.putString("success", "true");
                    ActBarCodeScan.this.analytics.logEvent("payment", params);

                    try {
                        ActBarCodeScan.this.finish();
                    } catch (Exception e) {
                        return;
                    }
                } else if (requestType.equals("00026")) {
                    try {
                        ActBarCodeScan.this.finish();
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
            } else if (action.equals(getString(R.string.receiver_intent_multipayment_barcode_payment_success))) {
                // Forwards the store and amount extras to ActStorePaymentComplete, using -1 or 0
                // when an extra is missing, and then closes this screen.
                try {
                    int strNo = intent.getIntExtra("strNo", -1);
                    String strNm = intent.getStringExtra("strNm");
                    String evlUseYn = intent.getStringExtra("evlUseYn");
                    long dueDt = intent.getLongExtra("dueDt", 0);
                    int totRtPrice = intent.getIntExtra("totRtPrice", 0);

                    Intent paymentCompleteIntent = new Intent(ActBarCodeScan.this, ActStorePaymentComplete.class);
                    paymentCompleteIntent.putExtra("EXTRA_STR_NO", strNo);
                    paymentCompleteIntent.putExtra("EXTRA_STR_NM", strNm);
                    paymentCompleteIntent.putExtra("DUE_DT", dueDt);
                    paymentCompleteIntent.putExtra("TOT_RT_PRICE", totRtPrice);
                    paymentCompleteIntent.putExtra("EVL_USE_YN", evlUseYn);
                    ActBarCodeScan.this.startActivity(paymentCompleteIntent);
                    ActBarCodeScan.this.finish();
                } catch (Exception e) {
                    return;
                }
            } else {
                return;
            }

            // Reached only after one of the branches that finish the screen; any exception thrown
            // while closing the detail screen is ignored.
            try {
                ActBarCodeDetail.instance.finish();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null whenever the receiver is not registered; onResume and onStop use this to register and
     * unregister exactly once.
     */
    private PaymentResultReceiver payReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the barcode out of screenshots and out of the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        binding = (BarcodeScanActivityBinding) DataBindingUtil.setContentView(this, R.layout.barcode_scan_activity);
        activityContext = this;

        // -1 means no pending session error. Any other code is passed to SessionHelper, and
        // onCreate stops before reading extras, binding views or requesting a key.
        int error = SessionHelper.getReturnCode(this);
        if (error != -1) {
            SessionHelper.handleReturnCode(this, error);
            return;
        }

        readIntentExtras();
        bindViews();

        startFlow();
    }

    protected void onDestroy() {
        // Removes pending countdown runs so the runnable cannot fire after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_easy_barcode);

        Bundle bundle = new Bundle();
        bundle.putString("content", (AppPrefs.getUserSession(this).getMealYn() != null && AppPrefs.getUserSession(this).getMealYn().equals("Y")) ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
        bundle.putString("content_type", "지원유형");
        bundle.putString("method", getString(R.string.barcode_simple_pay));
        analytics.logEvent("payment", bundle);

        // The null check prevents a second registration when the activity resumes without stopping
        // in between; RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        if (payReceiver == null) {
            payReceiver = new PaymentResultReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getString(R.string.receiver_intent_barcode_payment_success));
            filter.addAction(getString(R.string.receiver_intent_multipayment_barcode_payment_success));
            registerReceiver(payReceiver, filter, RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (payReceiver != null) {
            this.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    /**
     * Asks the server for a fresh key. On success it stores the key, shows it in groups of four,
     * resets startTime, restarts the countdown and renders the bitmap. Network failures are
     * ignored, and the previous key stays on screen.
     */
    public void requestBarcodeKey() {
        try {
            ApiRequest apiRequest = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject responseJson = new JSONObject(response.body().string());
                        // A non-null "code" field marks an error reply; its message is shown and
                        // the current key and timer are left untouched.
                        if (!responseJson.isNull("code")) {
                            ApiRequest.showError(responseJson.getInt("code"), !responseJson.isNull("codeMsg") ? responseJson.getString("codeMsg") : "", ActBarCodeScan.this);
                            return;
                        }
                        barcodeKey = ResponseParser.getString2(responseJson, "key");
                        barcodeText.setText(PointFormatter.splitIntoGroupsOfFour(barcodeKey));
                        startTime = SystemClock.uptimeMillis();
                        // When MyApp.debugFlag is set, the countdown is not restarted for the new
                        // key.
                        if (!MyApp.debugFlag) {
                            // Removing before posting keeps a refresh from leaving two countdown
                            // loops running at once.
                            handler.removeCallbacks(countdownTask);
                            handler.postDelayed(countdownTask, 0);
                        }
                        generateBarcode();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            ArrayList<NameValuePair> qp = new ArrayList<NameValuePair>();
            qp.add(new BasicNameValuePair("appType", "ETSUS"));
            qp.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String type = isCu ? "57" : "12";
            qp.add(new BasicNameValuePair("type", type));
            qp.add(new BasicNameValuePair("minute", String.valueOf(5)));
            apiRequest.method = "POST";
            apiRequest.send(1039, new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())}, qp, new FormBody.Builder().build(), null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows a loading dialog on the UI thread, doInBackground renders the bitmap off
     * the main thread, and onPostExecute sets the image and dismisses the dialog.
     */
    class BarcodeBitmapTask extends AsyncTask<String, Object, Bitmap> {
        LoadingDialog progressDialog;

        /**
         * Returns "UTF-8" only when some character is above 0xFF, which is outside ISO-8859-1;
         * otherwise it returns null, so no charset hint is passed. Example: an all-digit key gives
         * null.
         */
        private String getEncodingFor(CharSequence contents) {
            for (int i = 0; i < contents.length(); i++) {
                if (contents.charAt(i) > 0xFF) {
                    return "UTF-8";
                }
            }
            return null;
        }

        /**
         * Any exception during rendering is logged and a null bitmap is returned, so showBarcode
         * keeps the previous image.
         */
        protected Bitmap encodeBarcode(String... params) {
            String contentsToEncode = (String) params[0];
            Bitmap bitmap = null;
            try {
                bitmap = renderBarcode(contentsToEncode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        Bitmap renderBarcode(String contentsToEncode) throws WriterException {
            Bitmap bitmap = null;

            // A null key yields a null bitmap, and the image is left unchanged.
            if (contentsToEncode == null) {
                return null;
            }
            Map<EncodeHintType, Object> hints = null;
            String encoding = getEncodingFor(contentsToEncode);
            if (encoding != null) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            BitMatrix result;
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // Requests a 313 × 58 dp CODE_128 matrix converted to pixels; contents the writer
                // rejects with IllegalArgumentException give null.
                result = writer.encode(contentsToEncode, BarcodeFormat.CODE_128, DisplayUtil.dpToPx(ActBarCodeScan.this, 313, true), DisplayUtil.dpToPx(ActBarCodeScan.this, 58, true), hints);
            } catch (IllegalArgumentException iae) {
                return null;
            }

            // The bitmap takes the size of the returned matrix, not the requested dimensions.
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];

            // Fills the pixels row by row at index y·width + x; for example, with width 800, pixel
            // (5, 2) goes to index 1605.
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        /**
         * A null bitmap keeps the previous image, and the loading dialog is dismissed either way.
         */
        protected void showBarcode(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                barcodeImage.setImageBitmap(bitmap);
            }
            progressDialog.dismiss();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = LoadingDialog.show(ActBarCodeScan.this, "", "", true, true, null);
            } else {
                progressDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return encodeBarcode(params);
        }

        protected void onPostExecute(Bitmap result) {
            showBarcode(result);
        }
    }
}
