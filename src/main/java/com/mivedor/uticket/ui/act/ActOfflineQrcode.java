/*
 * Shows a five-minute QR code for offline use, built as JSON from the session's crpNo and usrNo, a
 * creation time, and a parity value from ParityUtils. onCreate marks the window secure, draws the
 * code and starts a countdown Runnable that reposts itself on the handler. Tapping the timer text
 * restarts the countdown and draws a fresh code. Once the countdown drops below zero, a
 * non-cancelable dialog finishes the screen, and finish and onDestroy clear isTimerRunning so any
 * pending run does nothing.
 */
package com.mivedor.uticket.ui.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mivedor.uticket.R;

import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.ParityUtils;
import app.common.QrBitmapWriter;

import org.json.JSONObject;

public class ActOfflineQrcode extends BaseActivity {

    ImageView closeButton = null;
    ImageView qrcodeImage = null;
    TextView timeText = null;

    private Handler handler = new Handler();
    private boolean isTimerRunning = false;
    /**
     * Uptime base for the countdown; uptimeMillis keeps the timer unaffected by wall-clock
     * changes.
     */
    private long startTimeMillis;
    private int remainingSeconds;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (isTimerRunning) {
                // Seconds left from a 300-second window, e.g. 61.5 s elapsed gives 300 - 61 = 239,
                // shown as 3:59.
                remainingSeconds = 5 * 60 - (int) ((SystemClock.uptimeMillis() - startTimeMillis) / 1000);
                int min = remainingSeconds / 60;
                String sec = String.valueOf(remainingSeconds % 60);
                // Pads single-digit seconds, so 5 becomes "05".
                if(sec.length() <= 1) sec = "0" + sec;

                if (remainingSeconds >= 0) {
                    timeText.setText(getString(R.string.confirm_time, min + ":" + sec));
                    // Reposts with no delay, so the text is recomputed on every pass of the
                    // message loop until time runs out.
                    handler.postDelayed(this, 0);
                } else {
                    // Below zero the task is not reposted, so this dialog is shown only once per
                    // countdown.
                    Dialog timeOutDialog = new AlertDialog.Builder(ActOfflineQrcode.this)
                            .setMessage(getString(R.string.barcode_time_out))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();

                    // Any exception from show is only printed and the screen stays open.
                    try {
                        timeOutDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Bitmap createQrcodeBitmap() {
        int crpNo = AppPrefs.getUserSession(this).getCrpNo();
        int usrNo = AppPrefs.getUserSession(this).getUserNo();
        long createdAt = System.currentTimeMillis();
        // The digits of crpNo, usrNo and createdAt are joined with no separator, e.g. 12, 345 and
        // 1000 give "123451000".
        String parity = String.format("%d%d%d", crpNo, usrNo, createdAt);
        Bitmap qrcodeBitmap = null;

        try {
            // The parity key depends on AppPrefs.currentServer: 0 picks one key, any other value
            // picks the other.
            String parityData = ParityUtils.makeParity(parity, AppPrefs.currentServer == 0 ? "YOUR_PARITY_KEY" : "YOUR_TEST_PARITY_KEY");

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("crpNo", crpNo);
            jsonObject.put("usrNo", usrNo);
            jsonObject.put("createdAt", createdAt);
            jsonObject.put("parityData", parityData);

            String qrCodeText = jsonObject.toString();

            int size = 2048;
            // Encodes the JSON text as a 2048 by 2048 QR matrix.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(qrCodeText, BarcodeFormat.QR_CODE, size, size);

            QrBitmapWriter qrCodeWrite = new QrBitmapWriter();
            qrcodeBitmap = qrCodeWrite.toBitmap(bitMatrix);

            // A null bitmap shows a toast and finishes the screen; an exception instead returns
            // null and leaves the previous image in place.
            if(qrcodeBitmap == null) {
                Toast.makeText(this, R.string.qrcode_create_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                qrcodeImage.setImageBitmap(qrcodeBitmap);
            }
        } catch (Exception e) {
            qrcodeBitmap  = null;
        }
        return qrcodeBitmap;
    }

    @Override
    public void finish() {
        isTimerRunning = false;
        super.finish();
        // Applies the hold and exit animations to every finish, including the close button and the
        // timeout dialog.
        overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the code out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.act_offline_qrcode);

        isTimerRunning = true;

        closeButton = findViewById(R.id.btnClose);
        qrcodeImage = findViewById(R.id.ivQrcode);
        timeText = findViewById(R.id.tvTimeNrefresh);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the base time and drops any queued run, so only one countdown chain
                // exists, then redraws the code with a new createdAt.
                startTimeMillis = SystemClock.uptimeMillis();
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 0);

                createQrcodeBitmap();
            }
        });


        // Drawn after findViewById, because createQrcodeBitmap writes into qrcodeImage.
        createQrcodeBitmap();

        startTimeMillis = SystemClock.uptimeMillis();
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 0);
    }

    @Override
    protected void onDestroy() {
        isTimerRunning = false;
        // Removes any queued run so the handler holds no task after destruction.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }
}
