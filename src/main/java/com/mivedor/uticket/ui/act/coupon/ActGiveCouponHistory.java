/*
 * Shows a paged history list for the coupon passed as "SERVE_COUPON". loadHistory sends a GET
 * keyed by the coupon's coupSvNo with offset and limit headers and appends each parsed page to
 * CouponAdapter. onCreate loads the first page with a loading indicator. Pulling down reloads from
 * offset 0, and pulling up asks for the next page.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.CouponAdapter;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActGiveCouponHistory extends BaseActivity {
    private Models.Coupon serveCoupon;

    private PullToRefreshListView listView;

    private CouponAdapter   adapter;

    /**
     * Start index of the next request. It grows by limit after every successful response and
     * returns to 0 on refresh, and pull-up only loads more once it has reached limit.
     */
    private int offset = 0;
    private int limit = 20;


    /**
     * With isRefresh the adapter and offset are reset before the request is built, so the request
     * goes out with offset 0. The adapter is cleared again when the response arrives, before the
     * new page is added.
     */
    private void loadHistory(boolean isRefresh, final boolean isNeededLoading){
        if(isRefresh) {
            adapter.reset();
            offset = 0;
        }

        ApiRequest historyRequest = new ApiRequest(this, isNeededLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), ActGiveCouponHistory.this);
                    } else {
                        ArrayList dataList;
                        dataList = ResponseParser.parseGiftCouponList(json);

                        if(isRefresh)   adapter.clear();

                        adapter.addItems(dataList);
                        adapter.notifyDataSetChanged();

                        // Advances a whole page whatever the count returned: a first page of 3
                        // items still moves offset from 0 to 20.
                        offset += limit;
                        listView.onRefreshComplete();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
        });

        try {
            ArrayList headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            headers.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            headers.add(new BasicNameValuePair("limit", String.valueOf(limit)));

            String[] pathParams = {String.valueOf(serveCoupon.coupSvNo)};

            historyRequest.method = "GET";
            historyRequest.send(2105, pathParams, headers, null, null);
            historyRequest.execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews() {
        //back button
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.v_list);
        // The library shows v_empty in place of the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.v_empty));
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);
        // BOTH enables pull-down reload and pull-up paging through the listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            // Loads the next page, if a full page was loaded before
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Before any page has come back nothing is requested, and the spinner is dismissed
                // after 500 ms because no response would end it.
                if (offset >= limit) {
                    loadHistory(false, false);
                }
                else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    }, 500);
                }
            }

            // Reloads the list from the start
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadHistory(true, false);
            }
        });

        adapter = new CouponAdapter(this);
        listView.setAdapter(adapter);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_give_coupon_history);

        // The extra is required, since every history request reads its coupSvNo.
        serveCoupon = (Models.Coupon) getIntent().getSerializableExtra("SERVE_COUPON");

        initViews();

        loadHistory(true, true);

    }


    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.title_give_coupon_history);
    }
}
