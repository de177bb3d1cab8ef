/*
 * Waits up to 60 seconds for an NFC tag, turns the tag ID into an uppercase hex serial, and asks
 * the server whether that serial is already registered. If it is not, it asks for a name and
 * registers the card. Reader mode is enabled in onResume and disabled in onPause. The busy flag
 * blocks new tag reads while a check request or the name dialog is in progress. The countdown is
 * cancelled when a tag is taken and restarted when the card is a duplicate or the name dialog
 * closes. A confirmed registration sets RESULT_OK and finishes, which the manage screen uses to
 * reload its list.
 */
package com.mivedor.uticket.ui.act.nfc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.ApiRequest.ApiCallback;
import app.common.BaseActivity;
import app.common.InputDialog;
import app.common.InputDialog.InputListener;
import app.common.ParamBuilder;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActNfcCardScanEnroll extends BaseActivity implements NfcAdapter.ReaderCallback {
    private TextView timerView;
    private NfcAdapter nfcAdapter;
    private String cardSerial;
    /**
     * True while a tag is being checked or the name dialog is open. Network callbacks and the
     * dialog dismissal clear it.
     */
    private boolean busy = false;
    /**
     * Total scan time is 60000 ms, with a tick every 1000 ms.
     */
    private long millisInFuture = 60000;
    private long countDownInterval = 1000;

    /**
     * 스캔 제한 시간 카운트다운 (만료 시 화면 종료)
     */
    private CountDownTimer countdown = new CountDownTimer(millisInFuture, countDownInterval) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the seconds are shown and the minutes are fixed at "00". For example, 42300 ms
            // left gives 42 and displays "00 : 42".
            long seconds = (millisUntilFinished / 1000) % 60;
            timerView.setText("00" + " : " + String.format("%02d", seconds));
        }

        @Override
        public void onFinish() {
            Toast.makeText(ActNfcCardScanEnroll.this, R.string.nfc_scanning_expire, Toast.LENGTH_SHORT).show();
            // The activity finishes without setResult, so the manage screen does not reload.
            finish();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bt_back) {
                finish();
            }
        }
    };

    /**
     * NFC 카드 serial 값을 중복 확인하여 등록 가능 여부를 체크합니다.
     */
    private void checkCardExists(final String serial, boolean showLoading) {

        ApiRequest apiRequest = new ApiRequest(this, showLoading, new ApiCallback() {

            @Override
            public void onFailure(IOException arg0) {
                // Clearing busy on a network failure lets the next tapped tag be read.
                busy = false;
                arg0.printStackTrace();
            }

            @Override
            public void onResponse(Response arg0) {
                // Cleared before the reply is parsed; showNameDialog sets it again if a name is
                // needed.
                busy = false;

                try {
                    JSONObject jo = new JSONObject(arg0.body().string());

                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        String codeMsg = (!jo.isNull("codeMsg") ? jo.getString("codeMsg") : "");
                        Toast.makeText(ActNfcCardScanEnroll.this, codeMsg + " (" + code + ")", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Only an empty JSON object means the serial is not yet registered; any
                        // other content counts as a duplicate.
                        if (jo.toString().equals("{}")) {
                            // 중복된 카드가 아니라면 등록 이름 입력 다이얼로그 출력
                            showNameDialog();
                        } else {
                            Toast.makeText(ActNfcCardScanEnroll.this, R.string.exist_nfc_card_already,
                                    Toast.LENGTH_SHORT).show();
                            // CountDownTimer.start restarts from the full 60 seconds, and busy is
                            // already false, so another card can be tapped.
                            countdown.start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList paramList = new ArrayList();
            paramList.add(new BasicNameValuePair("appType", "ETSUS"));
            paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            apiRequest.method = "GET";
            // Here the serial is the only path segment; this check is not scoped by user number in
            // the path.
            apiRequest.send(21018, new String[]{serial}, paramList, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 카드 등록 서버 요청
     */
    private void enrollCard(final String serial, String name, boolean showLoading) {

        ApiRequest apiReq = new ApiRequest(this, showLoading, new ApiCallback() {

            @Override
            public void onFailure(IOException arg0) {
                busy = false;
                arg0.printStackTrace();
            }

            @Override
            public void onResponse(Response arg0) {
                busy = false;

                try {
                    JSONObject jo = new JSONObject(arg0.body().string());

                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        String codeMsg = (!jo.isNull("codeMsg") ? jo.getString("codeMsg") : "");
                        ApiRequest.showError(code, codeMsg, ActNfcCardScanEnroll.this);
                    } else {
                        // Registration counts as successful only when the reply echoes the scanned
                        // serial.
                        if (!jo.isNull("serial") && serial.equals(jo.getString("serial"))) {
                            Toast.makeText(ActNfcCardScanEnroll.this, R.string.success_enroll_nfc_card,
                                    Toast.LENGTH_SHORT).show();
                            // RESULT_OK is what makes the manage screen's onActivityResult reload
                            // the list.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ActNfcCardScanEnroll.this, R.string.fail_enroll_nfc_card,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList paramList = new ArrayList();

            paramList.add(new BasicNameValuePair("appType", "ETSUS"));
            paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String path = "" + AppPrefs.getUserSession(this).getUserNo();
            // The same user number goes into both the path and the JSON body.
            String userNo = "" + AppPrefs.getUserSession(this).getUserNo();
            JSONObject paramJson = ParamBuilder.buildNfcJson(serial, name, userNo);
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, paramJson.toString());
            apiReq.method = "POST";
            apiReq.send(21020, new String[]{path}, paramList, body, null);
            apiReq.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 카드 등록을 위해 이름(디바이스 이름) 입력을 받는 다이얼로그
     */
    private void showNameDialog() {
        // The user's name is passed as the dialog's initial value.
        String defaultName = AppPrefs.getUserSession(this.getApplicationContext()).getUsrNm();
        final InputDialog inputDialog = new InputDialog(this, InputDialog.MODE_ENROLL, defaultName,
                new InputListener() {
                    @Override
                    public void onConfirm(Dialog dialog, EditText input) {
                        // Blank or whitespace-only input falls back to the field's hint, the same
                        // rule as renaming.
                        String nickName = (!TextUtils.isEmpty(input.getText().toString().trim()) ? input
                                .getText().toString().trim() : input.getHint().toString());

                        // Reads the cardSerial field at confirm time, which holds the most
                        // recently accepted tag.
                        enrollCard(cardSerial, nickName, true);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        // 아무 동작 없음
                    }
                });
        // On any dismissal the timer restarts from 60 seconds and scanning is unblocked.
        inputDialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 다이얼로그가 닫히면 타이머 재시작 및 busy 해제
                countdown.start();
                busy = false;
            }
        });
        inputDialog.show();
        // The check reply cleared busy just before this, so it is set again to ignore tags while
        // the dialog is open.
        busy = true;
    }

    /**
     * 바이트 배열을 HEX 문자열로 변환 (NFC Tag ID 변환용)
     */
    private String toHex(byte[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < arr.length; index++) {
            // Masking with 0xFF stops sign extension so each byte prints as exactly two digits.
            // For example, byte -1 becomes 255, then "ff", then "FF".
            sb.append(String.format("%02x", arr[index] & 0x000000FF).toUpperCase());
        }

        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nfc_card_scan_n_enroll);

        // This is null on devices without NFC; later calls check for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        timerView = (TextView) findViewById(R.id.tv_time);

        this.findViewById(R.id.bt_back).setOnClickListener(clickListener);
        countdown.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        countdown.cancel();
        // Reader mode is turned off whenever the screen leaves the foreground.
        if (nfcAdapter != null) nfcAdapter.disableReaderMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.title_nfc_enroll);
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            Bundle options = new Bundle();
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
            // Reads NFC-A, B, F and V tags and mutes the platform sound; the vibration in
            // onTagDiscovered gives the feedback instead.
            int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V
                    | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

            nfcAdapter.enableReaderMode(this, this, flags, null);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {

        // Tags are ignored while a check or the name dialog is pending.
        if (busy) return;

        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(100);
        cardSerial = toHex(tag.getId());

        // An empty ID is dropped before any state changes, so busy and the timer stay as they
        // were.
        if (TextUtils.isEmpty(cardSerial)) return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Busy and the timer are changed on the UI thread, together with starting the
                // request.
                busy = true;
                countdown.cancel();
                checkCardExists(cardSerial, true);
            }
        });
    }
}
