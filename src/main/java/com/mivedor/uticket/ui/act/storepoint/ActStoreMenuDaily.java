/*
 * Shows a store's daily menu one day per page in a 140-page ViewPager. Page 70 is the date passed
 * in the intent, and every other page is that date shifted by (page − 70) days. The swipe listener
 * and the previous/next buttons both keep pageIndex as the current page. The date label, each
 * page's fragment key and the returned result all take their date from pageIndex. When the screen
 * stops or back is pressed, it returns the shown page's year and month as a YYYYMM string.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;

import app.common.FragmentPagerBase;
import app.common.BaseActivity2;
import app.common.DailyMenuFragment;

import java.util.Calendar;

public class ActStoreMenuDaily extends BaseActivity2 implements
		View.OnClickListener {
	
	public ActStoreMenuDaily activity;
	/**
	 * -1 when the intent carries no store number; it is passed unchanged to every page's fragment.
	 */
	int storeNo = -1;
	/**
	 * Base date from the intent, with a 1-based month that is turned into Calendar's 0-based month
	 * wherever it is used; each part defaults to 0 if missing.
	 */
	int year = 0, month = 0, day = 0;

	ViewPager pager;
	DailyMenuPagerAdapter adapter;
	TextView dateLabel;
	
	/**
	 * Current page, starting at 70, the page for the base date itself, which leaves 70 earlier
	 * days (0..69) and 69 later ones (71..139).
	 */
	int pageIndex = 70;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_mealmenu_daily);
		activity = this;
		if (getIntent() != null) {
			storeNo = getIntent().getIntExtra("EXTRA_STR_NO", -1);
			year = getIntent().getIntExtra("YEAR", 0);
			month = getIntent().getIntExtra("MONTH", 0);
			day = getIntent().getIntExtra("DAY", 0);
		}
		
		initViews();
		// Needed because initViews selects page 70 before the listener is attached, so
		// onPageSelected never reports the starting page.
		updateDateLabel(pageIndex);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient, so an out-of-range day rolls over: with a base day of 31 in month
		// 1, page 72 sets day 33, which reads back as month 2, day 2.
		calendar.set(year, month - 1, day + (pageIndex - 70));
		
		Intent data = new Intent();
		// Only year and month are returned, so moving between days of the same month gives the
		// same result.
		data.putExtra("RESULT_YYYYMM", String.format("%04d%02d",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
		setResult(Activity.RESULT_OK, data);
	}

	Boolean dirty = false;

	public void initViews() {
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivPrev)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ivNext)).setOnClickListener(this);
		dateLabel = (TextView) findViewById(R.id.tvCurrentDay);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new DailyMenuPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		pager.setCurrentItem(pageIndex);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			//해당 날자를 넘겨줘야 함.
			Calendar calendar = Calendar.getInstance();
			// Same date arithmetic as onStop, but the result is set before finish() so the caller
			// receives it when this screen closes.
			calendar.set(year, month - 1, day + (pageIndex - 70));
			
			Intent data = new Intent();
			data.putExtra("RESULT_YYYYMM", String.format("%04d%02d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
			setResult(Activity.RESULT_OK, data);
			finish();
			break;

		case R.id.ivPrev:
			previousDay();
			break;

		case R.id.ivNext:
			nextDay();
			break;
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
		public void onPageSelected(int pos) {
			pageIndex = pos;
			updateDateLabel(pos);
		}
	};

	private void nextDay() {
		int curPage = pageIndex;

		// the last page index is 139 (140 pages)
		pageIndex = curPage < 139 ? ++curPage : curPage;
		// pageIndex is clamped to 0..139. When the page actually changes, setCurrentItem also
		// fires onPageSelected, which sets the label again with the same value.
		pager.setCurrentItem(pageIndex);
		updateDateLabel(pageIndex);
	}

	private void previousDay() {
		int curPage = pageIndex;

		// Clamped at page 0, which is 70 days before the base date.
		pageIndex = curPage > 0 ? --curPage : curPage;
		pager.setCurrentItem(pageIndex);
		updateDateLabel(pageIndex);
	}
	
	private String formatDateKey(int position) {
		Calendar calendar = Calendar.getInstance();
		// Key for a page's fragment, formatted as YYYYMMDD: position 69 gives the day before the
		// base date, and position 70 gives the base date.
		calendar.set(year, month - 1, day + (position - 70));
		
		return String.format("%04d%02d%02d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	private void updateDateLabel(int position) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day + (position - 70));

		// Same offset as formatDateKey, but shown with Korean year, month and day suffixes.
		dateLabel.setText(String.format("%04d년 %02d월 %02d일",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)));
	}

	public class DailyMenuPagerAdapter extends FragmentPagerBase {
		public DailyMenuPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Empty on purpose, so pages that leave the offscreen range are never handed to the base
		 * class's destroyItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// intentionally does nothing
		}

		@Override
		public int getCount() {
			// Must stay consistent with the 70 midpoint and the 139 bound in nextDay.
			return 140;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the store number and its own date key.
			Fragment fragment = DailyMenuFragment.newInstance(storeNo, formatDateKey(position));
			
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}
	
}
