/*
 * Shows a store's position on a map and, when the user asks, draws a walking route from the
 * device's current location to the store. onCreate sends a request for the member's agreement
 * data, and the map is built by initMap only after that response arrives, so the agreement flag
 * that requestLocation reads is set first. requestLocation either opens a dialog that leads to the
 * app's system settings or to the location policy screen, or it registers GPS and network updates
 * whose shared listener draws the route. Returning from either of those screens reloads the
 * agreement and runs initMap again.
 */
package com.mivedor.uticket.ui.act.payment.storeInfo;

import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.settings.ActPolicyLocation;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.AppPrefs;
import app.common.ApiRequest;
import app.common.Models;
import app.common.GeoPoint;
import app.common.MapMarker;
import app.common.MapPolyline;
import app.common.MapView;
import app.common.ResponseParser;
import app.common.RouteSearcher;
import app.common.ScreenTracker;
import app.common.SessionHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActPlaceMap extends FragmentActivity {
    /**
     * Holds the server's location agreement value and stays null until requestStoreInfo's response
     * arrives. "N", or any missing permission, makes requestLocation show the dialog instead of
     * asking for location updates.
     */
    private String locationAgreeYn;
    /**
     * Comes from the launching intent's EXTRA_LATLNG_POSITION. initMap and showCurrentLocation
     * read it without a null check, so the intent has to supply it.
     */
    private LatLng storeLatLng;
    private MapView mapView = null;
    private ProgressBar progressBar = null;
    private Location currentLocation = null;
    private LocationManager locationManager = null;
    private double longitude = 0.0d;
    private double latitude = 0.0d;
    /**
     * While this is false, every fix the listener receives recenters the map and redraws the
     * route. requestLocation sets it to true when a location is already known, and after that,
     * updates only refresh the stored coordinates.
     */
    private boolean locationFixed = false;
    private ImageView findMapButton = null;
    /**
     * One listener instance is registered for both the gps and network providers. Every callback
     * hides the progress bar, so any provider event ends the loading state.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ActPlaceMap.this.currentLocation = location;
            ActPlaceMap.this.longitude = currentLocation.getLongitude();
            ActPlaceMap.this.latitude = currentLocation.getLatitude();
            progressBar.setVisibility(View.GONE);
            if (!ActPlaceMap.this.locationFixed) {
                ActPlaceMap.this.showCurrentLocation();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onProviderEnabled(String provider) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Needs currentLocation to be non-null. It places the here pin and tracking at the fix and
     * then replaces the route to the store. The map setters take longitude first, while GeoPoint
     * takes latitude first.
     */
    private void showCurrentLocation() {
        progressBar.setVisibility(View.GONE);
        longitude = currentLocation.getLongitude();
        latitude = currentLocation.getLatitude();
        if (mapView != null) {
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_here);
            mapView.setIcon(iconBitmap);
            mapView.setIconVisibility(true);
            mapView.setSightVisible(true);
            mapView.setLocationPoint(ActPlaceMap.this.longitude, ActPlaceMap.this.latitude, true);
            mapView.setCenterPoint(ActPlaceMap.this.longitude, ActPlaceMap.this.latitude);
            mapView.setTrackingMode(true);
            drawWalkingRoute(new GeoPoint(ActPlaceMap.this.latitude, ActPlaceMap.this.longitude), new GeoPoint(ActPlaceMap.this.storeLatLng.latitude, ActPlaceMap.this.storeLatLng.longitude));
        }
    }

    /**
     * The "Y" branch is reached only when the user has agreed but hasLocationPermission is false,
     * so its positive button opens this app's system details page with request code 13579. Any
     * other value offers the location policy screen with code 24680. Both codes make
     * onActivityResult reload the agreement. The negative button only closes the dialog.
     */
    private void showLocationPermissionDialog(String agree) {
        AlertDialog.Builder dialog;
        DialogInterface.OnClickListener onClickListener;
        if (agree.equals("Y")) {
            dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.alert_location_title);
            dialog.setMessage(R.string.alert_location_msg);
            dialog.setPositiveButton(R.string.t_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    // The "package:" URI scheme points the settings screen at this app's own
                    // entry.
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ActPlaceMap.this.getPackageName()));
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActPlaceMap.this.startActivityForResult(i, 13579);
                }
            });
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                }
            };
        } else {
            dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.alert_location_title);
            dialog.setMessage(R.string.alert_location_msg);
            dialog.setPositiveButton(R.string.see_policy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                    Intent intent = new Intent(ActPlaceMap.this.getApplicationContext(), ActPolicyLocation.class);
                    ActPlaceMap.this.startActivityForResult(intent, 24680);
                }
            });
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which) {
                }
            };
        }
        dialog.setNegativeButton(R.string.cancel, onClickListener);
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Returns without drawing if either end or the map is null. Removing the old line under the
     * key POLYLINE before adding the new one keeps at most one route under that key. If the search
     * or the styling throws, the exception is printed and the old route is already gone.
     */
    private void drawWalkingRoute(GeoPoint st, GeoPoint ed) {
        if (st != null && ed != null) {
            MapView mapView = this.mapView;
            if (mapView == null) {
                return;
            }
            try {
                if (mapView.getPolyLine("POLYLINE") != null) {
                    this.mapView.removePolyLine("POLYLINE");
                }
                RouteSearcher searcher = new RouteSearcher();
                // findRoute is called on the calling thread. Here that is the location callback or
                // the click handler.
                MapPolyline routePolyline = searcher.findRoute(RouteSearcher.RouteType.PEDESTRIAN_PATH, st, ed);
                routePolyline.setLineColor(Color.parseColor("#ffFFC000"));
                routePolyline.setOutlineColor(Color.parseColor("#ffFFC000"));
                routePolyline.setLineWidth(10.0f);
                this.mapView.addPolyLine("POLYLINE", routePolyline);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasLocationPermission() {
        // This is true only when the app reports location as enabled and both fine and coarse
        // permissions are granted. The value 0 is PackageManager.PERMISSION_GRANTED.
        return ((MyApp) getApplication()).isLocationEnabled(getApplicationContext())
                && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") == 0
                && ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    /**
     * Runs from requestStoreInfo's response rather than directly from onCreate, and runs again
     * after each return from settings or the policy screen. Each call creates a new MapView and
     * adds it to layout_map.
     */
    private void initMap() {
        final MyApp app = (MyApp) getApplication();
        if (!app.initialized) {
            app.initWithActivity(this);
        }
        MyTopTitle header = (MyTopTitle) findViewById(R.id.header);
        header.setTitleName(getString(R.string.see_map));
        header.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                ActPlaceMap.this.finish();
            }
        });
        this.storeLatLng = (LatLng) getIntent().getParcelableExtra("EXTRA_LATLNG_POSITION");
        Models.StoreDetail detail = new Models.StoreDetail();
        detail.strNo = getIntent().getIntExtra("EXTRA_INT_PID", 0);
        detail.strNm = getIntent().getStringExtra("EXTRA_STR_NAME");
        if (getIntent().getStringExtra("EXTRA_STR_ADDR") != null) {
            detail.addr = getIntent().getStringExtra("EXTRA_STR_ADDR");
        }
        TextView name = (TextView) findViewById(R.id.tvPname);
        // When the intent carries an address, the label shows it instead of the store name.
        name.setText(detail.addr == null ? detail.strNm : detail.addr);
        RelativeLayout lay = (RelativeLayout) findViewById(R.id.layout_map);
        MapView mapView = new MapView(this);
        this.mapView = mapView;
        mapView.setSKTMapApiKey(getString(R.string.TMAP_KEY));
        // The map is first centered on the store. The zoom level is set to 15 here and the zoom
        // scale to 13 further down.
        this.mapView.setCenterPoint(this.storeLatLng.longitude, this.storeLatLng.latitude);
        this.mapView.setZoomLevel(15);
        Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.i_pin);
        GeoPoint markerPoint = new GeoPoint(this.storeLatLng.latitude, this.storeLatLng.longitude);
        MapMarker marker = new MapMarker();
        marker.setIcon(markerIcon);
        // An anchor of (0.5, 1.0) puts the bottom centre of the pin icon on the store's
        // coordinates.
        marker.setAnchor(0.5f, 1.0f);
        marker.setPosition(markerPoint);
        this.mapView.addMarker("markerItem1", marker);
        this.mapView.setZoomScale(13.0f);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.findMapButton = (ImageView) findViewById(R.id.ivFindMap);
        // The route button appears only when the user session allows route finding.
        if (AppPrefs.getUserSession(getApplicationContext()).isRouteFindEnabled()) {
            this.findMapButton.setVisibility(View.VISIBLE);
            this.findMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btn) {
                    // Re-enable the button after a short delay to prevent repeated taps
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findMapButton.setEnabled(true);
                        }
                    }, 1000L);
                    ActPlaceMap.this.findMapButton.setEnabled(false);
                    // When the app reports location as off, a tap only disables the button for a
                    // second: requestLocation is not reached, so no dialog is shown.
                    if (app.isLocationEnabled(ActPlaceMap.this.getApplicationContext())) {
                        ActPlaceMap.this.requestLocation();
                    }
                }
            });
        } else {
            this.findMapButton.setVisibility(View.GONE);
        }
        lay.addView(this.mapView);
        // EXTRA_DIRECT_FIND_LOAD starts the location request one second after setup, without
        // checking the route-finding session setting that controls the button.
        if (getIntent().getBooleanExtra("EXTRA_DIRECT_FIND_LOAD", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActPlaceMap.this.requestLocation();
                }
            }, 1000L);
        }
    }

    /**
     * Registers both providers with a minimum interval of 1000 ms and a minimum distance of 5 m.
     * If a fix is already held, it marks it fixed and draws the route at once. Otherwise it shows
     * the spinner and a toast and lets the listener draw the route on the first fix. The analytics
     * event is logged on every successful registration.
     */
    private void requestLocation() {
        if (this.locationAgreeYn.equals("N") || !hasLocationPermission()) {
            showLocationPermissionDialog(this.locationAgreeYn);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.locationManager = locationManager;
        locationManager.requestLocationUpdates("gps", 1000L, 5.0f, this.locationListener);
        this.locationManager.requestLocationUpdates("network", 1000L, 5.0f, this.locationListener);
        if (this.currentLocation != null) {
            this.locationFixed = true;
            showCurrentLocation();
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
            Toast.makeText(this, getResources().getString(R.string.str_loading_location), Toast.LENGTH_LONG).show();
        }
        Bundle params = new Bundle();
        params.putInt("crpNo", AppPrefs.getUserSession(getApplicationContext()).getCrpNo());
        // The Firebase Analytics event tmap_navi carries the session's crpNo.
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("tmap_navi", params);
    }

    /**
     * Sends GET request 21017 with the user number as the path parameter. A response that contains
     * code is treated as an error and shown as a toast of the message followed by the code in
     * brackets, so codeMsg "x" with code 5 shows "x(5)". Otherwise the location agreement is
     * stored, and initMap runs when cutomInit is true. Failures are only printed.
     */
    private void requestStoreInfo(final boolean cutomInit) {
        try {
            ApiRequest api = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        if (!jsonObj.isNull("code")) {
                            int code = jsonObj.getInt("code");
                            String codeMsg = jsonObj.isNull("codeMsg") ? "" : jsonObj.getString("codeMsg");
                            Toast.makeText(ActPlaceMap.this.getApplicationContext(), codeMsg + "(" + code + ")", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Models.Agreement mbrAgree = ResponseParser.parseAgreement(jsonObj);
                        ActPlaceMap.this.locationAgreeYn = mbrAgree.lcAgreYn;
                        if (cutomInit) {
                            ActPlaceMap.this.initMap();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            ArrayList param = new ArrayList<>();
            param.add(new BasicNameValuePair("appType", "ETSUS"));
            param.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String[] pathParams = {String.valueOf(AppPrefs.getUserSession(this).getUserNo())};
            api.method = "GET";
            api.send(21017, pathParams, param, null, null);
            api.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reload the agreement state after returning from the app settings or the policy screen
        if (requestCode == 24680 || requestCode == 13579) {
            // Both request codes come from the two dialog buttons, so the map is rebuilt with the
            // reloaded agreement.
            requestStoreInfo(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 6 is handled. A first result of 0 (granted) shows the enabled message,
        // and an empty or denied result shows the disabled message.
        if (requestCode != 6) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == 0) {
            Toast.makeText(getApplicationContext(), R.string.msg_enable_location_permission, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_disable_location_permission, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_map_view);
        // No map is built here; initMap waits for this request's response.
        requestStoreInfo(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listening stops on destroy so that the listener, which refers to this activity, no
        // longer receives fixes. The manager exists only if requestLocation registered updates.
        LocationManager locationManager = this.locationManager;
        if (locationManager != null) {
            locationManager.removeUpdates(this.locationListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_store_map);
        // Any return code from SessionHelper other than -1 is passed back to it for handling.
        int aims = SessionHelper.getReturnCode(this);
        if (aims != -1) {
            SessionHelper.handleReturnCode(this, aims);
        }
    }
}
