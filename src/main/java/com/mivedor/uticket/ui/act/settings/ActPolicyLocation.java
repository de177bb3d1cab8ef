/*
 * Shows two optional agreements, location and privacy, as toggled buttons, and saves them. On
 * create the views are bound with save disabled. A GET request then fills the toggles from the
 * stored agreement and enables save. Save sends a PUT with three fixed "Y" flags plus the two
 * toggle states. On success the screen closes, unless location was agreed while location is off or
 * a location permission is missing; then a dialog offers the app's system settings page. Both
 * requests carry the session auth key and user number, and a reply with a "code" field is toasted
 * as an error instead.
 */
package com.mivedor.uticket.ui.act.settings;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.UrlConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActPolicyLocation extends BaseActivity {

    /**
     * Used as a toggle: the selected state, not a checked state, holds the choice that save sends.
     */
    private Button locationCheckBox;
    private Button privacyCheckBox;
    /**
     * Copied from the loaded record; the toggles start selected only when these equal "Y".
     */
    private String locationAgree;
    private String privacyAgree;

    /**
     * One listener serves every clickable view, and the switch on view id picks the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {

                case R.id.bt_detail_loc:
                    intent = new Intent(ActPolicyLocation.this, ActSeeonWebView.class);
                    // Both detail buttons open the same web view; only the index passed to
                    // UrlConfig differs, 15 here and 17 for privacy.
                    intent.putExtra("url", UrlConfig.getInstance(ActPolicyLocation.this).getUrl(15));
                    startActivity(intent);
                    break;

                case R.id.bt_detail_pri:
                    intent = new Intent(ActPolicyLocation.this, ActSeeonWebView.class);
                    intent.putExtra("url", UrlConfig.getInstance(ActPolicyLocation.this).getUrl(17));
                    startActivity(intent);
                    break;

                case R.id.bt_back:
                    finish();
                    break;

                case R.id.ck_loc:
                    // Only flips the selection locally; nothing reaches the server until save.
                    if (!locationCheckBox.isSelected()) {
                        locationCheckBox.setSelected(true);
                    } else {
                        locationCheckBox.setSelected(false);
                    }
                    break;

                case R.id.ck_pri:
                    if (!privacyCheckBox.isSelected()) {
                        privacyCheckBox.setSelected(true);
                    } else {
                        privacyCheckBox.setSelected(false);
                    }
                    break;

                case R.id.bt_save:
                    // Selected maps to "Y" and unselected to "N"; e.g. location selected and
                    // privacy not gives takeLoc "Y" and takePri "N".
                    final String takeLoc = locationCheckBox.isSelected() ? "Y" : "N";
                    final String takePri = privacyCheckBox.isSelected() ? "Y" : "N";
                    // The first three flags are always "Y"; only the last two follow the toggles.
                    savePolicy(
                            "Y",
                            "Y",
                            "Y",
                            // 이하는 선택 가능 항목
                            takeLoc,
                            takePri
                    );
                    break;

                case R.id.bt_reset:
                    // Sends "N" for all five flags, but initViews hides the reset button, so it
                    // can't be tapped.
                    savePolicy(
                            "N",
                            "N",
                            "N",
                            "N",
                            "N"
                    );
                    break;
            }
        }
    };

    /**
     * True only when the app reports location enabled and both fine and coarse permissions are
     * granted; the && chain stops at the first false check.
     */
    private boolean hasLocationPermission() {
        boolean result = ((MyApp)getApplication()).isLocationEnabled(getApplicationContext())
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return result;
    }

    private void initViews() {
        // find all components and assign listener
        findViewById(R.id.bt_back).setOnClickListener(clickListener);
        findViewById(R.id.bt_reset).setOnClickListener(clickListener);
        findViewById(R.id.bt_save).setOnClickListener(clickListener);
        // Save stays disabled until loadPolicyState gets a record, so the toggles can't be saved
        // before they show stored values.
        findViewById(R.id.bt_save).setEnabled(false);

        locationCheckBox = findViewById(R.id.ck_loc);
        privacyCheckBox = findViewById(R.id.ck_pri);
        locationCheckBox.setOnClickListener(clickListener);
        privacyCheckBox.setOnClickListener(clickListener);
        findViewById(R.id.bt_detail_loc).setOnClickListener(clickListener);
        findViewById(R.id.bt_detail_pri).setOnClickListener(clickListener);
        findViewById(R.id.bt_reset).setVisibility(View.GONE);
    }

    /**
     * Fetches the stored agreements and mirrors them onto the two buttons. Failures, network or
     * parse, are swallowed, leaving both buttons unselected and save disabled.
     */
    private void loadPolicyState() {
        try {
            ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException ex) {
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        int code = -1;
                        // A non-null "code" marks an error reply: the message and code are
                        // toasted, e.g. "msg(401)", and the toggles and disabled save stay as they
                        // were.
                        if (!json.isNull("code")) {
                            code = json.getInt("code");
                            String errMsg = "";
                            if (!json.isNull("codeMsg")) {
                                errMsg = json.getString("codeMsg");
                            }
                            Toast.makeText(getApplicationContext(),
                                errMsg + "(" + code + ")",
                                Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            // Each toggle is selected only for an exact "Y"; any other value
                            // leaves it unselected.
                            Models.Agreement record = ResponseParser.parseAgreement(json);
                            locationAgree = record.lcAgreYn;
                            locationCheckBox.setSelected(locationAgree.equals("Y"));
                            privacyAgree = record.priSelAgreYn;
                            privacyCheckBox.setSelected(privacyAgree.equals("Y"));
                            findViewById(R.id.bt_save).setEnabled(true);

                            // debug
                            new StringBuilder().append("cbLoc : ").append(locationCheckBox.isSelected());
                            new StringBuilder().append("cbPri : ").append(privacyCheckBox.isSelected());
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            // The user number is the single path segment passed to send with request id 21017.
            String[] paths = new String[] {
                    String.valueOf(AppPrefs.getUserSession(this).getUserNo())
            };
            // The method is set before send, and execute starts the call; savePolicy uses the same
            // order with PUT and a body.
            request.method = "GET";
            request.send(21017, paths, params, null, null);
            request.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends all five flags as a JSON body built by ParamBuilder in a PUT with request id 21016.
     * After success, takeLoc decides between closing and the settings dialog.
     */
    private void savePolicy(
            final String takeTerm,
            final String takeService,
            final String takePowered,
            final String takeLoc,
            final String takePri) {
        try {
            ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException ex) {
                    ex.printStackTrace();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        int code = -1;
                        if (!json.isNull("code")) {
                            code = json.getInt("code");
                            String errMsg = "";
                            if (!json.isNull("codeMsg")) {
                                errMsg = json.getString("codeMsg");
                            }
                            Toast.makeText(getApplicationContext(),
                                    errMsg + "(" + code + ")",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            // Accepted: if location was agreed but hasLocationPermission is false,
                            // the screen stays open with the dialog; otherwise it closes. E.g.
                            // takeLoc "Y" with fine granted but coarse denied shows the dialog.
                            if (takeLoc.equals("Y") && !hasLocationPermission()) {
                                showLocationSettingDialog();
                            } else {
                                finish();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            RequestBody body = null;
            JSONObject jobj = ParamBuilder.buildAgreementJson(takeTerm, takeService, takePowered, takeLoc, takePri);
            // The JSON object is serialized into the body with ApiRequest's JSON media type.
            body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jobj.toString());
            String[] paths = new String[] {
                    String.valueOf(AppPrefs.getUserSession(this).getUserNo())
            };
            request.method = "PUT";
            request.send(21016, paths, params, body, null);
            request.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks permission again itself, so a call when everything is granted shows nothing.
     */
    private void showLocationSettingDialog() {
        // check location permission and offer the app settings page
        if (!hasLocationPermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_location_title);
            builder.setMessage(R.string.alert_location_msg);
            builder.setPositiveButton(R.string.t_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // force to move apk's app settings page
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK starts the settings page in its own task; cancel only closes the
                    // dialog and leaves this screen open.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_policy_loacation);
        setTheme(R.style.AppTheme_Base);
        // Views must be bound before loadPolicyState, because its callback writes to the two
        // toggles and the save button.
        initViews();
        loadPolicyState();
    }

    @Override
    protected void onResume () {
        super.onResume();
        ScreenTracker.trackScreen(this,R.string.location_agree_setting);
    }
}
