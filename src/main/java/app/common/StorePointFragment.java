/*
 * Fragment that shows a paged list of support groups loaded by an API call, with swipe-to-refresh
 * and load-more on scroll. onCreateView binds the views and requests the first page. Refresh and
 * reaching the bottom call requestPoints, whose callback fills the adapter and advances paging.
 * The loading flag and the paging state are shared between requestPoints and the scroll listener,
 * so no scroll load starts while one is pending and loading stops after a short page. Tapping an
 * item opens a list activity for that group.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActStorePointList;

import app.common.Models.SupportGroup;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePointFragment extends BaseFragment {
    private MyApp app = null;
    private Activity activity = null;

    private View rootView = null;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private GroupListAdapter adapter;

    /**
     * Set true just before execute and false on every callback path; the scroll listener checks
     * it, but refresh does not.
     */
    Boolean loading = false;

    /**
     * offset counts the items loaded so far and is sent as the next offset, index holds the size
     * of the last page, and limit is the page size requested.
     */
    private Models.Paging paging = new Models.Paging();

    public StorePointFragment() {
    }

    public static StorePointFragment newInstance(int i) {
        StorePointFragment f = new StorePointFragment();
        return f;
    }

    private void requestPoints(final boolean isRefresh) {

        // A refresh empties the list and restarts from offset 0 before the request is built, so
        // the offset sent is 0.
        if (isRefresh) {
            adapter.clear();
            paging.offset = 0;
        }

        try {
            ApiRequest apiRequest = new ApiRequest(activity, isRefresh, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                }
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject test = new JSONObject(response.body().string());

                        // A non-null code field marks a server error: only the error is shown, and
                        // the list and paging stay as they were.
                        if (!test.isNull("code")) {
                            ApiRequest.showError(test.getInt("code"), !test.isNull("codeMsg") ? test.getString("codeMsg") : "", activity);
                        } else {
                            ResponseParser.getTotalCount(test);
                            ArrayList<SupportGroup> memberGourpList = ResponseParser.parseSupportGroupList(test);

                            // A second clear on refresh, right before the new page is added, so
                            // the list holds only this response's items.
                            if (isRefresh)
                                adapter.clear();

                            if (memberGourpList.size() > 0)
                                adapter.addAll(memberGourpList);

                            adapter.notifyDataSetChanged();

                            // Example: a first page of 50 gives index 50 and offset 50; a next
                            // page of 20 gives index 20 and offset 70, and since 20 is below the
                            // limit of 50 the scroll listener stops loading more.
                            paging.index = memberGourpList.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;

                            // count equals offset, so the empty view shows only when nothing at
                            // all has been loaded.
                            emptyView.setVisibility(paging.count > 0 ? View.GONE : View.VISIBLE);
                        }

                        loading = false;
                        swipeRefresh.setRefreshing(false);

                    } catch (JSONException | IOException e) {
                        swipeRefresh.setRefreshing(false);
                        loading = false;

                        e.printStackTrace();
                    }
                }
            });

            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            String[] paths = new String[]{String.valueOf(AppPrefs.getUserSession(activity).getUserNo())};

            //기본 paging
            params.add(new BasicNameValuePair("offset", paging.offset + ""));
            // The limit is fixed at 50 here and is also read by the scroll listener's stop check.
            paging.limit = 50;

            params.add(new BasicNameValuePair("limit", paging.limit + ""));

            apiRequest.method = "GET";
            apiRequest.send(2009, paths, params, null, null);
            // Marked as loading before execute, so a scroll during the request does not start
            // another one.
            loading = true;
            apiRequest.execute();

        } catch (Exception e) {
            e.printStackTrace();
            loading = false;
        }
    }

    /**
     * Passes the group's number, name and supAvVl to the list activity as extras.
     */
    private void openPointDetail(SupportGroup point) {
        Intent i = new Intent(activity, ActStorePointList.class);
        i.putExtra("spgNo", point.spgNo);
        i.putExtra("spgNm", point.spgNm);
        i.putExtra("supAvVl", point.supAvVl);
        activity.startActivity(i);
    }

    @Override
    public void onResume() {
        // Turns paging back on for the host, which must be an ActMain or the cast fails.
        super.onResume();
        ((ActMain) activity).setPagingEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onPageShown(int i) {
        ScreenTracker.trackScreen(activity, R.string.screen_tab_store_point);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getActivity();
        app = (MyApp) this.getActivity().getApplication();

        if (!app.initialized)
            app.initWithActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fr_store_point, container, false);
        bindViews(rootView);

        //포인트 리스트 호출
        requestPoints(true);

        return rootView;
    }

    public void bindViews(View v) {
        swipeRefresh = v.findViewById(R.id.lySwipe);
        recyclerView = v.findViewById(R.id.recyclerView);
        emptyView = v.findViewById(R.id.tvEmpty);


        //swipeRefresh 리스너
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPoints(true);
            }
        });

        adapter = new GroupListAdapter();
        adapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SupportGroup point) {
                openPointDetail(point);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) returns false once the list cannot move further down,
                // that is, at the bottom.
                if (!recyclerView.canScrollVertically(1)) {

                    // Loads more only when idle and the last page was full, so a page shorter than
                    // 50 ends paging.
                    if (!loading && paging.index >= paging.limit) {
                        requestPoints(false);
                    }
                }
            }
        });
    }
}
