/*
 * Lets the user pick one of four sort orders (default, ascending, descending, distance) and hands
 * the choice back to the caller through setResult with code 1010 and the extra
 * INTENT_DATA_SORT_TYPE, plus INTENT_DATA_LAT and INTENT_DATA_LNG for distance. onCreate first
 * asks the server for the user's location agreement. Only when that answer arrives is the intent's
 * preselected sort applied and are the buttons wired. Choosing distance needs an agreement other
 * than "N" and a true isLocationOk; otherwise a dialog leads to app settings or the location
 * policy screen, and returning from either repeats the agreement fetch. Location callbacks fill
 * the shared latitude and longitude fields, and selectSort keeps sortType and the four radio
 * images in step.
 */
package com.mivedor.uticket.ui.act.filter;

import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.settings.ActPolicyLocation;

import app.common.ActivitySortBinding;
import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActSort extends AppCompatActivity {

    private ActivitySortBinding binding = null;
    private Context context = null;
    private MyApp app;
    /**
     * Set only in fetchLocationAgreement's success path, which runs before setClickListeners, so
     * the distance handler sees the server's value.
     */
    private String locationAgreement;

    /**
     * Last fix delivered to locationListener; a later distance click reuses it instead of waiting
     * for a new callback.
     */
    private Location location;
    private LocationManager locationManager;
    /**
     * "NONE" means nothing is chosen; the confirm button refuses this value, and tapping the
     * selected option again returns to it.
     */
    private String sortType = "NONE";
    /**
     * Zero stands for "no fix yet"; confirm rejects distance unless both coordinates are above
     * zero.
     */
    private double longitude = 0;
    private double latitude = 0;

    /**
     * Runs for both the close button and the confirm path, so every exit gets the same exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    }

    /**
     * True only when MyApp.isLocationEnabled returns true and both the fine and the coarse
     * location permissions are granted; a missing permission alone is enough to route the distance
     * click to the dialog.
     */
    private boolean isLocationOk() {
        return ((MyApp) getApplication()).isLocationEnabled(getApplicationContext()) == true &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /*
    * 사용자 클릭 이벤트 설정
    */
    private void setClickListeners() {
        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each sort button passes isClick true, so tapping the option that is already selected
        // clears it back to "NONE" instead of reselecting it.
        binding.btnSortDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSort("DEFAULT", true);
            }
        });
        binding.btnSortAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSort("ASC", true);
            }
        });
        binding.btnSortDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSort("DESC", true);
            }
        });
        binding.btnSortDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "N" agreement or a failed isLocationOk shows the dialog; the dialog's target
                // depends on the agreement value passed in.
                if (locationAgreement.equals("N") || isLocationOk() == false) {
                    showLocationDialog(locationAgreement);
                } else {
                    // Kept in a field so onDestroy can stop the updates registered below.
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // When distance is already selected, selectSort toggles it to "NONE", and the
                    // updates are stopped because no fix is needed any more.
                    if (sortType.equals("DIS")) {
                        selectSort("DIS", true);
                        locationManager.removeUpdates(locationListener);
                    } else {
                        // Set before registering so that the first callback, in locationListener,
                        // completes the distance selection.
                        waitingForLocation = true;
                        // Both providers report to the same listener with a 1000 ms minimum
                        // interval and a 5 m minimum distance, so whichever provider delivers
                        // first finishes the wait.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, locationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, locationListener);
                        // A fix cached from an earlier request is used right away.
                        // waitingForLocation is cleared, so the next callback only refreshes
                        // the coordinates and does not toggle the choice back off.
                        if (location != null) {
                            waitingForLocation = false;
                            binding.progressLocation.setVisibility(View.GONE);
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                            selectSort("DIS", true);
                        } else {
                            // The progress indicator stays visible until any listener callback
                            // hides it.
                            binding.progressLocation.setVisibility(View.VISIBLE);
                            Toast.makeText(context, context.getResources().getString(R.string.str_loading_location), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        binding.btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both a null and a "NONE" value show the same prompt and keep the screen open.
                if (sortType == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_set_sort_plz), Toast.LENGTH_SHORT).show();
                } else if (sortType.equals("NONE")) {
                    Toast.makeText(context, context.getResources().getString(R.string.str_set_sort_plz), Toast.LENGTH_SHORT).show();
                } else {

                    Intent _intent = new Intent();
                    _intent.putExtra("INTENT_DATA_SORT_TYPE", sortType);
                    if (sortType.equals("DIS")) {
                        // For example, latitude 37.5 and longitude 127.0 are sent on; the initial
                        // 0, 0 fails the check because both must be strictly above zero.
                        if (latitude > 0 && longitude > 0) {
                            _intent.putExtra("INTENT_DATA_LAT", latitude);
                            _intent.putExtra("INTENT_DATA_LNG", longitude);
                        } else {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.msg_cannot_location_retry_plz), Toast.LENGTH_SHORT).show();
                            // sortType is "DIS" here, so this toggling call clears it to "NONE"
                            // and the user has to choose distance again, which restarts the
                            // location request.
                            selectSort("DIS", true);
                            return;
                        }
                    }
                    // The caller receives result code 1010 with the sort type, and the coordinates
                    // only for "DIS".
                    setResult(1010, _intent);
                    finish();
                }
            }
        });
    }

    /*
    * 필드 초기화
    */
    private void initSortFromIntent() {
        // Reads the caller's current choice so the screen opens with that radio already selected.
        Intent _intent = getIntent();
        if (_intent == null)
            return;
        // This can set sortType to null when the extra is absent. Any later click then calls
        // sortType.equals in selectSort and the distance handler, so a null value falls back
        // to "NONE" after the initial selection.
        sortType = _intent.getStringExtra("INTENT_DATA_SORT_TYPE");
        // isClick false skips the toggle check, so a preselected value is applied rather than
        // cleared.
        selectSort(sortType, false);
        if (sortType == null)
            sortType = "NONE";
    }

    /*
    * 정렬 선택
    */
    private void selectSort(String sort, boolean isClick) {

        // A null sort from a missing intent extra leaves sortType and the radios untouched.
        // The caller then resets a null sortType to "NONE"; the confirm handler also checks for null.
        if (sort == null)
            return;
        // A repeated tap on the chosen option clears every radio and resets the confirm colour, so
        // one button both selects and deselects.
        if (isClick && sortType.equals(sort)) {
            sortType = "NONE";
            binding.ivRadioDefault.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioAsc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDesc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDistance.setBackgroundResource(R.drawable.radio_s_nor);
            // Same confirm colour as the "NONE" branch at the end of this method.
            binding.btnConfirm.setBackgroundColor(getResources().getColor(R.color.shop_add));
            return;
        }

        // Each branch sets sortType and marks exactly one radio as selected, clearing the other
        // three.
        if (sort.equals("DEFAULT")) {
            sortType = "DEFAULT";
            binding.ivRadioDefault.setBackgroundResource(R.drawable.radio_s_sel);
            binding.ivRadioAsc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDesc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDistance.setBackgroundResource(R.drawable.radio_s_nor);
        } else if (sort.equals("ASC")) {
            sortType = "ASC";
            binding.ivRadioDefault.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioAsc.setBackgroundResource(R.drawable.radio_s_sel);
            binding.ivRadioDesc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDistance.setBackgroundResource(R.drawable.radio_s_nor);
        } else if (sort.equals("DESC")) {
            sortType = "DESC";
            binding.ivRadioDefault.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioAsc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDesc.setBackgroundResource(R.drawable.radio_s_sel);
            binding.ivRadioDistance.setBackgroundResource(R.drawable.radio_s_nor);
        } else if (sort.equals("DIS")) {
            sortType = "DIS";
            binding.ivRadioDefault.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioAsc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDesc.setBackgroundResource(R.drawable.radio_s_nor);
            binding.ivRadioDistance.setBackgroundResource(R.drawable.radio_s_sel);
        } else {
            // An unrecognised value resets sortType to "NONE" but leaves the radio images as they
            // were.
            sortType = "NONE";
        }
        // The confirm colour follows the argument: "NONE" or "" gets shop_add, while any of the
        // four sort names gets cFFC000.
        if (sort.equals("NONE") || sort.equals("")) {
            binding.btnConfirm.setBackgroundColor(getResources().getColor(R.color.shop_add));
        } else {
            binding.btnConfirm.setBackgroundColor(getResources().getColor(R.color.cFFC000));
        }
    }

    /*
    * 변수 초기화
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the click listeners and selectSort touch its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sort);
        context = this;

        // Application Class
        app = (MyApp) getApplication();
        // Initialises the shared application object only once, on the first screen that finds it
        // uninitialised.
        if (app.initialized == false)
            app.initWithContext(context);
        // With init true, the response handler applies the intent's sort and wires the buttons;
        // until it succeeds the buttons have no listeners.
        fetchLocationAgreement(true);
    }

    /**
     * Sends a GET request for the user's agreement record and stores its lcAgreYn field in
     * locationAgreement. The init flag decides whether a successful response also runs
     * initSortFromIntent and setClickListeners. On a transport failure or a parse exception only a
     * stack trace is printed, so with init true the buttons stay unwired.
     */
    private void fetchLocationAgreement(boolean init) {
        try {
            ApiRequest _Service = new ApiRequest(this, true, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject responseBody = new JSONObject(response.body().string());
                        // A non-null "code" field marks an error reply; its codeMsg and code are
                        // shown, for example "message(500)", and the agreement is left unchanged.
                        if (!responseBody.isNull("code")) {
                            int _code = responseBody.getInt("code");
                            String _msg = "";
                            if (!responseBody.isNull("codeMsg"))
                                _msg = responseBody.getString("codeMsg");
                            Toast.makeText(getApplicationContext(), _msg + "(" + _code + ")", Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other reply is parsed as an agreement record.
                            Models.Agreement record = ResponseParser.parseAgreement(responseBody);
                            locationAgreement = record.lcAgreYn;
                            if (init == true) {
                                initSortFromIntent();
                                setClickListeners();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The app type and the session's auth key travel as headers, while the user number is
            // the single request parameter.
            ArrayList<BasicNameValuePair> _Headers = new ArrayList<BasicNameValuePair>();
            _Headers.add(new BasicNameValuePair("appType", "ETSUS"));
            _Headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String _param[] = new String[]{
                    String.valueOf(AppPrefs.getUserSession(this).getUserNo()),
            };

            _Service.method = "GET";
            // send is given the request number, the parameter array and the headers before execute
            // is called; results arrive in the callback above.
            _Service.send(21017, _param, _Headers, null, null);
            _Service.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These codes let onActivityResult recognise returns from the policy screen and the system
     * settings screen.
     */
    private static final int REQUEST_CODE_POLICY_LOCATION = 24680;
    private static final int REQUEST_CODE_SETTING = 13579;


    /*
    * 권한 체크 다이얼로그
    */
    private void showLocationDialog(String police) {
        AlertDialog.Builder ALert;
        if (police.equals("Y")) {
            ALert = new AlertDialog.Builder(this);
            ALert.setTitle(R.string.alert_location_title);
            ALert.setMessage(R.string.alert_location_msg);
            ALert.setPositiveButton(R.string.t_setting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The package URI points the settings screen at this app's own details page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                }
            });
            // Cancel only closes the dialog and leaves the selection unchanged.
            ALert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        } else {
            ALert = new AlertDialog.Builder(this);
            ALert.setTitle(R.string.alert_location_title);
            ALert.setMessage(R.string.alert_location_msg);
            ALert.setPositiveButton(R.string.see_policy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Started for a result so that returning from the policy screen triggers a
                    // fresh agreement fetch.
                    Intent intent = new Intent(getApplicationContext(), ActPolicyLocation.class);
                    startActivityForResult(intent, REQUEST_CODE_POLICY_LOCATION);
                }
            });
            ALert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
        }
        ALert.create().show();
    }

    /*
    * GPS 위치선택 이벤트 선택
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 6 is handled; the message depends on whether the first grant result is
        // PERMISSION_GRANTED, and any other code is ignored.
        switch (requestCode) {
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 승인된 경우
                    Toast.makeText(context, context.getResources().getString(R.string.msg_enable_location_permission), Toast.LENGTH_SHORT).show();
                } else {
                    // 거부된 경우
                    Toast.makeText(context, context.getResources().getString(R.string.msg_disable_location_permission), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /*
    * 설정 창 이벤트 선택
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either return refetches the agreement with init true, which re-applies the intent's
        // sort, replacing the current choice, and sets the click listeners again, replacing the
        // earlier ones.
        if (requestCode == REQUEST_CODE_POLICY_LOCATION || requestCode == REQUEST_CODE_SETTING) {
            fetchLocationAgreement(true);
        }
    }

    /*
   * 위치 서비스 핸들러
   */
    private boolean waitingForLocation = false;
    /**
     * Shared by the GPS and network registrations, so one removeUpdates call stops both.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored so that a later distance click can use this fix immediately.
            ActSort.this.location = location;
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            location.getAltitude();
            location.getAccuracy();
            location.getProvider();
            binding.progressLocation.setVisibility(View.GONE);
            // Only a click that started a wait completes the selection here; later callbacks just
            // refresh the coordinates.
            if (waitingForLocation) {
                waitingForLocation = false;
                selectSort("DIS", true);
            }

        }
        // Provider state changes only hide the progress indicator and never change the selection.
        @Override
        public void onProviderDisabled(String provider) {
            binding.progressLocation.setVisibility(View.GONE);
        }
        @Override
        public void onProviderEnabled(String provider) {
            binding.progressLocation.setVisibility(View.GONE);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            binding.progressLocation.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is null when distance was never chosen with location available, and then no
        // updates were registered.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on each resume, so returning from settings or the policy screen counts again.
        ScreenTracker.trackScreen(this, R.string.screen_store_sort);
    }
}
