/*
 * Shows the signed-in user's gifts in a two-column pull-to-refresh grid, loaded page by page from
 * the server. initViews builds the grid and its adapter, and it must run before loadGifts, which
 * clears that adapter on reset. Each loadGifts call sends the current offset and limit. Its
 * response appends the parsed gifts, moves the offset on, puts the total count in the title bar
 * and shows or hides the empty message. Pulling down starts again from the first page, and pulling
 * up asks for the next one.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.GiftAdapter;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.ImageLoading;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActGiftList extends BaseActivity {

    private PullToRefreshGridView gridView;
    private GiftAdapter adapter;
    /**
     * Paging state shared by all requests: offset is sent as the start position and limit as the
     * page size.
     */
    private Models.Paging page = new Models.Paging();
    private TextView emptyView;
    private MyTopTitle topTitle;
    private Handler handler;

    public void initViews() {
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        topTitle = (MyTopTitle) findViewById(R.id.header);
        topTitle.setTitleName(getString(R.string.gift_box));
        topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = new PullToRefreshGridView(this);
		 gridView.getRefreshableView().setNumColumns(2);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		 gridView.getRefreshableView().setVerticalScrollBarEnabled(false);
		gridView.setScrollbarFadingEnabled(false);
		 gridView.getRefreshableView().setSelector(new PaintDrawable(Color.TRANSPARENT));

        adapter = new GiftAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadGifts(false, false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            	// Pull down empties the image memory cache, then reloads the first page without
            	// the loading indicator, replacing the current items.
            	ImageLoading.clearMemoryCache();
                page.reset();
                loadGifts(false, true);
            }
        });

        showContent(gridView);
    }

    public void loadGifts(final boolean showLoading, final boolean reset) {
        if (reset) {
            page.reset();
            adapter.clear();
        }

        ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

            @Override
            public void onResponse(Response response) throws Exception {
                try {
                    JSONObject json = new JSONObject(response.body().string());

                    // Clearing again when a reset response arrives drops any items a pull-up
                    // response added in the meantime, so the grid holds only the fresh first page.
                    if (reset) {
                        page.reset();
                        adapter.clear();
                    }

                    int totalCount = ResponseParser.getIntOrMinus(json, "totalCount");
                    topTitle.setGiftCnt(totalCount);

                    ArrayList<Models.GiftSale> received = ResponseParser.parseGiftSaleList(getResources(), json);
                    adapter.addItems(received);
                    // The offset grows by the count received, not by the limit: starting at 0, a
                    // page of 20 gives offset 20, and a following page of 5 gives 25.
                    page.index = received.size();
                    page.offset += page.index;
                    adapter.notifyDataSetChanged();
                    gridView.onRefreshComplete();
                    
                    // Checked after adding, so an empty pull-up page leaves earlier gifts on
                    // screen; only an empty list overall shows the no-gift image above the
                    // message.
                    if(adapter.getCount()>0){
                    	emptyView.setVisibility(View.GONE);
                    }else{
                    	emptyView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.i_gift_none), null, null);
                    	emptyView.setText(R.string.no_gift);
                    	emptyView.setVisibility(View.VISIBLE);
                    }
                    
                	// Only a fresh first page with at least one gift stores its first item's sale
                	// number under PREF_LAST_VIEWED_GFTNO; pull-up pages never change it.
                	if(reset && received.size()>0){
                		SharedPreferences prefs = getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
                		prefs.edit().putLong("PREF_LAST_VIEWED_GFTNO", received.get(0).gftSaleNo).commit();
                	}
                } catch (JSONException e) {
                    // A body that can't be read or parsed only stops the refresh indicator, and
                    // the grid keeps what it held.
                    gridView.onRefreshComplete();
                } catch (IOException e) {
                    gridView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(IOException e) {
            	gridView.onRefreshComplete();
            }
        });

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("appType", "ETSUS"));
        params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
        params.add(new BasicNameValuePair("offset", page.offset + ""));
        params.add(new BasicNameValuePair("limit", page.limit + ""));

        api.method = "GET";
        // The user number is sent as the path argument.
        api.send(1200, new String[]{AppPrefs.getUserSession(this).getUserNo() + ""}, params, null, null);
        api.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_case);
        handler = new Handler(Looper.getMainLooper());
        initViews();
        // Runs after initViews so the adapter exists, with the loading indicator shown.
        loadGifts(true, true);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        // Reports the gift-list screen name on every resume, including returns from other screens.
        ScreenTracker.trackScreen(this, R.string.screen_gift_list);
    }
}
