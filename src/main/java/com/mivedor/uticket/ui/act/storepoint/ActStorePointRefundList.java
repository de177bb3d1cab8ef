/*
 * Lists the customer's refund requests for one store, page by page, and opens the refund form
 * either for a new request or for a listed one. onCreate reads the store number, binds the views
 * and loads the first page. Pulling down reloads from the start, and scrolling to the bottom
 * fetches the next page when the last page came back full. loadList and the scroll listener share
 * the paging object and the loading flag, which stops a second page request from starting while
 * one is pending. When the form returns RESULT_OK the list reloads from the start.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.Models;
import app.common.RefundAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 포인트 환불에 대한 리스트를 화면에 보여주기 위한 액티비티.
 */
public class ActStorePointRefundList extends BaseActivity  implements View.OnClickListener {

    /**
     * 포인트충전 화면에서 일부 필요한 데이터를 할당받아 들고 있기 위한 변수들.
     */
    int storeNo = -1;

    /**
     * Set once a request is sent and cleared when its reply or failure arrives, so the scroll
     * listener asks for no other page meanwhile.
     */
    Boolean loading = false; // 목록 데이터의 로딩 여부.
    /**
     * offset counts the rows loaded so far, index holds the size of the last page and limit holds
     * the page size.
     */
    private Models.Paging paging = new Models.Paging(); // pagination 파라미터.

    // refreshable recyclerview.
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private RefundAdapter adapter; // 목록 화면의 어댑터.
    private TextView emptyView;

    @Override
    protected void onResume() {
        super.onResume();

        // 미들웨어 > 분석 트래킹.
        ScreenTracker.trackScreen(this, R.string.screen_store_point_refund_list);
    }

    /**
     * API 로 목록을 요청하기 위한 메소드.
     * @param clear
     */
    private void loadList(boolean clear) {

        // A clearing load empties the adapter and resets the offset before the request is built,
        // so the request asks for rows from 0.
        if(clear) {
            adapter.clear();
            paging.offset=0;
        }

        try {

            ApiRequest req = new ApiRequest(this, clear, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                    refreshLayout.setRefreshing(false);
                    loading=false;
                }

                @Override
                public void onResponse(Response response) throws Exception {

                    try {
                        JSONObject jobjRsp = new JSONObject(response.body().string());
                        // A non-null code means the server refused. The error is shown and the
                        // list and paging are left unchanged.
                        if (!jobjRsp.isNull("code")) {

                            int errCode = jobjRsp.getInt("code");
                            String errMsg = !jobjRsp.isNull("codeMsg") ? jobjRsp.getString("codeMsg") : "";
                            ApiRequest.showError(errCode, errMsg, ActStorePointRefundList.this);

                        } else {

                            ResponseParser.getTotalCount(jobjRsp);
                            ArrayList<Models.Refund> newList = ResponseParser.parseRefundList(jobjRsp);
                            // Clearing again here makes a reload replace whatever the adapter
                            // holds when the reply arrives.
                            if(clear) {
                                adapter.clear();
                            }
                            if (newList.size() > 0) {
                                adapter.addAll(newList);
                            }
                            adapter.notifyDataSetChanged();

                            // Paging advances by the rows received. With limit 50, a first page of
                            // 50 gives offset 50; a second page of 12 then gives index 12 and
                            // offset 62, and because index is now below limit, scrolling stops
                            // asking for more.
                            paging.index = newList.size();
                            paging.offset += paging.index;
                            // count equals the rows loaded, so a clearing load that returns
                            // nothing leaves it at 0 and shows the empty view.
                            paging.count = paging.offset;

                            // empty view 표시 여부.
                            emptyView.setVisibility(paging.count > 0 ? View.GONE : View.VISIBLE);

                        }

                        loading = false;
                        refreshLayout.setRefreshing(false);

                    } catch (JSONException | IOException je) {

                        refreshLayout.setRefreshing(false);
                        loading = false;
                        je.printStackTrace();
                    }
                }
            });

