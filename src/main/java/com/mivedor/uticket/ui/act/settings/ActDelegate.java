/*
 * Hosts two tabbed pages in a view pager, titled by the my_delegate and to_me_delegate strings,
 * under a title bar with a back button. The adapter creates each page fragment on demand and
 * registers it as a page listener. When a page is selected, every registered listener is told the
 * position and a screen-view analytics event is logged with that page's title. Two of the
 * tab-click callbacks call static scroll-to-top methods on the two fragment classes. OK results
 * for request code 1010 are passed on to the fragment tagged MyDelegateFragment.
 */
package com.mivedor.uticket.ui.act.settings;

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
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.custom.PagerSlidingTabStrip;

import app.common.BaseActivity2;
import app.common.BaseFragment;
import app.common.DisplayUtil;
import app.common.FragmentPagerBase;
import app.common.MyDelegateFragment;
import app.common.ScreenTracker;
import app.common.StringKeys;
import app.common.DelegateListFragment;

import java.util.ArrayList;

public class ActDelegate extends BaseActivity2 {

    MyTopTitle title;
    PagerSlidingTabStrip tabs;
    ViewPager pager;

    DelegatePagerAdapter pagerAdapter;
    private int indicatorColor = 0xffffc000;

    /**
     * Static, so it is shared by all instances; onCreate replaces it with an empty list before the
     * pager creates any tab views.
     */
    private static ArrayList fragmentViews;
    /**
     * Filled by getItem, so it holds one entry per fragment the adapter has created.
     */
    private ArrayList pageListeners;

    public ActDelegate activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StringKeys.readKey("DelegateActivity @ onCreate");
        super.onCreate(savedInstanceState);

        // Public reference to this instance, also used as the context for the dpToPx calls in
        // setupViews.
        activity = this;

        setContentView(R.layout.activity_home);

        fragmentViews = new ArrayList();
        pageListeners = new ArrayList();

        setupViews();
    }

    public void setupViews() {

        title = (MyTopTitle) findViewById(R.id.header);
        title.setTitleName(getString(R.string.delegate));

        title.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new DelegatePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(pageChangeListener);

        // Only the secondary and tertiary callbacks act, each scrolling a list back to its top
        // through a static method; the primary callback does nothing.
        tabs.setOnTabClickListener(new ActMain.TabClickListener() {
            @Override
            public void onTertiaryTabClick() {
                MyDelegateFragment.scrollToTop();
            }

            @Override
            public void onSecondaryTabClick() {
                DelegateListFragment.scrollListToTop();
            }

            @Override
            public void onPrimaryTabClick() {

            }
        });

        tabs.setIndicatorColor(indicatorColor);
        tabs.setIndicatorHeight(DisplayUtil.dpToPx(activity, 3, true));
        tabs.setBackgroundColor(0xff3c454f);
        tabs.setDividerColor(getResources().getColor(R.color.p_white30));
        tabs.setDividerPadding(DisplayUtil.dpToPx(activity, 15, true));
        tabs.setUnderlineHeight(0);
        tabs.setUnderlineColorResource(R.color.translate);
        tabs.setUnderlinePaddingMode(false, true);

    }

    public class DelegatePagerAdapter extends FragmentPagerBase implements PagerSlidingTabStrip.TabViewProvider {

        /**
         * The length of this array is the page count, and getPageTitle and getTabView index it by
         * position, so the valid positions are 0 and 1.
         */
        private final int[] titleResIds = new int[] { R.string.my_delegate, R.string.to_me_delegate };

        public DelegatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position]);
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 would leave f null; getCount keeps them from being
            // requested.
            BaseFragment f = null;

            switch (position) {
                case 0:
                    f = MyDelegateFragment.newInstance(position);
                    break;

                case 1:
                    f = DelegateListFragment.newInstance(position);
                    break;

                case 2:

                    break;

                case 3:

                    break;
            }

            // Every created page is also registered to hear page selections, which requires
            // BaseFragment to be a PageShownListener.
            ActDelegate.this.addPageListener(f);
            return f;
        }

        /**
         * Empty body with no superclass call, so the base adapter's page removal does not run
         * here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public View getTabView(int position) {

            View tabView = View.inflate(ActDelegate.this, R.layout.tab_child_view, null);
            TextView text = (TextView) tabView.findViewById(R.id.tvTitle);

            text.setTextColor(getResources().getColorStateList(R.drawable.ticket_txt_selector));

            switch (position) {
                case 0:
                    text.setText(titleResIds[position]);
                    break;

                case 1:
                    text.setText(titleResIds[position]);
                    break;

                case 2:
                    text.setText(titleResIds[position]);
                    break;

                case 3:
                    text.setText(titleResIds[position]);
                    break;

            }

            // Inserts at the tab's index, which needs the tabs to be created in ascending order
            // into the list emptied in onCreate.
            fragmentViews.add(position, tabView);

            return tabView;
        }
    }

    public void addPageListener(ActMain.PageShownListener sl) {
        pageListeners.add(sl);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            if (pageListeners != null) {

                // Listeners are told in the order their fragments were created.
                for (ActMain.PageShownListener listener : (ArrayList<ActMain.PageShownListener>) pageListeners)
                    listener.onPageShown(position);

                // The event content is the selected page's title; it stays empty for any other
                // position.
                String contentType = "visible";
                String content = "";

                switch (position) {
                    case 0:
                        content = getString(R.string.my_delegate);
                        break;

                    case 1:
                        content = getString(R.string.to_me_delegate);
                        break;

                    case 2:

                        break;

                    case 3:

                        break;
                }

                Bundle bundles = new Bundle();
                bundles.putString("content", content);
                bundles.putString("content_type", contentType);
                analytics.logEvent("screenView", bundles);
            }
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only OK results with request code 1010 are forwarded, and the fragment must be
            // attached under the tag MyDelegateFragment.
            if (requestCode == 1010) {
                Fragment f = getSupportFragmentManager().findFragmentByTag("MyDelegateFragment");
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_together_pay_delegation);
    }
}
