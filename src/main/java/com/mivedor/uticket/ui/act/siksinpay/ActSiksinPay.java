/*
 * Hosts a two-tab pager for card management and the payment list, under a styled
 * PagerSlidingTabStrip with a back button. Fragments the FragmentManager already holds, for
 * example after recreation, are adopted by the adapter instead of new ones, and fragments handed
 * to the pager are registered as page listeners. On each page change the listeners get the
 * position and a screenView event is logged with the tab's title. onCreate must create the
 * listener and tab-view lists before initViews, which fills them.
 */
package com.mivedor.uticket.ui.act.siksinpay;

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
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.PagerSlidingTabStrip;

import app.common.BaseActivity2;
import app.common.CardManageFragment;
import app.common.DisplayUtil;
import app.common.FragmentPagerBase;
import app.common.PaymentListFragment;
import app.common.ScreenTracker;
import app.common.StringKeys;

import java.util.ArrayList;

public class ActSiksinPay extends BaseActivity2
{
    /**
     * Set in onCreate before initViews, which uses it as the context for dp conversions.
     */
    public ActSiksinPay activityRef;
    PagerSlidingTabStrip tabStrip;
    ViewPager pager;
    TabPagerAdapter pagerAdapter;
    /**
     * Static, so shared by all instances; onCreate replaces it with an empty list and getTabView
     * inserts each tab's view at its position.
     */
    private static ArrayList pageViews;
    private ArrayList pageListeners;
    /**
     * The order fixes the pages: index 0 is card management and 1 is the payment list; getCount,
     * getPageTitle and getItem all follow it.
     */
    private final int[] tabTitles = {R.string.card_manage, R.string.card_payment_list};

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // Null only before onCreate creates the list; the analytics event is logged inside the
            // same check.
            if(pageListeners != null){
                for(ActMain.PageShownListener listener : (ArrayList<ActMain.PageShownListener>) pageListeners)
                    listener.onPageShown(position);
                Bundle bundle = new Bundle() ;

                // content carries the localized title of the selected tab.
                bundle.putString("content", getString(tabTitles[position]));
                bundle.putString("content_type","visible");
                analytics.logEvent("screenView", bundle);
            }
        }
    };

    public void initViews(){
        // Back 버튼
        ImageView backButton = (ImageView)findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // After recreation the FragmentManager may already hold the two fragments; adopting them
        // keeps the adapter's fields and the listener list pointing at the instances actually
        // shown.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CardManageFragment) {
                pagerAdapter.cardManageFragment = (CardManageFragment) fragment;
                addPageListener(pagerAdapter.cardManageFragment);
            } else if (fragment instanceof PaymentListFragment) {
                pagerAdapter.paymentListFragment = (PaymentListFragment) fragment;
                addPageListener(pagerAdapter.paymentListFragment);
            }
        }

        pager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        // All three tab-click callbacks do nothing here.
        tabStrip.setOnTabClickListener(new ActMain.TabClickListener(){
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
        // Indicator and divider sizes go through DisplayUtil.dpToPx with activityRef, so they
        // scale with screen density.
        tabStrip.setIndicatorColor(getResources().getColor(R.color.dust));
        tabStrip.setIndicatorHeight(DisplayUtil.dpToPx(activityRef, 50, true));
        tabStrip.setBackgroundColor(getResources().getColor(R.color.dust3));
        tabStrip.setDividerColor(getResources().getColor(R.color.white));
        tabStrip.setDividerPadding(DisplayUtil.dpToPx(activityRef, 0, true));

        // The underline is turned off, with zero height and zero padding.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setUnderlineColorResource(R.color.translate);
        tabStrip.setUnderLinePadding(0);

        // A limit of 2 keeps both pages alive, since there are only two.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(0);
    }

    public class TabPagerAdapter extends FragmentPagerBase implements PagerSlidingTabStrip.TabViewProvider{
        public CardManageFragment cardManageFragment = null;
        public PaymentListFragment paymentListFragment = null;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * Position 0 gives card management and any other position the payment list. An instance
         * already adopted in initViews or made earlier is returned instead of a new one, and it is
         * registered as a listener on each call.
         */
        @Override
        public Fragment getItem(int position) {
            if(position==0){
                if(cardManageFragment==null){
                    cardManageFragment = CardManageFragment.newInstance();
                }

                addPageListener(cardManageFragment);

                return cardManageFragment;
            }else{
                if(paymentListFragment==null){
                    paymentListFragment = PaymentListFragment.newInstance();
                }

                addPageListener(paymentListFragment);

                return paymentListFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }

        /**
         * Left empty without calling super, so nothing is torn down here when a page leaves.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public View getTabView(int position) {
            final View tabView = View.inflate(ActSiksinPay.this, R.layout.tab_child_view, null);
            final TextView tabTitle = (TextView) tabView.findViewById(R.id.tvTitle);
            tabTitle.setTextColor(getResources().getColor(R.color.white));
            tabTitle.setText(tabTitles[position]);

            // ArrayList.add(index, value) requires index no greater than the list size, so tab
            // views must be requested from position 0 upward after onCreate resets the list.
            pageViews.add(position, tabView);

            return tabView;
        }
    }

    /**
     * Requires onCreate to have created pageListeners.
     */
    public void addPageListener(ActMain.PageShownListener listener){
        pageListeners.add(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 with RESULT_OK reloads the card management page through the fragment the
        // adapter holds.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            pagerAdapter.cardManageFragment.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StringKeys.readKey("ActSiksinPay @ onCreate");

        super.onCreate(savedInstanceState);

        activityRef = this;

        setContentView(R.layout.activity_siksin_pay);

        // Both lists must exist before initViews, because adopting fragments and building tabs add
        // to them.
        pageViews = new ArrayList();
        pageListeners = new ArrayList();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not only on first creation.
        ScreenTracker.trackScreen(this, R.string.screen_siksin_pay);
    }
}