            ArrayList query_params = new ArrayList<>();
            query_params.add(new org.apache.http.message.BasicNameValuePair("appType", "ETSUS"));
            query_params.add(new org.apache.http.message.BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            String[] paths = new String[] {String.valueOf(storeNo)};

            // The user filter goes in one encoded q parameter; for user 7 its value becomes
            // "usrNo%3D7".
            String q = "usrNo=" + AppPrefs.getUserSession(this).getUserNo();
            String q_enc = URLEncoder.encode(q, "UTF-8");
            query_params.add(new org.apache.http.message.BasicNameValuePair("q", q_enc));
            query_params.add(new org.apache.http.message.BasicNameValuePair("offset", "" + this.paging.offset));
            // The page size is fixed at 50 on every request, and the scroll listener compares the
            // last page size with it.
            paging.limit = 50;
            query_params.add(new org.apache.http.message.BasicNameValuePair("limit", "" + this.paging.limit));

            req.method = "GET";
            req.send(2005, paths, query_params, null, null);
            req.execute();

            loading = true;

        } catch (UnsupportedEncodingException uenc){ uenc.printStackTrace(); loading = false; }
    }

    /**
     * 새로 환불신청을 진행하기 위해 이동하는 액티비티.
     */
    private void openNewRefund() {
        Intent intent = new Intent(this, ActStorePointRefund.class);
        intent.putExtra("EXTRA_STR_NO", storeNo);
        // A new request passes no earlier record, so the form fetches the held points itself.
        intent.putExtra("EXTRA_HAS_RETRY", false);
        // Request code 0 is the code onActivityResult checks before reloading.
        startActivityForResult(intent, 0);
    }

    /**
     * 이미 신청한 환불 데이터의 정보를 보여주며 재신청을 할 수 있도록 제공.
     * @param record
     */
    private void openRetryRefund(Models.Refund record) {
        Intent intent = new Intent(this, ActStorePointRefund.class);
        intent.putExtra("EXTRA_STR_NO", storeNo);
        intent.putExtra("EXTRA_HAS_RETRY", true);
        // The tapped record is passed so the form is prefilled and its retry request targets that
        // record.
        intent.putExtra("EXTRA_REFUND_DATA", record);
        startActivityForResult(intent, 0);
    }

    /**
     * 액티비티 뷰 초기화.
     */
    public void initViews() {

        // 뒤로가기.
        ImageView view = findViewById(R.id.ivBack);
        view.setOnClickListener(this);

        // 환불 신청 버튼.
        Button btn = findViewById(R.id.btnGoRefund);
        btn.setOnClickListener(this);

        // 목록.
        refreshLayout = findViewById(R.id.lySwipe);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.tvEmpty);

        // 아래로 당겨서 새로고침.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from the first page.
                loadList(true);
            }
        });

        // 목록 항목 클릭 시 재신청 화면으로 이동.
        adapter = new RefundAdapter();
        adapter.setOnRefundClickListener(new RefundAdapter.OnRefundClickListener() {
            @Override
            public void onRefundClick(Models.Refund record) {
                openRetryRefund(record);
            }
        });

        // 리사이클러 뷰 초기화.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // 스크롤 뷰를 통한 다음 페이지 호출.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A false canScrollVertically(1) means the list is at its bottom. A next page is
                // requested only when no load is pending and the last page was full.
                if (!recyclerView.canScrollVertically(1)) {
                    if(!loading && paging.index >= paging.limit) {
                        loadList(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A form closing with RESULT_OK means a request was sent, so the list reloads from the
        // start.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            this.loadList(true);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ivBack:
                this.finish();
                break;
            case R.id.btnGoRefund:
                this.openNewRefund();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_point_refund_list);

        if (getIntent() != null) {
            // A missing store number stays -1 and is still sent as the path segment.
            storeNo = getIntent().getIntExtra("EXTRA_STR_NO", -1);
        }

        // Views must be bound before loadList, which uses the adapter, the refresh layout and the
        // empty view.
        initViews();
        loadList(true);
    }

}
