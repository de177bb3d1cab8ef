/*
 * Shows a pull-to-refresh list of the signed-in user's entrustment entries and lets the user add
 * people to it. onCreateView inflates the root and empty-state views, and onActivityCreated then
 * reads the user number and calls setupListView. setupListView puts a header above the list inside
 * contents_layout and starts the first loadList. loadList fetches one page using the shared pager
 * offset and limit. It appends the rows to the adapter and toggles the empty layout. Users picked
 * in ActUserSelect come back through onActivityResult, which drops anyone already listed and posts
 * the rest with sendAddedUsers.
 */
package app.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;

import app.common.Models.Entrustment;
import app.common.Models.UserInfo;
import app.common.Models.Paging;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegateListFragment extends BaseFragment{
	/**
	 * Returns a new fragment whose fields are at their defaults.
	 */
	public static DelegateListFragment newInstance(int num){
		DelegateListFragment fragment = new DelegateListFragment();
		return fragment;
	}
		
	private View rootView;
	/**
	 * Static, so every instance shares one list: the one built by the most recent setupListView,
	 * which scrollListToTop also uses.
	 */
	private static PullToRefreshListView listView;
	private UserListAdapter adapter;
	private int userNo;
	private Handler mainHandler;
	private View dividerLine;
	private TextView emptyText;
	private RelativeLayout noneLayout; 
	
	/**
	 * offset is where the next page starts, index is the row count of the last page, limit is the
	 * page size, and count mirrors offset after each load.
	 */
	private Paging pager = new Paging();
	
	/**
	 * Selects both the query key and which parsed list is shown: entUsrNo and the first list when
	 * true, reqUsrNo and the second list when false.
	 */
	private boolean toMeMode  = false;
	
	@Override
	public void onPageShown(int code) {
		
	}
	
	/**
	 * Needs rootView from onCreateView, because the list is attached to its contents_layout, and
	 * it ends by loading the first page.
	 */
	private void setupListView(){
		listView = new PullToRefreshListView(getActivity());
		// BOTH enables pull-down (reload from the start) and pull-up (next page).
		listView.setMode(Mode.BOTH);
		
		listView.getRefreshableView().setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setScrollbarFadingEnabled(false);
		// A transparent selector keeps tapped rows from showing a highlight.
		listView.getRefreshableView().setSelector(new PaintDrawable(Color.TRANSPARENT));
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		
		adapter = new UserListAdapter(getActivity(), false);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// load the next page only when the last page came back full
				if (pager.index >= pager.limit) {
					// With limit 20, a full first page leaves index 20, so this fetches from
					// offset 20; a page of 7 leaves index 7 and the else branch runs instead.
					loadList("GET", false, false);
				} else {
					// onRefreshComplete must still be called, or the pull-up indicator stays in
					// its refreshing state; here it closes after 500 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 500);
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ImageLoading.clearMemoryCache();
				
				// Resets the adapter and offset to 0 and shows progress, the same way as the first
				// load.
				loadList("GET", true, true);
			}
		});
		
		LinearLayout linearLayout = (LinearLayout)View.inflate(getActivity(), R.layout.my_delegate_header, null);
		
		TextView tvMent = (TextView)linearLayout.findViewById(R.id.tvMent);
		
		Button addButton = (Button)linearLayout.findViewById(R.id.btn_add_people);
		
		// Outside toMeMode the header text changes and the add button is hidden, so its click
		// handler cannot be reached.
		if(!toMeMode){
			tvMent.setText(R.string.to_me_delegate_ment);
			addButton.setVisibility(View.GONE);
		}
		
		this.dividerLine = linearLayout.findViewById(R.id.line);
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActUserSelect.class);
				intent.putExtra("", String.valueOf(userNo));
				intent.putExtra("ENABLE_RECENT_TAB", false);
				intent.putExtra("IS_UCNS", false);
				// Passes the adapter's current entries as select_list.
				intent.putExtra("select_list", adapter.toSummaries());
				
				// The picked users come back through onActivityResult, which does not check this
				// 1010 request code.
				startActivityForResult(intent, 1010);
				
				ScreenTracker.trackScreen(getActivity(), R.string.screen_delegate_add_user);
			}
		});
		
		// A vertical wrapper stacks the header above the list so the two fill contents_layout
		// together.
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(linearLayout);
		layout.addView(listView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

		RelativeLayout contentsLayout = (RelativeLayout) rootView
				.findViewById(R.id.contents_layout);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// Clearing the container first means a repeated setup replaces the previous header and
		// list instead of stacking a second copy.
		if (contentsLayout.getChildCount() > 0) {
			contentsLayout.removeAllViews();

		}
		contentsLayout.addView(layout, relLayoutParams);
		
		loadList("GET", true, true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before setupListView, because the add button's intent sends this number.
		userNo = AppPrefs.getUserSession(getActivity()).getUserNo();
		
		setupListView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the presence of data is checked; neither requestCode nor resultCode is examined.
		if(data != null){
			ArrayList<UserInfo> list = (ArrayList)data.getSerializableExtra("result");
			ArrayList<Entrustment> list2 = new ArrayList<Entrustment>();
			
			for(UserInfo er: list){
				boolean b = false;
				
				// Linear scan by usrNo: if the picker returns users 3, 5 and 7 and the adapter
				// already holds 5, entries are built for 3 and 7 only.
				for(UserInfo er2: (ArrayList<UserInfo>)adapter.toSummaries()){
					if(er.usrNo == er2.usrNo){
						b = true;
					}
				}
				
				// only users not yet in the list are sent
				if(b == false){
					Entrustment entrustment = new Entrustment();
					
					entrustment.usrNm = er.usrNm;
					entrustment.usrNo = er.usrNo;
					entrustment.usrPartNm = er.usrPart;
					// New entries are created active, which matches the useYn=Y filter used by
					// loadList.
					entrustment.useYn = true;
					
					list2.add(entrustment);
				}
			}
			
			// No request is made when every picked user was already listed.
			if(list2.size() > 0){
				sendAddedUsers(list2);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tag and the none_layout and txt_none views are set up here so that loadList can
		// toggle them later.
		rootView = View.inflate(getActivity(), R.layout.default_view, null);
		rootView.setTag("MyDelegateFragment");
		
		noneLayout = (RelativeLayout) rootView
				.findViewById(R.id.none_layout);
		
		ViewGroup.MarginLayoutParams relativeLayoutParams = (ViewGroup.MarginLayoutParams) noneLayout.getLayoutParams();
		relativeLayoutParams.setMargins(0, 0, 0,
				0);
		
		emptyText = (TextView) rootView.findViewById(R.id.txt_none);
		emptyText.setText(getString(R.string.empty_msg_to_me_delegate));
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public static void scrollListToTop(){
		if(listView != null){
			listView.getRefreshableView().setSelection(0);
		}
	}
	
	/**
	 * isReset clears the adapter and restarts at offset 0; otherwise the new page is appended at
	 * the current offset.
	 */
	public void loadList(String method, boolean isReset, boolean useProgress){
		if(isReset){
			adapter.clear();
			pager.offset = 0;
		}
		try{
			ApiRequest apiRequest = new ApiRequest(getActivity(),
					useProgress, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					// Stopping the refresh here keeps a failed network call from leaving the
					// indicator spinning.
					listView.onRefreshComplete();
				}
				
				@Override
				public void onResponse(Response response)
						throws Exception {
					try{
						JSONObject jobj = new JSONObject(response.body().string());
						
						// Both lists are parsed from the same response, but only the one matching
						// toMeMode is added.
						ArrayList<Entrustment> list1 = ResponseParser.parseEntrustmentList(jobj, true);
						ArrayList<Entrustment> list2 = ResponseParser.parseEntrustmentList(jobj, false);
						
						if(toMeMode){
							adapter.addItems(list1);
							
							pager.index = list1.size();
						}else{
							adapter.addItems(list2);
							
							pager.index = list2.size();
						}
						
						adapter.notifyDataSetChanged();
						// Offset grows by the size of the page just received; for example, pages
						// of 20 and then 7 leave offset and count at 27.
						pager.offset += pager.index;
						pager.count = pager.offset;
						
						// Because count is the running total, the empty layout shows only when no
						// rows have been loaded at all.
						if(pager.count > 0){
							noneLayout.setVisibility(View.GONE);
							dividerLine.setVisibility(View.VISIBLE);
						}else{
							noneLayout.setVisibility(View.VISIBLE);
							dividerLine.setVisibility(View.GONE);
						}
						listView.onRefreshComplete();
					}catch(JSONException | IOException e){
						listView.onRefreshComplete();
						e.printStackTrace();
					}
				}
			});
			
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
			
			StringBuilder searchBuilder;
			int memberNo;
			if(toMeMode){
				searchBuilder = new StringBuilder();
				searchBuilder.append("");
				searchBuilder.append("entUsrNo=");
				memberNo = AppPrefs.getUserSession(getActivity()).getUserNo();
			}else{
				searchBuilder = new StringBuilder();
				searchBuilder.append("");
				searchBuilder.append("reqUsrNo=");
				memberNo = AppPrefs.getUserSession(getActivity()).getUserNo();
			}
			// For user 42 outside toMeMode this gives "reqUsrNo=42&useYn=Y", which the next step
			// encodes as "reqUsrNo%3D42%26useYn%3DY".
			String searchValue = searchBuilder.append(memberNo).toString() + "&useYn=Y";
			
			params.add(new BasicNameValuePair("q", URLEncoder.encode(searchValue, "UTF-8")));
			
			// The pager's current offset and limit select the page, so after a reset this asks for
			// rows from 0.
			params.add(new BasicNameValuePair("offset", "" + pager.offset));
			params.add(new BasicNameValuePair("limit", "" + pager.limit));
			
			// The method is set before send, and send before execute, so the request is fully
			// configured when it runs.
			apiRequest.method = method;
			apiRequest.send(1035, null, params,
					null, null);
			
			apiRequest.execute();
			
		}catch(Exception e){}
	}
	
	/**
	 * Posts the new entries as a JSON body under the user's number, then appends them to the
	 * adapter only when the server's reply has no code field.
	 */
	public void sendAddedUsers(final ArrayList<Entrustment> el){
		try{
			ApiRequest apiRequest = new ApiRequest(getActivity(), false, new ApiRequest.ApiCallback() {
				
				@Override
				public void onResponse(Response response) throws Exception {
					try{
						JSONObject jobj = new JSONObject(response.body().string());
						
						if (jobj.isNull("code")) {
							adapter.addItems(el);
							adapter.notifyDataSetChanged();
						}else{
							// A non-null code is turned into a user-facing message by ParamParser,
							// and the list stays unchanged.
							Toast.makeText(getActivity(), ParamParser.getErrorMessage(jobj.getString("code"), getActivity()), Toast.LENGTH_SHORT).show();
						}
						
					}catch(JSONException | IOException e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(IOException e) {
					
				}
			});
			
			// The signed-in user's number is the only path segment of the request.
			String[] paths = new String[] { String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo()) };
			
			apiRequest.method = "POST";
			apiRequest.send(1036, paths,
					null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
							ParamBuilder.buildEntrustmentJson(getActivity(), el)
									.toString()), null);
			
			apiRequest.execute();
		}catch(Exception e){}
	}
}
