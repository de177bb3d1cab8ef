/*
 * Shows a goods grid whose header holds recent payments, a category grid and a paged banner, and
 * fills them through a chain of API calls. onCreate caches the activity, application and Glide
 * manager; onCreateView inflates the layout, and initViews wires the header and listeners and ends
 * with loadInitialData, which installs an empty adapter and calls loadCategories. A category
 * response selects the first category and calls loadBannerItems, whose response builds the banner
 * pages and then calls loadRecentPayments and loadGoods(true, false). Goods are paged 20 at a time
 * with goodsList.size() as the offset, and swipe-refresh, onResume after onPause and reaching the
 * list end all call loadGoods again. Touching the banner pager turns ActMain paging off and
 * touching the grid turns it back on.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.sikcon.ActMySikcon;
import com.mivedor.uticket.ui.act.sikcon.ActSikconPayment;
import com.mivedor.uticket.ui.custom.EnhancedWrapContentViewPager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class SikconFragment extends BaseFragment implements CategoryAdapter.Listener, BannerPagerAdapter.Listener {

    /**
     * Set in onCreate to the last created fragment; it is never cleared here, so it can outlive that
     * fragment.
     */
    public static SikconFragment instance;

    /**
     * Returns a fresh fragment with no arguments bundle; all setup happens later in onCreate and
     * onCreateView.
     */
    public static SikconFragment newInstance(int sectionNumber) {
        SikconFragment fragment = new SikconFragment();
        return fragment;
    }

    // 화면이 다시 보일 때 목록을 새로 불러올지 여부
    private boolean needsReload;

    @Override
    public void onPause() {
        super.onPause();
        // Marks the list stale so the next onResume reloads it once.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ActMain) activity).setPagingEnabled(true);

        // The reload runs once per onPause and the flag is cleared afterward, so repeated onResume calls
        // without an onPause keep the current list.
        if (needsReload) {
            // Posting queues the scroll-to-top on the grid's message queue instead of running it
            // inside onResume itself.
            goodsGrid.post(new Runnable() {
                @Override
                public void run() {
                    goodsGrid.setSelection(0);
                }
            });

            // 최근 결제 정보를 불러온다
            loadRecentPayments(false);

            // When goodsAdapter is null, as it is between resetLists and the next goods response,
            // only recent payments are reloaded here.
            if (goodsAdapter != null) {
                goodsAdapter.clear();
                goodsAdapter.notifyDataSetChanged();
                loadGoods(false,true);
            }
            // Resetting lastLoadedIndex re-arms the scroll listener, so reaching the list end can
            // request a page again even at the same position as before.
            lastLoadedIndex = 0;
            needsReload = false;
        }
    }

    /**
     * Set in onCreateView before initViews, which finds views through it or through the inflated
     * header.
     */
    private View rootView;
    /**
     * Cached in onCreate and used as context; it is cast to ActMain for paging control, so the
     * host activity must be an ActMain.
     */
    Activity activity = null;
    private MyApp app = null;
    private TextView categoryTitle;
    private LinearLayout dotLayout;
    private GridView categoryGrid = null;
    private EnhancedWrapContentViewPager storeViewPager = null;
    private BannerPagerAdapter bannerAdapter = null;
    /**
     * Set in initViews and reused by showRecentPayments to inflate its rows.
     */
    private LayoutInflater inflater = null;
    private GoodsAdapter goodsAdapter = null;
    private CategoryAdapter categoryAdapter = null;
    private com.bumptech.glide.RequestManager glide = null;


    /**
     * Category number sent as cateNo in banner and goods queries; set from the first loaded
     * category and by onCategoryChanged.
     */
    private int categoryNo = 0;

    private int loadedPages = 0;

    /**
     * One ImageView per banner page, in page order, rebuilt by buildBannerPages and recolored by
     * pageChangeListener.
     */
    public ArrayList dotViews = null;

    /**
     * Replaced by each category response; element 0 is the category selected on first load.
     */
    private ArrayList categories = new ArrayList();

    /**
     * Replaced by each banner response; its size is the offset of the next banner request.
     */
    private ArrayList bannerItems = new ArrayList();

    /**
     * Recent payments from the latest response; the request asks for two, and each becomes one
     * header row.
     */
    private ArrayList recentPayments = new ArrayList();

    /**
     * Every goods item received since the last reset; its size is the next page's offset.
     */
    ArrayList goodsList = new ArrayList();

    /**
     * Index of the selected banner page, updated by onPageSelected.
     */
    public int currentPage = 0;
    /**
     * totalCount from the latest goods response, read through ResponseParser.getIntOrMinus.
     */
    public int totalCount = 0;
    private GridViewWithHeaderAndFooter goodsGrid = null;
    /**
     * Header section that is hidden when a recent-payments response is empty; tapping it opens
     * ActMySikcon.
     */
    private LinearLayout recentPayContainer = null;
    /**
     * Holds one inflated row per recent payment.
     */
    private LinearLayout recentPayRows = null;
    /**
     * Shown when a goods response reports a non-zero totalCount and hidden when it reports zero.
     */
    TextView recentGoodsLabel = null;
    /**
     * Swipe-to-refresh wrapper found in rootView; the refresh handler and loadGoods turn its
     * spinner off.
     */
    SwipeRefreshLayout refreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so activity, app and glide are set before initViews uses
        // them.
        activity = getActivity();
        app = (MyApp) getActivity().getApplication();

        // Application setup with this activity runs only while the application's initialized flag
        // is false.
        if (!app.initialized) {
            app.initWithActivity(activity);
        }

        // Glide request manager tied to the activity and shared with every adapter built in this
        // fragment.
        glide = com.bumptech.glide.Glide.with(activity);
        instance = this;
    }

    /**
     * Empty hooks that onCreateView calls, initContext then prepareData, before initViews.
     */
    public void initContext() {

    }

    public void prepareData() {

    }

    /**
     * Requires rootView from onCreateView and activity, app and glide from onCreate.
     * loadInitialData runs last, after the header is attached and all listeners are set.
     */
    public void initViews() {
        // 4xN 상품정보 표시
        goodsGrid = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid_Goods);


        // Kept in a field because showRecentPayments inflates its rows with it later.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // 그리드 위 최근결제, 카테고리, 배너(ViewPager) 구성
        View ly_header = inflater.inflate(R.layout.ly_sikcon_list_header, null, false);
        categoryGrid = (GridView) ly_header.findViewById(R.id.grid_Category);
        storeGrid = (GridView) ly_header.findViewById(R.id.grid_Store);
        storeViewPager = (EnhancedWrapContentViewPager) ly_header.findViewById(R.id.storeViewPager);
        dotLayout = (LinearLayout) ly_header.findViewById(R.id.ly_DynamicDot);
        recentPayRows = (LinearLayout) ly_header.findViewById(R.id.ly_DynamicRecentPay);
        categoryTitle = (TextView) ly_header.findViewById(R.id.tv_DynamicCate);
        // The refresh layout is found in rootView; the neighbouring views come from the inflated
        // header.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ly_SwipeRefresh);

        recentPayContainer = (LinearLayout) ly_header.findViewById(R.id.ly_recentPayment);
        recentGoodsLabel = (TextView) ly_header.findViewById(R.id.tvRecGoods);

        recentPayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActMySikcon.class);
                intent.putExtra("goMain", true);
                // SINGLE_TOP reuses an ActMySikcon already at the top of the task instead of
                // starting a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // Touching the goods grid turns ActMain paging back on after pagerTouchListener turned it
        // off; returning false leaves the event to the grid so scrolling still works.
        goodsGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ((ActMain)activity).setPagingEnabled(true);

                return false;
            }
        });

        // 헤더 뷰를 그리드에 붙인다
        goodsGrid.addHeaderView(ly_header);

        // Runs the same reload steps as onResume, but on every pull instead of only after a pause.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // 그리드 스크롤 위로 올리기
                goodsGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        goodsGrid.setSelection(0);
                    }
                });

                // 최근 결제 정보를 불러온다
                loadRecentPayments(false);

                if (goodsAdapter != null) {
                    goodsAdapter.clear();
                    goodsAdapter.notifyDataSetChanged();
                    loadGoods(false,true);
                }
                lastLoadedIndex = 0;
                // Hides the spinner at once; loadGoods also clears it when its response arrives or
                // its parsing or sending fails.
                refreshLayout.setRefreshing(false);
            }
        });

        // 목록 끝까지 스크롤하면 다음 상품을 불러온다
        goodsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (view.getId() == R.id.grid_Goods) {

                    // No paging until at least one goods item is held, so the grid cannot request
                    // goods before the first page has arrived.
                    if (goodsList.size() == 0) {
                        return;
                    }

                    // One past the last visible position; it equals totalItemCount only when the
                    // last item is on screen. Example: first 30, 10 visible, total 40 gives 40 ==
                    // 40 and one request; later onScroll calls at that end see lastLoadedIndex 40
                    // and do nothing.
                    int lastNowIndex = firstVisibleItem + visibleItemCount;

                    if (lastNowIndex == totalItemCount) {
                        // lastLoadedIndex stops repeat requests while the same end stays visible;
                        // it is reset when the list is reloaded.
                        if (lastLoadedIndex != lastNowIndex) {
                            lastLoadedIndex = lastNowIndex;

                            loadGoods(false,true);
                        }
                    }
                }
            }
        });

        loadInitialData();
    }

    /**
     * Drops the adapter and starts new banner and goods lists, so the next requests use offset 0
     * and the next goods response builds a new adapter over the new goodsList. The grid keeps
     * showing the old adapter until then.
     */
    public void resetLists() {
        goodsAdapter = null;
        lastLoadedIndex = 0;
        bannerItems = new ArrayList();
        goodsList = new ArrayList();
    }

    /**
     * Requests up to 20 banner items for categoryNo with request code 1221, using the current
     * bannerItems size as the offset. A response replaces bannerItems rather than appending,
     * builds pages only when items came back, and then continues with recent payments and the
     * first goods page. A failure or parse error stops the chain there.
     */
    public void loadBannerItems(boolean newReq) {
        try {
            ApiRequest request = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject resp = new JSONObject(response.body().string());
                        // Parsed in the callback, on the main thread; the banner pages are built
                        // only when the list is non-empty.
                        bannerItems = ResponseParser.parseBrandList(getResources(), resp);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerItems.size() > 0) {
                                    buildBannerPages();
                                }
                                loadRecentPayments(false);
                                // Banner load is the start of the chain that fills recent
                                // payments and the first goods page.
                                loadGoods(true, false);
                            }
                        });
                    } catch (JSONException | IOException e) {

                    }
                }
            });

            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // The offset is 0 on the first load and after resetLists, since bannerItems is empty
            // then.
            params.add(new BasicNameValuePair("offset", bannerItems.size() + ""));
            params.add(new BasicNameValuePair("limit", "20"));

            // URLEncoder turns the query into one encoded value, e.g. categoryNo 5 gives
            // cateNo%3D5.
            String query = "cateNo="+categoryNo;
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            request.method = "GET";
            request.send(1221, null, params, null, null);
            request.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Reports this tab's screen name to ScreenTracker each time the page is shown.
     */
    @Override
    public void onPageShown(int position) {
        ScreenTracker.trackScreen(activity, R.string.screen_tab_sikcon);
    }

    /**
     * Requests the category list with request code 1220, sending only the app type and auth key. A
     * non-empty response selects the first category, shows the grid and starts the banner load. An
     * empty, null or failed response leaves the screen without categories, banners or goods.
     */
    public void loadCategories(boolean newReq) {
        try {
            ApiRequest request = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject resp = new JSONObject(response.body().string());
                        categories = ResponseParser.parseGoodsCategoryList(getResources(), resp);
                        if (categories != null && categories.size() > 0) {
                            // The first category is marked selected before showCategories builds
                            // the adapter, so the adapter receives it already marked.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Models.GoodsCategory) categories.get(0)).selected = true;
                                    showCategories();

                                    // categoryNo must be set before loadBannerItems, which reads
                                    // it when it builds its query.
                                    categoryNo = ((Models.GoodsCategory) categories.get(0)).cateNo;
                                    loadBannerItems(false);
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {

                    }
                }
            });

            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));

            request.method = "GET";

            request.send(1220, null, params, null, null);
            request.execute();


        } catch (Exception e) {
        }
    }

    /**
     * Listener callback for a category choice. categoryNo is set before resetLists and
     * loadBannerItems, so the whole reload chain, ending in loadGoods(true, false), uses the new
     * category.
     */
    @Override
    public void onCategoryChanged(String name, int categoryNo) {
        // 선택된 타이틀 변경
        categoryTitle.setText(name);
        categoryTitle.setVisibility(View.VISIBLE);
        this.categoryNo = categoryNo;

        resetLists();
        loadBannerItems(true);
    }

    /**
     * End position that last triggered a page load from onScroll; 0 means none since the last
     * reload.
     */
    private int lastLoadedIndex = 0;
    /**
     * Requests the next 20 recommended goods (rec=Y) for categoryNo with request code 1223 and
     * appends them to goodsList. It then calls refreshGoodsAdapter(newReq), which builds a new
     * adapter when newReq is true and otherwise only notifies the existing one.
     */
    public void loadGoods(boolean newReq, boolean asappend) {
        try {
            ApiRequest request = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        // Called on the main thread, where ApiRequest posts its callbacks.
                        refreshLayout.setRefreshing(false);
                        JSONObject resp = new JSONObject(response.body().string());
                        totalCount = ResponseParser.getIntOrMinus(resp, "totalCount");

                        final ArrayList mGoods = ResponseParser.parseGoodsDetailList(getResources(), resp);
                        // New items are appended before the checks below, so goodsList grows even
                        // when the adapter step is skipped.
                        goodsList.addAll(mGoods);
                        // Visibility follows the server's totalCount, not the list size; a missing
                        // totalCount throws JSONException and ends in the catch below.
                        if (resp.getInt("totalCount") != 0) {
                            recentGoodsLabel.setVisibility(View.VISIBLE);
                        } else {
                            recentGoodsLabel.setVisibility(View.GONE);
                        }

                        // An empty page after earlier items returns without touching the adapter.
                        // While goodsList is still empty the refresh runs anyway, so a first empty
                        // response still installs an adapter when newReq is true.
                        if (goodsList.size() > 0) {
                            if (mGoods == null || mGoods.size() == 0) {
                                return;
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshGoodsAdapter(newReq);
                            }
                        });
                    } catch (JSONException | IOException e) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });

            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // The offset is the number of goods already held: after two full pages it is sent as
            // 40.
            params.add(new BasicNameValuePair("offset", goodsList.size()+""));
            params.add(new BasicNameValuePair("limit", "20"));

            String query = "cateNo="+categoryNo;
            // Encoded as one value below, e.g. categoryNo 3 gives cateNo%3D3%26rec%3DY.
            query += "&rec=Y";

            params.add(new BasicNameValuePair("q", java.net.URLEncoder.encode(query, "UTF-8")));
            request.method = "GET";

            request.send(1223, null, params, null, null);
            request.execute();
        } catch (Exception e) {
            // Any error while building or sending the request still stops the refresh spinner.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requests the user's most recent payments with request code 1222, sort=S, offset 0 and limit
     * 2, passing the user number as the only element of args.
     */
    public void loadRecentPayments(boolean newReq) {
        // Starts empty, so a failed or unparsable response leaves no payments held while the
        // header rows stay as they were.
        recentPayments = new ArrayList();

        try {
            ApiRequest request = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject resp = new JSONObject(response.body().string());
                        recentPayments = ResponseParser.parseGoodsSimpleList(getResources(), resp);

                        // This visibility change runs in the callback itself, which is on the main
                        // thread; the non-empty case posts its work.
                        if (recentPayments.size() == 0) {
                            recentPayContainer.setVisibility(View.GONE);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showRecentPayments();
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {

                    }
                }
            });

            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("limit", "2"));

            String query = "";
            // 정렬: S-결제일
            query += "sort=S";

            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));

            String[] args = new String[1];
            args[0] = AppPrefs.getUserSession(activity).getUserNo()+"";

            request.method = "GET";
            request.send(1222, args, params, null, null);
            request.execute();
        } catch (Exception e) {
        }
    }


    /**
     * Order matters: rootView must be set before initViews looks views up in it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_sikcon, container, false);
        initContext();
        prepareData();
        initViews();
        return rootView;
    }


    private GridView storeGrid = null;


    /**
     * Installs an adapter over a new empty list, not goodsList, so the grid shows nothing until
     * goods arrive; loadGoods(true, false) from the banner chain then replaces it with an adapter
     * over goodsList.
     */
    public void setupGoodsAdapter() {

        ArrayList list = new ArrayList();
        goodsAdapter = new GoodsAdapter(activity, 0, list, app, glide, true);
        goodsGrid.setAdapter(goodsAdapter);
    }

    /**
     * When newReq is true or the adapter is null (after resetLists), a new adapter over the
     * current goodsList is built and attached; otherwise the existing adapter is only told its
     * data changed.
     */
    public void refreshGoodsAdapter(boolean newReq) {
        if (newReq || goodsAdapter == null) {
            goodsAdapter = new GoodsAdapter(activity, 0, goodsList, app, glide, true);
            goodsGrid.setAdapter(goodsAdapter);
        } else {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early when called before initViews has found the header rows.
     */
    public void showRecentPayments() {
        if (recentPayRows == null) {
            return;
        }

        // Old rows are removed first, so repeated calls rebuild the rows instead of stacking them.
        recentPayRows.removeAllViews();

        RelativeLayout row;
        TextView tv_DynamicRecentName, tv_DynamicRecentInfo;
        for (int i = 0; i < recentPayments.size(); i++) {
            row = (RelativeLayout) inflater.inflate(R.layout.row_sikcon_recent_pay, null);
            // Final so that each row's click listener captures its own payment.
            final Models.GoodsSimple goods = (Models.GoodsSimple) recentPayments.get(i);

            tv_DynamicRecentName = (TextView) row.findViewById(R.id.tv_Title);
            tv_DynamicRecentInfo = (TextView) row.findViewById(R.id.tv_Desc);

            tv_DynamicRecentName.setText(goods.gdsNm);
            // The second line joins settDt and fshDt with a single space.
            tv_DynamicRecentInfo.setText(goods.settDt + " " + goods.fshDt);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ActSikconPayment.class);
                    intent.putExtra("goMain", true);

                    // The payment screen receives this row's sscNo and strNo.
                    intent.putExtra("sscNo", goods.sscNo);
                    intent.putExtra("strNo", goods.strNo);

                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            });

            recentPayRows.addView(row);
        }
    }

    public void loadInitialData() {
        setupGoodsAdapter();

        // 카테고리 불러오기
        loadCategories(false);
    }

    /**
     * Splits bannerItems into pages of 12 and adds one dot per page. Each page is an ItemList
     * whose items hold one inner ItemList of that page's banners. Example: with 30 items the first
     * loop closes pages 0-11 and 12-23, then 30 is rounded down to 24 and items 24-29 form a third
     * page. When the count is a multiple of 12, e.g. 24, the remainder page is still added with no
     * items, giving three pages.
     */
    public void buildBannerPages() {
        dotLayout.removeAllViews();
        dotViews = new ArrayList();

        ArrayList bannerRows = new ArrayList();

        ArrayList itemList = new ArrayList();
        int bannerCount = bannerItems.size();

        // 12개씩 한 페이지로 묶는다
        for (int i = 1; i <= bannerCount; i++) {
            // i counts from 1, so every 12th item closes the current page right after it is added.
            if (i % 12== 0) {
                itemList.add(bannerItems.get(i - 1));

                Models.ItemList items = new Models.ItemList();
                items.items = itemList;

                Models.ItemList bannerRow = new Models.ItemList();
                bannerRow.items.add(items);
                bannerRows.add(bannerRow);

                itemList = new ArrayList();
            }
            else {
                itemList.add(bannerItems.get(i - 1));
            }
        }

        // Rounds down to the first item no full page took: 30 becomes 24.
        bannerCount -= bannerCount % 12;
        itemList = new ArrayList();
        for (int i = bannerCount; i < bannerItems.size(); i++) {
            itemList.add(bannerItems.get(i));
        }
        // 남은 항목으로 마지막 페이지 구성
        Models.ItemList items = new Models.ItemList();
        items.items = itemList;

        Models.ItemList bannerRow = new Models.ItemList();
        bannerRow.items.add(items);
        bannerRows.add(bannerRow);


        dotViews = new ArrayList();

        // dot 만들기
        if (bannerRows.size() > 0) {
            dotLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < bannerRows.size(); i++) {
                // Page numbers passed to addDot start at 1, so only the first dot starts as
                // paging_on.
                addDot(i + 1);
            }
        } else {
            dotLayout.setVisibility(View.GONE);
        }

        // A new adapter is built each time banners load; dotViews was rebuilt above to match its
        // pages.
        bannerAdapter = new BannerPagerAdapter(app, activity, glide, bannerRows, this);
        storeViewPager.setAdapter(bannerAdapter);
        storeViewPager.setOnTouchListener(pagerTouchListener);

        // 페이지 변경 리스너 등록
        storeViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Does nothing for an empty list; otherwise titles the header with the first category and
     * fills the category grid.
     */
    public void showCategories() {
        if (categories.size() > 0) {
            // 선택된 타이틀 변경
            categoryTitle.setText(((Models.GoodsCategory) categories.get(0)).cateNm);
            categoryTitle.setVisibility(View.VISIBLE);

            categoryAdapter = new CategoryAdapter(activity, 0, categories, app, glide, this);
            categoryGrid.setAdapter(categoryAdapter);
            // After the first layout the grid is set to three times its measured height, e.g. 120
            // px becomes 360 px. The listener then removes itself, since setLayoutParams triggers
            // another layout that would triple the height again.
            categoryGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int height = categoryGrid.getHeight() * 3;
                        ViewGroup.LayoutParams params = categoryGrid.getLayoutParams();
                        params.height = height;
                        categoryGrid.setLayoutParams(params);
                        categoryGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            );
        }
    }


    /**
     * Adds one 8 dp page dot: page 1 gets paging_on and every other page gets paging_off, with the
     * drawables looked up by name through ResHelper.
     */
    public void addDot(int pageNo) {
        ImageView dot = new ImageView(activity);
        dot.setImageDrawable(activity.getResources().getDrawable(ResHelper.getIdentifier((pageNo == 1) ? "paging_on" : "paging_off", "drawable", activity)));

        float dpFactor = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 2.0 the dot is 16 px square and the margin below is 18
        // px.
        int size = (int) ((float)8 * dpFactor);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // The right-margin check compares pageNo with bannerItems.size().
        if (pageNo < bannerItems.size()) {
            params.rightMargin = (int) (9f * dpFactor);
        }

        dot.setLayoutParams(params);

        dotLayout.addView(dot);
        dotViews.add(dot);
    }

    /**
     * Keeps currentPage and the dot drawables in step with the banner pager.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // Relies on dotViews having one entry per page, as buildBannerPages sets up; only the
            // dot at the selected position becomes paging_on.
            for (int i = 0; i < dotViews.size(); i++) {
                ((ImageView)dotViews.get(i)).setImageDrawable(
                    activity.getResources().getDrawable(ResHelper.getIdentifier((i == position)? "paging_on" : "paging_off", "drawable", activity))
                );
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Touching the banner pager turns ActMain paging off; returning false still lets the pager
     * handle the touch.
     */
    View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ((ActMain) activity).setPagingEnabled(false);
            return false;
        }
    };
}
