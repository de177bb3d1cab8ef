/*
 * Paged list of the stores in one support group, opened with the group's number, name and value as
 * intent extras. onCreate copies these into group before initViews, which shows the name as the
 * title and the value, formatted by PointFormatter, in the header. loadPoints requests the group's
 * stores with request id 2013 and the group number as path. The user goes in a URL-encoded q
 * filter. Paging, refresh and load-more follow the same offset and limit rules as the group list.
 * Tapping a store opens its detail screen.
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
import com.mivedor.uticket.ui.act.storepoint.ActStoreDetail;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.CorpStoreAdapter;
import app.common.ResponseParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActStorePointList extends BaseActivity implements View.OnClickListener{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CorpStoreAdapter adapter;

    int pointGroupNo = -1;
    /**
     * Filled from the launching intent in onCreate. A missing extra gives -1 for the number, 0 for
     * the value and null for the name.
     */
    Models.SupportGroup group = new Models.SupportGroup();


    Boolean isLoading = false;//요청중, 대기중일때 true

    private Models.Paging paging = new Models.Paging();

    private void initViews() {
        ((ImageView)findViewById(R.id.ivBack)).setOnClickListener(this);

        ((TextView)findViewById(R.id.tvTitle)).setText(group.spgNm);
        ((TextView)findViewById(R.id.tvGroupPoint)).setText(PointFormatter.formatKoreanWon(String.valueOf(group.supAvVl)));

        refreshLayout = findViewById(R.id.lySwipe);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.tvEmpty);
        //리프레시 리스너
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPoints(true);
            }
        });

        adapter = new CorpStoreAdapter();
        adapter.setOnItemClickListener(new CorpStoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Models.CorpStore point) {
                //클릭되었을때
                openStoreDetail(point);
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

                if (!recyclerView.canScrollVertically(1)) {//스크롤 끝
                    // Appends only at the list's end, with no request running and a full last
                    // page; a page shorter than limit ends loading.
                    if (!isLoading && paging.index >= paging.limit) {
                        loadPoints(false);
                    }
                }
            }
        });

    }

    /**
     * loadAll resets the list and the running total; an append asks for the page after the rows
     * loaded so far.
     */
    private void loadPoints(boolean loadAll) {
        // Resetting the offset to 0 makes a full reload ask for the first page.
        if(loadAll) {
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
                        if (!json.isNull("code")) {
                            final int code = json.getInt("code");

                            final String errMsg = json.isNull("codeMsg") ? "" : json.getString("codeMsg");
                            // Error reply: ApiRequest.showError reports it, and the rows and
                            // paging are left unchanged.
                            ApiRequest.showError(code, errMsg, ActStorePointList.this);
                        } else {
                            //결과가 있을때
                            ResponseParser.getTotalCount(json);
                            final ArrayList<Models.CorpStore> result = ResponseParser.parseCorpStoreList(json);

                            if (loadAll) {
                                adapter.clear();
                            }

                            if (result.size() > 0) {
                                adapter.addAll(result);
                            }

                            adapter.notifyDataSetChanged();
                            // Worked: limit 20, pages of 20 then 5 take the offset from 20 to 25.
                            // Index 5 is below 20, so no further page is requested.
                            paging.index = result.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;

                            //결과가 없을때
                            emptyView.setVisibility(paging.count <= 0 ? View.VISIBLE : View.GONE);

                        } //else(결과있을때)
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
            // The path is the group number, unlike the group list's user number; the user goes in
            // the q filter instead.
            String[] policyPaths = new String[] {
                    String.valueOf(group.spgNo)
            };

            // e.g. "usrNo=123" is URL-encoded before it is added, so "=" is sent as "%3D".
            String q = "usrNo=" + AppPrefs.getUserSession(this).getUserNo();
            policyParams.add(new BasicNameValuePair("q", URLEncoder.encode(q,"UTF-8")));
            policyParams.add(new BasicNameValuePair("offset", "" + paging.offset));
            policyParams.add(new BasicNameValuePair("limit", "" + paging.limit));

            policyRequest.method = "GET";
            policyRequest.send(2013, policyPaths, policyParams, null, null);
            // Set before execute so that a callback, which clears it, always runs after it.
            isLoading = true;
            policyRequest.execute();

        }
        catch (Exception ex) {
            ex.printStackTrace();
            isLoading = false;
        }
    }

    /**
     * Passes the store's corp flag, number and name as extras for the detail screen.
     */
    private void openStoreDetail(Models.CorpStore point) {
        Intent intent = new Intent(this, ActStoreDetail.class);
        intent.putExtra("EXTRA_CRP_STR_YN",point.crpStrYn);
        intent.putExtra("EXTRA_STR_NO",point.strNo);
        intent.putExtra("EXTRA_STR_NM",point.strNm);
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
        setContentView(R.layout.activity_store_point_list);

        Intent intent = getIntent();
        // Read before initViews, whose title and header come from these fields.
        group.spgNo = intent.getIntExtra("spgNo",-1);
        group.spgNm = intent.getStringExtra("spgNm");
        group.supAvVl = intent.getIntExtra("supAvVl",0);
        initViews();
        loadPoints(true);
    }
}
