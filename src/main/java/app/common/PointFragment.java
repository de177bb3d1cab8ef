/*
 * Shows the user's ticket and point list in a pull-to-refresh list with three tabs, a check-all
 * control, a move-to-storage action and a give-and-take shortcut. Data is loaded through a chain
 * of requests. onActivityCreated runs setupViews and then requestUserInfo. The user-info response
 * stores session flags and calls requestCashInfo. That response shows the current cash and calls
 * requestTicketList, which fills the adapter and advances paging. Tab clicks, pull gestures and
 * onPageShown change tabMode, mealFilter and storageFilter before reloading. Two static instances
 * exist, and the flag passed to newInstance chooses which one getInstance returns and which layout
 * branch setupViews takes.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.point.ActPointGiveTake;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own list, adapter, paging and filter state. The instance fields are
 * static, so one main-screen object and one other object can exist at a time.
 */
public class PointFragment extends BaseFragment {
    /**
     * Used as a delay for the header-show timer. The timer thread sleeps 100 ms per step and posts
     * only when its counter equals this value. With 300 it sleeps at 0, 100 and 200 and posts at
     * 300. A value that is not a multiple of 100 ends the loop without posting.
     */
    public static int showScrollThreshold = 300;
    /**
     * Delay before the header hides. It follows the same stepping rule as showScrollThreshold: 300
     * gives three 100 ms sleeps before the post.
     */
    public static int hideScrollThreshold = 300;
    public static PointFragment mainInstance;
    public static PointFragment altInstance;
    /**
     * onResume reads this flag once to run a full reload and then always clears it.
     */
    public static boolean needReload = false;
    /**
     * Set by every newInstance call. getInstance and setupViews read the value from the latest
     * call, not from the instance they run on.
     */
    private static boolean useMainInstance = false;
    /**
     * listView belongs to this instance. It holds the list created by this instance's setupViews.
     */
    private PullToRefreshListView listView;
    /**
     * The tab values are stored in each loaded item's type, and tabMode is compared against them.
     * The all tab is 0, storage is -1 and the point tab is 1.
     */
    public static int tabModeAll = 0;
    public static int tabModeStorage = -1;
    public static int tabModePoint = 1;

    private Activity activity = null;
    /**
     * offset is the next row to request and limit is the page size. index holds the row count of
     * the last page, which pull-up compares with limit to decide whether another page exists.
     */
    private Models.Paging paging = new Models.Paging();
    private PointListAdapter ticketAdapter = null;
    /**
     * Sent with each list request together with storageFilter. The tabs set the pair to ("N", "")
     * for all, ("Y", "") for the second tab and ("N", "Y") for storage.
     */
    public String mealFilter = "N";
    public String storageFilter = "";
    private int tabMode = 0;
    /**
     * Shared by the header timer threads so that only one show or hide timer runs at a time. It is
     * cleared on the UI thread after the visibility change.
     */
    private boolean scrollLoading = false;
    /**
     * Becomes true only in the non-main layout when the session has a non-empty cashPktCode.
     * selectPointTab reads it to re-show the storage controls.
     */
    private boolean storageVisible = false;
    /**
     * Tracks the check-all toggle. Single-item unchecks, tab changes and pull-down reset it to
     * false.
     */
    private boolean allChecked = false;

    /**
     * Holds the first visible row seen at the last scroll-state change. The next change compares
     * against it to tell which direction the list moved.
     */
    private int lastFirstVisible = 0;
    private boolean scrolledDown = false;
    /**
     * Keeps the move-to-storage dialog so that its cancel button can dismiss it.
     */
    private Dialog dialog = null;

    private View rootView = null;         //루트 뷰
    private LinearLayout topContainer = null;
    private LinearLayout topLayout = null;
    private LinearLayout goStoreContainer = null;
    private LinearLayout checkAllLayout = null;
    private LinearLayout storageContainer = null;
    private LinearLayout giveTakeLayout = null;
    private RelativeLayout curcashLayout = null;
    private TextView goStorageText = null;
    private TextView curcashText = null;
    private TextView havePointText = null;
    private TextView cantUsePointText = null;
    private TextView storageLabel = null;
    private TextView selectCountText = null;
    private TextView remainPointText = null;
    private ImageView checkAllImage = null;

