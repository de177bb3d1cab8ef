/*
 * Shows a user key as a CODE_128 barcode and as grouped text on a rotated screen that blocks
 * screenshots, and counts down how long the key stays valid. The key and the remaining time come
 * from the starting intent. Tapping the text area fetches a new key from the server, redraws the
 * barcode and restarts the full countdown. The ticker, the server callback and the lifecycle
 * methods share startTime and timerRunning. Finishing, whether by the exit button or after the
 * timeout dialog, returns the key, the remaining seconds and a timeout flag to the caller.
 */
package com.mivedor.uticket.ui.act.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.DisplayUtil;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActBarCodeDetail extends BaseActivity implements View.OnClickListener {
	private LinearLayout infoLayout;
	private ImageView barcodeImage;
	private TextView barcodeTextView;
	private TextView timeView;

    private String userKey;
    private int remainingSeconds;
    private int confirmTime;
    private long startTime;
    /**
     * Validity window in seconds (180), used both to backdate startTime and to compute
     * remainingSeconds.
     */
    private final int timeLimit = 60 * 3;
    private Handler handler = new Handler();

    private boolean timerRunning = false;
	
	public static ActBarCodeDetail instance = null;
	
    private boolean timedOut = false;
	
    /**
     * Returns "UTF-8" as soon as any character is above 255, otherwise null, so Latin-1-only keys
     * are encoded without a character-set hint.
     */
    private static String encodingFor(CharSequence contents) 
    {
      boolean needUnicodeEncoding = false;
      for (int i = 0; i < contents.length(); i++) 
      {
        needUnicodeEncoding = contents.charAt(i) > 255;
        if (needUnicodeEncoding) 
        {
          return "UTF-8";
        }
      }
      return null;
    }
    
    /**
     * Returns null for null contents or when the writer rejects the input with
     * IllegalArgumentException. Otherwise it copies the BitMatrix into a row-major ARGB pixel
     * array, with set modules black and the rest white.
     */
    Bitmap encodeBarcode(String contents, BarcodeFormat format, int width, int height) throws WriterException
    {
      if (contents == null) 
      {
        return null;
      }
      
      Map<EncodeHintType,Object> hints = null;
      String encoding = encodingFor(contents);
      if (encoding != null) 
      {
        hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, encoding);
      }
      
      MultiFormatWriter writer = new MultiFormatWriter();
      BitMatrix result;
      try 
      {
        result = writer.encode(contents, format, width, height, hints);
      } 
      catch (IllegalArgumentException iae) 
      {
        return null;
      }

      int w = result.getWidth();
      int h = result.getHeight();
      int[] pixels = new int[w * h];
      for (int y = 0; y < h; y++) 
      {
        // Row start in the flat array: for w = 400, row 2 begins at index 800.
        int offset = y * w;
        for (int x = 0; x < w; x++) 
        {
          pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
        }
      }

      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
      return bitmap;
    }

    /**
     * Sends a POST for request 1039 with the user number as its argument. A body with a non-null
     * "code" is shown as an error and leaves the current key and countdown unchanged. Any other
     * body supplies a new key.
     */
    public void requestBarcodeKey() {
        try {
            ApiRequest apiRequest = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) { }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        String jsonstr = response.body().string();
                        JSONObject jo = new JSONObject(jsonstr);
                        if (!jo.isNull("code")) {
                            int errCode = jo.getInt("code");
                            String errMsg;
                            if (!jo.isNull("codeMsg"))
                                errMsg = jo.getString("codeMsg");
                            else
                                errMsg = "";
                            ApiRequest.showError(errCode, errMsg, ActBarCodeDetail.this);
                        }
                        else {
                            userKey = ResponseParser.getString2(jo, "key");

                            barcodeTextView.setText(PointFormatter.splitIntoGroupsOfFour(userKey));
                            refreshBarcode();

                            // Restarting from now gives the new key the full timeLimit, unlike
                            // onCreate, which backdates the start.
                            startTime = SystemClock.uptimeMillis();
                            // Removing the pending ticker before posting keeps a single countdown
                            // loop running.
                            handler.removeCallbacks(ticker);
                            handler.postDelayed(ticker, 0);
                        }
                    }
                    catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String userId = String.valueOf(AppPrefs.getUserSession(this).getUserNo());
            apiRequest.method = "POST";
            apiRequest.send(1039, new String[]{userId}, null,
                    new FormBody.Builder().build(), null);
            apiRequest.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Renders userKey at 313 x 58 dp. When encodeBarcode returns null, the image view is given a
     * null bitmap.
     */
    public void refreshBarcode() {
        try {
            Bitmap bitmap = encodeBarcode(userKey, BarcodeFormat.CODE_128,
                    DisplayUtil.dpToPx(this, 313, true),
                    DisplayUtil.dpToPx(this, 58, true));
            barcodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
	
  @Override
  public void finish() {
    Intent intent = new Intent();
    intent.putExtra("key", userKey);
    intent.putExtra("time", remainingSeconds);
    intent.putExtra("isTimeOut", timedOut);
    setResult(RESULT_OK, intent);
    timerRunning = false;
    super.finish();
  }
	
  @Override
  public void onClick(View v) 
  {
      switch (v.getId()){
          case R.id.ibExit:
              finish();
              break;
          case R.id.textLayout:
              // Tapping the text block replaces the key and restarts the countdown.
              requestBarcodeKey();
              break;
      }
  }

  // Counts down the remaining time and shows a dialog once it runs out
  private Runnable ticker = new Runnable() {
    // Remaining time is recomputed from startTime on each run, not decremented, so delays in the
    // queue do not make it drift. For example, 65,400 ms elapsed gives 180 - 65 = 115 and displays
    // "1:55".
    public void run() {
      if (!timerRunning) {
        return;
      }
      remainingSeconds = timeLimit - (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
      int remMins = remainingSeconds / 60;
      int remSecs = remainingSeconds % 60;
      String stringSecs = Integer.toString(remSecs);
      // Pads single-digit seconds, so 5 becomes "05".
      if (stringSecs.length() <= 1)
        stringSecs = "0" + stringSecs;

      TextView tvTimer = timeView;

      // The ticker reposts itself only while time remains. Once remainingSeconds goes negative it
      // shows the dialog and stops, so the dialog appears only once.
      if(remainingSeconds >= 0){
        tvTimer.setText(remMins + ":" + stringSecs);
        handler.postDelayed(this, 0);

      } else{
        // The dialog cannot be cancelled, so the screen can only be left through its button or the
        // exit button. The button sets timedOut before finishing so that finish reports it.
        AlertDialog dialog = new AlertDialog.Builder(ActBarCodeDetail.this)
          .setMessage(getString(R.string.barcode_time_out))
          .setCancelable(false)
          .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              timedOut = true;
              ActBarCodeDetail.this.finish();
            }
          })
          .create();

        try {
          dialog.show();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
  };
  @Override
  protected void onCreate(Bundle savedInstanceState) {	    
    // Sets the static instance before super.onCreate runs.
    instance = this;

    super.onCreate(savedInstanceState);

    Window window = getWindow();
    // FLAG_SECURE keeps the barcode out of screenshots and non-secure displays until onDestroy
    // clears it.
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

    setContentView(R.layout.barcode_detail);

    timerRunning = true;


    timeView = (TextView)findViewById(R.id.tvTime);

    barcodeTextView = (TextView)findViewById(R.id.tvBarcode);
    barcodeImage = (ImageView)findViewById(R.id.ivBarcode);


    infoLayout = (LinearLayout)findViewById(R.id.textLayout);


      LinearLayout rotationLayout = (LinearLayout)findViewById(R.id.rotationLayout);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rotationLayout.getLayoutParams();
      Point size = new Point();
      // On API 30 and above, usable size is the window bounds minus navigation-bar and cutout
      // insets. Older versions use the default display size.
      if (Build.VERSION.SDK_INT >= 30) { // Android 11 Upper
          WindowMetrics wm = getWindow().getWindowManager().getCurrentWindowMetrics();
          Insets inset = wm.getWindowInsets().getInsetsIgnoringVisibility(
                  WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
          int horizontalInset = inset.left + inset.right;
          int verticalInset = inset.bottom + inset.top;
          Rect bounds = wm.getBounds();
          size.set(bounds.width() - horizontalInset, bounds.height() - verticalInset);
      } else {
          getWindow().getWindowManager().getDefaultDisplay().getSize(size);
      }
      // Shifts the 90-degree rotated layout so the barcode lines up with 54% of the width. For
      // example, if the width is 1080 px and dpToPx returns 939 for 313 and 375 for 125, then
      // barcodeLength = 583, the margin is (583 - 375) / 2 = 104, and the final margin is -(469 -
      // 187) + 104 = -178.
      int barcodeLength = (int) ((double) size.x * 0.54);

      int margin = (barcodeLength - DisplayUtil.dpToPx(this, 125, true)) / 2;
      margin = -(DisplayUtil.dpToPx(this, 313, true) / 2
              - DisplayUtil.dpToPx(this, 125, true) / 2) + margin;
      lp.leftMargin = margin;

      rotationLayout.setRotation(90);



      ImageButton ibExit = (ImageButton)findViewById(R.id.ibExit);

      infoLayout.setOnClickListener(this);
      ibExit.setOnClickListener(this);
    
    Intent intent = getIntent();
    userKey = intent.getStringExtra("EXTRA_USER_KEY");
    confirmTime = intent.getIntExtra("EXTRA_CONFIRM_TIME", 0);

    barcodeTextView.setText(PointFormatter.splitIntoGroupsOfFour(userKey));
    refreshBarcode();

    // Backdates the start so the countdown begins at confirmTime seconds. For example, confirmTime
    // 120 gives startTime = now - 60,000 ms and an initial display of "2:00". A missing extra
    // gives 0, which displays "0:00" and times out on the next run.
    startTime = SystemClock.uptimeMillis() - (timeLimit * 1000 - confirmTime * 1000);
    handler.postDelayed(ticker, 0);
  }
  
  @Override
  protected void onDestroy() {    
    // Removing the ticker stops it from touching views after the activity is destroyed.
    handler.removeCallbacks(ticker);
    super.onDestroy();
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_barcode_detail);
    }
}
