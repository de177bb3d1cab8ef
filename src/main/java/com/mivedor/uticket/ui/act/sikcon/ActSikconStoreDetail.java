/*
 * Shows one brand's goods in a paged grid under a header with the brand name, category and the
 * user's balance. The brand comes from the intent. initViews builds the header, wires
 * pull-to-refresh, scroll paging and the top button, then starts the first load. Each page request
 * hands its result to ItemsResponseHandler, which appends to items, asks for the balance and posts
 * ItemsLoadedTask to rebind the grid. A check toggle switches between the full list and
 * applyFilter's affordable, price-sorted subset, with cashAmount and limitEnabled deciding what
 * counts as affordable.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.Models.Brand;
import app.common.Models.GoodsDetail;
import app.common.Models.UserCash;
import app.common.GoodsAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSikconStoreDetail extends BaseActivity {

	/**
	 * Set to this in onCreate; ItemsResponseHandler casts it back to Activity to post work to the
	 * UI thread, so it must stay an Activity.
	 */
	Context context = null;
	private Activity activity = null;
	private MyApp app = null;
	
	private RequestManager imageLoader = null;
	private LayoutInflater inflater = null;

	private GoodsAdapter adapter = null;
	/**
	 * All goods loaded so far, in arrival order. ItemsResponseHandler appends to it, and its size
	 * is the next page's offset. resetItems replaces it with a new list rather than clearing it.
	 */
	ArrayList items = new ArrayList();
	/**
	 * Rebuilt by applyFilter on each call and bound to the grid while the check toggle is
	 * selected.
	 */
	private ArrayList filteredItems = new ArrayList();
	private int cashAmount = 0;	// 사용 가능한 식권 보유금액
	private boolean limitEnabled = false;  //보유금액 제한 여부
	/**
	 * Last lastInScreen value that triggered a page load, so repeated scroll callbacks at the same
	 * end position request only once; reset to 0 with the list.
	 */
	private int lastScrollIndex = 0;
	private Models.Brand brandInfo = null;
	
	// Views

	//보유 식권 금액
	private TextView myCashView;
	//보유금액 한계치
	private TextView limitText;
	//보유금액 단위
	private TextView  unitText;
	
	private GridViewWithHeaderAndFooter gridView = null;
	
	/**
	 * Its selected state is the filter toggle; ItemsLoadedTask reads it after each load to choose
	 * the filtered or full view.
	 */
	LinearLayout checkLayout;
	private ImageView checkIcon;
	
	/**
	 * ItemsResponseHandler stops this spinner when a response or failure arrives.
	 */
	SwipeRefreshLayout refreshLayout = null;
	

	/**
	 * Needs context, imageLoader, brandInfo and limitEnabled already set, which is why onCreate
	 * calls it last. The header is inflated without a parent and added to the grid, so header
	 * views are looked up on it, while the top button comes from the activity layout.
	 */
	public void initViews() {

		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.ly_SwipeRefresh);
		gridView = (GridViewWithHeaderAndFooter)findViewById(R.id.grid_Goods);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View _headerView = inflater.inflate(R.layout.ly_sikcon_store_detail_header, null, false);
				
		ImageView brandImage = (ImageView)_headerView.findViewById(R.id.iv_StoreIcon);
		ImageView topButton = (ImageView)findViewById(R.id.btnTop);
		TextView brandText = (TextView)_headerView.findViewById(R.id.tv_Name);
		TextView categoryText = (TextView)_headerView.findViewById(R.id.tv_Category);		
		limitText = (TextView)_headerView.findViewById(R.id.txt1);
		unitText = (TextView)_headerView.findViewById(R.id.txtUnit);
		LinearLayout backButton = (LinearLayout)_headerView.findViewById(R.id.btnBack);
		checkLayout = (LinearLayout)_headerView.findViewById(R.id.btnCheck);
		checkIcon = (ImageView)_headerView.findViewById(R.id.iv_Check);
		
		checkLayout.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		
		myCashView = (TextView)_headerView.findViewById(R.id.tv_MyCash);
		
		Brand b = brandInfo;
		if (b != null) {
			
			brandText.setText(b.brdNm);
			categoryText.setText(b.cateNm);
		}
		
		// With the limit flag on, the label near the balance is switched to R.string.meal_max;
		// otherwise the layout's own text stays.
		if (limitEnabled) {
			limitText.setText(getString(R.string.meal_max));
		}
					
		imageLoader.load(b.brdImgUrl).into(brandImage);
		
		gridView.addHeaderView(_headerView);
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh drops the loaded items and fetches again from offset 0,
				// scrolling to the top.
				resetItems();
				loadItems(true, true);
			}
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
		    public void onScroll(AbsListView view, int firstVisibleItem,
		            int visibleItemCount, int totalItemCount) {
				if(view.getId() == R.id.grid_Goods) {
					// Nothing is paged until the first response has filled items, so the empty
					// grid at start does not trigger a second load.
					if (items.size() == 0) return;
		    		
		    		// Load the next page once the end of the list is on screen
		    		int lastInScreen = firstVisibleItem + visibleItemCount;
		    		
		    		// The top button appears once the first visible position is past 1 and hides
		    		// again near the top.
		    		if(firstVisibleItem > 1) topButton.setVisibility(View.VISIBLE);
		    		else topButton.setVisibility(View.GONE);
		    		// Example: firstVisibleItem 15 and visibleItemCount 6 give 21; if
		    		// totalItemCount is 21 and 21 is not already recorded, the next page is
		    		// requested, and later callbacks at 21 are ignored until the total grows.
		    		if((lastInScreen == totalItemCount)&&(lastScrollIndex!=lastInScreen)) {
		    			lastScrollIndex = lastInScreen;
			            loadItems(false, true);
			        }
		    	}
		    }

		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }

		});
		
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridView.smoothScrollToPosition(0);
				
			}
		});
		
		// First load: binds an adapter over the empty list, then requests page one.
		reloadItems(true);
	}
	
	public void readIntentExtras() {
		
		// brand_info must carry a Serializable Brand; initViews and loadItems read its fields.
		brandInfo = (Brand)getIntent().getSerializableExtra("brand_info");
		String limitChk = AppPrefs.getUserSession(this).getPullDownYn();
		// Only the exact string Y turns the limit on; null or any other value leaves it off.
		limitEnabled = limitChk != null && limitChk.equals("Y");
	}
	
	public void resetItems() {
		
		lastScrollIndex = 0;
		// The grid keeps its current adapter until a response installs one over the new list.
		adapter = null;
		items = new ArrayList();
	}
	public void refreshAdapter()
	{
		adapter = new GoodsAdapter(context, 0, items, app, imageLoader, false);
		gridView.setAdapter(adapter);	
	}
	/**
	 * Rebinds the full list with a new adapter and moves to 0 or to index. ItemsLoadedTask passes
	 * the item count from before the newest page, so that page's first item is selected.
	 */
	public void applyAdapterAndSelect(boolean scrollToTop, int index) {
		
		adapter = new GoodsAdapter(context, 0, items, app, imageLoader, false);
		gridView.setAdapter(adapter);
		
		if (scrollToTop) gridView.setSelection(0);
		else gridView.setSelection(index);
	}
	
	public void reloadItems(boolean showProgress) {
		
		refreshAdapter();
		loadItems(true, true);
	}

	public void loadItems(final boolean scrollToTop, boolean showProgress) {

		try {
			
			ApiRequest apiReq = new ApiRequest(activity, showProgress, new ItemsResponseHandler(this, scrollToTop));

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // The offset is the number of items already held; with pages of 20, after two full
            // pages the next request asks for offset 40.
            params.add(new BasicNameValuePair("offset",  "" + items.size()));
            params.add(new BasicNameValuePair("limit", "20"));

            String query = "brdNo=" + brandInfo.brdNo;


            // The whole brdNo=value pair is URL-encoded into the q parameter, so the equals sign
            // is sent as %3D.
            query = URLEncoder.encode(query, "UTF-8");

            params.add(new BasicNameValuePair("q", query));

            apiReq.method = "GET";
            apiReq.send(1223, null, params, null, null);
			apiReq.execute();

		} catch (Exception e) {
		}
	}
	/**
	 * Requests the user's balance for the store of the first loaded item, shows it in the header
	 * and keeps it in cashAmount for applyFilter. If items is empty, items.get(0) throws before
	 * the request is sent and the catch returns without a request.
	 */
	public void loadCashAmount(boolean showProgress) {
		
		try {					
			ApiRequest apiReq = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {
				
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}
				@Override
				public void onResponse(Response response) throws Exception {
									try {
									JSONObject resObj = new JSONObject(response.body().string());
									ArrayList items = ResponseParser.parseUserCashList(ActSikconStoreDetail.this, resObj);
									UserCash c;
									if(items !=null && items.size()>0)
									{
										c = (UserCash)items.get(0);
										// Only the first entry's validCash is used; no entries
										// means a balance of 0.
										cashAmount = c.validCash;
									}
									else
									{
										cashAmount = 0;
									}
									// A negative balance with the limit flag on is shown as no
									// limit: the unit is hidden and the no_limit text replaces the
									// number.
									if (limitEnabled && cashAmount < 0) {
										unitText.setVisibility(View.GONE);
										myCashView.setText(getString(R.string.no_limit));
										
									} else {
										myCashView.setText(PointFormatter.formatNumberWithCommas(cashAmount + ""));
									}
								}  catch (JSONException e) {
								} catch (IOException ie) {
								}
							
				}
				
			});
			
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            // strNo comes from the first loaded item, so this call only goes out once a page has
            // arrived.
            params.add(new BasicNameValuePair("strNo", ((GoodsDetail) items.get(0)).strNo + ""));
            params.add(new BasicNameValuePair("uid", AppPrefs.getUserSession(this).getUserNo() + ""));
            
            // The user number is sent both as a path variable and as the uid parameter.
            String[] pathVars = {AppPrefs.getUserSession(this).getUserNo() + ""};
            
            apiReq.method = "GET";
            apiReq.send(1204, pathVars, params, null, null);
			apiReq.execute();
			
		} catch (Exception e) {
		}
	}
	
	public void initHook() {
		// Intentionally empty.
	}
	
	/**
	 * Keeps only items whose price is within cashAmount, or all of them when the balance is
	 * unlimited, sorted by ascending price. Equal prices keep their loaded order.
	 */
	public void applyFilter(boolean scrollToTop) {
		
		filteredItems = new ArrayList();
		
		for (GoodsDetail g : (ArrayList<GoodsDetail>) items) {			
			// An item qualifies when the balance counts as unlimited or covers its price; with
			// cashAmount 5000, a 4500 item is kept and a 5500 item is dropped.
			if ((limitEnabled && cashAmount < 0) || cashAmount >= g.price) {
				filteredItems.add(g);
			}
			filteredItems.sort(new Comparator<GoodsDetail>() {
			    @Override
			    public int compare(GoodsDetail lhs, GoodsDetail rhs) {
			        return lhs.price > rhs.price ? 1 : (lhs.price < rhs.price ? -1 : 0);
			    }
			});
			
			adapter = new GoodsAdapter(context, 0, filteredItems, app, imageLoader, false);
			gridView.setAdapter(adapter);
			
			if (scrollToTop) gridView.setSelection(filteredItems.size());
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();

			switch(id) {

				case R.id.btnBack: finish(); break;
				case R.id.btnCheck:
					// Selected means the filter is on: unchecking rebinds the full items list,
					// checking rebinds the filtered subset without changing the selection.
					if(v.isSelected())
					{
						checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_nor));
						v.setSelected(false);
						refreshAdapter();
					}
					else
					{
						checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_sel));
						v.setSelected(true);
						applyFilter(false);
					}
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 1002 from a launched screen discards the loaded goods and reloads from the
		// first page, whatever the request code.
		switch (resultCode) {
		case 1002:
			resetItems();
			loadItems(true, true);
			break;
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_sikcon_brand);
		
		// Both fields point at this activity and must be set before initViews, which inflates
		// through context.
		context = activity = this;
		app = (MyApp) getApplication();
		
		// The application object is initialized here if nothing has done so yet, before anything
		// below uses it.
		if (!app.initialized) app.initWithContext(context);
		
		imageLoader = Glide.with(context);
		
		// Extras are read before initViews because the header and the first request use brandInfo
		// and limitEnabled.
		readIntentExtras();
		initHook();
		initViews();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Tracked on every resume, not only on first creation.
		ScreenTracker.trackScreen(this, R.string.screen_sikcon_brand_detail);
	}
	

}
