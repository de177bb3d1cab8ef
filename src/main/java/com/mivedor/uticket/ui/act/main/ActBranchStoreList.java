/*
 * Shows the branches of one store passed in by the launching intent, loaded page by page from API
 * request 2018 into a RecyclerView. loadStores builds the query from the user session, the store's
 * sale type, the sort choice, optional coordinates and the paging offset and limit. Its callback
 * clears or appends to the adapter and advances the paging state, while a loading flag stops
 * requests from overlapping. Swipe refresh and a changed sort reload from offset 0, and reaching
 * the list bottom asks for the next page. A successful result on request code 1111 is passed back
 * to the caller before finishing.
 */
package com.mivedor.uticket.ui.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.filter.ActSort;
import com.mivedor.uticket.ui.act.payment.storeInfo.ActPlaceMap;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.BranchAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.StoreActions;
import app.common.AppPrefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActBranchStoreList extends BaseActivity implements View.OnClickListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    TextView titleView = null;
    ImageButton backButton = null;
    ImageButton sortButton = null;
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshLayout = null;
    RecyclerView storeList = null;
    Button payButton = null;

    BranchAdapter adapter = null;

    /**
     * After each response, index holds the size of the last page, offset the start of the next
     * page and count the total loaded so far; limit is set to 20 before each request.
     */
    private Models.Paging paging = new Models.Paging();

    Models.StoreSummary store = null;

    /**
     * Zero means no known location: lat and lng are only sent when both are non-zero.
     */
    Double latitude = 0d, longitude = 0d;

    /**
     * True from dispatch until a callback runs; while set, loadStores returns at once, so
     * bottom-scroll events and refreshes cannot stack requests.
     */
    boolean loading = false;

    /**
     * Sent to ActSort and replaced from its result; any value other than ASC, DESC or DIS adds no
     * sort parameters, leaving the server's order.
     */
    String sortType = "DEFAULT"; // ASC, DESC, DIS, DEFAULT

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_branch_store_list);

        // Required: loadStores reads strSaleTypeCode and strNo from it, and startPayment hands it
        // on.
        store = (Models.StoreSummary) getIntent().getSerializableExtra("EXTRA_STORE");

        latitude = getIntent().getDoubleExtra("EXTRA_LAT", 0);
        longitude = getIntent().getDoubleExtra("EXTRA_LNG", 0);


        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        sortButton = (ImageButton) findViewById(R.id.btnSort);
        refreshLayout = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) findViewById(R.id.lySwipe);
        storeList = (RecyclerView) findViewById(R.id.rvStoreList);
        payButton = (Button) findViewById(R.id.btnPay);


        backButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        payButton.setOnClickListener(this);

        storeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once no more content lies below, so this runs at
                // the bottom of the list.
                if (!recyclerView.canScrollVertically(1)) {
                    // scrolled to BOTTOM of the list ..
                    // check if there are more to load.
                    if(paging.index < paging.limit) return;

                    // Reached only when the last page was full (index equal to limit, 20); a page
                    // of 7 branches means the end of the data. Passing false keeps the offset so
                    // results are appended, without a loader.
                    loadStores(false, false);
                }
            }
        });


        adapter = new BranchAdapter(this, new BranchAdapter.OnBranchSelectedListener() {
            @Override
            public void onBranchSelected(Models.Branch branch) {
                openPlaceMap(branch);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        storeList.setLayoutManager(layoutManager);
        storeList.setAdapter(adapter);

        loadStores(true, true);
    }

    /**
     * Opens the map at the branch position with zoom 15, passing the branch number and name; the
     * address extra is added only when non-null.
     */
    private void openPlaceMap(Models.Branch branch){

        Intent intent =new Intent(this , ActPlaceMap.class);
        intent.putExtra("EXTRA_LATLNG_POSITION", new LatLng(branch.lat, branch.lng));
        intent.putExtra("EXTRA_FLOAT_ZOOM", 15);
        intent.putExtra("EXTRA_INT_PID", branch.brchNo);
        intent.putExtra("EXTRA_STR_NAME", branch.brchNm);

        String addr = branch.addr;
        if(addr!=null){
            intent.putExtra("EXTRA_STR_ADDR", addr);
        }

        intent.putExtra("EXTRA_DIRECT_FIND_LOAD", true);

        startActivity(intent);
    }

    private void startPayment(){
        // The button is disabled at once and re-enabled one second later, so a quick double tap
        // cannot start payment twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                payButton.setEnabled(true);
            }
        }, 1000 );
        payButton.setEnabled( false );

        StoreActions.startPayment(this, store);
    }

    private void openSort(){
        // Same one-second lock as the pay button, so a double tap cannot open the sort screen
        // twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sortButton.setEnabled(true);
            }
        }, 1000 );
        sortButton.setEnabled( false );

        Intent intent = new Intent(ActBranchStoreList.this, ActSort.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INTENT_DATA_SORT_TYPE", sortType);

        // The request code is 1010, but onActivityResult recognizes the sort result by its result
        // code being 1010.
        startActivityForResult(intent, 1010);

        overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
    }

    /**
     * refresh resets the offset to 0 and makes the callback clear the adapter before adding items;
     * showLoader is passed to ApiRequest to control its loading indicator.
     */
    private void loadStores(boolean refresh, boolean showLoader) {
        if(loading) return;

        if(refresh){
            paging.offset = 0;
        }

        try{
            ApiRequest apiRequest2018 = new app.common.ApiRequest(
                    this, showLoader,
                    new app.common.ApiRequest.ApiCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            loading = false;

                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onResponse(Response response) throws Exception {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response.body().string());

                                // A non-null "code" field marks an error: its message is shown and
                                // the list and paging stay as they were.
                                if (!json.isNull("code")) {
                                    int errCode = json.getInt("code");
                                    String errMsg = "";
                                    if (!json.isNull("codeMsg")) {
                                        errMsg = json.getString("codeMsg");
                                    }

                                    app.common.ApiRequest.showError(errCode, errMsg, ActBranchStoreList.this);
                                }
                                else {
                                    ResponseParser.getTotalCount(json);
                                    ArrayList<Models.Branch> list = ResponseParser.parseBranchList(json);

                                    // refresh is the enclosing method's parameter, so a refresh
                                    // replaces the list while a bottom-scroll load appends to it.
                                    if(refresh){
                                        adapter.clear();
                                    }

                                    if(list.size() > 0){
                                        adapter.addItems(list);
                                    }

                                    adapter.notifyDataSetChanged();

                                    // Worked example: with offset 20 and a full page of 20, index
                                    // becomes 20, offset and count become 40, and the next bottom
                                    // scroll requests offset=40.
                                    paging.index = list.size();
                                    paging.offset += paging.index;
                                    paging.count = paging.offset;
                                }

                                // Cleared on both the error and the success branch so later loads
                                // are not blocked.
                                loading = false;
                                refreshLayout.setRefreshing(false);
                            }
                            catch (JSONException | IOException e) {
                                loading = false;

                                refreshLayout.setRefreshing(false);
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // 0. query params
            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("appType", "ETSUS"));
            qparams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActBranchStoreList.this).getAuthKey()));

            // The filter is built as one string and URL-encoded, so its = and & characters travel
            // inside the single q parameter instead of splitting it.
            String q = "crpNo=" + AppPrefs.getUserSession(this).getCrpNo();
            q += "&strSaleTypeCode=" + store.strSaleTypeCode;

            qparams.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));

            // ASC and DESC sort by branch name, DIS by distance ascending.
            if(sortType.equals("ASC")){
                qparams.add(new BasicNameValuePair("sortField", "brchNm"));
                qparams.add(new BasicNameValuePair("sortDir", "asc"));
            }
            else if(sortType.equals("DESC")){
                qparams.add(new BasicNameValuePair("sortField", "brchNm"));
                qparams.add(new BasicNameValuePair("sortDir", "desc"));
            }
            else if(sortType.equals("DIS")){
                qparams.add(new BasicNameValuePair("sortField", "dist"));
                qparams.add(new BasicNameValuePair("sortDir", "asc"));
            }

            // Coordinates go out only when both are non-zero, so a location lying exactly on the
            // equator or the prime meridian is not sent.
            if(latitude.doubleValue() != 0.0 && longitude.doubleValue() != 0.0){
                qparams.add(new BasicNameValuePair("lat", String.format("%s", latitude)));
                qparams.add(new BasicNameValuePair("lng", String.format("%s", longitude)));
            }

            // 1. path variables
            String pathVariables[] = {
                    store.strNo + ""
            };

            //2. paging - offset
            qparams.add(new BasicNameValuePair("offset", paging.offset + ""));

            //3. paging - limit
            paging.limit = 20;
            // Fixed at 20 for every request, which is the value the bottom-scroll check compares
            // the page size against.
            qparams.add(new BasicNameValuePair("limit", paging.limit + ""));

            apiRequest2018.method = "GET";

            // Request 2018 fills the store number into its path and takes the query parameters;
            // the two null arguments are passed through to send as they stand.
            apiRequest2018.send(
                    2018,
                    pathVariables,
                    qparams,
                    null,
                    null
            );

            apiRequest2018.execute();

            // Set only after execute returns without an exception; the encoding catch below leaves
            // it false.
            loading = true;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            loading = false;

            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        loadStores(true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sort screen's result is matched on resultCode 1010 and its data must carry the sort
        // type. Coordinates are replaced only for DIS, and a reload happens only when the type
        // changed: DEFAULT to DIS reloads, DIS to DIS does not.
        if (resultCode == 1010) {
            String oldType = sortType;
            sortType = data.getStringExtra("INTENT_DATA_SORT_TYPE");

            if(sortType.equals("DIS")){
                latitude = data.getDoubleExtra("INTENT_DATA_LAT", 0);
                longitude = data.getDoubleExtra("INTENT_DATA_LNG", 0);
            }

            if(!oldType.equals(sortType)){
                loadStores(true, true);
            }
        }
        else if(resultCode == RESULT_OK && requestCode == 1111){
            // Forwards posSettNo (-1 when absent) and is_ucns to this activity's caller; without
            // data, RESULT_OK is still returned.
            if (data != null){
                int settNo = data.getIntExtra("posSettNo", -1);
                boolean is_ucns = data.getBooleanExtra("is_ucns", false);

                Intent result = new Intent();
                result.putExtra("posSettNo", settNo);
                result.putExtra("is_ucns", is_ucns);
                setResult(RESULT_OK, result);
            }else{
                setResult(RESULT_OK);
            }

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnPay:
                startPayment();
                break;
            case R.id.btnSort:
                openSort();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the map or sort screen is tracked again.
        ScreenTracker.trackScreen(this, R.string.screen_branch_store_list);
    }
}
