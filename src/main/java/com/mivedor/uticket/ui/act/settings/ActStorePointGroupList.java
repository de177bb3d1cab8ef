/*
 * Paged list of support groups for the signed-in user, in a RecyclerView with pull-to-refresh and
 * load-more at the bottom. loadGroups sends a GET with request id 2009, the session auth key, the
 * user number as path, and the shared paging offset and limit. Its callback fills the adapter,
 * moves the offset on by the rows returned and shows the empty text when none are loaded. The
 * first load and each refresh reset the list, while reaching the end appends a page only when no
 * request is running and the last page was full. Tapping a group opens its store list.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.Models;
import app.common.GroupListAdapter;
import app.common.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActStorePointGroupList extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private GroupListAdapter adapter;

    int groupNo = -1;

    /**
     * Set while a request is in flight; checked before a scroll load starts another request.
     */
    Boolean isLoading = false;//요청중, 대기중일때 true

    /**
     * Offset is the rows loaded so far, limit is the page size sent, index is the size of the last
     * page and count copies offset.
     */
    private Models.Paging paging = new Models.Paging();


    private void initViews() {
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(this);

        refreshLayout = findViewById(R.id.lySwipe);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.tvEmpty);
        //리프레시 리스너
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGroups(true);
            }
        });

        adapter = new GroupListAdapter();
        adapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Models.SupportGroup group) {
                //클릭되었을때
                openGroup(group);
            }
        });
        //RecycleView 설정
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //무한 스크롤
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) false means the list can't move further down. A page is
                // fetched only if none is in flight and the last page had at least limit rows.
                // E.g. limit 20 and a last page of 13 rows gives index 13 < 20, so loading stops.
                if (!recyclerView.canScrollVertically(1)) {//스크롤 끝
                    if (!isLoading && paging.index >= paging.limit) {
                        loadGroups(false);
                    }
                }
            }
        });
    }

    /**
     * loadAll true clears the list and resets the running total for a full reload; false appends
     * the next page, from the paging offset.
     */
    private void loadGroups(boolean loadAll) {
        // The offset reset makes the request ask for the first page; the adapter is cleared again
        // in the callback.
        if (loadAll) {
            adapter.clear();
            paging.offset = 0;
        }
        try {
            ApiRequest policyRequest = new ApiRequest(this, loadAll, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException ex) {
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        // check response
                        final JSONObject json = new JSONObject(response.body().string());
                        // Error reply: shown through ApiRequest.showError, and the list and paging
                        // stay unchanged.
                        if (!json.isNull("code")) {
                            final int code = json.getInt("code");

                            final String errMsg = json.isNull("codeMsg") ? "" : json.getString("codeMsg");
                            ApiRequest.showError(code, errMsg, ActStorePointGroupList.this);
                        } else {
                            //결과가 있을때
                            ResponseParser.getTotalCount(json);
                            final ArrayList<Models.SupportGroup> result = ResponseParser.parseSupportGroupList(json);

                            // Cleared again before adding, so a full reload replaces the rows
                            // instead of appending to them.
                            if (loadAll) {
                                adapter.clear();
                            }

                            if (result.size() > 0) {
                                adapter.addAll(result);
                            }

                            adapter.notifyDataSetChanged();
                            // Worked: offset 20 and a new page of 20 give index 20 and offset and
                            // count 40. An empty page gives index 0, which also stops the scroll
                            // loader.
                            paging.index = result.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;

                            //결과가 없을때
                            emptyView.setVisibility(paging.count <= 0 ? View.VISIBLE : View.GONE);

                        } //else(결과있을때)
                        // The flag and spinner are cleared here, in the catch and in onFailure, so
                        // a finished request never leaves loading stuck on.
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                    } catch (JSONException | IOException ex) {
                        refreshLayout.setRefreshing(false);
                        isLoading = false;
                        ex.printStackTrace();
                    }
                }
            });

            List<NameValuePair> policyParams = new ArrayList<>();
            policyParams.add(new BasicNameValuePair("appType", "ETSUS"));
            policyParams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            // Offset and limit come from paging, so an append asks for rows after those already
            // shown.
            policyParams.add(new BasicNameValuePair("offset", "" + paging.offset));
            policyParams.add(new BasicNameValuePair("limit", "" + paging.limit));
            String[] policyPaths = new String[] {
                    String.valueOf(AppPrefs.getUserSession(this).getUserNo())
            };
            policyRequest.method = "GET";
            policyRequest.send(2009, policyPaths, policyParams, null, null);
            // Set before execute so the callback always clears it after the request finishes.
            isLoading = true;
            policyRequest.execute();

        }
        catch (Exception ex) {
            ex.printStackTrace();
            // If building or starting the request throws, the flag is cleared so a later scroll
            // can try again.
            isLoading = false;
        }
    }

    /**
     * Passes the group's number, name and value as the extras ActStorePointList reads in onCreate.
     */
    private void openGroup(Models.SupportGroup group) {
        Intent intent = new Intent(this, ActStorePointList.class);
        intent.putExtra("spgNo",group.spgNo);
        intent.putExtra("spgNm",group.spgNm);
        intent.putExtra("supAvVl",group.supAvVl);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivBack :
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_pointgroup_list);

        initViews();
        loadGroups(true);

    }
}
