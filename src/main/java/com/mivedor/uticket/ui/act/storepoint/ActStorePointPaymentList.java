/*
 * Hosts a store's point payment history as four tabbed pages, each a StorePointPaymentFragment
 * built from its tab position and the store number. Fragments become page-shown listeners in two
 * ways: those restored by the FragmentManager are registered in onCreate, and new ones are
 * registered as the adapter creates them. On each tab change every listener gets the new position,
 * and a screenView event with the tab title is logged.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.PagerSlidingTabStrip;

import app.common.DisplayUtil;
import app.common.ScreenTracker;
import app.common.FragmentPagerBase;
import app.common.BaseActivity2;
import app.common.StringKeys;
import app.common.StorePointPaymentFragment;

import java.util.ArrayList;

public class ActStorePointPaymentList extends BaseActivity2 {

	PagerSlidingTabStrip tabs;
	ViewPager pager;

	/**
	 * Raw list of PageShownListener objects, either restored fragments or those made by getItem.
	 */
	private ArrayList listeners;
	public ActStorePointPaymentList activity;
	int storeNo = -1;

	/**
	 * Static, yet reset to an empty list on every onCreate.
	 */
	private static ArrayList tabViews;

	private final int[] tabTitles = { R.string.today, R.string.one_week,
			R.string.one_month, R.string.input_directly };

	PaymentListPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StringKeys.readKey("DelegateActivity @ onCreate");
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			storeNo = getIntent().getIntExtra("EXTRA_STR_NO", -1);
		}
		activity = this;

		setContentView(R.layout.activity_store_point_payment_list);
		tabViews = new ArrayList();
		listeners = new ArrayList();
		// After the activity is recreated, the FragmentManager already holds the earlier
		// fragments. Registering them here keeps them receiving onPageShown even if the adapter
		// does not create new ones.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			if (restored instanceof ActMain.PageShownListener) {
				listeners.add(restored);
			}
		}
		// Runs after the listener list exists, because getItem appends to it.
		initTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reported on every resume, not just on first creation.
		ScreenTracker.trackScreen(this, R.string.screen_together_pay_delegation);
	}
	
	public void initTabs() {
		((ImageView) findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new PaymentListPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(pageChangeListener);
		tabs.setOnTabClickListener(new ActMain.TabClickListener() {

			@Override
			public void onSecondaryTabClick() {
			}

			@Override
			public void onPrimaryTabClick() {
			}

			@Override
			public void onTertiaryTabClick() {
			}
		});

		tabs.setIndicatorColor(getResources().getColor(R.color.dust));
		// Uses activity, which was set in onCreate before initTabs.
		tabs.setIndicatorHeight(DisplayUtil.dpToPx(activity, 50, true));
		tabs.setBackgroundColor(getResources().getColor(R.color.dust3));
		tabs.setDividerColor(getResources().getColor(R.color.white));
		tabs.setDividerPadding(DisplayUtil.dpToPx(activity, 0, true));
		tabs.setUnderlineHeight(0);
		tabs.setUnderlineColorResource(R.color.translate);
		tabs.setUnderLinePadding(0);
		// An offscreen limit of 4 covers all four pages from any tab, so none is dropped while
		// this screen is shown.
		pager.setOffscreenPageLimit(4);
		pager.setCurrentItem(0);
	}

	public void addListener(ActMain.PageShownListener listener) {
		listeners.add(listener);
	}

	public class PaymentListPagerAdapter extends FragmentPagerBase implements
			PagerSlidingTabStrip.TabViewProvider {

		public PaymentListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			StorePointPaymentFragment fragment = StorePointPaymentFragment
					.newInstance(position, storeNo);
			// No duplicate check, so a fragment restored in onCreate and another made here for the
			// same position are both notified.
			addListener(fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(tabTitles[position]);
		}

		@Override
		public View getTabView(int position) {
			View v = View.inflate(ActStorePointPaymentList.this,
					R.layout.tab_child_view, null);
			TextView tv = ((TextView) v.findViewById(R.id.tvTitle));
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setText(tabTitles[position]);
			// Inserts at the page index; ArrayList.add(index, …) throws if index exceeds the
			// current size, so views must come in order 0, 1, 2, 3.
			tabViews.add(position, v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// intentionally does nothing
		}

	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			// Listener notification happens before the analytics event.
			if(listeners != null) {
				for (final ActMain.PageShownListener listener : (ArrayList<ActMain.PageShownListener>) listeners) {
					listener.onPageShown(position);
				}
				
				//스크린 트랙팅
				Bundle bundle = new Bundle();
				// Logs the localized tab title, so the value depends on the device language.
				bundle.putString("content", getString(tabTitles[position]));
				bundle.putString("content_type", "visible");
				analytics.logEvent("screenView", bundle);
			}
		}
	};
}
