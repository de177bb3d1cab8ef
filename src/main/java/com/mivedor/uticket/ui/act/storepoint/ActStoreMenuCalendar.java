/*
 * Shows a meal menu for one store as a pager of thirteen months, from six months before to six
 * months after the current month. Page 6 is the current month, and page p maps to month offset p -
 * 6 from the year and month read in onCreate. getItem builds a MealMenuFragment for that month,
 * and updateMonthLabel prints it. The previous and next buttons, swipes, and a returned yyyymm
 * result all set currentPage and then refresh the label.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;

import app.common.BaseActivity2;
import app.common.FragmentPagerBase;
import app.common.MealMenuCache;
import app.common.MealMenuFragment;

import java.util.Calendar;

/**
 *
 * @ClassName : ActStoreMenuCalendar.java
 * @Description : 식단 메뉴 달력 화면
 *
 */
public class ActStoreMenuCalendar extends BaseActivity2 implements View.OnClickListener {

    TextView monthLabel;
    ViewPager pager;
    public ActStoreMenuCalendar activity;
    ActStoreMenuCalendar.MonthPagerAdapter adapter;

    private int strNo = 0;
    /**
     * Year and 0-based month captured once in onCreate. Every page's month is computed from these,
     * so they must be set before setupViews.
     */
    private int currentYear, currentMonth;
    /**
     * Starts on page 6, the current month.
     */
    int currentPage = 6;

    public void setupViews() {

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivPrev).setOnClickListener(this);
        findViewById(R.id.ivNext).setOnClickListener(this);
        monthLabel = (TextView) findViewById(R.id.tvCurrentMonth);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ActStoreMenuCalendar.MonthPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null) {
                String yyyymm = data.getStringExtra("RESULT_YYYYMM");
                // Converts yyyymm into a month count, subtracts the current count with the month
                // made 1-based, and re-centers on 6. For example, with current month index 1 and a
                // same-year result with mm 05, the offset is 5 - 2 = 3, giving page 9. Only
                // results within six months land on pages 0 to 12.
                currentPage = (Integer.valueOf(yyyymm.substring(0, 4)) * 12 + Integer.valueOf(yyyymm.substring(4, 6))) - (currentYear * 12 + currentMonth + 1) + 6;
                pager.setCurrentItem(currentPage);
                updateMonthLabel(currentPage);
            }
        }
    }

    /**
     * 다음 달 요청
     */
    private void showNextMonth() {
        // Stops at the last page, 12. At that edge the pager and label are set again without
        // moving.
        if (currentPage < 12) {
            currentPage += 1;
        }
        pager.setCurrentItem(currentPage);

        updateMonthLabel(currentPage);
    }

    /**
     * 이전 달 요청
     */
    private void showPrevMonth() {
        // Stops at page 0; at that edge the pager and label are set again without moving.
        if (currentPage > 0) {
            currentPage -= 1;
        }
        pager.setCurrentItem(currentPage);
        updateMonthLabel(currentPage);
    }

    /**
     * 선택된 달 정보 화면에 표기
     *
     * @param page 요청된 페이지 번호
     */
    private void updateMonthLabel(int page) {
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range months roll into the adjacent year. For
        // example, current month index 1 on page 0 sets month -5, which becomes index 7 of the
        // previous year and is printed as 08.
        cal.set(currentYear, currentMonth + (page - 6), 1);
        monthLabel.setText(String.format("%04d년 %02d월", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
    }

    public class MonthPagerAdapter extends FragmentPagerBase {

        public MonthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Thirteen pages: six before the current month, the current month, and six after it.
            return 13;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Left empty, so the base class's destroy step is not called for pages leaving the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }


        @Override
        public Fragment getItem(int position) {
            Calendar cal = Calendar.getInstance();
            cal.set(currentYear, currentMonth + (position - 6), 1);
            // Passes the 1-based month, the same value the label shows.
            MealMenuFragment fragment = MealMenuFragment.newInstance(strNo, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            return fragment;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeping currentPage in step lets the buttons move on from whichever page the user
            // swiped to.
            currentPage = position;
            updateMonthLabel(currentPage);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.ivPrev:
                showPrevMonth();
                break;

            case R.id.ivNext:
                showNextMonth();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_mealmenu_calendar);
        this.activity = this;

        if (getIntent() != null) {
            strNo = getIntent().getIntExtra("EXTRA_STR_NO", 0);
        }

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        // The shared meal menu cache is emptied here and again in onDestroy, so each visit to this
        // screen starts with an empty cache.
        MealMenuCache.clear();
        setupViews();
        updateMonthLabel(currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MealMenuCache.clear();
    }

}
