/*
 * Lets the user pick a receiving bank or a securities firm on a pager with two tabs. onCreate
 * reads the bank and securities string lists from the launching intent and registers any
 * BankListFragment pages the fragment manager already holds. setupViews then connects the tab
 * strip to the pager. The adapter builds one BankListFragment per tab from the matching list and
 * registers it. Each page change is passed to every registered page through onPageShown.
 */
package com.mivedor.uticket.ui.act.storepoint;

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

import app.common.BankListFragment;
import app.common.BaseActivity2;
import app.common.DisplayUtil;
import app.common.FragmentPagerBase;
import app.common.StringKeys;

import java.util.ArrayList;

public class ActChooseBank extends BaseActivity2 {
	
    /**
     * The order fixes the page index: position 0 is the bank tab and position 1 the securities
     * tab. The array length sets the page count to 2.
     */
    private final int[] tabTitles = new int[] { R.string.choose_bank, R.string.choose_security };
    
    /**
     * Holds the inflated tab header views in position order. Because it is static, one list is
     * shared by every instance, and each onCreate replaces it with an empty one.
     */
    private static ArrayList tabViews;

    PagerSlidingTabStrip tabStrip;	
    ViewPager viewPager;

    ActChooseBank.TabPagerAdapter pagerAdapter;

    public ActChooseBank activity;
    /**
     * Pages that receive onPageShown calls. onCreate fills it with fragments the fragment manager
     * already holds, and getItem adds each newly built page.
     */
    private ArrayList fragments;

    // 수신은행 데이터
    private ArrayList banks;
    // 수신증권사 데이터
    private ArrayList securities;


    /**
     * Must run after activity is assigned in onCreate, because the dp-to-pixel conversions below
     * use it as their context.
     */
    public void setupViews() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new ActChooseBank.TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // All three tab-click callbacks are empty, so a tab tap does no extra work here.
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
        tabStrip.setIndicatorColor(getResources().getColor(R.color.colorPrimary));
        tabStrip.setIndicatorHeight(DisplayUtil.dpToPx(activity, 3, true));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
        tabStrip.setDividerColor(getResources().getColor(R.color.white));
        tabStrip.setDividerPadding(DisplayUtil.dpToPx(activity, 15, true));
        tabStrip.setUnderlineHeight(2);
        tabStrip.setUnderlineColorResource(R.color.divider);
        tabStrip.setUnderlinePaddingMode(false, true);
        tabStrip.setCustomTabColors(R.color.dust2, R.color.black);

        // With two pages, a limit of 2 keeps both fragments alive, so neither list page is rebuilt
        // while switching tabs.
        viewPager.setOffscreenPageLimit(2);	
        viewPager.setCurrentItem(0);
        
        
    }


    public void addFragment(ActMain.PageShownListener fragment) {
        fragments.add(fragment);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Guards against a page change arriving before onCreate has created the list. Each
            // entry is cast to PageShownListener, which the parameter type of addFragment
            // guarantees.
            if(fragments != null) {
                for (Object f : fragments) {
                    ((ActMain.PageShownListener) f).onPageShown(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    public class TabPagerAdapter extends FragmentPagerBase implements PagerSlidingTabStrip.TabViewProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }

        @Override
        public Fragment getItem(int position) {
            ArrayList src;
            
            // Any position other than 0 gets the securities list. Either list is null if the
            // intent lacked that extra.
            if(position == 0) {
                src = banks;
            } else {
                src = securities;
            }
            
            BankListFragment child = BankListFragment.newInstance(position, src);
            // Registering the page here lets a freshly built page receive later onPageShown calls.
            addFragment(child);
            return child;
        }

		/**
		 * The base class's destroyItem is not called, so no page fragment is removed at this
		 * point.
		 */
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			
		}

		@Override
		public View getTabView(int position) {
            View tabItemView = View.inflate(ActChooseBank.this, R.layout.tab_child_view, null);
            TextView tvTitle = (TextView) tabItemView.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvTitle.setText(tabTitles[position]);
            // Inserts at the tab's index, so tabs must be requested in order from 0. A larger
            // index than the current size throws IndexOutOfBoundsException.
            tabViews.add(position, tabItemView);
            return tabItemView;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StringKeys.readKey("DelegateActivity @ onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank);
        this.activity = this;

        if (getIntent() != null) {
            banks = getIntent().getStringArrayListExtra("EXTRA_BANKS");
            securities =  getIntent().getStringArrayListExtra("EXTRA_SECURITIES");
        }
        // Both lists are reset before any page or tab view is made, because getItem and getTabView
        // append to them.
        tabViews = new ArrayList<>();
        fragments = new ArrayList();
        // Fragments the manager already holds, such as pages restored from saved state, are
        // registered here so they also get onPageShown.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BankListFragment) {
                addFragment((BankListFragment) f);
            }
        }
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
