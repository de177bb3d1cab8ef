/*
 * Shows a pageable, pull-to-refresh list of users from which the caller picks one or more, and
 * hands the picked users back as the "result" extra when the complete button is pressed. onCreate
 * reads the launching intent first, because readIntent sets the flags and preselection list that
 * initViews passes to the title and the adapter. Every reload goes through loadUsers, which builds
 * a filtered GET request from the current tab, the search text and the paging offset, then appends
 * the parsed rows to the adapter. Checking a row calls updateSelection, which keeps selectedUsers
 * and the chips in the horizontal strip in the same order.
 */
package com.mivedor.uticket.ui.act.payment.together;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.LayoutCleaner;
import app.common.Models.Paging;
import app.common.Models.UserInfo;
import app.common.PointFormatter;
import app.common.ResponseParser;
import app.common.UserAdapter;
import app.common.AppPrefs;
import app.common.ViewCleaner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActUserSelect extends BaseActivity {
	
	private final int parentLayoutId = R.id.PARENT_LAYOUT;
	private Context context = null;
	private MyApp app = null;
	
    /**
     * Paging state shared by loadUsers and the pull-up handler: offset is where the next request
     * starts, index is how many rows the last response carried, and limit is the page size sent to
     * the server.
     */
    private Paging paging = new Paging();
	
	private UserAdapter userAdapter = null;
	
	private Handler handler = null;
    private Button recentButton;
    private Button allButton;
    private View recentIndicator;
    private View allIndicator;
    private HorizontalScrollView addedScroll;
    private LinearLayout selectedItemsLayout;
    private TextView nothingText;
    
	private RelativeLayout noneLayout; 
    private TextView noneText;
    
	private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    
    /**
     * selectList is the intent's preselection, given to the adapter; selectedUsers holds the picks
     * newest first, index-aligned with the child views of selectedItemsLayout.
     */
    private ArrayList selectList=null;
	private ArrayList selectedUsers = null;
    private PullToRefreshListView listView;
    private MyTopTitle topTitle;
	
	private String crpNo = null;
	private String savedUsrNo ="";
	private String searchText ="";
	
	/**
	 * Chooses the query in loadUsers: the all tab filters by the search text, while the recent tab
	 * filters by savedUsrNo.
	 */
	private boolean allTab =true;	//전체 보기 탭인지 아닌지
	private boolean recentTabEnabled =true;
	private boolean isUcns =true;
	private boolean giveTakeSelect  =false;
	
	public void initViews() {
		handler = new Handler(Looper.getMainLooper());
		
		noneLayout = (RelativeLayout)findViewById(R.id.none_layout);
		noneText = (TextView)findViewById(R.id.txt_none);
		
    	
    	ViewGroup.MarginLayoutParams noneMargin = (ViewGroup.MarginLayoutParams) noneLayout.getLayoutParams();
    	noneMargin.setMargins(0, 0, 0, 0);
    	
    	savedUsrNo = null;
    	
    	// MODE picks one of three SharedPreferences files, so each mode keeps its own saved user
    	// number; any value other than 1 or 2 uses the base name.
    	int opt = getIntent().getIntExtra("MODE", 0);
        String spName = "UserInfoSelectActivity";
    	if(opt == 1){
    		spName = "UserInfoSelectActivity1";
    	}else if(opt == 2){
    		spName = "UserInfoSelectActivity2";
    	}
    	final SharedPreferences sp = getSharedPreferences(spName, 0);
        savedUsrNo = sp.getString("save_usr_no", "");
    	
    	selectedUsers = new ArrayList();
        
        topTitle = (MyTopTitle) findViewById(R.id.header);
        // isUcns has already been set by readIntent, which runs before this method.
        topTitle.setTitleName(getString(isUcns?R.string.add_people:R.string.add_delegate_title));
        topTitle.setLeftButton(R.drawable.t_back_new, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
		    	finish();
			}
		});
        
        // Returns the whole selectedUsers list; the back button and onBackPressed return RESULT_OK
        // with no data instead.
        topTitle.setRightTextButton(getString(R.string.complete), new OnClickListener() {
			@Override
			public void onClick(View v) {
				PointFormatter.hideKeyboard(context, searchEdit);
				
				Intent ret = new Intent();
				ret.putExtra("result", selectedUsers);
				
				setResult(RESULT_OK, ret);
				finish();
			}
		});
    	
        // Stays disabled until updateSelectedVisibility sees at least one selected user; that
        // method only ever enables it.
        topTitle.setActivatedRightBtn(false);
        
        recentButton = (Button) findViewById(R.id.btnRecent);
        allButton = (Button) findViewById(R.id.btnAll);
        
        recentIndicator = findViewById(R.id.imgRecent);
        allIndicator = findViewById(R.id.imgAll);
        
        recentIndicator.setVisibility(View.INVISIBLE);
        allButton.setSelected(true);
        
        // The recent tab hides the search box because loadUsers ignores the search text on that
        // tab when isUcns is true, then reloads from offset 0.
        recentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recentButton.setSelected(true);
				allButton.setSelected(false);
				
				recentIndicator.setVisibility(View.VISIBLE);
				allIndicator.setVisibility(View.INVISIBLE);
				
				allTab=false;
				
				if(searchLayout != null)
					searchLayout.setVisibility(View.GONE);
				
				loadUsers(true, true);
			}
		});
        
        allButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recentButton.setSelected(false);
				allButton.setSelected(true);
				
				recentIndicator.setVisibility(View.INVISIBLE);
				allIndicator.setVisibility(View.VISIBLE);
				
				allTab=true;
				
				if(searchLayout != null)
					searchLayout.setVisibility(View.VISIBLE);
				
				loadUsers(true, true);
			}
		});
        
	    addedScroll = (HorizontalScrollView) findViewById(R.id.addedLayout);
	    selectedItemsLayout = (LinearLayout) findViewById(R.id.items);
	     
	    searchLayout = (RelativeLayout) findViewById(R.id.layoutSearch);
	    clearButton = (ImageView) findViewById(R.id.ivCancle);
	    searchEdit = (EditText) findViewById(R.id.etUserSearch);
	    // A search runs only on the keyboard's search action or on clear; typing alone just
	    // updates searchText.
	    searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
   			@Override
   			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
   				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
   					loadUsers(true, true);
   					PointFormatter.hideKeyboard(context, searchEdit);
   				}
   				return true;
   			}});
	    // Keeps searchText trimmed on every change and shows the clear icon only while it is
	    // non-empty.
	    searchEdit.addTextChangedListener(new TextWatcher() {
   			@Override
   			public void onTextChanged(CharSequence s, int start, int befor, int count) {
   				searchText = s.toString().trim();
   				
   				clearButton.setVisibility(searchText.length() > 0 ? View.VISIBLE : View.GONE);
   			}
   			@Override
   			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
   			@Override
   			public void afterTextChanged(Editable edt) {
   				searchEdit.requestFocus();
   				searchEdit.requestFocusFromTouch();
   			}
   		});
	    // Empties both the field and searchText before reloading, so the next request carries no
	    // name filter.
	    clearButton.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				searchEdit.setText("");
   				
   				v.setVisibility(View.GONE);
   				
   				searchText = "";
   				
   				loadUsers(true, true);
   			}
   		});
	    
        nothingText = (TextView) findViewById(R.id.tvNothing);
        
        // Pull to refresh listview 설정
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        
        userAdapter = new UserAdapter(this, isUcns, giveTakeSelect);
        userAdapter.setItems(selectList);
        // The adapter reports checkbox changes here; updateSelection adds or removes the user and
        // its chip, then the strip's visibility is refreshed.
        userAdapter.setOnSelectionListener(new UserAdapter.SelectionListener() {
			public void onSelectionChanged(boolean isChecked, UserInfo user) {
				updateSelection(isChecked, user);
				updateSelectedVisibility();
			}
		});
		
		listView.setTestableAdapter(userAdapter);
        listView.setAdapter(userAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){
            
			public void onPullUpToRefresh(PullToRefreshBase arg0) {
				// When the last response held fewer rows than limit, there is no next page, so the
				// spinner is just dismissed after 500 ms. Otherwise the next page is appended
				// without a progress dialog.
				if(paging.index < paging.limit){
	    			new Handler().postDelayed(new Runnable() {
	    				@Override
	    				public void run() {
	    					listView.onRefreshComplete();
	    				}}, 500);
	    		}else{
	    			loadUsers(false, false);
	    		}
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				loadUsers(true, true);
			}
        });
        
       
        
        // With a saved user number, the screen opens on the recent tab instead of the default all
        // tab.
        if(isUcns && savedUsrNo != null && savedUsrNo.length() > 0){
        	recentButton.setSelected(true);
	        allButton.setSelected(false);
	    	
	        recentIndicator.setVisibility(View.VISIBLE);
	        allIndicator.setVisibility(View.INVISIBLE);
	    	
	        allTab=false;
	    		    	
	    	if(searchLayout != null)
	    		searchLayout.setVisibility(View.GONE);
        }
        
        loadUsers(true, true);
	}
	
	/**
	 * Shows the chip strip only while something is selected.
	 */
	public void updateSelectedVisibility(){
	    if (selectedUsers.size() > 0) {
    		addedScroll.setVisibility(View.VISIBLE);
            topTitle.setActivatedRightBtn(true);
    	} else {
    		addedScroll.setVisibility(View.GONE);
    	}
	}

	public void prepareState() {
		
	}
	
	/**
	 * Must run after setContentView, since it looks up tabLayout, and before initViews, which
	 * reads isUcns, giveTakeSelect and selectList.
	 */
	public void readIntent() {
		Intent intent = getIntent();
		
		if (intent == null) 
			return;
		
		crpNo = intent.getStringExtra("crpNo");
		
		recentTabEnabled = intent.getBooleanExtra("ENABLE_RECENT_TAB", true);
		isUcns = intent.getBooleanExtra("IS_UCNS", true);
		
		if(!recentTabEnabled){
			LinearLayout tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
			tabLayout.setVisibility(View.GONE);
		}
		
		selectList = (ArrayList) intent.getSerializableExtra("select_list");
		giveTakeSelect = intent.getBooleanExtra("INTENT_DATA_GIVE_TAKE_SELECT_USER", false);
	
	}
	
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * isFirst resets the offset and empties the adapter, as on a fresh load; isProgress is passed
	 * to ApiRequest. Any exception while building the request only stops the refresh spinner.
	 */
	public void loadUsers(boolean isFirst, boolean isProgress){
		// The recent tab needs a saved user number; without one it shows the empty layout, clears
		// the list and ends the refresh after 500 ms without any request.
		if(!allTab && (savedUsrNo==null || savedUsrNo.length()<=0)) {
			noneLayout.setVisibility(View.VISIBLE);
			userAdapter.clear();
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}}, 500);
			return;
		}else{
			noneLayout.setVisibility(View.GONE);
		}
		
		try {
			if(isFirst){
				paging.offset = 0;
				userAdapter.clear();
			}
			
			ApiRequest api = new ApiRequest(this, isProgress, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					listView.onRefreshComplete();
				}
				@Override
				public void onResponse(Response response) {
					try{
						String retVal = response.body().string();
						
						JSONObject resObj = new JSONObject(retVal);
						
						ArrayList<UserInfo> users = ResponseParser.parseUserInfoList(resObj);
						
						boolean hasMyInfo =false;
						
						// the signed-in user is left out of the list
						for(int i=0;i<users.size();i++){
							if(users.get(i).usrNo ==AppPrefs.getUserSession(context).getUserNo()){
								users.remove(i);
								hasMyInfo =true;
								break;
							}
						}
						
						if(users.size() > 0)
							userAdapter.addItems(users);
						
						// index counts the removed entry too, so the offset moves by what the
						// server sent. Example: offset 0, the server returns 20 rows including the
						// signed-in user, 19 are shown, index becomes 20 and offset 20. With a
						// limit of 20, the next pull-up then requests offset 20.
						if(hasMyInfo)
							paging.index =users.size()+1;
						else
							paging.index =users.size();
						
						paging.offset += paging.index;
						paging.count =paging.offset;
						
						listView.onRefreshComplete();
					} catch (Exception e){
						listView.onRefreshComplete();
						return;
					}
				}
			});
			
			ArrayList nvps = new ArrayList();
			nvps.add(new BasicNameValuePair("appType", "ETSUS"));
			nvps.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			nvps.add(new BasicNameValuePair("offset", (paging.offset + "")));
			nvps.add(new BasicNameValuePair("limit", (paging.limit + "")));
			
			String tmpUsrNo =null;
			String tmpUsrNm =null;
			String tmpUsrPart =null;
			
			// Inside this branch !isUcns is false, so the all tab sends the search text as both
			// usrNm and usrPart with no usrNo, and the recent tab sends only usrNo. When isUcns is
			// false, the search text is always sent and usrNo never is.
			if(isUcns){
				tmpUsrNo = allTab?"":savedUsrNo;
			tmpUsrNm = (allTab || !isUcns)?searchText:"";
			tmpUsrPart = (allTab || !isUcns)?searchText:"";
			}else{
				tmpUsrNm = searchText;
				tmpUsrPart = searchText;
			}
			
			String tmpVal = null;
			// The corporation number comes from the session, not from the crpNo intent extra.
			tmpVal = "crpNo=" + AppPrefs.getUserSession(this).getCrpNo();
			
			if(tmpUsrNo != null && tmpUsrNo.length() > 0)
				tmpVal += ("&usrNo=" + tmpUsrNo);
			
			if(tmpUsrNm != null && tmpUsrNm.length() > 0)
				tmpVal += ("&usrNm=" + searchText);

			if(tmpUsrPart != null && tmpUsrPart.length() > 0)
				tmpVal += ("&usrPart=" + searchText);
			
			// The assembled filter string is URL-encoded as a whole and sent as the single
			// parameter q. Empty filter values are left out entirely.
			nvps.add(new BasicNameValuePair("q", URLEncoder.encode(tmpVal, "UTF-8")));

			api.method = "GET";
			
			api.send(1011, null, nvps, null, null);
			api.execute();
		} catch (Exception e) {
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * Selecting a user already in the list is ignored, so there are no duplicates. Deselecting
	 * removes the list entry and the chip at the same index, which is correct only while both are
	 * inserted at position 0.
	 */
	public void updateSelection(boolean selected, final UserInfo user) {
	    for (int i = 0; i < selectedUsers.size(); i++) {
	      int selectedNo = ((UserInfo)selectedUsers.get(i)).usrNo;
	      if (selected) {
	        if (selectedNo == user.usrNo) return;
	      } else {
	        if (selectedNo == user.usrNo) {
	          selectedUsers.remove(i);
	          if (this.selectedItemsLayout.getChildAt(i) != null) {
	        	  this.selectedItemsLayout.removeViewAt(i);
	          }
	          return;
	        } 
	      } 
	    } 
	    // Both the list entry and its chip go in at index 0, keeping the two index-aligned.
	    if (selected) {
	      selectedUsers.add(0, user);
	      View cell = View.inflate((Context)this, R.layout.selected_user_cell, null);
	      ((TextView)cell.findViewById(R.id.tvName)).setText(user.usrNm);
	      // Tapping a chip deselects that user, unchecks the matching adapter row by usrNo and
	      // refreshes the strip.
	      cell.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	              ActUserSelect.this.updateSelection(false, user);
	              ActUserSelect.this.userAdapter.setChecked(false, user.usrNo);
	              ActUserSelect.this.updateSelectedVisibility();
	            }
	          });
	      this.selectedItemsLayout.addView(cell, 0);
	    } 
	}

	/**
	 * Initializes MyApp if it is not yet initialized, then runs prepareState, readIntent and
	 * initViews in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_select);
		context = this;
		
		app = (MyApp) getApplication();
		if(!((MyApp)getApplication()).initialized){
			((MyApp)getApplication()).initWithContext(context);
		}
		
		prepareState();
		readIntent();
		
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases the adapter and drops the selection and context references, then clears the view
	 * hierarchy before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		context = null;
		
		if (userAdapter != null) {
			userAdapter.release();
			userAdapter = null;
		}
		
		selectedUsers =null;
		
		LayoutCleaner.clean(getParent(), parentLayoutId);
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}
}
