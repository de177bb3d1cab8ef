/*
 * Shows stores on a map and lets the user open a store's details, call it, pay there or draw a
 * walking route from the current position. At startup onCreate calls loadUserSettings, and its
 * reply stores the location-agreement flag, then runs readIntentExtras, initMap and a simulated
 * tap on the my-location button. Camera moves and button taps turn the visible map corners into a
 * polygon for requestStores, whose parsed groups fill storeGroups and become markers. Marker taps
 * read storeGroups and either call requestStoreDetail for one store or showStoreList for a stacked
 * group. All these paths share requesting, selectedMarkerId, lastMarkerId and trackingMode.
 */
package com.mivedor.uticket.ui.act.map;

import app.common.Models;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.scan.ActBarCodeScan;
import com.mivedor.uticket.ui.act.settings.ActPolicyLocation;

import app.common.ActTmapviewBinding;
import app.common.ApiModels;
import app.common.Models.StoreSummary;
import app.common.Models.StoreDetail;
import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.GeoPoint;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.common.MapMarker;
import app.common.MapPolyline;
import app.common.MapView;
import app.common.ResponseParser;
import app.common.RouteSearcher;
import app.common.ScreenTracker;
import app.common.SessionHelper;
import app.common.StoreNameAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StoreNameAdapter.StoreClickListener so that the list built in showStoreList can pass
 * a tapped store number back through onItemClick. All state lives in fields that the UI thread,
 * location callbacks and ApiRequest callbacks read and write.
 */
public class ActTMapView extends AppCompatActivity implements StoreNameAdapter.StoreClickListener {
    /**
     * context and activity both refer to this instance once onCreate has run. They are null before
     * that, so no helper that uses them may run earlier.
     */
    private Context context = null;
    private Activity activity = null;
    private MyApp app = null;

    /**
     * locationManager is created only inside requestCurrentLocation, so onDestroy must check it
     * for null. lastLocation holds the newest reading from either provider, and
     * moveToCurrentLocation reads it without a null check.
     */
    private LocationManager locationManager = null;
    private Location lastLocation = null;

    // 커스텀뷰 인스턴스
    private MapView tMapView = null;

    /**
     * Set in onCreate by DataBindingUtil. Every view the class touches, including those inside
     * network and location callbacks, is reached through this binding.
     */
    private ActTmapviewBinding binding = null;

    /**
     * A new adapter is built on each showStoreList call for the tapped group's children.
     */
    private StoreNameAdapter poiAdapter = null;

    /**
     * Raw list of StoreSummary groups from the latest requestStores reply. It is cleared and
     * refilled on each successful reply, and the marker click handler scans it to find the
     * children of a stacked marker, so both places must keep using this same instance.
     */
    private ArrayList storeGroups = new ArrayList();

    private RequestManager glideManager = null;

    /**
     * These four filters come straight from intent extras and are joined into the q parameter of
     * requestStores. A missing extra gives null, which string concatenation writes out as the text
     * null.
     */
    private String userNo = "";
    private String useParts = "";
    private String favYn = "";
    private String storeTypeNos = "";
    /**
     * In order, these are the bottom-left latitude, the bottom-left longitude, the top-right
     * latitude and the top-right longitude of the visible map. requestStoresInView formats each
     * with six decimals, and requestStores joins them in this order, separated by commas, into the
     * polygon parameter.
     */
    private String polygonCoord1 = "";
    private String polygonCoord2 = "";
    private String polygonCoord3 = "";
    private String polygonCoord4 = "";

    /**
     * Marker ids are the store number as text, such as "52", for a single pin, or "MULTI_" plus
     * the first child's number, such as "MULTI_52", for a stacked pin. An empty string means
     * nothing is highlighted. lastMarkerId keeps the previous tap so that its icon can be put back
     * before the next highlight.
     */
    private String selectedMarkerId = "";
    private String lastMarkerId = "";

    /**
     * Counts the seconds the debounce thread in onMapMoved has slept. When it reaches 3, that
     * thread clears scrollDebouncing and sets the counter back to 0.
     */
    private int scrollTicks = 0;
    // 1: 현재 위치 표시, 2: 매장까지 경로 표시
    private int trackingMode = 0;

    /**
     * These hold the user's position. They are seeded from intent extras and overwritten by each
     * location reading, and 0 means unknown: initMap centres on them only when both are above
     * zero.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * The store coordinates copied in by the route button. moveToCurrentLocation reads them only
     * when trackingMode is 2.
     */
    private double destLatitude = 0, destLongitude = 0;
    /**
     * One in-flight flag shared by requestStores and requestStoreDetail. It is set before execute
     * and cleared in each callback branch. While one call is running, new store fetches and detail
     * requests are dropped, not queued.
     */
    private boolean requesting = false;
    /**
     * Stays true for about three seconds after a camera move schedules a refresh. Any further
     * moves in that window are ignored.
     */
    private boolean scrollDebouncing = false;
    /**
     * Lets addSingleMarker or addMultiMarker centre the camera on the first marker only once.
     * loadUserSettings sets it to true right after initMap, so on that startup path no marker
     * moves the camera.
     */
    private boolean cameraMoved = false;
    /**
     * Becomes true after the first location reading has moved the camera. After that the listener
     * only updates the coordinate fields. requestCurrentLocation also sets it when a cached
     * reading exists.
     */
    private boolean locationFixed = false;
    /**
     * Set when a location dialog button leaves for system settings or the policy screen. onResume
     * consumes it to retry the location request once.
     */
    private boolean returnFromSettings = false;

    /**
     * Holds "Y" or "N" from the agreement reply in loadUserSettings. requestCurrentLocation shows
     * the dialog when it is "N", and showLocationPermissionDialog chooses its positive button by
     * this value.
     */
    private String locationAgreeYn;

    /**
     * requestCurrentLocation registers this one listener for both the GPS and the network
     * provider, so readings from either update the same fields.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;

            longitude = location.getLongitude();
            latitude = location.getLatitude();

            // Hides the spinner that requestCurrentLocation shows while it waits for the first
            // reading.
            binding.loadingView.setVisibility(View.GONE);

            // Only the first reading recentres the map, clears markers and refetches stores. Later
            // readings, which arrive at most once a second or every five metres, only update the
            // coordinates, so the camera does not jump on every small move.
            if (!locationFixed) {
                moveToCurrentLocation();
                locationFixed = true;
            }
        }

        // Each provider callback only hides the spinner, so the spinner does not stay up when a
        // provider is switched on or off. onStatusChanged is deprecated on newer platform levels
        // but is still overridden for older ones.
        @Override
        public void onProviderDisabled(@NonNull String provider) {
            binding.loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            binding.loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            binding.loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Turns each group into at most one marker. A poiCnt of 1 becomes a single-store pin built
     * from its first child, and a poiCnt above 1 becomes a stacked pin. A poiCnt of 0, an empty
     * pois list, a null list or an empty list adds nothing.
     */
    private void addMarkers(ArrayList storeGroups) {
        if (storeGroups == null) {
            return;
        }

        if (storeGroups.size() == 0) {
            return;
        }

        int cnt = storeGroups.size();

        for (int i = 0; i < cnt; i++) {
            // The list is raw, so any element that is not a StoreSummary would throw here. The
            // caller in requestStores catches that as a general Exception.
            StoreSummary store = (StoreSummary) storeGroups.get(i);

            if (store.poiCnt > 0) {
                if (store.poiCnt == 1) {
                    if (store.pois.size() > 0) {
                        // The single pin uses the child's own coordinates and store number, not
                        // the group's center.
                        StoreSummary child = (StoreSummary) store.pois.get(0);

                        if (child == null) {
                            continue;
                        }

                        addSingleMarker(child);
                    }
                } else {
                    if (store.pois.size() > 0) {
                        addMultiMarker(store);
                    }
                }
            }
        }
    }

