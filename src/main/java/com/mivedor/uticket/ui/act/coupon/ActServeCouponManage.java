/*
 * Hosts two coupon tabs, possible and completed, in a ViewPager with a sliding tab strip. Each
 * tab's fragment is registered as a page-shown listener, either when the adapter hands it out or,
 * after a restore, from the fragments the FragmentManager already holds. On every page change the
 * listeners get the new index, and a screenView analytics event is logged with the tab title.
 * listeners must exist before initViews runs, because the adapter adds to it.
 */
package com.mivedor.uticket.ui.act.coupon;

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

import app.common.BaseActivity2;
import app.common.CompletedCouponFragment;
import app.common.DisplayUtil;
import app.common.FragmentPagerBase;
import app.common.PossibleCouponFragment;
import app.common.ScreenTracker;

import java.util.ArrayList;

public class ActServeCouponManage extends BaseActivity2 {

    /**
     * Set to this in onCreate and used as the Context for the dp conversions.
     */
    public ActServeCouponManage activity;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Gives both the tab count and each position's title, so the pager has exactly positions 0 and
     * 1.
     */
    private final int[] titleIds = {R.string.give_coupon_possible, R.string.give_coupon_completed};
    /**
     * Static, but re-created on each onCreate; getTabView stores each tab view at its position.
     */
    private static ArrayList pageViews;

    private ArrayList listeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_give_coupon_mng);

        activity = this;
        pageViews = new ArrayList();
        listeners = new ArrayList();
        // On a recreate, the fragments the manager already holds are wired in here, so they get
        // page changes even without passing through getItem.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof PossibleCouponFragment || f instanceof CompletedCouponFragment) {
                    addListener((ActMain.PageShownListener) f);
                }
            }
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.title_give_coupon_mng);
    }

    private void initViews() {
    	findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Page changes reach pageChangeListener through the tab strip.
        tabStrip.setOnPageChangeListener(pageChangeListener);

        // All three tab-click callbacks have empty bodies.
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
        tabStrip.setIndicatorHeight(DisplayUtil.dpToPx(activity, 50, true));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.dust3));
        tabStrip.setDividerColor(getResources().getColor(R.color.white));
        tabStrip.setDividerPadding(DisplayUtil.dpToPx(activity, 0, true));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setUnderlineColorResource(R.color.translate);
        tabStrip.setUnderLinePadding(0);
        tabStrip.setTextSize(22);

        // With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
    }

    public class TabPagerAdapter extends FragmentPagerBase implements PagerSlidingTabStrip.TabViewProvider {
        public PossibleCouponFragment possibleFragment = null;
        public CompletedCouponFragment completedFragment = null;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Overridden without calling super, so the base class's removal does not run and the pages
         * keep their fragments.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleIds[position]);
        }

        /**
         * Any position other than 0 maps to the completed tab. Each fragment is created once and
         * cached in this adapter, and it is added to listeners every time getItem returns it.
         */
        @Override
        public Fragment getItem(int position) {
        	Fragment fragment = null;
            switch (position) {
                case 0:
                	if (possibleFragment == null) {
                		possibleFragment = PossibleCouponFragment.newInstance();
                		tabStrip.setSelected(true);
                	}
                	fragment = possibleFragment;
                	addListener(possibleFragment);
                    break;
                default:
                	if (completedFragment == null) {
                		completedFragment = CompletedCouponFragment.newInstance();
                	}
                    fragment = completedFragment;
                    addListener(completedFragment);
                    break;
            }
            return fragment;
        }

        @Override
        public View getTabView(int position) {
            View v = View.inflate(ActServeCouponManage.this, R.layout.tab_child_view, null);
            TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvTitle.setText(titleIds[position]);

            // ArrayList.add at an index needs that index to be at most the current size, so tab
            // views must be built starting from position 0.
            pageViews.add(position, v);
            return v;
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pageIndex) {
            // Null only before onCreate runs. Once set, every listener is notified in registration
            // order, then the event is logged.
            if (listeners != null) {
                for (ActMain.PageShownListener listener : (ArrayList<ActMain.PageShownListener>) listeners) {
                    listener.onPageShown(pageIndex);
                }

                Bundle params = new Bundle();
                params.putString("content", getString(titleIds[pageIndex]));
                params.putString("content_type", "visible");
                analytics.logEvent("screenView", params);
            }
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void addListener(ActMain.PageShownListener listener) {
        listeners.add(listener);
    }
}
