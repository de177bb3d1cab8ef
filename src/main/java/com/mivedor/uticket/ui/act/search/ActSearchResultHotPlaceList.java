/*
 * Shows a paged list of stores that match the keyword passed in EXTRA_KEY_KEYWORD. It offers a
 * filter screen, a favorites-only toggle, a show-all control, pull-to-refresh, and loading of the
 * next page when the list is scrolled to its end. Every load goes through requestStores, which
 * sends offset, limit and the current filters to the server and then replaces or extends the
 * adapter's items from the reply. The loading flag, pageInfo and the filter fields are shared
 * state: the scroll listener reads them to decide when to fetch more, and the click handlers and
 * onActivityResult change the filters and reload from offset 0.
 */
package com.mivedor.uticket.ui.act.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.filter.ActFilter;

import app.common.ApiRequest;
import com.bumptech.glide.request.RequestOptions;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.ActSearchResultBinding;
import app.common.Models;
import app.common.FlatStoreAdapter;
import app.common.LayoutCleaner;
import app.common.ImageLoading;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.StoreActions;
import app.common.ViewCleaner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSearchResultHotPlaceList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Dispatches by view id; a view whose id matches none of the three cases does nothing. The
     * filter button opens ActFilter with the current menuFilter and timeFilter under request 1008,
     * and onActivityResult handles its answer by result code.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnFilter:
                    Intent intentFlt = new Intent(ActSearchResultHotPlaceList.this, ActFilter.class);
                    intentFlt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentFlt.putExtra("menuFilter", menuFilter);
                    intentFlt.putExtra("timeFilter", timeFilter);
                    startActivityForResult(intentFlt, 1008);
                    overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                    break;
                case R.id.btnFavor:

                    // Toggles between favorites only and all stores. From "" it becomes "Y", which
                    // shows the gray text, the unselected list icon and the selected favorite
                    // icon; the list then reloads from offset 0.
                    favoriteFilter = favoriteFilter.equals("Y") ? "" : "Y";
                    binding.secondText.setTextColor(getResources().getColor(favoriteFilter.equals("Y") ? R.color.p_gray6 : R.color.p_orange2));
                    binding.addCardIcon.setImageDrawable(getResources().getDrawable(favoriteFilter.equals("Y") ? R.drawable.icon_list_nor : R.drawable.icon_list_sel));
                    binding.backButton.setImageDrawable(getResources().getDrawable(favoriteFilter.equals("Y") ? R.drawable.icon_favor_sel : R.drawable.icon_favor_nor));
                    requestStores(true);
                    break;

                case R.id.btnAll:
                    // Show-all resets useParts to 000000, turns favorites off, selects the list
                    // icon and reloads from the start.
                    useParts = "000000";
                    binding.secondText.setTextColor(getResources().getColor(R.color.p_orange2));
                    binding.addCardIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_sel));
                    binding.backButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favor_nor));
                    favoriteFilter = "";
                    requestStores(true);
                    break;
            }

        }
    };

    /**
     * Wires the filter controls and builds the adapter, whose delete and post actions go to
     * updateFavorite and whose detail action goes to StoreActions.showDetail, then issues the
     * first load. It needs binding, glideManager and analytics, which onCreate sets first.
     */
    public void setupList() {
        binding.menuButton.setOnClickListener(this.filterClickListener);
        binding.backButton.setOnClickListener(this.filterClickListener);
        binding.buttonRow.setOnClickListener(this.filterClickListener);

        this.adapter = new FlatStoreAdapter(activity, glideManager, analytics);
        this.adapter.setActionListener(new FlatStoreAdapter.FlatActionListener() {
            @Override
            public void onDelete(Models.StoreSummary store) {
                updateFavorite("DELETE", store);
            }

            @Override
            public void onPost(Models.StoreSummary store) {
                updateFavorite("POST", store);
            }

            @Override
            public void onDetail(Models.StoreSummary store) {
                StoreActions.showDetail(activity, store);
            }
        });

        LinearLayoutManager stoLayoutManager = new LinearLayoutManager(this);
        this.binding.recyclerView.setLayoutManager(stoLayoutManager);
        this.binding.recyclerView.setAdapter(this.adapter);
        this.binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // With pageSize 10, a last reply of 10 stores (pageInfo.index 10) allows another
                // fetch, while a reply of 7 means the end was reached; the loading flag blocks
                // repeat fetches while a request is pending.
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the bottom is reached and the last page was full.
                if (!recyclerView.canScrollVertically(1) && !ActSearchResultHotPlaceList.this.loading && ActSearchResultHotPlaceList.this.pageInfo.index >= ActSearchResultHotPlaceList.this.pageSize)
                    fetchStores("GET", false, false);
            }
        });
        fetchStores("GET", true, true);
    }

    /**
     * Stops the pull-to-refresh spinner at once, since requestStores shows its own progress bar,
     * and reloads from the first page.
     */
    private void reloadList() {
        this.binding.swipeRefresh.setRefreshing(false);
        fetchStores("GET", true, false);
    }

    /**
     * With reset set, paging state is reset through Models.Paging.reset and the adapter is emptied
     * before the request; without reset, the request continues from the current offset.
     */
    void fetchStores(String method, boolean reset, boolean displayLoader) {
        if (reset) {
            if (this.pageInfo != null)
                this.pageInfo.reset();
            if (this.adapter != null)
                this.adapter.clear();
        }
        this.loading = reset;
        try {
            requestStores(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar and sets loading before sending, so the scroll listener cannot start
     * a second request meanwhile. isReset restarts at offset 0 and makes the reply replace the
     * list instead of extending it.
     */
    public void requestStores(boolean isReset) {
        this.binding.progressBar.setVisibility(View.VISIBLE);
        this.loading = true;

        if (isReset)
            this.pageInfo.offset = 0;

        // Final copy that the callback reads to decide whether to clear the adapter.
        final boolean mIsReset = isReset;
        try {
            ApiRequest req = new ApiRequest(this, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                    binding.progressBar.setVisibility(View.GONE);
                    loading = false;
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        String body = response.body().string();
                        JSONObject jo = new JSONObject(body);
                        if (!jo.isNull("code")) {
                            final int code = jo.getInt("code");
                            String codeMsg = jo.isNull("codeMsg") ? "" : jo.getString("codeMsg");
                            ApiRequest.showError(code, codeMsg, ActSearchResultHotPlaceList.this);
                        } else {
                            int totalCount = ResponseParser.getTotalCount(jo);
                            ArrayList<Models.StoreSummary> lists = ResponseParser.parseStoreList(jo);

                            ActSearchResultHotPlaceList.this.totalCount = ResponseParser.getTotalCount(jo);

                            // A total of zero shows the empty layout, with a message chosen by
                            // whether favorites-only is on.
                            if (totalCount != 0)
                                binding.emptyLayout.setVisibility(View.GONE);
                            else {
                                binding.thirdText.setText(favoriteFilter.equals("Y") ? getString(R.string.nothing_favor_search_stores) : getString(R.string.nothing_filter_search_stores));
                                binding.emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // For resets started by the filter controls, the old rows stay visible
                            // until the reply arrives and are cleared only here.
                            if (mIsReset)
                                adapter.clear();

                            if (lists.size() > 0)
                                adapter.addItems(lists);

                            adapter.refresh();
                            // Example: from offset 0, a reply of 10 stores sets index 10, offset
                            // 10 and count 10; a following reply of 4 sets index 4 and offset 14,
                            // and the scroll listener then stops because 4 is below pageSize.
                            pageInfo.index = lists.size();
                            pageInfo.offset += pageInfo.index;
                            pageInfo.count = pageInfo.offset;
                            loading = false;
                        }
                        // The progress bar and the loading flag are cleared here for both error
                        // and success replies, and again in each catch below.
                        binding.progressBar.setVisibility(View.GONE);
                        loading = false;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        binding.progressBar.setVisibility(View.GONE);
                        loading = false;

                    } catch (IOException e) {
                        e.printStackTrace();
                        binding.progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            });

            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            // Offset and limit come from pageInfo. The filters go into the single URL-encoded q
            // value, where favYn is Y or empty and strTypeNos carries menuFilter.
            headers.add(new BasicNameValuePair("offset", "" + this.pageInfo.offset));
            headers.add(new BasicNameValuePair("limit", "" + this.pageInfo.limit));

            String qStr = "usrNo=" + AppPrefs.getUserSession(activity).getUserNo();
            qStr += "&strNm=" + keyword;
            qStr += "&useParts=" + useParts;
            qStr += "&favYn=" + favoriteFilter;
            qStr += "&strTypeNos=" + menuFilter;

            headers.add(new BasicNameValuePair("q", URLEncoder.encode(qStr, "UTF-8")));

            req.method = "GET";
            req.send(1008, null, headers, null, null);
            req.execute();

        } catch (Exception e) {
            e.printStackTrace();
            binding.progressBar.setVisibility(View.GONE);
            this.loading = false;
        }

    }

    /**
     * methodType is the DELETE or POST string from the adapter's actions, and the adapter is
     * passed along with the store.
     */
    public void updateFavorite(String methodType, Models.StoreSummary store) {
        StoreActions.updateFavorite(activity, methodType, store, null, this.adapter);
    }

    private Activity activity = null;
    private Handler handler = null;
    private final int parentLayoutId = R.id.PARENT_LAYOUT;

    private Context context = null;
    private FirebaseAnalytics analytics = null;

    private ActSearchResultBinding binding = null;

    private FlatStoreAdapter adapter = null;

    private RequestManager glideManager = null;

    private RequestOptions appConfig;

    private boolean loading = false;
    private boolean isLast = false;
    private int page = 1;

    /**
     * Sent as useParts; show-all and the -1008 result set it to 000000, and a 1008 filter result
     * sets it to timeFilter.
     */
    private String useParts = "";

    private String keyword;
    private boolean searchType = false;

    private int totalCount = 0;
    /**
     * Full-page size that the scroll listener compares with pageInfo.index.
     */
    private int pageSize = 10;

    private Models.Paging pageInfo = new Models.Paging();
    /**
     * Either Y for favorites only, or empty for all stores.
     */
    private String favoriteFilter = "";

    /**
     * Filter values passed to ActFilter and replaced from its result.
     */
    public String menuFilter = "";
    public String timeFilter = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before setupList, which reads its views.
        this.binding = DataBindingUtil.setContentView(this, R.layout.act_search_result);
        this.handler = new Handler(Looper.getMainLooper());
        activity = this;
        context = this;
        this.glideManager = Glide.with(this);
        this.analytics = FirebaseAnalytics.getInstance(context);

        this.binding.swipeRefresh.setOnRefreshListener(this);

        // ImageLoading is initialised before its image options are read.
        ImageLoading.init(this);
        this.appConfig = ImageLoading.getImageOptions(false);

        Intent intent = getIntent();
        // Keyword sent by ActSearchPlace.startSearch; it goes into every request as strNm.
        this.keyword = intent.getStringExtra("EXTRA_KEY_KEYWORD");

        this.searchType = intent.getBooleanExtra("SearchType", false);
        this.binding.topTitle.setTitleName(getString(R.string.search_results));
        this.binding.topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupList();
    }

    @Override
    public void onRefresh() {
        reloadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request 1111 is passed to the caller as in ActSearchPlace, with -1 and
        // false for missing extras, and this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1111) {
                if (data != null) {
                    int posSettNo = data.getIntExtra("posSettNo", -1);
                    boolean is_ucns = data.getBooleanExtra("is_ucns", false);
                    Intent in = new Intent();
                    in.putExtra("posSettNo", posSettNo);
                    in.putExtra("is_ucns", is_ucns);
                    setResult(RESULT_OK, in);
                } else
                    setResult(RESULT_OK);
                finish();
            }
        }

        else if (resultCode == 1008) {
            // Result code 1008 carries the filter screen's choices. Missing extras become empty
            // strings, timeFilter also becomes useParts, and the list reloads from offset 0.
            this.timeFilter = data.getStringExtra("timeFilter") == null ? "" : data.getStringExtra("timeFilter");
            this.useParts = this.timeFilter;
            this.menuFilter = data.getStringExtra("menuFilter") == null ? "" : data.getStringExtra("menuFilter");

            requestStores(true);
        } else if (resultCode == -1008) {
            // Result code -1008 puts every filter back to the show-all values and reloads.
            menuFilter = "";
            useParts = "000000";
            favoriteFilter = "";
            requestStores(true);
        }
    }


    @Override
    protected void onDestroy() {
        // Drops the activity reference and clears the layout and decor view trees before
        // super.onDestroy; System.gc only requests a collection.
        if (activity != null) {
            activity = null;
        }

        LayoutCleaner.clean(this, R.id.PARENT_LAYOUT);
        ViewCleaner.clean(getWindow().getDecorView());

        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reported on each resume, so coming back from the filter screen counts again.
        ScreenTracker.trackScreen(this, R.string.screen_search_result);
    }
}