    /**
     * Draws a stacked-stores pin at the group's center. The pin is keyed "MULTI_" plus the first
     * child's number: a group whose first child is store 52 gets the id "MULTI_52". Groups with no
     * center are skipped entirely.
     */
    private void addMultiMarker(StoreSummary group) {
        if (group.center == null) {
            return;
        }

        GeoPoint geoPoint = new GeoPoint(
                group.center.lat,
                group.center.lng
        );

        MapMarker mapMarker = new MapMarker();
        mapMarker.setPosition(geoPoint);

        if (group.strNm != null) {
            mapMarker.setTitle(group.strNm);
        }

        // 마커 표시 우선순위 설정
        mapMarker.setZIndex(2);

        if (group.pois != null
                && group.pois.size() > 0) {

            // The selected icon is chosen when selectedMarkerId contains the first child's number
            // as text. For example, "MULTI_52" contains "52", so a refetch while that group is
            // selected redraws it highlighted.
            if (selectedMarkerId.contains(String.format(
                    "%s",
                    ((StoreSummary)group.pois.get(0)).strNo
            ))) {
                mapMarker.setIcon(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                        R.drawable.pin_multi_sel
                        )
                );
            } else {
                // 기본 상태의 다수 곂 마커
                mapMarker.setIcon(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                        R.drawable.pin_multi
                        )
                );
            }
        } else {
            // 기본 상태의 다수곂 마커
            mapMarker.setIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(),
                        R.drawable.pin_multi
                    )
            );
        }

        // The pin is added only when the first child's number is positive, because the click
        // handler recovers that number by splitting the id at the underscore.
        if (group.pois != null
                && group.pois.size() > 0
                && ((StoreSummary)group.pois.get(0)).strNo > 0) {
            tMapView.addMarker(
                    "MULTI_" + ((StoreSummary)group.pois.get(0)).strNo,
                    mapMarker
            );
        }

        // This centring still runs when the pin was not added above. Note that the center calls
        // take longitude first, while the GeoPoint constructor takes latitude first.
        if (!cameraMoved) {
            cameraMoved = true;

            tMapView.setCenterAnimated(group.center.lng, group.center.lat, true);
            tMapView.setCenterPoint(group.center.lng, group.center.lat);
        }
    }

    /**
     * Draws a single-store pin keyed by the store number as text, such as "52". The click handler
     * later parses that id back with Integer.parseInt to fetch the store's details.
     */
    private void addSingleMarker(StoreSummary store) {
        GeoPoint geoPoint = new GeoPoint(
                store.lat,
                store.lng
        );

        MapMarker mapMarker = new MapMarker();
        mapMarker.setPosition(geoPoint);

        if (store.strNm != null) {
            mapMarker.setTitle(store.strNm);
        }

        // 마커 표시 우선순위 설정
        mapMarker.setZIndex(2);

        // Uses the same text containment test as addMultiMarker, so a highlighted store keeps its
        // selected pin when markers are rebuilt after a refetch.
        if (selectedMarkerId.contains(String.format(
                "%s",
                store.strNo
        ))) {
            // 선택된 상태의 마커
            mapMarker.setIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(),
                    R.drawable.pin_sel
                    )
            );
        } else {
            // 기본 상태의 마커
            mapMarker.setIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(),
                    R.drawable.pin
                    )
            );
        }

        tMapView.addMarker(
                "" + store.strNo,
                mapMarker
        );

        if (!cameraMoved) {
            cameraMoved = true;

            tMapView.setCenterAnimated(store.lng, store.lat, true);
            tMapView.setCenterPoint(store.lng, store.lat);
        }
    }

    /**
     * Asks RouteSearcher for a pedestrian path between two points and draws it under the id
     * "POLYLINE", which moveToCurrentLocation removes whenever it is not in route mode. Any
     * exception from the search or from drawing is printed, and then no line is drawn.
     */
    private void drawRoute(GeoPoint start, GeoPoint end) {
        if (start == null || end == null) {
            return;
        }

        if (tMapView == null) {
            return;
        }

        try {
            RouteSearcher routeSearcher = new RouteSearcher();

            MapPolyline polyline = routeSearcher.findRoute(
                RouteSearcher.RouteType.PEDESTRIAN_PATH,
                start,
                end
            );

            // The colour is an ARGB literal with alpha ff, so the line and its outline are fully
            // opaque in one colour.
            polyline.setLineColor(Color.parseColor("#ffFFC000"));
            polyline.setOutlineColor(Color.parseColor("#ffFFC000"));
            polyline.setLineWidth(4.0F);
            tMapView.addPolyLine("POLYLINE", polyline);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the app-level isLocationEnabled check passes and both the fine and
     * the coarse location permissions are granted. A single missing permission sends
     * requestCurrentLocation to the dialog instead.
     */
    private boolean hasLocationPermission() {
        return ((MyApp) getApplication()).isLocationEnabled(getApplicationContext())
                && ContextCompat.checkSelfPermission(
                    getApplicationContext(),
                    permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        getApplicationContext(),
                    permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Converts the container's top-right pixel (width, 0) to map coordinates. Together with
     * getRightLng this gives the north-east corner of the view. If the container has not been
     * measured yet, getWidth returns 0 and this becomes the top-left pixel.
     */
    private double getRightLat() {
        float x = binding.mapContainer.getWidth();
        float y = 0;

        return tMapView.pixelToGeoPoint(x, y).getLatitude();
    }

    private double getRightLng() {
        float x = binding.mapContainer.getWidth();
        float y = 0;

        return tMapView.pixelToGeoPoint(x, y).getLongitude();
    }

    /**
     * Converts the bottom-left pixel (0, height) to map coordinates. Together with getBottomLng
     * this gives the south-west corner that starts the polygon parameter.
     */
    private double getBottomLat() {
        float x = 0;
        float y = binding.mapContainer.getHeight();

        return tMapView.pixelToGeoPoint(x, y).getLatitude();
    }

    private double getBottomLng() {
        float x = 0;
        float y = binding.mapContainer.getHeight();

        return tMapView.pixelToGeoPoint(x, y).getLongitude();
    }

    /**
     * Sends the store-list query for the current polygon and turns the reply into markers through
     * storeGroups and addMarkers. The spinner and requesting are raised before execute and lowered
     * in the success path, in both catch blocks, in onFailure and in the encoding catch below.
     */
    private void requestStores(String methodType) {
        try {
            ApiRequest apiRequest = new ApiRequest(
                    activity,
                    false,
                    new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(
                                @NonNull okhttp3.Response response
                        ) {
                            try {
                                // Reads the whole body as one string. An OkHttp body can be
                                // consumed only once, so the result is parsed from this single
                                // read.
                                JSONObject result = new JSONObject(response.body().string());

                                // A non-null "code" marks an error reply. It goes to
                                // ApiRequest.showError, and storeGroups and the markers stay as
                                // they were.
                                if (!result.isNull("code")) {
                                    int code = result.getInt("code");
                                    String codeMsg = "";

                                    if (!result.isNull("codeMsg")) {
                                        codeMsg = result.getString("codeMsg");
                                    }

                                    ApiRequest.showError(
                                            code,
                                            codeMsg,
                                            activity
                                    );
                                } else {
                                    // The list is cleared before the new groups are added, so it
                                    // reflects only the latest viewport. Markers already on the
                                    // map are not removed here; the button handlers and
                                    // moveToCurrentLocation do that with removeAllMarkers.
                                    if (storeGroups != null) {
                                        storeGroups.clear();

                                        JSONObject jsonResponse = result;
                                        ResponseParser.getTotalCount(jsonResponse);
                                        ArrayList results = ResponseParser.parseStoreList(jsonResponse);
                                        storeGroups.addAll(results);
                                        addMarkers(storeGroups);
                                    }
                                }

                                binding.loadingView.setVisibility(View.GONE);
                                requesting = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                binding.loadingView.setVisibility(View.GONE);
                                requesting = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                binding.loadingView.setVisibility(View.GONE);
                                requesting = false;
                            }
                        }

                        @Override
                        public void onFailure(@NonNull IOException e) {
                            e.printStackTrace();
                            binding.loadingView.setVisibility(View.GONE);
                            requesting = false;
                        }
                    }
            );

            binding.loadingView.setVisibility(View.VISIBLE);
            requesting = true;

            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity)
                    .getAuthKey()));

            // The filters are joined and then URL-encoded as one value. For example, usrNo 7,
            // useParts 1, favYn N and strTypeNos 3 give "usrNo=7&useParts=1&favYn=N&strTypeNos=3",
            // which is sent as "usrNo%3D7%26useParts%3D1%26favYn%3DN%26strTypeNos%3D3".
            String fullParams = "usrNo=" + userNo
                    + "&useParts=" + useParts
                    + "&favYn=" + favYn
                    + "&strTypeNos=" + storeTypeNos;
            params.add(new BasicNameValuePair(
                    "q",
                    java.net.URLEncoder.encode(fullParams, "UTF-8")
            ));
            // This gives a value such as "37.501234,127.001234,37.512345,127.012345": bottom-left
            // latitude, bottom-left longitude, top-right latitude, top-right longitude.
            params.add(new BasicNameValuePair(
                    "polygon",
                    String.format(
                            "%s,%s,%s,%s",
                            polygonCoord1,
                            polygonCoord2,
                            polygonCoord3,
                            polygonCoord4
                    )
            ));

            // The method string comes from the caller; requestStoresInView passes "GET". The
            // numeric code goes to ApiRequest.send unchanged.
            apiRequest.method = methodType;
            apiRequest.send(
                    1229,
                    null,
                    params,
                    null,
                    null
            );
            apiRequest.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            binding.loadingView.setVisibility(View.GONE);
            requesting = false;
        }
    }

    /**
     * Builds the map view, adds it to the container, attaches the map listeners, schedules the
     * first store fetch and wires every button on the panel. It is called once, from the first
     * loadUserSettings reply, after readIntentExtras.
     */
    private void initMap() {
        binding.toolbar.setTitleName(getString(R.string.str_show_map));
        binding.toolbar.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The map view is configured with the key from string resources and zoom level 16 before
        // it is added to the layout. The other numeric settings are passed to MapView as they are.
        tMapView = new MapView(ActTMapView.this);
        tMapView.setSKTMapApiKey(
                context.getResources().getString(R.string.TMAP_KEY)
        );
        tMapView.setZoomLevel(16);
        tMapView.setMapType(0);
        tMapView.setHttpsMode(true);
        tMapView.setLanguage(0);
        tMapView.setTMapLogoPosition(MapView.TMapLogoPosition.POSITION_BOTTOMLEFT);

        // Both coordinates must be above zero, which excludes the 0 defaults that readIntentExtras
        // gives when no position was passed.
        if (longitude > 0
                && latitude > 0) {
            tMapView.setCenterPoint(longitude, latitude);
        }

        binding.mapContainer.addView(tMapView);

        // Must run after tMapView is created, because it registers callbacks on that view.
        setMapListeners();

        // The first fetch runs one second later on the main thread. requestStoresInView reads the
        // container's size and converts pixels to coordinates at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStoresInView();
            }
        }, 1000);

        // trackingMode becomes 1 only when location is enabled. Otherwise it stays 0, which
        // moveToCurrentLocation treats the same as 1, with no route drawn.
        if (app.isLocationEnabled(context)) {
            trackingMode = 1;
        }

        // Hides the store panels, clears the selection and all markers, zooms in one level, and
        // then refetches after a second so the query uses the new bounds.
        binding.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.storeListView.setVisibility(View.GONE);
                binding.closeListButton.setVisibility(View.GONE);
                binding.storeTitleText.setVisibility(View.GONE);
                binding.storeInfoLayout.setVisibility(View.GONE);
                binding.routeButton.setVisibility(View.GONE);

                if (tMapView != null) {
                    selectedMarkerId = "";
                    tMapView.removeAllMarkers();
                    tMapView.zoomIn();
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestStoresInView();
                    }
                }, 1000);
            }
        });

        // Same steps as the reset button, except that it zooms out one level, so the refetch
        // covers a wider area.
        binding.recenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.storeListView.setVisibility(View.GONE);
                binding.closeListButton.setVisibility(View.GONE);
                binding.storeTitleText.setVisibility(View.GONE);
                binding.storeInfoLayout.setVisibility(View.GONE);
                binding.routeButton.setVisibility(View.GONE);

                if (tMapView != null) {
                    selectedMarkerId = "";
                    tMapView.removeAllMarkers();
                    tMapView.zoomOut();
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestStoresInView();
                    }
                }, 1000);
            }
        });

        // Hides the store panels and disables the button for one second, so taps in that second do
        // nothing. loadUserSettings triggers this handler through performClick. Location is
        // requested only when the app reports location as enabled; otherwise the tap only hides
        // the panels.
        binding.myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.storeListView.setVisibility(View.GONE);
                binding.closeListButton.setVisibility(View.GONE);
                binding.storeTitleText.setVisibility(View.GONE);
                binding.storeInfoLayout.setVisibility(View.GONE);
                binding.routeButton.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.myLocationButton.setEnabled(true);
                    }
                }, 1000);

                binding.myLocationButton.setEnabled(false);

                if (app.isLocationEnabled(context)) {
                    trackingMode = 1;
                    requestCurrentLocation();
                }
            }
        });

        // Reads the phone number that showStoreInfo stored in the tag. A null or empty number
        // shows the no-number toast.
        binding.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = (String) v.getTag();

                if (phone != null) {
                    if (phone.equals("")) {
                        Toast.makeText(
                                context,
                                context.getResources().getString(R.string.msg_not_phone_num),
                                Toast.LENGTH_SHORT
                        ).show();

                        return;
                    }

                    // On Android 6 and later without CALL_PHONE, the handler asks for the
                    // permission with request code 5 and stops. onRequestPermissionsResult only
                    // shows a toast, so the user must tap again to place the call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(
                                context,
                                permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[]{permission.CALL_PHONE},
                                    5
                            );

                            return;
                        }
                    }

                    // ACTION_CALL dials immediately instead of opening the dialer, which is why
                    // the CALL_PHONE check above is needed.
                    Intent myIntent = new Intent(Intent.ACTION_CALL);
                    myIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(myIntent);
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.msg_not_phone_num),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        // The tag holds the StoreDetail set by showStoreInfo. An inptBanYn of "Y" opens the
        // barcode scanner with the store number. Any other value opens the payment screen with
        // request code 1111, and onActivityResult forwards its successful result. A null inptBanYn
        // throws inside the try and shows the same toast as a missing store.
        binding.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetail store = (StoreDetail) v.getTag();

                if (store != null) {
                    try {
                        if (store.inptBanYn.equals("Y")) {
                            Intent intent = new Intent(activity, ActBarCodeScan.class);
                            intent.putExtra("EXTRA_IS_INPTBANYN", true);
                            intent.putExtra("EXTRA_STORE_NO",
                                    store.strNo);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(
                                    R.anim.animation_enter_activity,
                                    R.anim.hold
                            );
                        } else {
                            Intent intent = new Intent(
                                    context, 
                                    ActPayment.class
                            );
                            
                            // The store number is added only when it is positive, and the name
                            // only when it is non-null. The sale type is always copied from
                            // ApiModels.
                            if (store.strNo > 0) {
                                intent.putExtra(
                                        ActPayment.extraPid, 
                                        store.strNo
                                );
                            }
                            
                            if (store.strNm != null) {
                                intent.putExtra(
                                        ActPayment.extraPname, 
                                        store.strNm
                                );
                            }
                            
                            intent.putExtra(
                                    "INTENT_DATA_SALE_TYPE", 
                                    ApiModels.saleType
                            );
                            startActivityForResult(
                                    intent, 
                                    1111
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(
                                context,
                                context.getResources().getString(R.string.msg_not_pay_info),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.msg_not_pay_info),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        // The tag holds the store number as text, set by showStoreInfo. A non-numeric tag is
        // printed and ignored. This also uses request code 1111, so a successful result with data
        // from the info screen closes this screen too.
        binding.storeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pid = (String) v.getTag();

                if (pid != null) {
                    try {
                        int storeNo = Integer.parseInt(pid);

                        Intent intent = new Intent(context, FrHotPlaceShopInfo.class);
                        intent.putExtra("EXTRA_KEY_PID", storeNo);
                        startActivityForResult(intent, 1111);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.msg_not_store_num),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        // Hides the list and the bottom panel, and puts the highlighted marker back to its plain
        // icon, choosing the stacked or single icon by the "MULTI" prefix. selectedMarkerId keeps
        // its value, and an id with no marker on the map ends the handler early.
        binding.closeListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.storeListView.setVisibility(View.GONE);
                binding.closeListButton.setVisibility(View.GONE);
                binding.closeListButton.setVisibility(View.GONE);
                binding.bottomPanel.setVisibility(View.GONE);

                if (!selectedMarkerId.equals("")) {
                    MapMarker mapMarker;

                    if (selectedMarkerId.contains("MULTI")) {
                        mapMarker = tMapView.getMarker(selectedMarkerId);

                        if (mapMarker == null) {
                            return;
                        }

                        mapMarker.setIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(),
                                R.drawable.pin_multi
                                )
                        );
                    } else {
                        mapMarker = tMapView.getMarker(selectedMarkerId);

                        if (mapMarker == null) {
                            return;
                        }

                        mapMarker.setIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(),
                                R.drawable.pin
                                )
                        );
                    }
                }
            }
        });

        // Disables the button for one second. If location is enabled, it switches to mode 2 with
        // the store's coordinates as the destination and requests the location. The route is drawn
        // in moveToCurrentLocation once a reading exists.
        binding.routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetail store = (StoreDetail) v.getTag();

                if (store != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            binding.routeButton.setEnabled(true);
                        }
                    }, 1000);

                    binding.routeButton.setEnabled(false);

                    if (app.isLocationEnabled(context)) {
                        trackingMode = 2;
                        destLatitude = store.lat;
                        destLongitude = store.lng;
                        requestCurrentLocation();
                    }
                }
            }
        });
    }

    /**
     * Copies the filter strings and the starting coordinates from the launching intent. Missing
     * coordinates default to 0, which initMap treats as no position. This must run before initMap,
     * which reads latitude and longitude.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        userNo = intent.getStringExtra("INTENT_DATA_USRNO");
        useParts = intent.getStringExtra("INTENT_DATA_USEPARTS");
        favYn = intent.getStringExtra("INTENT_DATA_FAVYN");
        storeTypeNos = intent.getStringExtra("INTENT_DATA_TYPENOS");

        latitude = intent.getDoubleExtra("INTENT_DATA_LAT", 0);
        longitude = intent.getDoubleExtra("INTENT_DATA_LNG", 0);
    }

    /**
     * Rebuilds the polygon from the current view and fetches stores for it. It returns at once
     * while another request is running, so a refresh scheduled during that time is lost rather
     * than retried.
     */
    private void requestStoresInView() {
        if (requesting) {
            return;
        }

        polygonCoord1 = String.format(
                "%.6f",
                getBottomLat()
        );
        polygonCoord2 = String.format(
                "%.6f",
                getBottomLng()
        );
        polygonCoord3 = String.format(
                "%.6f",
                getRightLat()
        );
        polygonCoord4 = String.format(
                "%.6f",
                getRightLng()
        );

        // String.format uses the default locale, which can write a decimal comma. Replacing it
        // turns "37,501234" into "37.501234". Without this the value would clash with the commas
        // that separate the four numbers in the polygon parameter.
        polygonCoord1 = polygonCoord1.replace(",", ".");
        polygonCoord2 = polygonCoord2.replace(",", ".");
        polygonCoord3 = polygonCoord3.replace(",", ".");
        polygonCoord4 = polygonCoord4.replace(",", ".");

        requestStores("GET");
    }

    /**
     * Either shows the permission dialog or starts location updates. With updates started, it
     * moves at once when a cached reading exists; otherwise it waits for the listener's first
     * reading and shows a spinner and a toast.
     */
    private void requestCurrentLocation() {
        // "N" leads to the dialog that opens the policy screen. "Y" with a missing permission or
        // disabled location leads to the dialog that opens the app's system settings.
        if (locationAgreeYn.equals("N")
                || !hasLocationPermission()) {
            showLocationPermissionDialog(locationAgreeYn);

            return;
        }

        // GPS와 네트워크 두 제공자로 동시에 위치 갱신을 요청한다.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Both providers are registered with a minimum of 1000 ms and 5 metres between updates.
        // Whichever answers first delivers the first reading.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                1000/* 최소 1초 */,
                5/* 최소 거리 5미터 이상 이동시 반응 */,
                locationListener);
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                1000/* 최소 1초 */,
                5/* 최소 거리 5미터 이상 이동시 반응 */,
                locationListener);

        // With a cached reading the camera moves immediately. locationFixed is set first, so later
        // listener readings do not move the camera again.
        if (lastLocation != null) {
            locationFixed = true;
            moveToCurrentLocation();
        } else {
            // While waiting for the first reading, the last tapped marker goes back to its plain
            // icon, chosen by its "MULTI" prefix.
            if (!lastMarkerId.equals("")) {
                MapMarker mapMarker;

                if (lastMarkerId.contains("MULTI")) {
                    mapMarker = (MapMarker) tMapView.getMarker(lastMarkerId);

                    if (mapMarker != null) {
                        mapMarker.setIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(),
                                R.drawable.pin_multi
                                )
                        );
                    }
                } else {
                    mapMarker = (MapMarker) tMapView.getMarker(lastMarkerId);

                    if (mapMarker != null) {
                        mapMarker.setIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(),
                                R.drawable.pin
                                )
                        );
                    }
                }
            }

            binding.loadingView.setVisibility(View.VISIBLE);

            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.str_loading_location),
                    Toast.LENGTH_LONG
            ).show();

            // Logs the tmap_navi event with the session's crpNo only on this waiting path, not
            // when a cached reading was used.
            Bundle params = new Bundle();
            params.putInt("crpNo", AppPrefs.getUserSession(activity)
                    .getCrpNo());

            FirebaseAnalytics.getInstance(activity).logEvent(
                    "tmap_navi",
                    params
            );
        }
    }

    /**
     * Fetches the user's agreement settings. With firstLoading true, the reply also starts the
     * whole map screen. Every call in the shown code passes true. If the reply carries a code or
     * the request fails, initMap is never reached.
     */
    private void loadUserSettings(final boolean firstLoading) {
        try {
            ApiRequest apiRequest = new ApiRequest(
                    ActTMapView.this,
                    true,
                    new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(
                                @NonNull okhttp3.Response response
                        ) {
                            try {
                                JSONObject result = new JSONObject(response.body().string());

                                // An error reply shows the message followed by the code in
                                // brackets, for example "Error(3)" for codeMsg "Error" and code 3.
                                if (!result.isNull("code")) {
                                    int code = result.getInt("code");
                                    String codeMsg = "";

                                    if (!result.isNull("codeMsg")) {
                                        codeMsg = result.getString("codeMsg");
                                    }

                                    Toast.makeText(
                                            getApplicationContext(),
                                            codeMsg + "(" + code + ")",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } else {
                                    Models.Agreement agreement = ResponseParser.parseAgreement(result);
                                    locationAgreeYn = agreement.lcAgreYn;

                                    // Extras are read before initMap because initMap centres on
                                    // those coordinates. cameraMoved is then set so the first
                                    // markers do not take the camera away. performClick runs the
                                    // my-location handler as if the user had tapped it.
                                    if (firstLoading) {
                                        readIntentExtras();
                                        initMap();

                                        cameraMoved = true;

                                        binding.myLocationButton.performClick();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    @Override
                    public void onFailure(@NonNull IOException e) {
                        e.printStackTrace();
                    }
                }
            );

            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));

            // The session's user number is passed as the single path segment, while the auth key
            // goes in the parameters.
            String[] paths = new String[]{String.valueOf(AppPrefs.getUserSession(this)
                    .getUserNo())};

            apiRequest.method = "GET";
            apiRequest.send(
                    21017,
                    paths,
                    params,
                    null,
                    null
            );
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounces camera moves. The first move schedules a refresh one second later and starts a
     * thread that keeps the gate closed for about three seconds. Moves during that window schedule
     * nothing.
     */
    private void onMapMoved() {
        if (!scrollDebouncing) {
            scrollDebouncing = true;

            try {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        requestStoresInView();
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 차단 해제 딜레이 시작
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread runs in three steps: the counter goes to 1, sleeps, goes to 2,
                    // sleeps, goes to 3, sleeps, and then reaches 3, so it clears the gate, resets
                    // the counter and exits. The gate therefore reopens about three seconds after
                    // the first move.
                    while (scrollTicks <= 3) {
                        try {
                            // 3초 후 차단 해제
                            scrollTicks++;
                            Thread.sleep(1000);

                            if (scrollTicks >= 3) {
                                scrollDebouncing = false;
                                scrollTicks = 0;

                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Routes marker taps to store details or the group list, and routes every scroll or zoom
     * callback to onMapMoved.
     */
    private void setMapListeners() {
        tMapView.setOnClickListenerCallBack(new MapView.OnMapClickListenerCallBack() {
            @Override
            public boolean onMapClick(
                    ArrayList markers,
                    ArrayList polylines,
                    GeoPoint geoPoint,
                    PointF pointF
            ) {
                // Only taps that hit at least one marker are handled. Taps on empty map do
                // nothing.
                if (markers.size() > 0) {
                    // The previously tapped marker goes back to its plain icon before the new one
                    // is highlighted.
                    if (!lastMarkerId.equals("")) {
                        MapMarker mapMarker;

                        if (lastMarkerId.contains("MULTI")) {
                            mapMarker = (MapMarker) tMapView.getMarker(lastMarkerId);

                            if (mapMarker != null) {
                                // 기본 상태의 다수 곂 마커
                                mapMarker.setIcon(
                                        BitmapFactory.decodeResource(
                                                context.getResources(),
                                        R.drawable.pin_multi
                                        )
                                );
                            }
                        } else {
                            mapMarker = (MapMarker) tMapView.getMarker(lastMarkerId);

                            if (mapMarker != null) {
                                // 기본 상태의 마커
                                mapMarker.setIcon(
                                        BitmapFactory.decodeResource(
                                                context.getResources(),
                                        R.drawable.pin
                                        )
                                );
                            }
                        }
                    }

                    // Each tapped marker updates both ids. When storeGroups has entries, the first
                    // marker ends the handler through one of the returns below. When storeGroups
                    // is empty, the loop only records ids and leaves the last marker's id
                    // selected.
                    for (int i = 0; i < markers.size(); i++) {
                        MapMarker mapMarker = (MapMarker) markers.get(i);

                        selectedMarkerId = mapMarker.getId();
                        lastMarkerId = selectedMarkerId;

                        if (storeGroups == null) {
                            continue;
                        }

                        if (storeGroups.size() <= 0) {
                            continue;
                        }

                        // A single-store id such as "52" gets the selected pin, and
                        // Integer.parseInt turns it into 52 for requestStoreDetail. A non-numeric
                        // id is printed and skipped.
                        if (!selectedMarkerId.contains("MULTI")) {
                            try {
                                if (selectedMarkerId != null) {
                                    MapMarker oldMarker = (MapMarker) tMapView.getMarker(selectedMarkerId);

                                    if (oldMarker != null) {
                                        oldMarker.setIcon(
                                                BitmapFactory.decodeResource(
                                                        context.getResources(),
                                                R.drawable.pin_sel
                                                )
                                        );
                                    }
                                }

                                requestStoreDetail(
                                        1009,
                                        "GET",
                                        Integer.parseInt(selectedMarkerId)
                                );
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            return false;
                        } else {
                            // Stacked ids get the selected stacked icon before the matching group
                            // is searched.
                            if (selectedMarkerId != null) {
                                MapMarker oldMarker = (MapMarker) tMapView.getMarker(selectedMarkerId);

                                if (oldMarker != null) {
                                    oldMarker.setIcon(
                                            BitmapFactory.decodeResource(
                                                    context.getResources(),
                                            R.drawable.pin_multi_sel
                                            )
                                    );
                                }
                            }

                            int cntStoreGroups = storeGroups.size();

                            for (int j = 0; j < cntStoreGroups; j++) {
                                StoreSummary storeGroup = (StoreSummary) storeGroups.get(j);

                                // Only groups with more than one store are searched. The part
                                // after the underscore, for example "52" from "MULTI_52", is
                                // compared with each child's number as text. The first match opens
                                // that group's list, provided the group has a center.
                                if (storeGroup.poiCnt > 1) {
                                    if (storeGroup.pois != null) {
                                        int cnt = storeGroup.pois.size();

                                        for (int k = 0; k < cnt; k++) {
                                            StoreSummary child = (StoreSummary) storeGroup.pois.get(k);

                                            if (selectedMarkerId.split("_")[1]
                                                    .equals("" + child.strNo)) {
                                                ArrayList children = storeGroup.pois;

                                                if (storeGroup.center != null) {
                                                    showStoreList(
                                                            children,
                                                            storeGroup.center
                                                    );
                                                }

                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean onMapLongClick(
                    ArrayList arrayList,
                    ArrayList arrayList1,
                    GeoPoint geoPoint,
                    PointF pointF
            ) {
                return false;
            }
        });

        // The scroll-enabled and scroll-disabled callbacks both lead to the same debounced
        // refresh.
        tMapView.setOnEnableScrollWithZoomLevelListener(new MapView.OnEnableScrollWithZoomListener() {
            @Override
            public void onScrollEnabled(float v, GeoPoint geoPoint) {
                onMapMoved();
            }
        });

        tMapView.setOnDisableScrollWithZoomLevelListener(new MapView.OnDisableScrollWithZoomListener() {
            @Override
            public void onScrollDisabled(float v, GeoPoint geoPoint) {
                onMapMoved();
            }
        });
    }

    /**
     * Shows one tag per open weekday from a seven-character digit string. Characters 0 to 6 map to
     * Sunday through Saturday, and each digit is tested with ResponseParser.isOne. Note that
     * sunTag is the fifth parameter, and showStoreInfo passes the Sunday view in that position.
     */
    private void setTagVisibility(
            String workWeekYn,
            TextView monTag,
            TextView tueTag,
            TextView wenTag,
            TextView sunTag,
            TextView thuTag,
            TextView friTag,
            TextView satTag
    ) {
        //월: 1, 화: 2, 수: 3, 목: 4, 금: 5, 토: 6, 일: 0
        try {
            // 기본 값
            sunTag.setVisibility(View.GONE);
            monTag.setVisibility(View.GONE);
            tueTag.setVisibility(View.GONE);
            wenTag.setVisibility(View.GONE);
            thuTag.setVisibility(View.GONE);
            friTag.setVisibility(View.GONE);
            satTag.setVisibility(View.GONE);

            // 값 적용
            if (workWeekYn == null) {
                return;
            }

            // Each character is parsed on its own. A non-digit throws NumberFormatException, and a
            // string shorter than seven characters throws StringIndexOutOfBoundsException. Both
            // are caught below, and every tag after the failing position stays hidden, since all
            // tags were hidden first.
            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(0)))
            )) {
                sunTag.setVisibility(View.VISIBLE);
            }

            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(1)))
            )) {
                monTag.setVisibility(View.VISIBLE);
            }

            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(2)))
            )) {
                tueTag.setVisibility(View.VISIBLE);
            }

            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(3)))
            )) {
                wenTag.setVisibility(View.VISIBLE);
            }

            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(4)))
            )) {
                thuTag.setVisibility(View.VISIBLE);
            }

            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(5)))
            )) {
                friTag.setVisibility(View.VISIBLE);
            }

            if (ResponseParser.isOne(
                    Integer.valueOf(String.valueOf(workWeekYn.charAt(6)))
            )) {
                satTag.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs lastLocation to be non-null; both callers ensure that first. It copies the position,
     * clears the selection and all markers, shows the current-position icon, recentres the map,
     * and then schedules a store refetch to rebuild the markers it just removed.
     */
    private void moveToCurrentLocation() {
        binding.loadingView.setVisibility(View.GONE);

        longitude = lastLocation.getLongitude();
        latitude = lastLocation.getLatitude();

        if (tMapView != null) {
            selectedMarkerId = "";
            tMapView.removeAllMarkers();
            
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.pin_here
            );
            tMapView.setIcon(bitmap);
            tMapView.setIconVisibility(true);
            tMapView.setSightVisible(true);
            
            tMapView.setCenterAnimated(
                    longitude, 
                    latitude, 
                    true
            );
            tMapView.setCenterPoint(longitude, latitude);

            // In mode 2, tracking is switched on and a route is drawn from the current position to
            // the store chosen through the route button. In mode 0 or 1, tracking is switched off
            // and any earlier route is removed by its "POLYLINE" id.
            if (trackingMode == 2) {
                tMapView.setTrackingMode(true);
                drawRoute(
                    new GeoPoint(latitude, longitude), 
                    new GeoPoint(destLatitude, destLongitude)
                );
            } else {
                tMapView.setTrackingMode(false);
                tMapView.removePolyLine("POLYLINE");
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestStoresInView();
                }
            }, 1000);
        }
    }

    /**
     * Fills the bottom panel with one store's details, highlights its marker and centres the map
     * on it when both coordinates are positive. A null store leaves the screen unchanged.
     */
    private void showStoreInfo(StoreDetail store) {
        if (store == null) {
            return;
        }
        
        if (tMapView != null) {
            if (selectedMarkerId != null) {
                MapMarker marker = tMapView.getMarker(selectedMarkerId);

                if (marker != null) {
                    if (selectedMarkerId.contains("MULTI")) {
                        marker.setIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(), 
                                R.drawable.pin_multi_sel
                                )
                        );
                    } else {
                        marker.setIcon(
                                BitmapFactory.decodeResource(
                                        context.getResources(), 
                                R.drawable.pin_sel
                                )
                        );
                    }
                }
            }

            if (store.lng > 0
                    && store.lat > 0) {
                tMapView.setCenterPoint(
                        store.lng, 
                        store.lat
                );
            }
        }

        // Anchors the panel to the parent's bottom, adding back the rule that showStoreList
        // removes, and also keeps it above the close row.
        RelativeLayout.LayoutParams bottomPanelLayoutParams = (RelativeLayout.LayoutParams) binding.bottomPanel.getLayoutParams();
        bottomPanelLayoutParams.addRule(
                RelativeLayout.ABOVE, 
                R.id.lyCloseList
        );
        bottomPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        binding.bottomPanel.setLayoutParams(bottomPanelLayoutParams);

        binding.bottomPanel.setVisibility(View.VISIBLE);
        binding.storeListView.setVisibility(View.GONE);
        binding.closeListButton.setVisibility(View.GONE);
        binding.storeInfoLayout.setVisibility(View.VISIBLE);

        // The route button is shown only when route finding (mapNaviYn) is on for the session.
        if (AppPrefs.getUserSession(activity)
                .isRouteFindEnabled()) {
            binding.routeButton.setVisibility(View.VISIBLE);
        } else {
            binding.routeButton.setVisibility(View.GONE);
        }

        if (store.strNm != null) {
            binding.storeTitleText.setVisibility(View.VISIBLE);
            binding.storeTitleText.setText(store.strNm);
            binding.storeNameText.setText(store.strNm);
        }

        if (store.addr != null) {
            binding.addressText.setText(store.addr);
        }

        if (store.intro != null) {
            binding.openTimeText.setText(store.intro);
        }

        // The store's useParts string is the digit string that decides which weekday tags are
        // shown.
        setTagVisibility(
                store.useParts,
                binding.tagMonday,
                binding.tagTuesday,
                binding.tagWednesday,
                binding.tagSunday,
                binding.tagThursday,
                binding.tagFriday,
                binding.tagSaturday
        );

        // The call, info, pay and route buttons read their data back from these tags when tapped.
        // The call tag is cleared when the store has no number, so the call handler shows its
        // toast.
        if (store.telNum != null) {
            binding.callButton.setTag(store.telNum);
        } else {
            binding.callButton.setTag(null);
        }

        if (store.strNo > 0) {
            binding.storeInfoButton.setTag(String.format(
                    "%s",
                    store.strNo
            ));
        }

        binding.payButton.setTag(store);
        binding.routeButton.setTag(store);

        // A non-empty photo URL is loaded with Glide into storeImage. An empty URL shows the grey
        // no-image state at once. A null URL leaves the image views as they were.
        if (store.photoUrl != null) {
            if (store.photoUrl.length() > 0) {
                Glide.with(activity)
                        .load(store.photoUrl)
                        .centerCrop()
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(
                                    GlideException e, 
                                    Object o, 
                                    Target t, 
                                    boolean b
                            ) {
                                binding.imageBackground.setBackgroundColor(Color.parseColor("#e7e7e7"));
                                binding.storeImage.setVisibility(View.GONE);
                                binding.noImageView.setVisibility(View.VISIBLE);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Object o, 
                                    Object o1,
                                    Target target, 
                                    DataSource d, 
                                    boolean b
                            ) {
                                return updateBackground((Drawable) o, o1, target, d, b);
                            }

                            public boolean updateBackground(
                                    Drawable resource, 
                                    Object model, 
                                    Target target, 
                                    DataSource dataSource, 
                                    boolean isFirstResource
                            ) {
                                if (resource == null) {
                                    binding.imageBackground.setBackgroundColor(Color.parseColor("#e7e7e7"));
                                    binding.storeImage.setVisibility(View.GONE);
                                    binding.noImageView.setVisibility(View.VISIBLE);
                                } else {
                                    binding.storeImage.setVisibility(View.VISIBLE);
                                    binding.noImageView.setVisibility(View.GONE);
                                }

                                return false;
                            }
                        })
                        .into(binding.storeImage);
            } else {
                binding.imageBackground.setBackgroundColor(Color.parseColor("#e7e7e7"));
                binding.storeImage.setVisibility(View.GONE);
                binding.noImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a two-button dialog whose positive button depends on the agreement flag. Both
     * branches set returnFromSettings, so onResume retries the location request when the user
     * comes back.
     */
    private void showLocationPermissionDialog(String locationAgreeYn) {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener listener;
        
        // Only "Y" opens the app's system settings page. Any other value, including "N", opens the
        // location policy screen with request code 24680, which onActivityResult handles by
        // restarting this activity.
        if (locationAgreeYn.equals("Y")) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_location_title);
            builder.setMessage(R.string.alert_location_msg);
            builder.setPositiveButton(
                    R.string.t_setting, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(
                                    "package:" + getPackageName()));

                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            returnFromSettings = true;
                        }
                    }
            );

            // The negative button's listener has an empty body; tapping it only closes the dialog.
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_location_title);
            builder.setMessage(R.string.alert_location_msg);
            builder.setPositiveButton(
                    R.string.see_policy, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    getApplicationContext(), 
                                    ActPolicyLocation.class
                            );
                            startActivityForResult(
                                    intent, 
                                    24680
                            );

                            returnFromSettings = true;
                        }
                    }
            );

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
        }

        builder.setNegativeButton(R.string.cancel, listener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the stores of a stacked marker as a list in the bottom panel. A null or empty list
     * returns before anything changes. Tapping a row comes back through onItemClick.
     */
    private void showStoreList(ArrayList children, Models.LatLng location) {
        if (children == null) {
            return;
        }

        if (children.size() == 0) {
            return;
        }

        if (tMapView != null) {
            if (selectedMarkerId != null) {
                MapMarker marker = tMapView.getMarker(selectedMarkerId);

                if (marker != null) {
                    marker.setIcon(
                            BitmapFactory.decodeResource(
                                    context.getResources(), 
                            R.drawable.pin_multi_sel
                            )
                    );
                }
            }

            // The map is centred on the group only when both coordinates are positive.
            if (location.lng > 0
                    && location.lat > 0) {
                tMapView.setCenterPoint(
                        location.lng, 
                        location.lat
                );
            }
        }

        poiAdapter = new StoreNameAdapter(
                activity,
                children, 
                this
        );
        LinearLayoutManager llManager = new LinearLayoutManager(activity);

        binding.storeListView.setLayoutManager(llManager);
        binding.storeListView.setAdapter(poiAdapter);

        binding.storeInfoLayout.setVisibility(View.GONE);
        binding.routeButton.setVisibility(View.GONE);
        binding.storeTitleText.setVisibility(View.GONE);
        binding.storeListView.setVisibility(View.VISIBLE);
        binding.closeListButton.setVisibility(View.VISIBLE);

        // Removes the parent-bottom rule that showStoreInfo adds and anchors the panel above the
        // close row, so the close button stays visible below the list.
        RelativeLayout.LayoutParams bottomPanelLayoutParams = (RelativeLayout.LayoutParams) binding.bottomPanel.getLayoutParams();
        bottomPanelLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomPanelLayoutParams.addRule(
                RelativeLayout.ABOVE, 
                R.id.lyCloseList
        );
        binding.bottomPanel.setLayoutParams(bottomPanelLayoutParams);

        binding.bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * A row in the group list fetches details with the same code and method as a tap on a
     * single-store marker.
     */
    @Override
    public void onItemClick(int id) {
        requestStoreDetail(
                1009,
                "GET",
                id
        );
    }
    
    /**
     * Fetches one store's details and shows them with showStoreInfo. It returns at once while
     * another request is in flight or when the id is 0. It shares requesting with requestStores,
     * so a tap during a store-list fetch is dropped.
     */
    public void requestStoreDetail(
            final int apiCode,
            final String methodType,
            final int id
    ) {
        if (requesting) {
            return;
        }

        if (id == 0) {
            return;
        }

        try {
            ApiRequest apiRequest = new ApiRequest(
                    ActTMapView.this,
                    false,
                    new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(
                                @NonNull okhttp3.Response response
                        ) throws Exception {
                            try {
                                JSONObject result = new JSONObject(response.body().string());

                                // Only replies without a "code" are shown. An error reply only
                                // hides the spinner and clears the flag, with no message to the
                                // user.
                                if (activity != null && result.isNull("code")) {
                                    StoreDetail storeDetail = ResponseParser.parseStoreDetail(
                                            getResources(),
                                            result
                                    );
                                    showStoreInfo(storeDetail);
                                }

                                binding.loadingView.setVisibility(View.GONE);
                                requesting = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                binding.loadingView.setVisibility(View.GONE);
                                requesting = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                binding.loadingView.setVisibility(View.GONE);
                                requesting = false;
                            }
                        }

                        @Override
                        public void onFailure(@NonNull IOException e) {
                            e.printStackTrace();
                            binding.loadingView.setVisibility(View.GONE);
                            requesting = false;
                        }
                    }
            );

            binding.loadingView.setVisibility(View.VISIBLE);
            requesting = true;

            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this)
                    .getAuthKey()));

            // The corporate number is URL-encoded into q: for crpNo 3, "crpNo=3" is sent as
            // "crpNo%3D3". The store number goes in as the path segment.
            String fullParams = "crpNo=" + AppPrefs.getUserSession(this)
                    .getCrpNo();

            String[] paths = new String[]{
                    "" + id
            };
            params.add(new BasicNameValuePair(
                    "q",
                    java.net.URLEncoder.encode(fullParams, "UTF-8")
            ));

            apiRequest.method = methodType;
            apiRequest.send(
                    apiCode,
                    paths,
                    params,
                    null,
                    null
            );
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
            binding.loadingView.setVisibility(View.GONE);
            requesting = false;
        }
    }

    /**
     * A successful 1111 result that carries data is passed up with its posSettNo (0 when missing),
     * and this screen closes. A 24680 return from the policy screen, with any result code,
     * restarts this activity with the same intent, so loadUserSettings reads the agreement again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 1111 
                && resultCode == RESULT_OK) {
            if (data != null) {
                int posSettNo = data.getIntExtra("posSettNo", 0);
                Intent result = new Intent();
                
                result.putExtra("posSettNo", posSettNo);
                setResult(RESULT_OK, result);
                finish();
            }
        } else if (requestCode == 24680) {
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Binds the layout and sets context and activity, since every later step uses them. It
     * initialises the app object if needed and then starts the settings request, which builds the
     * map when its reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(
                this, 
                R.layout.act_tmapview
        );
        context = this;
        activity = this;

        app = (MyApp) getApplication();
        if (!app.initialized) {
            app.initWithContext(context);
        }

        glideManager = Glide.with(context);

        loadUserSettings(true);
    }

    /**
     * Unregisters the listener from both providers, so no location callback touches the binding
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Code 5 is the call permission requested by the call button, and it only shows a toast. Code
     * 6 on a grant switches to current-position mode and requests the location again.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        switch (requestCode) {
            case 5:
                if (grantResults.length > 0 
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                            context, 
                            context.getResources().getString(R.string.msg_enable_call_permission), 
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Toast.makeText(
                            context, 
                            context.getResources().getString(R.string.msg_disable_call_permission), 
                            Toast.LENGTH_SHORT
                    ).show();
                }

                break;
            case 6:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.msg_enable_location_permission),
                            Toast.LENGTH_SHORT
                    ).show();

                    trackingMode = 1;

                    requestCurrentLocation();
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.msg_disable_location_permission),
                            Toast.LENGTH_SHORT
                    ).show();
                }

                break;
        }
    }

    /**
     * Records the screen, applies any pending session return code (-1 means none), and retries the
     * location request once if a dialog button sent the user away. onActivityResult runs before
     * onResume, so on return from the policy screen this instance has already called finish.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.trackScreen(this, R.string.screen_store_list_map);

        int requestCode = SessionHelper.getReturnCode(this);
        if (requestCode != -1) {
            SessionHelper.handleReturnCode(this, requestCode);
        }

        if(returnFromSettings) {
            returnFromSettings = false;

            trackingMode = 1;
            requestCurrentLocation();
        }
    }
}
