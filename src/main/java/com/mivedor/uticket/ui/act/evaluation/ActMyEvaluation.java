/*
 * Shows the signed-in user's own reviews in a pull-to-refresh list and lets the user edit a
 * review, delete it, or open its photos. onCreate builds the views and starts the first load.
 * loadEvaluations fetches one page per call, using offset and limit headers, appends it to the
 * EvaluationAdapter and moves offset forward; a pull down clears the list and starts again from
 * offset 0. The adapter reports row taps back through EvaluationActionListener. Delete goes
 * through a confirm dialog to deleteEvaluation, which reloads the list from the start on success.
 * Edit opens ActEditEvaluation, and a RESULT_OK from it also triggers a full reload.
 */
package com.mivedor.uticket.ui.act.evaluation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.photo.ActPhotoDetail;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ParamBuilder;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActMyEvaluation extends BaseActivity {

    private PullToRefreshListView listView;
    private View emptyView;
    private EvaluationAdapter adapter;

    /**
     * Start index of the next page to request. It is reset to 0 on a full reload and raised by
     * pageSize after each successful page, so it is always a multiple of pageSize.
     */
    private int offset = 0;
    private int pageSize = 20;

    /* Event Listener */
    private EvaluationActionListener actionListener = new EvaluationActionListener() {
        // Connects row actions from the adapter to this activity's handlers; the adapter calls
        // these from its click listeners.
        @Override
        public void onDeleteClick(Models.Evaluation item) {
            confirmDelete(item);
        }

        @Override
        public void onPhotoClick(Models.Evaluation item, int position) {
            openPhotoDetail(item, position);
        }

        @Override
        public void onEditClick(Models.Evaluation item) {
            editEvaluation(item);
        }
    };

    /**
     * Passes the review's whole image list plus the tapped index, so the detail screen can open at
     * that photo.
     */
    private void openPhotoDetail(Models.Evaluation item, int position) {

        Intent intent = new Intent(getApplicationContext(), ActPhotoDetail.class);
        intent.putExtra("IMAGE_ITEMS", item.imgs);
        intent.putExtra("POSITION", position);

        startActivity(intent);
    }

    private void initViews() {

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyView = findViewById(R.id.v_empty);

        listView = findViewById(R.id.v_list);
        // The list shows this view while the adapter has no rows, including while a full reload
        // has cleared the rows and its request is still pending.
        listView.setEmptyView(emptyView);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // true clears the rows and resets offset; false leaves the progress indicator off,
                // since the pull header already shows that loading is under way.
                loadEvaluations(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Before a full first page has been loaded there is nothing more to fetch
                if (offset < pageSize) {
                    // Nothing is fetched here, but the pull indicator still has to be released, so
                    // onRefreshComplete() runs after half a second on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    }, 500);
                } else {
                    // Here offset is a multiple of pageSize, for example 20 after one page, so the
                    // next request asks for rows starting at index 20.
                    loadEvaluations(false, false);
                }
            }
        });

        // The adapter must exist before loadEvaluations runs, because a full reload calls
        // clearItems on it.
        adapter = new EvaluationAdapter(ActMyEvaluation.this, actionListener);
        listView.setAdapter(adapter);
    }

    /** 평가 삭제 */
    final void deleteEvaluation(int id, boolean isProgress) {

        // The review id is the single URL parameter and the body carries the user number. If the
        // response has a code field, it is shown as a toast with its message and code. Otherwise
        // the delete counts as done only when dueDt is present, and then the list reloads from
        // offset 0.
        ApiRequest apiRequest = new ApiRequest(ActMyEvaluation.this, isProgress, new ApiRequest.ApiCallback() {

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {

                try {

                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);

                    if (!jsonObject.isNull("code")) {
                        int code = jsonObject.getInt("code");

                        String codeMsg = "";
                        if (!jsonObject.isNull("codeMsg")) {
                            codeMsg = jsonObject.getString("codeMsg");
                        }
                        Toast.makeText(ActMyEvaluation.this, codeMsg + " (" + code + ")", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!jsonObject.isNull("dueDt")) {
                            Toast.makeText(ActMyEvaluation.this, R.string.str_delete_success, Toast.LENGTH_SHORT).show();
                            // Reloading from the start resets offset, so later pages are counted
                            // against the list as it is after the delete.
                            loadEvaluations(true, false);

                        } else {
                            Toast.makeText(ActMyEvaluation.this, R.string.str_delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        try {
            ArrayList<BasicNameValuePair> headerNameValuePairs = new ArrayList<BasicNameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("appType", "ETSUS"));
            headerNameValuePairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMyEvaluation.this).getAuthKey()));

            String[] urlParams = new String[1];

            urlParams[0] = id + "";

            RequestBody reqBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildUsrJson(AppPrefs.getUserSession(ActMyEvaluation.this).getUserNo() + "").toString());

            apiRequest.method = "DELETE";
            apiRequest.send(21036, urlParams, headerNameValuePairs, reqBody, null);
            apiRequest.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 평가 목록 조회 */
    private void loadEvaluations(boolean superRefresh, boolean isProgress) {

        // With superRefresh, the rows are cleared and offset is reset before the headers are
        // built, so the request asks for offset 0. Offset and limit travel as headers, not URL
        // parameters. A successful page moves offset from 0 to 20, then from 20 to 40 on the next
        // pull up.
        if (superRefresh) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();

            offset = 0;
        }

        ApiRequest apiRequest = new ApiRequest(ActMyEvaluation.this, isProgress, new ApiRequest.ApiCallback() {

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                // The toast and onRefreshComplete touch views, so they are posted to the main
                // thread; onRefreshComplete releases the pull indicator.
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), "에러", Toast.LENGTH_SHORT).show();
                    listView.onRefreshComplete();
                });
            }

            @Override
            public void onResponse(Response response) {

                try {

                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);

                    if (!jsonObject.isNull("code")) {
                        int code = jsonObject.getInt("code");

                        String codeMsg = "";
                        if (!jsonObject.isNull("codeMsg")) {
                            codeMsg = jsonObject.getString("codeMsg");
                        }

                        // Unlike the delete path, errors go through ApiRequest.showError using this
                        // activity.
                        ApiRequest.showError(code, codeMsg, ActMyEvaluation.this);

                    } else {

                        ArrayList<Models.Evaluation> items = ResponseParser.parseEvaluationList(jsonObject);
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();

                        // Offset grows by the full pageSize even when the page held fewer rows;
                        // for example, 7 rows still move it from 20 to 40.
                        offset += pageSize;
                        listView.onRefreshComplete();

                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "에러", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList<BasicNameValuePair> headerNameValuePairs = new ArrayList<BasicNameValuePair>();
            headerNameValuePairs.add(new BasicNameValuePair("appType", "ETSUS"));
            headerNameValuePairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMyEvaluation.this).getAuthKey()));
            headerNameValuePairs.add(new BasicNameValuePair("usrNo", AppPrefs.getUserSession(ActMyEvaluation.this).getUserNo() + ""));
            headerNameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            headerNameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));

            apiRequest.method = "GET";
            apiRequest.send(21033, null, headerNameValuePairs, null, null);
            apiRequest.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 평가 삭제 컨펌
     */
    private void confirmDelete(final Models.Evaluation item) {
        // Only a positive answer calls deleteEvaluation, with the review's usrEvlNo and the
        // progress indicator on.
        new ConfirmDialog(this, getString(R.string.str_delete), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, Boolean confirmed) {
                if (confirmed) {

                    runOnUiThread(() -> {
                        deleteEvaluation(item.usrEvlNo, true);
                    });
                }
            }
        }).show();
    }

    /**
     * Hands the whole review to the edit screen under EXTRA_EVALUATION; onActivityResult matches
     * request code 1927 to reload afterwards.
     */
    private void editEvaluation(Models.Evaluation item) {
        Intent intent = new Intent(this, ActEditEvaluation.class);
        intent.putExtra("EXTRA_EVALUATION", item);
        startActivityForResult(intent, 1927);
    }

    /**
     * Only request 1927 with RESULT_OK reloads the list from the start; a cancelled edit leaves
     * the rows and offset unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1927:
                /** 평가 수정 후 목록 새로고침 */
                if (resultCode == RESULT_OK) loadEvaluations(true, false);
        }
    }

    /**
     * setContentView must run before initViews so the view ids resolve, and initViews must run
     * before loadEvaluations so the adapter exists; only this first load shows the progress
     * indicator.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_my_evaluation);

        initViews();

        loadEvaluations(true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenTracker.trackScreen(ActMyEvaluation.this, R.string.title_my_evaluation);
    }

    /**
     * Implemented by this activity and called by EvaluationAdapter for a row's edit, delete and
     * photo taps.
     */
    public interface EvaluationActionListener {
        void onDeleteClick(Models.Evaluation item);
        void onPhotoClick(Models.Evaluation item, int position);
        void onEditClick(Models.Evaluation item);
    }
}
