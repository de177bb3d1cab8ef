/*
 * Shows the user's own suggestions in a pull-to-refresh list that is fetched from the server one
 * page of pageSize items at a time, and lets the user edit or delete a suggestion or open its
 * photos. Row buttons and thumbnails in SuggestionAdapter reach this activity through the listener
 * field, which forwards to openEdit, confirmDelete or openPhotoDetail. A delete passes through a
 * confirm dialog, DeleteConfirmListener and DeleteRunnable before deleteSuggestion sends the
 * request. A successful delete, or an edit that returns RESULT_OK, reloads the list from the first
 * page. The offset field is the shared paging state: it is reset on a reload and advanced after
 * each page that arrives.
 */
package com.mivedor.uticket.ui.act.suggestion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.photo.ActPhotoDetail;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActMySuggestion extends BaseActivity {
    private PullToRefreshListView listView;
    private View emptyView;
    /**
     * Offset sent with the next list request. It starts at 0, goes back to 0 on a reset and grows
     * by pageSize after each successful page, so it is 40 after two pages.
     */
    private int offset = 0;
    /**
     * Sent as the limit of every list request and also used as the step by which offset grows.
     */
    private int pageSize = 20;
    private SuggestionAdapter adapter;

    /**
     * Callbacks that SuggestionAdapter raises from a row's edit button, delete button and photo
     * thumbnails.
     */
    public interface SuggestionActionListener {
        void onEdit(Models.Suggestion suggestion);
        void onPhotoClick(Models.Suggestion suggestion, int position);
        void onDelete(Models.Suggestion suggestion);
    }

    /**
     * The adapter receives this one instance in initViews; each callback only forwards to the
     * matching private method of this activity.
     */
    private SuggestionActionListener listener = new SuggestionActionListener() {
        @Override
        public void onEdit(Models.Suggestion suggestion) {
            openEdit(suggestion);
        }

        @Override
        public void onPhotoClick(Models.Suggestion suggestion, int position) {
            openPhotoDetail(suggestion, position);
        }

        @Override
        public void onDelete(Models.Suggestion suggestion) {
            confirmDelete(suggestion);
        }
    };

    /**
     * Opens the photo viewer on the suggestion's whole image list, starting at the index of the
     * tapped thumbnail, for example position 2 for the third thumbnail.
     */
    private void openPhotoDetail(Models.Suggestion suggestion, int position) {
        Intent intent = new Intent(getApplicationContext(), ActPhotoDetail.class);
        intent.putExtra("IMAGE_ITEMS", suggestion.imgs);
        intent.putExtra("POSITION", position);
        startActivity(intent);
    }

    /**
     * Wires the back button and the list. It must run before loadSuggestions, because
     * loadSuggestions uses the adapter created here.
     */
    private void initViews() {
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyView = findViewById(R.id.v_empty);
        listView = (PullToRefreshListView)findViewById(R.id.v_list);
        // The list shows emptyView whenever the adapter reports zero rows.
        listView.setEmptyView(emptyView);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);

        // BOTH enables pull-down, which reloads from the first page, and pull-up, which fetches
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // An offset below pageSize means no page has arrived yet, for example while the
                // first request is still pending or after it failed, so there is nothing to
                // continue from.
                if (offset >= pageSize) {
                    loadSuggestions(false, false);
                } else {
                    // Nothing to page yet; just end the refresh indicator.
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

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadSuggestions(true, false);
            }
        });

        adapter = new SuggestionAdapter(this, listener);
        listView.setAdapter(adapter);
        listView.setTestableAdapter(adapter);
    }

    /**
     * Sends a DELETE for one suggestion, with its number as the single action value and the user
     * number in a JSON body. The reply is read in three ways. A non-null code shows the server
     * message followed by the code in brackets. Otherwise a non-null dueDt counts as success,
     * shows a toast and reloads from the first page. Anything else shows the failure toast.
     */
    final void deleteSuggestion(int id, boolean bProgressShow) {
        ApiRequest api = new ApiRequest(this, bProgressShow, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        int code = json.getInt("code");
                        String msg = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
                        Toast.makeText(ActMySuggestion.this, msg + " (" + code + ")", Toast.LENGTH_SHORT).show();
                    } else if (!json.isNull("dueDt")) {
                        Toast.makeText(ActMySuggestion.this, R.string.str_delete_success, Toast.LENGTH_SHORT).show();
                        loadSuggestions(true, false);
                    } else {
                        Toast.makeText(ActMySuggestion.this, R.string.str_delete_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList query = new ArrayList<>();
            query.add(new BasicNameValuePair("appType", "ETSUS"));
            query.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

            String[] action = new String[] {"" + id};
            JSONObject json = ParamBuilder.buildUsrJson("" + AppPrefs.getUserSession(this).getUserNo());
            RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, json.toString());

            api.method = "DELETE";
            api.send(21040, action, query, body, null);
            api.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of suggestions starting at offset and appends it to the adapter. With
     * bReset the adapter is emptied and offset set to 0 before the query is built, so the request
     * asks for the first page. Without it the request continues after the pages already loaded.
     * bProgressShow is passed straight to ApiRequest.
     */
    private void loadSuggestions(boolean bReset, boolean bProgressShow) {
        if (bReset) {
            adapter.clearItems();
            offset = 0;
        }

        ApiRequest api = new ApiRequest(this, bProgressShow,new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                listView.onRefreshComplete();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        int code = json.getInt("code");
                        String msg = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
                        // The error dialog is given getParent() when this activity is hosted
                        // inside another activity, and this activity otherwise.
                        ApiRequest.showError(code, msg, getParent() != null ? getParent() : ActMySuggestion.this);
                    } else {
                        // Items are appended rather than replaced, so paging keeps earlier rows.
                        // Offset then moves on by a full pageSize, for example from 20 to 40.
                        ArrayList<Models.Suggestion> items = ResponseParser.parseSuggestionList(json);
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();

                        offset += pageSize;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The refresh indicator is ended whether the reply succeeded or not.
                listView.onRefreshComplete();
            }
        });

        try {
            ArrayList query = new ArrayList<>();
            query.add(new BasicNameValuePair("appType", "ETSUS"));
            query.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            query.add(new BasicNameValuePair("usrNo", "" + AppPrefs.getUserSession(this).getUserNo()));
            // Offset is read here, after any reset above, so a reload always sends 0.
            query.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            query.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));

            api.method = "GET";
            api.send(21037, null, query, null, null);
            api.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first. DeleteConfirmListener carries this activity and the suggestion
     * so the delete can run once the user agrees.
     */
    private void confirmDelete(final Models.Suggestion suggestion) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.str_delete), getString(R.string.yes),
                getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new DeleteConfirmListener(this, suggestion));

        confirmDialog.show();
    }

    /**
     * Opens the editor with the suggestion as an extra. Request code 1928 is the value that
     * onActivityResult checks for.
     */
    private void openEdit(Models.Suggestion suggestion) {
        Intent intent = new Intent(this, ActEditSuggestion.class);
        intent.putExtra("EXTRA_SUGGEST", suggestion);
        startActivityForResult(intent, 1928);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1928) {
            // Only RESULT_OK from the editor triggers a full reload; any other result keeps the
            // current rows and offset.
            if (resultCode == RESULT_OK) {
                loadSuggestions(true, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_suggestion);

        initViews();
        // The first load shows the progress indicator, unlike pull-to-refresh loads, which pass
        // false.
        loadSuggestions(true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen title is passed to ScreenTracker on every resume, not only on creation.
        ScreenTracker.trackScreen(this,  R.string.title_my_suggestion);
    }
}
