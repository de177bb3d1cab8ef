/*
 * Lists the user's goods in a paged grid with two tabs and a usable-only filter, then fetches each
 * listed item's details to fill its fshYn value. loadSikcons requests a page of up to 20 items,
 * starting at the current list size, and appends it to sikcons. Each item then gets its own
 * loadDetail request, and its DetailCallback writes back by position. The callback for the last
 * position dismisses the spinner and refreshes the grid on the UI thread. Tab changes, the filter,
 * pull-to-refresh and reaching the grid's end all call loadSikcons again. onCreate starts the
 * first page request before initViews sets up the views the response handlers use.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.SikconAdapter;
import app.common.Models;
import app.common.AppPrefs;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMySikcon extends BaseActivity {

    /**
     * Both context and activity refer to this activity; DetailCallback casts context to Activity
     * to post work onto the UI thread.
     */
    Context context = null;
    private Activity activity = null;
    private MyApp app = null;
    private RequestManager imageLoader = null;
    private LayoutInflater inflater = null;
    private LinearLayout usableFilter;

    /**
     * Tab 0 requests expYn=N and tab 1 requests expYn=Y; the value is read each time a page query
     * is built.
     */
    private int tabIndex = 0;
    /**
     * Created on the first loadDetail call and dismissed by the DetailCallback for the last
     * position.
     */
    KProgressHUD progressHud;

    /**
     * Holds Models.GoodsSimple items. Its size is the next page's offset, and DetailCallback reads
     * and updates items by index. Every place that replaces the list follows with
     * refreshList(true), so the grid gets an adapter built over the new list.
     */
    ArrayList sikcons = new ArrayList();
    /**
     * The end-of-grid item count at the last paging load; the same count seen again does not
     * trigger another request.
     */
    private int lastScrollPos = 0;
    /**
     * -1 means no single-item reload is pending. onActivityResult sets it, and DetailCallback
     * clears it after notifying the adapter.
     */
    int selectedPosition = -1;

    private TextView paymentTab;
    private TextView expireTab;
    private TextView expireLabel;
    private ImageView checkImage;

    private SwipeRefreshLayout refreshLayout = null;

    private GridViewWithHeaderAndFooter gridView = null;
    private MyTopTitle titleBar = null;

    SikconAdapter adapter = null;

    View.OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // setTab comes after selectTab because selectTab replaces the adapter through
                // refreshList(true). Calling setTab first would set the tab on the adapter that is
                // about to be discarded.
                case R.id.btnExpire:
                    tabIndex = 1;
                    selectTab(tabIndex);
                    adapter.setTab(tabIndex);
                    break;
                case R.id.btnPayment:
                    tabIndex = 0;
                    selectTab(tabIndex);
                    adapter.setTab(tabIndex);
                    break;
                case R.id.ly_usableSikcon:

                    sikcons = new ArrayList();
                    refreshList(true);

                    // The view still holds its old selected state here, so the filter flag passed
                    // is its opposite. A selected filter means it is being turned off and all
                    // items are loaded. The state is flipped after the request starts.
                    if(view.isSelected()) {
                        checkImage.setImageDrawable(getResources().getDrawable(R.drawable.check_nor));
                        loadSikcons(true, true, false);
                    } else {
                        checkImage.setImageDrawable(getResources().getDrawable(R.drawable.check_sel));
                        loadSikcons(true, true, true);
                    }

                    view.setSelected(!view.isSelected());

                    break;
            }
        }
    };

    private void selectTab(int tabIndex) {

        switch (tabIndex) {
            case 0:
                paymentTab.setTextColor(getResources().getColor(R.color.p_black1));
                expireTab.setTextColor(getResources().getColor(R.color.p_gray8));

                paymentTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                expireTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                usableFilter.setVisibility(View.VISIBLE);
                expireLabel.setVisibility(View.GONE);
                break;
            case 1:
                expireTab.setTextColor(getResources().getColor(R.color.p_black1));
                paymentTab.setTextColor(getResources().getColor(R.color.p_gray8));

                expireTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                paymentTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                usableFilter.setVisibility(View.GONE);
                // INVISIBLE keeps the label's space in the header, whereas the filter row is
                // removed with GONE.
                expireLabel.setVisibility(View.INVISIBLE);
                break;
        }

        // A tab change keeps the usable-only filter in the request, matching the check view state.
        sikcons = new ArrayList();
        refreshList(true);

        loadSikcons(true, true, usableFilter.isSelected());
    }

    /**
     * Zeroing lastScrollPos re-arms end-of-grid paging for the new list. The caller must follow
     * with refreshList(true), because the adapter is now null.
     */
    public void reset()
    {
        lastScrollPos = 0;
        adapter = null;
        sikcons = new ArrayList();
    }

    public void refreshList(boolean isNewAdapter)
    {
        // The false path needs an existing adapter and only tells it that items changed in place.
        // The true path builds a new adapter over whatever list sikcons refers to now.
        if(isNewAdapter == false) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SikconAdapter(this, 0, sikcons, app, imageLoader);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Fetches the next page of the user's goods list from the server
     * @param showSpinner    show the progress indicator while the goods details load
     */
    public void loadSikcons(final boolean showSpinner, boolean showLoadProgress, boolean showUsableOnly)
    {
        try {
            ApiRequest goodsReq = new ApiRequest(activity, showLoadProgress, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                	
                	refreshLayout.setRefreshing(false);
                	
                }

                @Override
                public void onResponse(Response response) throws Exception {

                    try {
                    	
                    	refreshLayout.setRefreshing(false);

                        JSONObject jobject = new JSONObject(response.body().string());
                            ArrayList<Models.GoodsSimple> ret = ResponseParser.parseGoodsSimpleList(getResources(), jobject);
                            sikcons.addAll(ret);
                            // An empty list leaves the loop with nothing to do, so details are
                            // requested only when this page had items. Even then every item from
                            // index 0 is requested, not just the new page, so a second page of 20
                            // issues 40 detail requests.
                            if(sikcons.size() <= 0 || ret != null && ret.size() != 0) {
                                for(int i = 0; i < sikcons.size(); i++) {
                                    loadDetail(showSpinner, i, ((Models.GoodsSimple)sikcons.get(i)).sscNo);
                                }
                            }
                    } catch (JSONException ignored) {
                    	refreshLayout.setRefreshing(false);
                    } catch (IOException ignored) {
                    	refreshLayout.setRefreshing(false);
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
        	params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // The offset equals the number of items held, e.g. 40 after two pages of 20, and each
            // request asks for 20 more.
            params.add(new BasicNameValuePair("offset", ""+sikcons.size()));
            params.add(new BasicNameValuePair("limit", "20"));
            // On tab 0 with the filter on, the query becomes "fshYn=N&expYn=N&sort=S"; on tab 1
            // with it off, it becomes "expYn=Y&sort=S". The whole string is URL-encoded into the
            // single q parameter.
            String query = "";
            if(showUsableOnly)
            	query += "fshYn=N&";
            query += "expYn=" + (tabIndex == 0 ? "N" : "Y");
            query += "&sort=S";
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            // The user number is the only path key for the list request, while the auth key goes
            // in the parameters.
            String[] keys = new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())};
            goodsReq.method = "GET";
            goodsReq.send(1222, keys, params, null, null);
            goodsReq.execute();
        } catch (Exception ignored) {

        }

    }

    /**
     * Fetches the details of one goods item from the server
     * @param showSpinner    show the progress indicator until the last item is loaded
     */
    public void loadDetail(boolean showSpinner, int position, int goodsId)
    {
        // Built once and reused, so later detail loads and DetailCallback share the same spinner.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this)
               .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
               .setCancellable(false)
               .setAnimationSpeed(1)
               .setDimAmount(0.5F);
        }
        try {
            // Each request gets its own callback holding the item's index, which is how the answer
            // finds its way back to the right entry in sikcons.
            ApiRequest tktReq = new ApiRequest(activity, false, new DetailCallback(this, position, showSpinner));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // Keys are the user number followed by the item's sscNo.
            String[] keys = new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo()), String.valueOf(goodsId)};
            tktReq.method = "GET";
            tktReq.send(1226, keys, params, null, null);
            tktReq.execute();
            
            // The spinner is shown only on the first call that asks for it; later calls in the
            // same loop see it showing.
            if(showSpinner && !progressHud.isShowing())
            	progressHud.show();
        } catch (Exception ignored) {

        }
    }


    public void loadInitial()
    {
        // The first page uses tab 0 without the usable-only filter, which matches the header's
        // initial state.
        loadSikcons(true, true, false);
    }

    public void initExtra() {
    }

    public void initViews()
    {
        titleBar = (MyTopTitle)findViewById(R.id.header);

        titleBar.setTitleName(getString(R.string.sikcon_storage_title));
        titleBar.setLeftButton(R.drawable.t_back_new, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ly_SwipeRefresh);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_Goods);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added to the grid, so its tabs and filter
        // are found through headerView rather than the activity.
        View headerView = inflater.inflate(R.layout.ly_my_sikcon_header, null, false);

        paymentTab = (TextView) headerView.findViewById(R.id.btnPayment);
        expireTab = (TextView) headerView.findViewById(R.id.btnExpire);
        expireLabel = (TextView) headerView.findViewById(R.id.ly_expire);
        usableFilter = (LinearLayout) headerView.findViewById(R.id.ly_usableSikcon);
        checkImage = (ImageView) headerView.findViewById(R.id.imgCheck);

        expireTab.setOnClickListener(tabClickListener);
        paymentTab.setOnClickListener(tabClickListener);
        usableFilter.setOnClickListener(tabClickListener);

        gridView.addHeaderView(headerView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clears the list, binds a fresh adapter and reloads with the current filter. The
                // spinner flag is true and the load-progress flag false.
                reset();
                refreshList(true);
                loadSikcons(true, false, usableFilter.isSelected());
            }
        });

        gridView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int index, int i2, int i3) {
                if (view.getId() == R.id.grid_Goods) {
                    // No paging before the first page has arrived.
                    if(sikcons.size() == 0)
                        return;
                    // load the next page once the last item comes into view
                    int lastItem = index + i2;
                    // The first visible index plus the visible count equals the total only at the
                    // end. For example, 8 + 12 = 20 of 20 triggers a load, and lastScrollPos = 20
                    // stops repeat calls until the total grows.
                    if (lastItem == i3) {
                    	if(lastScrollPos != lastItem) {
                    		lastScrollPos = lastItem;
                            loadSikcons(false, false, usableFilter.isSelected());
                    	}
                    }
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only an OK result for this request code that carries data is handled.
    	if(resultCode == Activity.RESULT_OK && requestCode == 20180906 && data != null)
    	{
    		int p = data.getIntExtra("selectedPosition", -1);
    		selectedPosition = p;
    		// A position of 0 or more reloads that one item without the spinner. Because
    		// selectedPosition is now set, DetailCallback notifies the adapter instead of waiting
    		// for the last position.
    		if(p >= 0)
    			loadDetail(false, p, ((Models.GoodsSimple)sikcons.get(p)).sscNo);
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.act_my_sikcon);
        app = (MyApp) this.getApplication();
        // The application object is set up here if nothing has done so yet.
        if(app.initialized == false)
        {
            app.initWithContext(context);
        }
        // The Glide manager is tied to this activity and passed to every new adapter.
        this.imageLoader = Glide.with(context);
        loadInitial();
        initExtra();
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen on every resume.
        ScreenTracker.trackScreen(this, R.string.screen_sikcon_storage);
    }
}