    /**
     * The first tab hands off to selectPointTab and returns, because that method already reloads.
     * The other two tabs break out of the switch to reach the shared reload below. Unknown ids
     * return without doing anything.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.m_v_tab1: {
                    selectPointTab();
                    return;
                }
                case R.id.m_v_tab2: {
                    scrollOwnListToTop();
                    allChecked = false;
                    tabMode = tabModePoint;

                    cantUsePointText.setTextColor(activity.getResources().getColor(R.color.p_yell03));
                    havePointText.setTextColor(activity.getResources().getColor(R.color.p_white));
                    storageLabel.setTextColor(activity.getResources().getColor(R.color.p_white));
                    curcashLayout.setVisibility(View.GONE);

                    // The second tab shows only items with mealFilter "Y" and clears the storage
                    // filter.
                    mealFilter = "Y";
                    storageFilter = "";
                    break;
                }
                case R.id.m_v_storageTab: {
                    scrollOwnListToTop();
                    allChecked = false;
                    tabMode = tabModeStorage;
                    storageFilter = "Y";
                    mealFilter = "N";

                    storageLabel.setTextColor(activity.getResources().getColor(R.color.p_yell03));
                    cantUsePointText.setTextColor(activity.getResources().getColor(R.color.p_white));
                    havePointText.setTextColor(activity.getResources().getColor(R.color.p_white));
                    curcashLayout.setVisibility(View.GONE);
                    break;
                }
                default:
                    return;
            }
            // reset=true restarts paging at offset 0, and the adapter is cleared when the response
            // arrives. The storage button row is hidden on both of these tabs.
            requestTicketList("GET", true, true);
            goStoreContainer.setVisibility(View.GONE);
        }
    };

    View.OnClickListener checkAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleCheckAll();
        }
    };

    /**
     * Opens a confirmation dialog only when at least one selected item has a positive cashSvNo.
     * Otherwise it shows a toast.
     */
    View.OnClickListener goStorageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isCheckedData = false;
            int count = ticketAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Once a match is found, the isCheckedData==false test stops later items from
                // overwriting it. For example, with items [selected/-1, unselected/5, selected/7],
                // the flag becomes true only at the third item.
                if (isCheckedData == false && ticketAdapter.getItem(i).cashSvNo > 0)
                    isCheckedData = ticketAdapter.getItem(i).selected;

            }
            if (isCheckedData) {
                int title = R.string.notification;
                int message = R.string.would_like_to_move_your_meal_ticket_to_the_storage;
                AlertDialog.Builder SignUpBuilder = new AlertDialog.Builder(activity);
                SignUpBuilder.setTitle(title);
                SignUpBuilder.setMessage(message);
                SignUpBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
                SignUpBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The selection is collected again when OK is pressed, from the adapter's
                        // current contents, using the same positive-cashSvNo rule.
                        ArrayList<Models.Cash> mlist = new ArrayList<Models.Cash>();
                        for (int chk = 0; chk < ticketAdapter.getCount(); chk++) {
                            if (ticketAdapter.getItem(chk).cashSvNo > 0 && ticketAdapter.getItem(chk).selected)
                                mlist.add(ticketAdapter.getItem(chk));
                        }

                        // One POST goes out per selected ticket. Only the last call passes true as
                        // the final argument; with three tickets the flags are false, false, true.
                        for (int key = 0; key < mlist.size(); key++) {
                            if (key == mlist.size() - 1)
                                ticketAdapter.requestPoints("POST", true, mlist.get(key).cashSvNo, true);
                            else
                                ticketAdapter.requestPoints("POST", true, mlist.get(key).cashSvNo, false);
                        }
                    }
                });
                dialog = SignUpBuilder.create();
                // The transparent window background lets the dialog's own drawable show through. A
                // dim amount of 0.8 darkens the screen behind it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setDimAmount(0.8f);
                dialog.show();
            } else
                Toast.makeText(activity, activity.getString(R.string.plz_select_ticket), Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener giveTakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // activity is set in onCreate, so a click before that opens nothing.
            if (activity == null) return;

            Intent intent = new Intent(activity, ActPointGiveTake.class);
            startActivity(intent);
        }
    };

    /**
     * Returns whichever instance the most recent newInstance call selected. Instances that were
     * never created come back as null.
     */
    public static PointFragment getInstance() {
        return useMainInstance ? mainInstance : altInstance;
    }

    /**
     * Requires rootView from onCreateView and activity from onCreate, which is why
     * onActivityCreated calls it. Each call builds a new list and adapter and swaps them into
     * contents_layout.
     */
    private void setupViews() {
        listView = new PullToRefreshListView(activity);
        // BOTH enables pull-down and pull-up, which go to onPullDownToRefresh and
        // onPullUpToRefresh below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setScrollbarFadingEnabled(false);
        // A PaintDrawable with color 0 makes the row selector transparent.
        listView.getRefreshableView().setSelector(new PaintDrawable(0));

        rootView.findViewById(R.id.m_v_tab1).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.m_v_tab2).setOnClickListener(tabClickListener);
        rootView.findViewById(R.id.m_v_storageTab).setOnClickListener(tabClickListener);

        topContainer = (LinearLayout) rootView.findViewById(R.id.ly_TopContainer);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ly_Top);
        goStoreContainer = (LinearLayout) rootView.findViewById(R.id.ly_GoStoreContainer);
        checkAllLayout = (LinearLayout) rootView.findViewById(R.id.ly_CheckAll);
        giveTakeLayout = (LinearLayout) rootView.findViewById(R.id.ly_GiveTake);
        curcashLayout = (RelativeLayout) rootView.findViewById(R.id.ly_Curcash);
        storageContainer = (LinearLayout) rootView.findViewById(R.id.ly_StorageContainer);
        curcashText = (TextView) rootView.findViewById(R.id.m_lb_curcash);
        cantUsePointText = (TextView) rootView.findViewById(R.id.m_lb_cant_use_point);
        havePointText = (TextView) rootView.findViewById(R.id.m_lb_have_point);
        storageLabel = (TextView) rootView.findViewById(R.id.m_lb_storage);
        goStorageText = (TextView) rootView.findViewById(R.id.tv_GoStorage);
        selectCountText = (TextView) rootView.findViewById(R.id.tv_SelectCount);
        checkAllImage = (ImageView) rootView.findViewById(R.id.iv_CheckAll);
        remainPointText = (TextView) rootView.findViewById(R.id.txtRemainPoint);

        checkAllLayout.setOnClickListener(checkAllClickListener);
        goStorageText.setOnClickListener(goStorageClickListener);
        giveTakeLayout.setOnClickListener(giveTakeClickListener);

        // Depends on the static flag from the latest newInstance call. Here, the non-main layout
        // gets the storage controls and relabelled text.
        if (!useMainInstance) {
            // The storage tab, the move button and the header scroll behaviour are enabled only
            // when the session has a non-null, non-empty cashPktCode.
            if (AppPrefs.getUserSession(activity).getCashPktCode() != null && !AppPrefs.getUserSession(activity).getCashPktCode().equals("")) {
                SpannableString text = new SpannableString(activity.getString(R.string.move_to_storage));
                text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                goStorageText.setText(text);

                storageVisible = true;
                goStoreContainer.setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txtBar2)).setVisibility(View.VISIBLE);
                ((RelativeLayout) rootView.findViewById(R.id.m_v_storageTab)).setVisibility(View.VISIBLE);

                // Auto-hiding applies only on the all tab. Scrolling down hides the header after
                // hideScrollThreshold. Scrolling back to the very top shows it after
                // showScrollThreshold. Other tabs keep the header visible and the cash row hidden.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        final ListView list = listView.getRefreshableView();

                        if (tabMode == tabModeAll) {
                            // Skips callbacks whose view id does not match the inner refreshable
                            // list.
                            if (view.getId() == list.getId()) {
                                final int currentFirstVisibleItem = list.getFirstVisiblePosition();
                                if (currentFirstVisibleItem > lastFirstVisible) {
                                    scrolledDown = false;

                                    if (topContainer.getVisibility() != View.GONE) {
                                        // The wait runs on a background thread so the UI thread is
                                        // not blocked. The visibility change is posted back with
                                        // runOnUiThread because views must be changed on the UI
                                        // thread.
                                        final Thread thread = new Thread(new Runnable() {
                                            public void run() {
                                                if (!scrollLoading) {
                                                    scrollLoading = true;

                                                    for (int i = 0; i <= hideScrollThreshold; i += 100) {
                                                        if (i >= hideScrollThreshold) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    topContainer.setVisibility(View.GONE);
                                                                    scrollLoading = false;
                                                                }
                                                            });
                                                            break;
                                                        }
                                                        SystemClock.sleep(100);
                                                    }
                                                }
                                            }
                                        });
                                        thread.start();
                                    }
                                } else if (currentFirstVisibleItem < lastFirstVisible) {
                                    scrolledDown = true;

                                    // The header is shown only when the list is truly at the top:
                                    // first position 0 and either no children or the first child's
                                    // top at 0.
                                    if (view.getFirstVisiblePosition() == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() == 0)) {
                                        if (topContainer.getVisibility() != View.VISIBLE) {
                                            final Thread thread = new Thread(new Runnable() {
                                                public void run() {
                                                    if (!scrollLoading) {
                                                        scrollLoading = true;

                                                        for (int i = 0; i <= showScrollThreshold; i += 100) {
                                                            if (i >= showScrollThreshold) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        topContainer.setVisibility(View.VISIBLE);
                                                                        scrollLoading = false;
                                                                    }
                                                                });
                                                                break;
                                                            }
                                                            SystemClock.sleep(100);
                                                        }
                                                    }
                                                }
                                            });
                                            thread.start();
                                        }
                                    }
                                }
                                // Updated after every all-tab state change, so direction is always
                                // measured from the last change.
                                lastFirstVisible = currentFirstVisibleItem;
                            }
                        }
                        else {
                            if (topContainer.getVisibility() != View.VISIBLE)
                                topContainer.setVisibility(View.VISIBLE);

                            if (curcashLayout.getVisibility() != View.GONE)
                                curcashLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            }
            ((TextView) rootView.findViewById(R.id.txtWon)).setText(getString(R.string.sheet2));
            // Text used in the non-main layout. The give-take block below may replace it again.
            remainPointText.setText(getString(R.string.cur_can_sp_ticket));
            havePointText.setText("사용가능");
            cantUsePointText.setText("사용완료/회수");
        }

        // The give-take entry appears only when both cashYn and cashTrUseYn are "Y". Its label is
        // then chosen by comparing cashUtCode with "00000".
        if (AppPrefs.getUserSession(activity).getCashYn().equals("Y") && AppPrefs.getUserSession(activity).getCashTrUseYn() != null && AppPrefs.getUserSession(activity).getCashTrUseYn().equals("Y")) {
            giveTakeLayout.setVisibility(View.VISIBLE);
            if (!AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")) {
                remainPointText.setText(getString(R.string.ticket));
                ((TextView) rootView.findViewById(R.id.tvGiveTake)).setText(R.string.str_ticket_give_and_take);
            } else
                remainPointText.setText(getString(R.string.str_point));

        }

        // The adapter reports taps back here. onCheckClick changes selection and onParseError
        // switches the screen to the storage tab.
        ticketAdapter = new PointListAdapter(activity);
        ticketAdapter.setListener(new PointListAdapter.PointListener() {
            @Override
            public void onCheckClick(int position) {
                Models.Cash ticket = ticketAdapter.getItem(position);
                if (ticket == null)
                    return;

                // Only items with a positive cashSvNo and pktAbleYn can be toggled. Unchecking one
                // item also clears the check-all image, because not everything is selected
                // anymore.
                if (ticket.cashSvNo > 0 && ticket.pktAbleYn) {
                    if (ticket.selected) {
                        ticket.selected = false;
                        setCheckAllState(false);
                    } else
                        ticket.selected = true;
                }
                updateSelectCount();
                ticketAdapter.notifyDataSetChanged();
            }

            // Puts the screen into the same state as a storage tab click, also forces the header
            // visible, and reloads from offset 0.
            @Override
            public void onParseError() {
                scrollOwnListToTop();
                tabMode = tabModeStorage;
                storageFilter = "Y";
                mealFilter = "N";

                storageLabel.setTextColor(activity.getResources().getColor(R.color.p_yell03));
                cantUsePointText.setTextColor(activity.getResources().getColor(R.color.p_white));
                havePointText.setTextColor(activity.getResources().getColor(R.color.p_white));

                topContainer.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                curcashLayout.setVisibility(View.GONE);
                goStoreContainer.setVisibility(View.GONE);

                requestTicketList("GET", true, true);
            }
        });
        listView.setAdapter(ticketAdapter);

        // Pull-up fetches the next page. Pull-down reloads everything from the user info onward.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // load the next page only when the last page was full
                if (paging.index >= paging.limit) {
                    requestCashInfo("GET", false, false);
                } else {
                    // With no further page, the spinner is stopped 500 ms later on the handler of
                    // the thread that made this callback.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Errors from the notification-count call are printed and swallowed so that the
                // list reload still runs.
                ImageLoading.clearMemoryCache();
                try {
                    ActMain.getInstance().requestNotiCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This starts the full user-info, cash-info, ticket-list chain with offset 0, then
                // clears check-all because the reloaded items arrive unselected.
                requestUserInfo(true);
                allChecked = false;
                setCheckAllState(false);
            }
        });

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.contents_layout);
        RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Removes any list added by an earlier setupViews call so that lists do not stack.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        layout.addView(listView, relparams);
    }

    /**
     * index is not used. The flag is saved statically and picks one of two lazily created objects,
     * so repeated calls with the same flag return the same instance.
     */
    public static PointFragment newInstance(int index, Boolean isMainScreen) {
        useMainInstance = isMainScreen;
        if (isMainScreen) {
            if (mainInstance == null) {
                mainInstance = new PointFragment();
            }
            return mainInstance;
        } else {
            if (altInstance == null) {
                altInstance = new PointFragment();
            }
            return altInstance;
        }
    }

    /**
     * The selection is set 600 ms later and acts on the list of the instance getInstance returns.
     * It does nothing if no list has been set up yet.
     */
    public static void scrollListToTop() {
        PointFragment instance = getInstance();
        if (instance != null) {
            instance.scrollOwnListToTop();
        }
    }

    /**
     * The list reference is captured now, so the delayed selection acts on this list even if
     * setupViews later replaces the field. A null list means nothing is scheduled.
     */
    private void scrollOwnListToTop() {
        final PullToRefreshListView list = listView;
        if (list != null) {
            list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list.getRefreshableView().setSelection(0);
                }
            }, 600);
        }
    }

    @Override
    public void onResume() {
        // Consumes the reload request set elsewhere through the static flag. It is cleared whether
        // or not it was set.
        if (needReload)
            requestUserInfo(true);
        needReload = false;
        super.onResume();
    }

    /**
     * Restores the all-tab colours and filters. Only position 1 also reloads through
     * selectPointTab. The view fields can be null if this runs before setupViews, hence the
     * checks.
     */
    @Override
    public void onPageShown(int position) {
        ScreenTracker.trackScreen(activity, R.string.screen_tab_point);

        if (havePointText != null)
            havePointText.setTextColor(activity.getResources().getColor(R.color.p_yell03));
        if (cantUsePointText != null)
            cantUsePointText.setTextColor(activity.getResources().getColor(R.color.p_white));
        if (storageLabel != null)
            storageLabel.setTextColor(activity.getResources().getColor(R.color.p_white));
        if (curcashLayout != null)
            curcashLayout.setVisibility(View.VISIBLE);

        mealFilter = "N";
        storageFilter = "";

        if (position == 1) {
            selectPointTab();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupViews must run first because the request callbacks use listView, the adapter and
        // the text views.
        setupViews();
        requestUserInfo(true);
    }

    /**
     * Fetches one page (request 1013) using the current filters, paging.offset and paging.limit.
     * When reset is true, the offset restarts at 0 and the adapter is cleared on response. Either
     * way, items are appended and paging advances by the number of rows returned.
     */
    public void requestTicketList(String method, final boolean reset, boolean needLoading) {
        if (reset) {
            paging.offset = 0;
        }
        try {
            ApiRequest apiRequest = new ApiRequest(activity, needLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject resObj = new JSONObject(response.body().string());

                        int totalCount = ResponseParser.getTotalCount(resObj);
                        ArrayList<Models.Cash> mlist = ResponseParser.parseCashList(activity, resObj);

                        // Each item is tagged with tabMode as it is when the response arrives, not
                        // when the request was sent.
                        for (int i = 0; i < mlist.size(); i++)
                            mlist.get(i).type = tabMode;

                        if (reset) {
                            ticketAdapter.clear();
                        }
                        if (mlist.size() > 0) {
                            if (AppPrefs.getUserSession(activity).getCashUtCode() != null &&
                                    !AppPrefs.getUserSession(activity).getCashUtCode().equals("00000") &&
                                    AppPrefs.getUserSession(activity).getCashPktCode() != null &&
                                    tabMode == 0) {
                                if (paging.offset + mlist.size() == totalCount) {
                                    Models.Cash item = new Models.Cash();
                                    item.type = tabMode;
                                    item.cashSvNo = -1;
                                    item.cashPuNm = "";
                                    item.cashPuCode = "";
                                    item.startDay = "";
                                    item.endDay = "";
                                    item.svDt = "";
                                    item.svCash = "";
                                    item.avCash = "";
                                    item.startHi = "";
                                    item.endHi = "";
                                    item.useDay = "";
                                    item.cashTrReqNo = 0;
                                    item.usableYn = true;
                                    item.strYn = true;
                                    item.pktAbleYn = false;
                                    item.selected = false;
                                }
                            }
                            // Passing 0 shows the list and hides the empty message. The empty
                            // message appears only when a reset page comes back with no rows.
                            showEmptyMessage(0);
                            ticketAdapter.addItems(mlist);
                        } else if (reset) {
                            showEmptyMessage(R.string.there_is_no_ticket);
                        }
                        ticketAdapter.notifyDataSetChanged();

                        // Example: offset 20 and 12 rows returned gives index 12 and offset 32,
                        // with count following offset to 32.
                        paging.index = mlist.size();
                        paging.offset += paging.index;
                        paging.count = paging.offset;

                        updateSelectCount();
                        listView.onRefreshComplete();
                    } catch (JSONException | IOException e) {
                        listView.onRefreshComplete();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IOException error) {
                    listView.onRefreshComplete();
                }
            });
            // The user number is sent as the single path parameter.
            String[] params = new String[]{String.valueOf(String.valueOf(AppPrefs.getUserSession(activity).getUserNo()))};
            apiRequest.method = method;
            apiRequest.send(1013, params, ParamBuilder.buildSearchParams(
                    "ETSUS",
                    AppPrefs.getUserSession(activity).getAuthKey(),
                    mealFilter,
                    "",
                    storageFilter,
                    paging.offset,
                    paging.limit), null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches user settings (request 1231) and copies each field into the session. It then always
     * starts requestCashInfo with reset and loading set to true, so every call ends in a reload
     * from offset 0.
     */
    public void requestUserInfo(boolean needLoading) {
        ApiRequest apiRequest = new ApiRequest(activity, needLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) throws Exception {
                try {
                    JSONObject resObj = new JSONObject(response.body().string());

                    AppPrefs.getUserSession(activity).setMealMaxViewYn(ResponseParser.getString2(resObj, "mealMaxViewYn"));
                    AppPrefs.getUserSession(activity).setMyinfoUseYn(ResponseParser.getString2(resObj, "myinfoUseYn"));
                    AppPrefs.getUserSession(activity).setLogoUrl(ResponseParser.getString2(resObj, "logoUrl"));
                    AppPrefs.getUserSession(activity).setMealYn(ResponseParser.getString2(resObj, "mealYn"));
                    AppPrefs.getUserSession(activity).setDirCashYn(ResponseParser.getString2(resObj, "dirCashYn"));
                    AppPrefs.getUserSession(activity).setCrpNo(ResponseParser.getIntOrMinus(resObj, "crpNo"));
                    AppPrefs.getUserSession(activity).setStCash(ResponseParser.getIntOrMinus(resObj, "stCash"));
                    AppPrefs.getUserSession(activity).setDayCash(ResponseParser.getIntOrMinus(resObj, "dayCash"));
                    AppPrefs.getUserSession(activity).setUcnYn(ResponseParser.getString2(resObj, "ucnYn"));
                    AppPrefs.getUserSession(activity).setUcnDgtYn(ResponseParser.getString2(resObj, "ucnDgtYn"));
                    AppPrefs.getUserSession(activity).setCashYn(ResponseParser.getString2(resObj, "cashYn"));
                    AppPrefs.getUserSession(activity).setCashUtCode(ResponseParser.getString2(resObj, "cashUtCode"));
                    AppPrefs.getUserSession(activity).setCashPktCode(ResponseParser.getString2(resObj, "cashPktCode"));
                    AppPrefs.getUserSession(activity).setCashUtPriceEpsYn(ResponseParser.getString2(resObj, "cashUtPriceEpsYn"));
                    AppPrefs.getUserSession(activity).setCashTrUseYn(ResponseParser.getString2(resObj, "cashTrUseYn"));
                    AppPrefs.getUserSession(activity).setScYn(ResponseParser.getString2(resObj, "scYn"));
                    AppPrefs.getUserSession(activity).setUcnMemoYn(ResponseParser.getString2(resObj, "ucnMemoYn"));
                    AppPrefs.getUserSession(activity).setEmpNo(ResponseParser.getIntOrMinus(resObj, "empNo"));
                    AppPrefs.getUserSession(activity).setSalaryDdtYn(ResponseParser.getString2(resObj, "salaryDdtYn"));
                    AppPrefs.getUserSession(activity).setSalaryDdtStartDay(ResponseParser.getString2(resObj, "salaryDdtStartDay"));
                    AppPrefs.getUserSession(activity).setSalaryDdtEndDay(ResponseParser.getString2(resObj, "salaryDdtEndDay"));
                    AppPrefs.getUserSession(activity).setMenuCkYn(ResponseParser.getString2(resObj, "menuCkYn"));
                    // Runs after all session fields are stored, so later requests see the new
                    // values, such as the cashUtCode check in requestTicketList.
                    requestCashInfo("GET", true, true);
                } catch (JSONException e) {
                    listView.onRefreshComplete();
                    e.printStackTrace();
                } catch (IOException e) {
                    listView.onRefreshComplete();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException error) {
                listView.onRefreshComplete();
            }
        });
        String[] params = new String[]{String.valueOf(String.valueOf(AppPrefs.getUserSession(activity).getUserNo()))};
        apiRequest.method = "GET";
        apiRequest.send(1231, params, null, null, null);
        apiRequest.execute();
    }

    /**
     * Fetches the current cash (request 1012). A response with a non-null "code" is shown as an
     * error and stops the spinner. Otherwise the cash is stored and displayed, and
     * requestTicketList is called with the same reset and needLoading.
     */
    public void requestCashInfo(String method, final boolean reset, boolean needLoading) {
        ApiRequest apiRequest = new ApiRequest(activity, needLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) throws Exception {
                try {
                    JSONObject resObj = new JSONObject(response.body().string());
                    Models.UserInfo item = ResponseParser.parseUserInfo(resObj);

                    if (!resObj.isNull("code")) {
                        String message = "";
                        // codeMsg is optional, and an empty message is passed when it is missing.
                        if (!resObj.isNull("codeMsg"))
                            message = resObj.getString("codeMsg");
                        ApiRequest.showError(resObj.getInt("code"), message, activity);
                        listView.onRefreshComplete();
                    } else {
                        // curCash is parsed with Integer.parseInt. A NumberFormatException is not
                        // caught by the catch blocks below and leaves onResponse, which declares
                        // throws Exception.
                        AppPrefs.getUserSession(activity).setCurCash(Integer.parseInt(item.curCash));
                        curcashText.setText(PointFormatter.formatNumberWithCommas(item.curCash));
                        requestTicketList("GET", reset, needLoading);
                    }
                } catch (JSONException e) {
                    listView.onRefreshComplete();
                    e.printStackTrace();
                } catch (IOException e) {
                    listView.onRefreshComplete();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException error) {
                listView.onRefreshComplete();
            }
        });
        String[] params = new String[]{String.valueOf(String.valueOf(AppPrefs.getUserSession(activity).getUserNo()))};
        apiRequest.method = method;
        apiRequest.send(1012, params, null, null, null);
        apiRequest.execute();
    }

    /**
     * Rebuilds the label from scratch, appending the adapter's enabled count and usable count. For
     * example, counts 3 and 10 give the fixed label followed by "(3/10)".
     */
    public void updateSelectCount() {
        selectCountText.setText("");
        selectCountText.append("전체 선택 ");
        selectCountText.append(String.format("(%s/", ticketAdapter.countEnabled()));
        selectCountText.append(String.format("%s)", ticketAdapter.countUsable()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * Only false has an effect: it clears the flag and resets the image. true does nothing, so
     * toggleCheckAll sets the on image itself. The method does nothing before setupViews has set
     * the image.
     */
    public void setCheckAllState(boolean state) {
        if (checkAllImage == null)
            return;

        if (!state) {
            allChecked = false;
            checkAllImage.setImageResource(R.drawable.check_ss_nor);
        }
    }

    /**
     * Flips the check-all state and applies it to every item with pktAbleYn. Unlike a single tap,
     * this does not require a positive cashSvNo. If no item qualifies, the state falls back to
     * unchecked and a toast is shown.
     */
    public void toggleCheckAll() {
        boolean checked;
        if (!allChecked)
            allChecked = true;
        else
            allChecked = false;

        checked = allChecked;
        boolean updated = false;
        int count = ticketAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (ticketAdapter.getItem(i).pktAbleYn) {
                ticketAdapter.getItem(i).selected = checked;
                updated = true;
            }
        }
        if (!updated) {
            allChecked = false;
            Toast.makeText(activity, getString(R.string.none_ticket_to_move_in_storage), Toast.LENGTH_SHORT).show();
        }
        ticketAdapter.notifyDataSetChanged();

        // The image follows the final flag, so a toggle with no eligible items still shows the off
        // image.
        if (allChecked)
            checkAllImage.setImageResource(R.drawable.b_check2_on);
        else
            checkAllImage.setImageResource(R.drawable.check_ss_nor);

        updateSelectCount();
    }

    /**
     * A positive resource id hides the list area and shows that message. 0 or a negative value
     * shows the list area again. The views are looked up from rootView on every call.
     */
    public void showEmptyMessage(int resId) {
        RelativeLayout n_layout = (RelativeLayout) rootView.findViewById(R.id.none_layout);
        RelativeLayout r_layout = (RelativeLayout) rootView.findViewById(R.id.contents_layout);
        TextView n_text = (TextView) rootView.findViewById(R.id.txt_none);

        if (resId > 0) {
            r_layout.setVisibility(View.GONE);
            n_layout.setVisibility(View.VISIBLE);

            n_text.setText(resId);
        } else {
            r_layout.setVisibility(View.VISIBLE);
            n_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and no attach; the container argument is not used.
        rootView = View.inflate(activity, R.layout.frag_point, null);
        return rootView;
    }

    /**
     * Returns to the all tab, resets the check-all state, colours and filters, and reloads from
     * offset 0 through requestCashInfo.
     */
    public void selectPointTab() {
        scrollOwnListToTop();
        allChecked = false;
        setCheckAllState(false);
        tabMode = tabModeAll;

        if (havePointText != null)
            havePointText.setTextColor(activity.getResources().getColor(R.color.p_yell03));
        if (cantUsePointText != null)
            cantUsePointText.setTextColor(activity.getResources().getColor(R.color.p_white));
        if (storageLabel != null)
            storageLabel.setTextColor(activity.getResources().getColor(R.color.p_white));

        if (curcashLayout != null)
            curcashLayout.setVisibility(View.VISIBLE);

        mealFilter = "N";
        storageFilter = "";

        requestCashInfo("GET", true, true);
        // The other tabs hide the storage button row. When storage is enabled, the row and the
        // header are shown again 500 ms later.
        if (storageVisible) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (goStoreContainer != null)
                        goStoreContainer.setVisibility(View.VISIBLE);

                    if (topContainer != null)
                        topContainer.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }
}
