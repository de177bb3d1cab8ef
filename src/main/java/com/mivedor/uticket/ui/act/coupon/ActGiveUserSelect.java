/*
 * Lets the user search and page through users and returns the chosen one to the caller.
 * requestUsers builds a paged GET from the session's auth key, the company number and the search
 * box text. Its callback appends the parsed users to the adapter and advances pageInfo. Pull-down,
 * the search key and the clear button start over from offset zero, while pull-up loads the next
 * page only when the last page was full. Picking a user finishes with RESULT_OK and the
 * Models.UserInfo under "UserInfo".
 */
package com.mivedor.uticket.ui.act.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActGiveUserSelect extends BaseActivity {
	
	private	PullToRefreshListView	listView = null;
	private	UserListAdapter			adapter = null;
	private EditText searchEdit = null;
	private ImageView cancelButton = null;
	
	/**
	 * Shared paging state: offset is the next start position, index the size of the last page and
	 * limit the page size sent to the server.
	 */
	private Models.Paging pageInfo = new Models.Paging();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_give_user_select);
        
		initViews();
		// Must run after initViews, because requestUsers uses the adapter, list view and search
		// box created there.
		requestUsers(true, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.title_select_user);
	}
	
	private void initViews() {
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		listView = (PullToRefreshListView)findViewById(R.id.v_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        
        Intent i = getIntent();
        // Passed to the adapter as the flag for showing user names.
        boolean isVisblePosition = i.getBooleanExtra("isVisiblePosition", false);
        
        adapter = new UserListAdapter(this, 0);
        adapter.setShowUserName(isVisblePosition);
        adapter.setListener(new UserListAdapter.UserSelectListener() {

			@Override
			public void onUserSelected(Models.UserInfo ev) {
				Intent i = new Intent(ActGiveUserSelect.this, ActGiveCoupon.class);
		        i.putExtra("UserInfo", ev);
		        setResult(Activity.RESULT_OK, i);
		        finish();
			}
		});
        listView.setTestableAdapter(adapter);
        listView.setAdapter(adapter);
        // 새로고침 및 다음페이지 요청처리
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A last page as big as the limit means more may follow. For example, with limit
				// 20 a page of 20 fetches again, while a page of 7 only closes the spinner.
				if (pageInfo.index >= pageInfo.limit) {
					requestUsers(false, false);
				} else {
					// The short delay lets the pull-up gesture settle before onRefreshComplete
					// closes the spinner.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 500);
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				requestUsers(true, true);
			}
		});
		
		searchEdit = (EditText)findViewById(R.id.et_search);
        searchEdit.clearFocus();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestUsers(true, true);
                    PointFormatter.hideKeyboard(ActGiveUserSelect.this, searchEdit);
                }
                // Returning true for every action consumes it, so other keyboard actions do
                // nothing here.
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cancelButton is assigned below this listener. It is only read when the text
                // changes, which happens after initViews has finished.
                if(s.length() > 0) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                searchEdit.requestFocus();
                searchEdit.requestFocusFromTouch();
            }
        });
        
        cancelButton = (ImageView)findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                cancelButton.setVisibility(View.GONE);
                requestUsers(true, true);
            }
        });
        
	}
	
	/**
	 * initialize restarts from offset zero and empties the adapter before the request goes out;
	 * showProgress is passed to ApiRequest. Any exception while building the request ends the
	 * refresh animation.
	 */
	private void requestUsers(final boolean initialize, boolean showProgress) {
	    try {
	        if (initialize) {
	            pageInfo.offset = 0;
	            adapter.clearUsers();
	        }
	        
	        ApiRequest api = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {
	            
	            @Override
	            public void onFailure(IOException arg0) {
	                listView.onRefreshComplete();
	            }
	            
	            @Override
	            public void onResponse(Response arg0) {
	                try {
	                    JSONObject jsonBody = new JSONObject(arg0.body().string());
	                    ArrayList list = ResponseParser.parseUserInfoList(jsonBody);
	                    
	                    if (list.size() > 0) {
                            adapter.addUsers(list);
                        }
	                    
	                    // Example: offset 20 and a reply of 20 users leaves index 20, offset 40
	                    // and count 40.
	                    pageInfo.index = list.size();
                        pageInfo.offset += pageInfo.index;
                        pageInfo.count = pageInfo.offset;
	                    
	                    // onRefreshComplete() ends the pull-to-refresh animation; each path here calls it so the
	                    // spinner never stays open.
	                    listView.onRefreshComplete();
	                    
	                } catch (Exception e) {
                        listView.onRefreshComplete();
                    }
	            }
	        });
	        
	        ArrayList pairs = new ArrayList();
	        pairs.add(new BasicNameValuePair("appType", "ETSUS"));
            pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            
            String param = "crpNo=" + AppPrefs.getUserSession(this).getCrpNo();
            String keyWord = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyWord)) {
                // The same keyword is sent as both the name filter and the part filter.
                param += "&usrNm=" + keyWord;
                param += "&usrPart=" + keyWord;
            }
            // The whole filter string is URL-encoded into a single q value, sent alongside offset
            // and limit.
            pairs.add(new BasicNameValuePair("q", URLEncoder.encode(param, "UTF-8")));
            pairs.add(new BasicNameValuePair("offset", "" + pageInfo.offset));
            pairs.add(new BasicNameValuePair("limit", "" + pageInfo.limit));
            
            api.method = "GET";
            api.send(1011, null, pairs, null, null);
            api.execute();
        } catch (Exception e) {
            listView.onRefreshComplete();
        }
	}
}
