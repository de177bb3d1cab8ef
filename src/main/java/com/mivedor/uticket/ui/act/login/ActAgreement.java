/*
 * Shows a terms-agreement checklist for the user identified by the authKey and usrNo intent
 * extras, and submits the consent to the server. Each checkbox is a Button whose selected state is
 * its value. checkClickListener keeps the "all" box in step with the five individual boxes and
 * opens web pages showing the term texts. The header's ok button requires the service, private and
 * over-14 boxes, then sendAgreement PUTs all five Y/N flags. Only a response without an error code
 * saves authKey and usrNo to the user session and restarts the task at ActMain.
 */
package com.mivedor.uticket.ui.act.login;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ParamBuilder;
import app.common.ScreenTracker;
import app.common.UrlConfig;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActAgreement extends BaseActivity {

    private Button allButton;
    private Button serviceButton;
    private Button privateButton;
    private Button over14Button;
    private Button private2Button;
    private Button locationButton;


    private TextView serviceAgreeView;
    private TextView privateAgreeView;
    private TextView private2AgreeView;
    private TextView locationAgreeView;
    /**
     * Both are read from the launching intent in onCreate, and usrNo defaults to 0 when the extra
     * is missing. They are written to the user session only after the server accepts the
     * agreement.
     */
    private String authKey;
    private int usrNo;

    /**
     * True only when the app reports location enabled and both fine and coarse location
     * permissions are granted. If any one of the three is missing, showLocationDialog prompts the
     * user to open settings.
     */
    private boolean isLocationPermissionGranted(){
        return ((MyApp) getApplication()).isLocationEnabled(getApplicationContext())
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must run after setContentView because it looks up views in agreement_view. Every checkbox
     * button, the four term links and the header's left button share checkClickListener, so its
     * onClick dispatches by view id.
     */
    private void initViews() {
        final MyTopTitle header = (MyTopTitle) findViewById(R.id.header);
        header.setTitleName(getString(R.string.agreement));
        header.setLeftButton(R.drawable.t_back_new, checkClickListener);
        header.setRightTextButton(getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View v) {
                // Location and the second private box are optional here. Only these three must be
                // selected before the agreement is sent; otherwise a toast asks the user to agree.
                if (serviceButton.isSelected() && privateButton.isSelected() && over14Button.isSelected()) {
                        sendAgreement(true);
                }else{
                    Toast.makeText(ActAgreement.this, R.string.you_must_agree_all, Toast.LENGTH_SHORT).show();
                }
            }
        });

        allButton = (Button) findViewById(R.id.btnAll);
        serviceButton = (Button) findViewById(R.id.btnService);
        privateButton = (Button) findViewById(R.id.btnPrivate);
        over14Button = (Button) findViewById(R.id.btnOver14);
        private2Button = (Button) findViewById(R.id.btnPrivate2);
        locationButton = (Button) findViewById(R.id.btLocation);
        serviceAgreeView = (TextView) findViewById(R.id.btn_service_agree);
        privateAgreeView = (TextView) findViewById(R.id.btn_private_agree);
        locationAgreeView = (TextView) findViewById(R.id.btn_location_agree);
        private2AgreeView = (TextView) findViewById(R.id.btn_private_agree2);

        allButton.setOnClickListener(checkClickListener);
        serviceButton.setOnClickListener(checkClickListener);
        privateButton.setOnClickListener(checkClickListener);
        over14Button.setOnClickListener(checkClickListener);
        private2Button.setOnClickListener(checkClickListener);
        locationButton.setOnClickListener(checkClickListener);
        serviceAgreeView.setOnClickListener(checkClickListener);
        privateAgreeView.setOnClickListener(checkClickListener);
        private2AgreeView.setOnClickListener(checkClickListener);
        locationAgreeView.setOnClickListener(checkClickListener);
    }

    /**
     * Builds and fires the agreement request: request code 21016 with usrNo as the path argument,
     * method PUT, appType and authKey as parameters, and a JSON body of Y/N flags. Anything thrown
     * while building the request is caught and printed, so the user simply stays on this screen.
     */
    private void sendAgreement(boolean withProgressDialog) {
        try {
            ApiRequest request = new ApiRequest(this, withProgressDialog, new ApiRequest.ApiCallback() {

                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) {
                    try {
                        // A response carrying a non-null "code" is treated as an error and shown
                        // as the codeMsg text followed by the code in parentheses. An absent or
                        // null code means success. Any exception while parsing is swallowed, so an
                        // unreadable body produces no visible reaction.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (!jsonObject.isNull("code")) {
                            int errorCode = jsonObject.getInt("code");
                            String errorMsg = "";
                            if (!jsonObject.isNull("codeMsg"))
                                errorMsg = jsonObject.getString("codeMsg");
                            Toast.makeText(ActAgreement.this, errorMsg + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                        } else {
                            // The session is stored before ActMain starts so the main screen finds
                            // the key and user number. The new-task and clear-task flags remove
                            // this screen and everything below it from the back stack.
                            AppPrefs.getUserSession(ActAgreement.this).setAuthKey(authKey);
                            AppPrefs.getUserSession(ActAgreement.this).setUserNo(usrNo);

                            Intent intent = new Intent(ActAgreement.this, ActMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            ArrayList<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", authKey));
            // Each flag is the button's selected state mapped to "Y" or "N", passed in the order
            // service, private, over 14, location, private2.
            JSONObject jsonObject= ParamBuilder.buildAgreementJson(serviceButton.isSelected()?"Y":"N",
                    privateButton.isSelected()?"Y":"N",
                    over14Button.isSelected()?"Y":"N",
                    locationButton.isSelected()?"Y":"N",
                    private2Button.isSelected()?"Y":"N");
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jsonObject.toString());
            request.method = "PUT";
            request.send(21016, new String[]{String.valueOf(usrNo)}, params, body, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts only when isLocationPermissionGranted is false. The settings button opens this app's
     * details page in system settings so location access can be granted there; cancel just
     * dismisses the dialog.
     */
    private void showLocationDialog(){
        if (!isLocationPermissionGranted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_location_title);
            builder.setMessage(R.string.alert_location_msg);
            builder.setPositiveButton(R.string.t_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agreement_view);
        authKey = getIntent().getStringExtra("authKey");
        usrNo = getIntent().getIntExtra("usrNo", 0);

        initViews();

        // These boxes start cleared, so the ok button stays blocked until the user selects the
        // required ones.
        serviceButton.setSelected(false);
        privateButton.setSelected(false);
        over14Button.setSelected(false);
        locationButton.setSelected(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen on every resume, so coming back from a term page is tracked again.
        ScreenTracker.trackScreen(this, R.string.screen_agreement);
    }

    /**
     * Handles every clickable view on the screen. The five checkbox cases share one rule:
     * selecting a box turns "all" on only if all five are then selected, and clearing any box also
     * clears "all".
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnAll:
                    // "All" toggles every box together: tapping it while off selects all six
                    // buttons, and tapping it while on clears them.
                    if (!allButton.isSelected()) {
                        allButton.setSelected(true);
                        serviceButton.setSelected(true);
                        privateButton.setSelected(true);
                        over14Button.setSelected(true);
                        locationButton.setSelected(true);
                        private2Button.setSelected(true);
                    } else {
                        allButton.setSelected(false);
                        serviceButton.setSelected(false);
                        privateButton.setSelected(false);
                        over14Button.setSelected(false);
                        locationButton.setSelected(false);
                        private2Button.setSelected(false);
                    }
                    break;
                case R.id.btnService:
                    if (!serviceButton.isSelected()) {
                        serviceButton.setSelected(true);
                        // For example, with private, over 14, location and private2 already
                        // selected, selecting service makes all five true and lights "all". If
                        // location were still off, "all" would stay off.
                        if (serviceButton.isSelected() && privateButton.isSelected() && over14Button.isSelected() && locationButton.isSelected() && private2Button.isSelected()) {
                            allButton.setSelected(true);
                        } else {
                            allButton.setSelected(false);
                        }
                    } else {
                        serviceButton.setSelected(false);
                        allButton.setSelected(false);
                    }
                    break;

                case R.id.btnPrivate:
                    if (!privateButton.isSelected()) {
                        privateButton.setSelected(true);
                        if (serviceButton.isSelected() && privateButton.isSelected() && over14Button.isSelected() && locationButton.isSelected() && private2Button.isSelected()) {
                            allButton.setSelected(true);
                        } else {
                            allButton.setSelected(false);
                        }
                    } else {
                        privateButton.setSelected(false);
                        allButton.setSelected(false);
                    }
                    break;

                case R.id.btnOver14:
                    if (!over14Button.isSelected()) {
                        over14Button.setSelected(true);
                        if (serviceButton.isSelected() && privateButton.isSelected() && over14Button.isSelected() && locationButton.isSelected() && private2Button.isSelected()) {
                            allButton.setSelected(true);
                        } else {
                            allButton.setSelected(false);
                        }
                    } else {
                        over14Button.setSelected(false);
                        allButton.setSelected(false);
                    }
                    break;
                case R.id.btnPrivate2:
                    if (!private2Button.isSelected()) {
                        private2Button.setSelected(true);
                        if (serviceButton.isSelected() && privateButton.isSelected() && over14Button.isSelected() && locationButton.isSelected() && private2Button.isSelected()) {
                            allButton.setSelected(true);
                        } else {
                            allButton.setSelected(false);
                        }
                    } else {
                        private2Button.setSelected(false);
                        allButton.setSelected(false);
                    }
                    break;
                case R.id.btLocation:
                    if (!locationButton.isSelected()) {
                        locationButton.setSelected(true);
                        if (serviceButton.isSelected() && privateButton.isSelected() && over14Button.isSelected() && locationButton.isSelected() && private2Button.isSelected()) {
                            allButton.setSelected(true);
                            // The settings prompt appears only when this tap completes the full
                            // set. Selecting location while another box is still clear, or
                            // selecting everything through the "all" button, shows no dialog.
                            showLocationDialog();
                        } else {
                            allButton.setSelected(false);
                        }
                    } else {
                        locationButton.setSelected(false);
                        allButton.setSelected(false);
                    }
                    break;

                // Closes the screen without sending anything, leaving the session unchanged.
                case R.id.btn_left2:
                    finish();
                    break;

                // The four term links open ActSeeonWebView with a URL taken from UrlConfig by
                // index and record the detail-screen view. They never change any box.
                case R.id.btn_service_agree:
                    Intent serviceIntent = new Intent(ActAgreement.this, ActSeeonWebView.class);
                    serviceIntent.putExtra("url", UrlConfig.getInstance(ActAgreement.this).getUrl(3));
                    startActivity(serviceIntent);
                    ScreenTracker.trackScreen(ActAgreement.this, R.string.screen_web_agreement_detail);
                    break;

                case R.id.btn_private_agree:
                    Intent privateIntent = new Intent(ActAgreement.this, ActSeeonWebView.class);
                    privateIntent.putExtra("url", UrlConfig.getInstance(ActAgreement.this).getUrl(4));
                    startActivity(privateIntent);
                    UrlConfig.getInstance(ActAgreement.this).getUrl(4);
                    ScreenTracker.trackScreen(ActAgreement.this, R.string.screen_web_agreement_detail);
                    break;

                case R.id.btn_private_agree2:
                    Intent private2Intent = new Intent(ActAgreement.this, ActSeeonWebView.class);
                    private2Intent.putExtra("url", UrlConfig.getInstance(ActAgreement.this).getUrl(17));
                    startActivity(private2Intent);
                    UrlConfig.getInstance(ActAgreement.this).getUrl(17);
                    ScreenTracker.trackScreen(ActAgreement.this, R.string.screen_web_agreement_detail);
                    break;

                case R.id.btn_location_agree:
                    Intent locationIntent = new Intent(ActAgreement.this, ActSeeonWebView.class);
                    locationIntent.putExtra("url", UrlConfig.getInstance(ActAgreement.this).getUrl(15));
                    startActivity(locationIntent);
                    ScreenTracker.trackScreen(ActAgreement.this, R.string.screen_web_agreement_detail);
                    break;

            }
        }
    };
}
