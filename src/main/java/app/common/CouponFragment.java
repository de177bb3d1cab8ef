/*
 * Shows the user's coupons in a pull-to-refresh list with two tabs: coupons usable now, and
 * coupons within a chosen date range. Every load goes through loadCoupons, which builds a GET
 * request from the session's auth key and an encoded query; its callback fills the adapter and
 * moves the paging state forward. The tab buttons, the date-range buttons and a calendar activity
 * (answered in onActivityResult) change tabIndex, startDay and endDay, and most of them then
 * reload from offset zero. initViews must run before selectDateRange or loadCoupons, because both
 * use the views and adapter it sets up.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.calendar.ActCalendar;
import com.mivedor.uticket.ui.act.main.ActMain;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment {
	/**
	 * When set, the next onResume reloads the list from offset zero and then clears the flag.
	 */
	public static boolean refreshPending = false;
	
	private MyApp app = null;
	///////////////////// Views ///////////////////////
	private View rootView;
	private PullToRefreshListView listView;
	/**
	 * Static, so each initViews replaces it, and loadCoupons and its callback fill whichever
	 * adapter was made last.
	 */
	private static ReceivedCouponAdapter adapter;
	/**
	 * offset is where the next request starts, index is the size of the last page received, and
	 * count is kept equal to offset.
	 */
	private Models.Paging paging = new Models.Paging();
	
	private View searchView;
	private View tab0Indicator;
	private View tab1Indicator;
	private Button tab0Button;
	private Button tab1Button;
	
	private int[] dateButtonIds = {R.id.bt_today, R.id.bt_week, R.id.bt_month, R.id.bt_directly};
	private SimpleDateFormat dateFormat;
	private View dateSearchView;
	private TextView startDayView;
	private TextView endDayView;
	/**
	 * Says which day the calendar activity is picking; it is sent to that activity as isStartDay.
	 */
	private boolean pickingStartDay = true;
	private String startDay;
	private String endDay;
	/**
	 * While true, loadCoupons returns at once; it is set false on a response, a failure or an
	 * error while building the request.
	 */
	private boolean loading = false;
	private int tabIndex = 0; //0 : 사용 가능, 1 : 기간 설정 조회 
	
	/**
	 * Set in onCreate to the newest instance; null until the first onCreate runs.
	 */
	static CouponFragment instance = null;
	
	public static CouponFragment getInstance() {
		return instance;
	}
	
	public CouponFragment() {
	}
	
	
	private void initViews(View root) {
		searchView = root.findViewById(R.id.v_search);
		// Tab 0 asks only for usable coupons and sends no dates, so the date search bar starts
		// hidden.
		if(tabIndex == 0) {
			searchView.setVisibility(View.GONE);
		}
		
		listView = (PullToRefreshListView) root.findViewById(R.id.v_list);
		listView.setEmptyView(root.findViewById(R.id.v_empty));
		listView.getRefreshableView().setDivider(null);
		
		// Pull from either end: a pull down refreshes from the top, a pull up loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A full last page means more may follow. For example, if a refresh returned 15
				// items, index and offset become 15, and a pull-up fetches from offset 15 only
				// when 15 reaches limit. Otherwise the spinner is just closed after half a second.
				if(paging.index >= paging.limit) {
					loadCoupons(false, true);
				} else {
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
				// A pull refresh first drops the images cached in memory, then reloads.
				ImageLoading.clearMemoryCache();
				try {
					ActMain.getInstance().requestNotiCount();
				} catch(Exception e) {
					e.printStackTrace();
				}
				loadCoupons(true, false);
			}
	    });
		
		adapter = new ReceivedCouponAdapter(this.getContext());
		
		listView.setTestableAdapter(adapter);
			
		listView.setAdapter(adapter);
		///////////// 상단 탭
		tab0Button = (Button) root.findViewById(R.id.bt_tab0);
		tab1Button = (Button) root.findViewById(R.id.bt_tab1);
		tab0Indicator = root.findViewById(R.id.iv_tab0);
		tab1Indicator = root.findViewById(R.id.iv_tab1);
		
		tab0Button.setOnClickListener(clickListener);
		tab1Button.setOnClickListener(clickListener);
		
		tab0Button.setSelected(true);
		tab1Button.setSelected(false);
		tab0Indicator.setVisibility(View.VISIBLE);
		tab1Indicator.setVisibility(View.INVISIBLE);
		
		/////////////// 날짜 검색
		dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// Both days start as today in yyyy.MM.dd form; loadCoupons removes the dots before sending
		// them.
		startDay = dateFormat.format(Calendar.getInstance().getTime());
		endDay = dateFormat.format(Calendar.getInstance().getTime());
		dateSearchView = root.findViewById(R.id.v_date_search);
		startDayView = (TextView) root.findViewById(R.id.tv_start_day);
		endDayView = (TextView) root.findViewById(R.id.tv_end_day);
		for(int id : dateButtonIds) {
			((Button)root.findViewById(id)).setOnClickListener(clickListener);
		}
		startDayView.setText(startDay);
		endDayView.setText(endDay);
		
		//기본선택
		selectDateRange(0);
		
		startDayView.setOnClickListener(clickListener);
		endDayView.setOnClickListener(clickListener);
		endDayView.setOnClickListener(clickListener);
		
		root.findViewById(R.id.bt_search).setOnClickListener(clickListener);
	}
	
	
	/**
	 * Returns a new instance of this fragment.
	 */
	public static CouponFragment newInstance(int sectionNumber) {
		CouponFragment fragment = new CouponFragment();
		return fragment;
	}
	
	/**
	 * Marks button i of dateButtonIds as selected and restyles the rest. The first and last
	 * buttons keep their backgrounds. A middle button after i gets the right-side style and one
	 * before i gets the left-side style, while a selected middle button keeps its current one. For
	 * example, i = 1 sets button 2 to the right style and leaves buttons 0, 1 and 3 as they are.
	 */
	private void selectDateRange(int i) {
		for(int j = 0; j < dateButtonIds.length; j++) {
			Button btn = (Button)rootView.findViewById(dateButtonIds[j]);
			// The date entry panel shows only for index 3, the direct-input button; indexes 0 to 2
			// hide it.
			if(i == 0 || i == 1 || i == 2) dateSearchView.setVisibility(View.GONE);
			else if(i == 3) dateSearchView.setVisibility(View.VISIBLE);

			btn.setSelected(j == i);
			
			if(j != 0 && j != dateButtonIds.length - 1) {
				if(j > i) {
					btn.setBackground(getResources().getDrawable(R.drawable.one_week_btn_right_style));
				} else if(j < i) {
					btn.setBackground(getResources().getDrawable(R.drawable.one_week_btn_left_style));
				}
			}
			
			btn.setTextColor(getResources().getColor(j == i ? R.color.white : R.color.p_black60));
			btn.setTypeface(j == i ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentActivity activity = getActivity(); 
		app = (MyApp)this.getActivity().getApplication();
		// The application is initialized with this activity before anything else uses it.
		if(!app.initialized) app.initWithActivity(activity);
		instance = this;
		
		Bundle param4analytics = new Bundle();
		param4analytics.putString("content", getString(R.string.coupon));
		param4analytics.putString("content_type", "visible");
		analytics = FirebaseAnalytics.getInstance(activity);
		analytics.logEvent("tab", param4analytics);
	}	
	private FirebaseAnalytics analytics; 

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(this.getActivity(), R.layout.default_view_fr_coupon, null);
		initViews(rootView);
		// The first load shows the progress indicator and starts from the adapter's reset state.
		loadCoupons(true, true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshPending) {
			loadCoupons(true, true);
		}
		// The flag is cleared whether or not a reload ran, so one request to refresh gives at most
		// one reload.
		refreshPending = false;
		
	}

	@Override
	public void onPageShown(int index) {
		ScreenTracker.trackScreen(this.getActivity(), R.string.screen_tab_coupon);
	}
	
	public void loadCoupons(boolean refresh, boolean withIndicator) {
		try {
			if (loading) {
				return;
			}
			// A refresh clears the adapter and rewinds offset before the request is built, so the
			// query asks for offset 0.
			if(refresh) {
				adapter.reset();
		    	paging.offset = 0; 
			}
			
			// A final copy that the anonymous callback can read after this method returns.
			final boolean refresh2 = refresh;
			ApiRequest apiRequest = new ApiRequest(CouponFragment.this.getActivity(), withIndicator, new ApiRequest.ApiCallback() {
				
				@Override
				public void onFailure(IOException e) {
					listView.onRefreshComplete();
					loading = false;
				}
				
				@Override
				public void onResponse(Response response) {
					loading = false;
					try {
						// If the body cannot be read or parsed, control goes to the catch below,
						// which only closes the spinner and leaves the list as it was.
						JSONObject obj = new JSONObject(response.body().string());
						// A non-null code is an error; the list is left as it was and the spinner
						// is closed.
						if(!obj.isNull("code")) {
							String msg = !obj.isNull("codeMsg")?obj.getString("codeMsg"):"";
							ApiRequest.showError(obj.getInt("code"), msg, CouponFragment.this.getActivity());
							listView.onRefreshComplete();
							
						} else {
							ArrayList result = ResponseParser.parseGiftCouponList(obj);
							if(refresh2) adapter.clearItems();
							adapter.addItems(result);
							adapter.notifyDataSetChanged();
							// For example, offset 20 plus a page of 7 items gives index 7, then
							// offset and count 27.
							paging.index = result.size();
							paging.offset = paging.offset + paging.index;
							paging.count = paging.offset;
							
							listView.onRefreshComplete();
							if(refresh2 && adapter.getCount() > 0) {
								listView.setAdapter(adapter);
							}
						}
					} catch(Exception e) {
						listView.onRefreshComplete();	
						e.printStackTrace();
					}
				}
			});
			ArrayList<NameValuePair> params;
			// Tab 0 asks for usable coupons (useAvYn=Y) with no date range.
			if(tabIndex == 0) {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appType", "ETSUS"));
				params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
				String q = "";
				q += "usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
				q += "&useAvYn=Y";
				// The whole q string is URL-encoded as one value, so its & and = travel inside the
				// single q parameter.
				params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
				params.add(new BasicNameValuePair("offset", "" + paging.offset));
				params.add(new BasicNameValuePair("limit", "" + paging.limit));
			} else {
				params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appType", "ETSUS"));
				params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
				String q = "";
				q += "usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
				q += "&useAvYn=N";
				q += "&startDay=" + startDay.replace(".", "");
				q += "&endDay=" + endDay.replace(".", "");
				params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
				params.add(new BasicNameValuePair("offset", "" + paging.offset));
				params.add(new BasicNameValuePair("limit", "" + paging.limit));
			}
			apiRequest.method = "GET";
			apiRequest.send(2107, null, params, null, null);
			apiRequest.execute();
			
		} catch (Exception e) {
			loading = false;
			e.printStackTrace();
		}
	}
	
	/**********
	 * Calendar result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1009 is the request code the click listener uses to start the calendar; a result code of
		// 0 (RESULT_CANCELED) changes nothing.
		if(requestCode == 1009 && resultCode != 0) {
			// Only the day named by isStartDay and its label are updated; the other day keeps its
			// value.
			boolean isStartDay = data.getBooleanExtra("isStartDay", false);
			
			TextView tv = null;
			if(isStartDay) {
				startDay = data.getStringExtra("startDay");
				tv = startDayView;
			} else {
				endDay = data.getStringExtra("endDay");
				tv = endDayView;
			}
			tv.setText(isStartDay ? startDay:endDay);
		}
	}

	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The week and month ranges count back from device time, and so does their end day.
			Calendar date = Calendar.getInstance();
			Date today = new Date();
			
			switch (v.getId()) {
			case R.id.bt_search:
				loadCoupons(true, false);
				break;
			case R.id.tv_start_day:
			case R.id.tv_end_day:
				// One calendar activity serves both day labels; this flag tells it which one the
				// user tapped.
				pickingStartDay = v.getId() == R.id.tv_start_day;
				Intent intent = new Intent(getActivity(), ActCalendar.class);
				intent.addFlags(0x20000000);
				intent.putExtra("startDay", startDay);
				intent.putExtra("endDay", endDay);
				intent.putExtra("isStartDay", pickingStartDay);
				
				CouponFragment.this.startActivityForResult(intent, 1009);
				CouponFragment.this.getActivity().overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
				break;
			case R.id.bt_tab0:
				// Switching to either tab resets the range selection and both days to today, then
				// reloads from the top with the indicator.
				tabIndex = 0;
				tab0Button.setSelected(true);
				tab1Button.setSelected(false);
				searchView.setVisibility(View.GONE);
				tab0Indicator.setVisibility(View.VISIBLE);
				tab1Indicator.setVisibility(View.INVISIBLE);
				selectDateRange(0);
				startDay = dateFormat.format(Calendar.getInstance().getTime());
				endDay = dateFormat.format(Calendar.getInstance().getTime());
				loadCoupons(true, true);
				break;
			case R.id.bt_tab1:
				tabIndex = 1;
				tab0Button.setSelected(false);
				tab1Button.setSelected(true);
				searchView.setVisibility(View.VISIBLE);
				tab0Indicator.setVisibility(View.INVISIBLE);
				tab1Indicator.setVisibility(View.VISIBLE);
				selectDateRange(0);
				startDay = dateFormat.format(Calendar.getInstance().getTime());
				endDay = dateFormat.format(Calendar.getInstance().getTime());
				loadCoupons(true, true);
				break;
			// Direct input only shows the date panel; nothing reloads until the search button is
			// pressed.
			case R.id.bt_directly:
				selectDateRange(3);
				break;
			case R.id.bt_month:
				date.setTime(today);
				// Going back 29 days gives a 30-day range that includes today.
				date.add(Calendar.DAY_OF_YEAR, -29);
				Date monthBefore = date.getTime();
				selectDateRange(2);
				startDay = dateFormat.format(monthBefore);
				endDay = dateFormat.format(Calendar.getInstance().getTime());
				startDayView.setText(startDay);
				endDayView.setText(endDay);
				loadCoupons(true, false);
				break;
			case R.id.bt_week:
				date.setTime(today);
				// Going back 6 days gives a 7-day range that includes today.
				date.add(Calendar.DAY_OF_YEAR, -6);
				Date weekBefore = date.getTime();
				selectDateRange(1);
				startDay = dateFormat.format(weekBefore);
				endDay = dateFormat.format(Calendar.getInstance().getTime());
				startDayView.setText(startDay);
				endDayView.setText(endDay);
				loadCoupons(true, false);
				break;
			case R.id.bt_today:
				selectDateRange(0);
				startDay = dateFormat.format(Calendar.getInstance().getTime());
				endDay = dateFormat.format(Calendar.getInstance().getTime());
				startDayView.setText(startDay);
				endDayView.setText(endDay);
				loadCoupons(true, false);
				break;
			}
		}
	};
	
	/**
	 * performClick sends the change through the same click handler, so the tab state, date reset
	 * and reload match a real tap; values other than 0 and 1 do nothing.
	 */
	public void selectTab(int i) {
		switch(i) {
		case 0:
			tab0Button.performClick();
			break;
		case 1:
			tab1Button.performClick();
			break;
		}
	}
}
