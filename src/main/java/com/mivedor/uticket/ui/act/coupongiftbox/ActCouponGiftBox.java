/*
 * Hosts a two-tab pager: the first tab shows CouponGiftBoxFragment and the second shows
 * SentCouponGiftBoxFragment, with titles taken from tabTitles. onCreate saves the current time in
 * seconds through AppPrefs, builds the tab strip and pager, and opens the tab named by the
 * "position" extra (default 0). Each fragment the pager adapter hands out is registered as a
 * PageShownListener. When a page is selected, every registered listener receives its position, and
 * a "screenView" analytics event is logged with the tab's title.
 */
package com.mivedor.uticket.ui.act.coupongiftbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.PagerSlidingTabStrip;

import app.common.DisplayUtil;
import app.common.FragmentPagerBase;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.AppPrefs;

import java.util.ArrayList;

public class ActCouponGiftBox extends app.common.BaseActivity2 {

	/**
	 * Used as the Context for dpToPx in setupViews, so onCreate must assign it before calling
	 * setupViews.
	 */
	public ActCouponGiftBox activity;
	private CouponPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * It is static but is replaced in every onCreate, and getTabView inserts each tab view at its
	 * position.
	 */
	private static ArrayList tabViews;

	/**
	 * The pager's page count and titles both index into this array, while getItem maps index 0 to
	 * the first fragment and every other index to the second.
	 */
	private final int[] tabTitles = new int[] {
		R.string.tab_from_gift_box,
		R.string.tab_to_gift_box
	};

	private void setupViews() {
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		/*
		 * 화면 탭 관련
		 */
		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		viewPager = (ViewPager)findViewById(R.id.pager);
		pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(pageChangeListener);
		tabStrip.setOnTabClickListener(new ActMain.TabClickListener() {
			@Override
			public void onPrimaryTabClick() {
			}
			@Override
			public void onSecondaryTabClick() {
			}
			@Override
			public void onTertiaryTabClick() {
			}
		});

		tabStrip.setIndicatorColor(getResources().getColor(R.color.dust));
		// Relies on activity already being set, which onCreate does before setupViews.
		tabStrip.setIndicatorHeight(DisplayUtil.dpToPx(activity, 50, true));
		tabStrip.setBackgroundColor(getResources().getColor(R.color.dust3));
		tabStrip.setDividerColor(getResources().getColor(R.color.white));
		tabStrip.setDividerPadding(DisplayUtil.dpToPx(activity, 0, true));
		tabStrip.setUnderlineHeight(0);
		tabStrip.setUnderlineColorResource(R.color.translate);
		tabStrip.setUnderLinePadding(0);
		tabStrip.setTextSize(22);

		// A limit of 2 covers both tabs, so the pager keeps both pages alive while the other one
		// is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon_gift_box);
		// Stores whole seconds: the millisecond clock divided by 1000, with the remainder dropped.
		AppPrefs.saveGiftCouponBoxTs(this, System.currentTimeMillis() / 1000);
		activity = this;
		tabViews = new ArrayList();
		// Created here because getItem adds each fragment it hands out to this list.
		pageListeners = new ArrayList();

		setupViews();

		Intent it = getIntent();
		int position = it.getIntExtra("position", 0);
		// Replaces the 0 set in setupViews; ActReGiveCoupon passes 1 to open the second tab.
		viewPager.setCurrentItem(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.title_coupon_gift_box);
	}

	public interface CouponActionListener {
		void onGiftClicked(Models.GiftCoupon coupon);
		void onUseClicked(Models.GiftCoupon coupon);
		void onCancelClicked(Models.GiftCoupon coupon);
	}

	/*
	 * Page notification
	 */
	private ArrayList pageListeners;

	public void addPageListener(ActMain.PageShownListener listener) {
		pageListeners.add(listener);
	}

	/*
	 * 화면 탭 관련
	 */
	public class CouponPagerAdapter extends FragmentPagerBase
			implements PagerSlidingTabStrip.TabViewProvider {
		public CouponGiftBoxFragment fromFragment = null;
		public SentCouponGiftBoxFragment toFragment = null;

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return ActCouponGiftBox.this.tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(ActCouponGiftBox.this.tabTitles[position]);
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			// Each fragment is created once and kept in a field, but addPageListener runs on every
			// call, not only when the fragment is created.
			if (position == 0) {
				if (fromFragment == null) {
					fromFragment = CouponGiftBoxFragment.newInstance();
					tabStrip.setSelected(true);
				}
				addPageListener(fromFragment);
				return fromFragment;
			} else {
				if (toFragment == null) {
					toFragment = SentCouponGiftBoxFragment.newInstance();
				}
				addPageListener(toFragment);
				return toFragment;
			}
		}

		/**
		 * Does nothing and does not call the superclass version, so the cached fragments stay in
		 * use.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public View getTabView(int position) {
			View v = View.inflate(ActCouponGiftBox.this, R.layout.tab_child_view, null);
			TextView t = (TextView)v.findViewById(R.id.tvTitle);
			t.setTextColor(getResources().getColor(R.color.white));
			t.setText(tabTitles[position]);
			// add(position, v) needs position to be at most the current size, which holds when
			// tabs are built in order 0, 1.
			tabViews.add(position, v);
			return v;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageSelected(int position) {
			// pageListeners is null only before onCreate runs, and the analytics event is logged
			// inside the same check.
			if (pageListeners != null) {
				for (ActMain.PageShownListener listener : (ArrayList<ActMain.PageShownListener>) pageListeners) {
					listener.onPageShown(position);
				}

				Bundle params = new Bundle();
				params.putString("content", getString(tabTitles[position]));
				params.putString("content_type", "visible");
				analytics.logEvent("screenView", params);
			}
		}
	};
}
