package com.mivedor.uticket.ui.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.AlarmAdapter;
import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows the user's notifications in pages, can be pulled from either end, and marks each received
 * page's unread items as read on the server.
 */
public class ActTogetherAlarmList extends BaseActivity {

    private static PullToRefreshListView listView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private MyTopTitle topTitle;

    private Models.Paging paging = new Models.Paging();

    private AlarmAdapter adapter;

    /**
     * Total reported by the server in the last reply; zero shows the empty layout.
     */
    int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_case_alarmlist);

        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.trackScreen(this, R.string.screen_alarm_list);
    }

    public void initViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.none_layout);
        emptyText = (TextView) findViewById(R.id.txt_none);

        emptyText.setText(getString(R.string.alarm_not_msg));
        ViewGroup.MarginLayoutParams emptyLp = (ViewGroup.MarginLayoutParams) emptyLayout.getLayoutParams();
        // Margins are zeroed so the empty layout sits with no offset inside its parent.
        emptyLp.setMargins(0, 0, 0, 0);

        topTitle = (MyTopTitle) findViewById(R.id.header);

        topTitle.setTitleName(getResources().getString(R.string.notification));
        topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new AlarmAdapter(this);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH allows pulling at the top and at the bottom; each pull reaches one of the two
        // callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setScrollbarFadingEnabled(false);
        listView.setAdapter(adapter);
        listView.setTestableAdapter(adapter);


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // no more pages: just end the refresh animation
                if(paging.index < paging.limit){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);

                }
                else{
                    // A full last page means more may exist, so the next page is fetched from the
                    // current offset without the loader.
                    loadAlarms(false, false);
                }
            }

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Reloads from offset 0 with the loader; rows are replaced only when the reply
                // arrives.
                loadAlarms(true, true);
            }
        });

        RelativeLayout contentLayout = (RelativeLayout) this.findViewById(R.id.contents_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Existing children are removed first so the list is added once and fills the container.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(listView, lp);

        loadAlarms(true, true);
    }

    public void loadAlarms(boolean refresh, boolean showLoader) {
        try {
            // There is no in-flight guard here; every call sends its own request.
            if (refresh) {
                paging.offset = 0;
            }

            ApiRequest apiRequest1100 = new app.common.ApiRequest(
                    this,
                    showLoader,
                    new app.common.ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException e) {
                            listView.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(Response response) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response.body().string());

                                if (!json.isNull("code")) {
                                    int errCode = json.getInt("code");
                                    String errMsg = "";
                                    if (!json.isNull("codeMsg")) {
                                        errMsg = json.getString("codeMsg");
                                    }

                                    app.common.ApiRequest.showError(errCode, errMsg, ActTogetherAlarmList.this);
                                }
                                else {
                                    totalCount = ResponseParser.getTotalCount(json);

                                    // A zero total skips the adapter and paging, so the existing
                                    // rows and offset stay as they were.
                                    if(totalCount == 0){
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        ArrayList<Models.NoticeItem> histories = ResponseParser.parseNoticeItemList(getApplicationContext(),json);

                                        if (refresh) {
                                            adapter.clearItems();
                                        }

                                        if (histories != null && histories.size() > 0) {
                                            adapter.setEmpty(false);
                                            emptyLayout.setVisibility(View.GONE);
                                            adapter.addItems(histories);
                                        }
                                        else{
                                            emptyLayout.setVisibility(View.VISIBLE);
                                            adapter.setEmpty(true);
                                        }

                                        adapter.notifyDataSetChanged();

                                        // The offset moves by rows received, e.g. from 0 to 15
                                        // after 15 items; a page shorter than the limit then makes
                                        // the pull handler stop requesting.
                                        paging.index = histories.size();
                                        paging.offset += paging.index;
                                        paging.count = paging.offset;

                                        if(histories.size() > 0){
                                            ArrayList<String> readIds = new ArrayList<String>();

                                            for(int i = 0; i < histories.size(); i++){
                                                // Only items without a readTime are collected; a
                                                // page where every item is already read sends no
                                                // PUT.
                                                if(histories.get(i).readTime == null){
                                                    readIds.add(histories.get(i).usrNotiNo);
                                                }
                                            }

                                            if(readIds.size() > 0) {
                                                // Sent without the loader, and its reply body is
                                                // never parsed.
                                                updateAlarmsRead(true, false, readIds);
                                            }
                                        }
                                    }

                                    listView.onRefreshComplete();
                                }
                            }
                            catch (Exception e) {
                                listView.onRefreshComplete();
                            }
                        }
                    }
            );


            // 0. query params
            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
            qparams.add(new BasicNameValuePair("appType", "ETSUS"));
            qparams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActTogetherAlarmList.this).getAuthKey()));

            // 1. paging - offset
            qparams.add(new BasicNameValuePair("offset", paging.offset + ""));
            // 2. paging - limit
            qparams.add(new BasicNameValuePair("limit", paging.limit + ""));

            // Notifications are addressed by the session's user number as the path variable.
            String[]  pathVariables = {
                    String.valueOf(AppPrefs.getUserSession(this).getUserNo())
            };

            apiRequest1100.method = "GET";

            apiRequest1100.send(
                    1100,
                    pathVariables,
                    qparams,
                    null,
                    null
            );

            apiRequest1100.execute();
        } catch (Exception e) {
            listView.onRefreshComplete();
        }
    }

    public void updateAlarmsRead(boolean refresh, boolean showLoader, ArrayList<String> notiIds){
        try {
            ApiRequest apiRequestPut1101 = new app.common.ApiRequest(
                    this,
                    showLoader,
                    new app.common.ApiRequest.ApiCallback() {

                        @Override
                        public void onFailure(IOException e) {
                            listView.onRefreshComplete();
                        }

                        @Override
                        public void onResponse(Response response) {
                            listView.onRefreshComplete();
                        }
                    }
            );

            // 0. path variables
            String[]  pathVariablesPut = {
                    String.valueOf(AppPrefs.getUserSession(this).getUserNo())
            };

            apiRequestPut1101.method = "PUT";

            // The read-mark body is built with buildNotiDeleteJson from the ids collected in the
            // list reply.
            JSONObject body = ParamBuilder.buildNotiDeleteJson(this, notiIds);

            apiRequestPut1101.send(
                    1101,
                    pathVariablesPut,
                    null,
                    RequestBody.create(app.common.ApiRequest.JSON_MEDIA_TYPE, body.toString()),
                    null
            );

            apiRequestPut1101.execute();
        } catch (Exception e) {
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            // A 2222 result reloads from the start; a 1111 result forwards is_ucns and posSettNo
            // to the caller and closes.
            if (requestCode == 2222) {
                loadAlarms(true, true);
            }
            else if(requestCode == 1111){
                Intent i = new Intent();

                if(data != null){
                    i.putExtra("is_ucns",
                            data.getBooleanExtra("is_ucns", false));
                    i.putExtra("posSettNo",
                            data.getIntExtra("posSettNo", -1));

                }

                // The result is RESULT_OK even when the child sent no data; the intent then
                // carries no extras.
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }
}
