/*
 * Shows a list of stores that a server API delivers page by page, either as one flat RecyclerView
 * list or as an ExpandableListView grouped by category. onCreateView reads the session's category
 * exposure code, fetches the user's parts setting, wires the buttons and calls loadCategories. The
 * category result chooses the mode: a zero total leads to the flat list, a complete set of
 * categories leads to the grouped view, and the B0001 session gets the flat list narrowed by a
 * category picked in a dialog. The favorite, filter, list and sort controls change shared fields
 * (favFilter, menuFilter, useParts, sortType) that every request reads when it builds its query,
 * and refreshList clears state and reruns the right loader. Grouped loading walks the groups one
 * category at a time through chained requests, filling storeLists at the same index as groups.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.ui.act.filter.ActFilter;
import com.mivedor.uticket.ui.act.filter.ActSort;
import com.mivedor.uticket.ui.act.main.ActBranchStoreList;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.map.ActTMapView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that also acts as the swipe-to-refresh listener, so a pull on the list reaches
 * onRefresh and then reload.
 */
public class StoreListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreate from the activity's application; it is used for its init flag and its
     * network client database.
     */
    private MyApp app = null;
    private Activity activity = null;
    /**
     * Set in onCreateView; every view access in this class goes through it, so the listeners and
     * loaders assume the view exists.
     */
    private FragPlaceBinding binding = null;

    /**
     * Glide request manager tied to the activity in onCreate and handed to both the flat and the
     * grouped adapters for image loading.
     */
    public RequestManager requestManager = null;
    private FirebaseAnalytics analytics = null;

    /**
     * Paging state used only by the flat list: offset is the next start position, index is the
     * size of the last page, and limit is the page size sent to the server.
     */
    private Models.Paging paging = new Models.Paging();

    // 전체 뷰용 어댑터
    private FlatStoreAdapter flatAdapter = null;

    // 카테고리 뷰용 어댑터
    private GroupedStoreAdapter groupedAdapter = null;

    // 리스트 데이터 리스트
    private ArrayList storeLists = new ArrayList();

    // 카테고리 리스트
    private ArrayList categories = new ArrayList();

    // 그룹 리스트
    private ArrayList groups = new ArrayList();

    /**
     * Built once in onCreate with the store action callbacks, then passed into every flat and
     * grouped adapter this class creates.
     */
    private StoreListAdapter storeAdapter;

    /**
     * Holds either "Y" or "", toggled by the favorite button and sent as favYn; it also picks
     * which empty-list message is shown.
     */
    private String favFilter = ""; // 즐겨찾기 필터
    /**
     * Category number in string form for grouped requests; setupGroupedList sets it from the first
     * group, and grouped loading moves it forward group by group.
     */
    private String currentCategoryNo = "";
    public String menuFilter = "";      // 메뉴 필터
    /**
     * Sent as useParts in every store and category query and passed to the filter and map screens;
     * clearing the filter sets it to "000000".
     */
    public String useParts = "";
    /**
     * ASC and DESC sort by strNm in that direction, DIS sorts by latLng with the coordinates, and
     * DEFAULT adds a cateNo sort only to grouped requests.
     */
    public String sortType = "DEFAULT";// 정렬 필터(DEFAULT,DIS,ASC,DESC)
    /**
     * Zero on either coordinate means no position; only when both are nonzero are they sent with
     * non-distance sorts.
     */
    public double longitude = 0;        // 경도
    public double latitude = 0;         // 위도

    /**
     * Reset to 0 by refreshList and setupGroupedList; loadGroupedStores works on a parameter of
     * the same name, which hides this field inside that method.
     */
    private int groupIndex = 0;
    /**
     * Page size for category requests.
     */
    private int pageSize = 50;
    /**
     * For category paging this holds the number of categories collected so far, which becomes the
     * next request's offset; the parameter of the same name in loadGroupedStores hides it there.
     */
    private int pageOffset = 0;
    /**
     * Page size for grouped store requests, and also the test for whether a category may have more
     * pages: a page this size or larger means another may follow.
     */
    private int pageLimit = 50;
    /**
     * Reset together with the other counters in refreshList.
     */
    private int resultCount = 0;

    /**
     * True only while the grouped view is the active mode; reload, refreshList and
     * handleStoreAction branch on it, and the sort screen receives it.
     */
    private boolean isCategory = false;
    /**
     * Guards loadStores against a second request while one is running; every callback path of
     * loadStores sets it back to false.
     */
    private boolean isLoading = false;

    /**
     * Kept as a field so the selection callback and onDestroyView can both dismiss the dialog.
     */
    private CategoryDialog categoryDialog = null;

    /**
     * Index into categories for the B0001 session's chosen category; -1 means no category is
     * chosen, which shows the default label and sends no cateNo.
     */
    private int selectedCategoryIndex = -1;

    /**
     * Static reference to the fragment whose view was created most recently, returned by
     * getInstance.
     */
    public static StoreListFragment instance;
    private View rootView = null;

    // ===================== 생명주기 ======================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the container adds the returned
        // root view itself.
        binding = DataBindingUtil.inflate(inflater, com.mivedor.uticket.R.layout.frag_place, container, false);
        rootView = binding.getRoot();
        instance = this;

        // 세션 값이 B0001인지 확인하여 카테고리 버튼 사용 여부 결정
        String userNo = AppPrefs.getUserSession(activity).getCateExpCode();
        // The category exposure code is compared with B0001 to decide whether the category picker replaces
        // grouping.
        isSpecialUser = userNo != null && "B0001".equals(userNo);

        // useParts 정보 로드 후 세션에 저장
        loadUserParts("GET");

        // Must run after isSpecialUser is set, because setupListeners chooses between the list
        // button and the category button from it.
        setupListeners();
        // hold is false so categories are not cleared, and the response decides whether the flat
        // or the grouped list is shown.
        loadCategories("GET", false, true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        // The application is initialized with this activity on first use only, guarded by its
        // initialized flag.
        app = (MyApp) getActivity().getApplication();

        if (!app.initialized)
            app.initWithActivity(activity);

        requestManager = Glide.with(activity);
        analytics = FirebaseAnalytics.getInstance(activity);
        // DELETE and POST go through handleStoreAction so that the adapter for the current mode is
        // updated; call, share and detail go straight to StoreActions.
        storeAdapter = new StoreListAdapter(activity, new StoreListAdapter.StoreActionListener() {
            @Override
            public void onDelete(Models.StoreSummary store) {
                handleStoreAction("DELETE", store);
            }

            @Override
            public void onPost(Models.StoreSummary store) {
                handleStoreAction("POST", store);
            }

            @Override
            public void onBranch(Models.StoreSummary store) {
                Intent intent = new Intent(activity, ActBranchStoreList.class);
                // The branch screen gets the store and the current coordinates, and is started on
                // the activity, so result code 1111 goes to the activity and not to this fragment.
                intent.putExtra("EXTRA_STORE", store);
                intent.putExtra("EXTRA_LAT", latitude);
                intent.putExtra("EXTRA_LNG", longitude);
                activity.startActivityForResult(intent, 1111);
                activity.overridePendingTransition(com.mivedor.uticket.R.anim.animation_enter_activity, com.mivedor.uticket.R.anim.hold);
            }

            @Override
            public void onCall(Models.StoreSummary store) {
                StoreActions.callStore(activity, store);
            }

            @Override
            public void onShare(Models.StoreSummary store) {
                StoreActions.shareStore(activity, store);
            }

            @Override
            public void onDetail(Models.StoreSummary store) {
                StoreActions.showDetail(activity, store);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 다이얼로그 정리
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
    }

    /**
     * 1008 and 1010 are the request codes this class uses for the filter and sort screens. 1008
     * marks the filter as active and the list button as deselected, -1008 clears the filter values
     * and marks the list button as active, and 1010 changes nothing on screen; all three then
     * refresh, while any other code returns without reloading.
     */
    @Override
    public void onPageShown(int resultCode) {
        ScreenTracker.trackScreen(activity, com.mivedor.uticket.R.string.screen_tab_store);
        switch (resultCode) {
            case 1008:
                binding.btnFilter.setImageDrawable(getResources().getDrawable(com.mivedor.uticket.R.drawable.icon_filter_sel));
                binding.tvList.setTextColor(getResources().getColor(com.mivedor.uticket.R.color.p_gray6));
                binding.ivList.setImageDrawable(getResources().getDrawable(com.mivedor.uticket.R.drawable.icon_list_nor));
                binding.btnList.setSelected(false);
                break;
            case -1008:
                binding.btnFilter.setImageDrawable(getResources().getDrawable(com.mivedor.uticket.R.drawable.icon_filter_nor));
                // Resetting to "000000" matches what the list button does, so both ways of
                // clearing the filter send the same query.
                useParts = "000000";
                menuFilter = "";
                binding.tvList.setTextColor(getResources().getColor(com.mivedor.uticket.R.color.p_orange2));
                binding.ivList.setImageDrawable(getResources().getDrawable(com.mivedor.uticket.R.drawable.icon_list_sel));
                break;
            case 1010:

                break;
            default:
                return;
        }
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static StoreListFragment getInstance() {
        return instance;
    }

    // ===================== 초기화 ======================

    private void setupListeners() {
        binding.swipeRefresh.setOnRefreshListener(this);

        // 즐겨찾기 필터
        binding.btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button disables itself and re-enables after 1000 ms through a main-thread
                // Handler, so repeated taps within one second are ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.btnFavorite.setEnabled(true);
                    }
                }, 1000);
                binding.btnFavorite.setEnabled(false);

                // Flips between "" and "Y", then swaps the icon and reloads so the new favYn value
                // reaches the server.
                favFilter = favFilter.equals("Y") ? "" : "Y";
                binding.btnFavorite.setImageDrawable(getResources().getDrawable(favFilter.equals("Y") ? com.mivedor.uticket.R.drawable.icon_favor_sel : com.mivedor.uticket.R.drawable.icon_favor_nor));
                refreshList();
            }
        });

        // 가게 유형 필터
        binding.btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.btnFilter.setEnabled(true);
                    }
                }, 1000);
                binding.btnFilter.setEnabled(false);

                // The current menu and parts filters are passed in so the filter screen opens with
                // them; its result comes back under request code 1008.
                Intent intent = new Intent(activity, ActFilter.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("menuFilter", menuFilter);
                intent.putExtra("timeFilter", useParts);
                startActivityForResult(intent, 1008);
                activity.overridePendingTransition(com.mivedor.uticket.R.anim.animation_enter_activity, com.mivedor.uticket.R.anim.hold);
            }
        });

        // 리스트 필터
        binding.btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.btnList.setEnabled(true);
                    }
                }, 1000);
                binding.btnList.setEnabled(false);

                // Acts only when the button is not already selected: selecting it clears both
                // filters and reloads, while a tap on the selected button does nothing beyond the
                // one-second disable.
                if (!binding.btnList.isSelected()) {
                    binding.btnList.setSelected(true);
                    binding.tvList.setTextColor(getResources().getColor(com.mivedor.uticket.R.color.p_orange2));
                    binding.ivList.setImageDrawable(getResources().getDrawable(com.mivedor.uticket.R.drawable.icon_list_sel));
                    useParts = "000000";
                    menuFilter = "";
                    binding.btnFilter.setImageDrawable(getResources().getDrawable(com.mivedor.uticket.R.drawable.icon_filter_nor));
                    refreshList();
                }
            }
        });

        // 정렬 필터
        binding.btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.btnSort.setEnabled(true);
                    }
                }, 1000);
                binding.btnSort.setEnabled(false);

                // The sort screen gets the current sort type and the grouped flag, and answers
                // under request code 1010, which onPageShown turns into a refresh.
                Intent intent = new Intent(activity, ActSort.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_DATA_SORT_TYPE", sortType);
                intent.putExtra("INTENT_DATA_IS_CATE", isCategory);
                startActivityForResult(intent, 1010);
                activity.overridePendingTransition(com.mivedor.uticket.R.anim.animation_enter_activity, com.mivedor.uticket.R.anim.hold);
            }
        });

        // 지도 화면
        binding.btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.btnMap.setEnabled(true);
                    }
                }, 1000);
                binding.btnMap.setEnabled(false);

                Intent intent = new Intent(activity, ActTMapView.class);
                // The user number is turned into a string by concatenating it with an empty
                // string.
                intent.putExtra("INTENT_DATA_USRNO", "" + AppPrefs.getUserSession(activity).getUserNo());
                intent.putExtra("INTENT_DATA_USEPARTS", useParts);
                intent.putExtra("INTENT_DATA_FAVYN", favFilter);
                intent.putExtra("INTENT_DATA_TYPENOS", menuFilter);

                // 첫 번째 가게의 좌표를 지도 초기 위치로 전달
                if (storeLists != null && storeLists.size() > 0 && ((ArrayList)storeLists.get(0)).size() > 0) {
                    Models.StoreSummary store = ((ArrayList<Models.StoreSummary>)storeLists.get(0)).get(0);
                    if (store != null) {
                        // Each coordinate is sent only when it is above zero, so a zero or
                        // negative value leaves that extra out.
                        double lat = store.lat;
                        if (lat > 0)
                            intent.putExtra("INTENT_DATA_LAT", lat);

                        double lng = store.lng;
                        if (lng > 0)
                            intent.putExtra("INTENT_DATA_LNG", lng);
                    }
                }
                // Started on the activity with code 1111, the same code the branch screen uses.
                activity.startActivityForResult(intent, 1111);
            }
        });

        // Starting state before any response: the list button is selected and both list views are
        // hidden until a loader picks the mode.
        binding.btnList.setSelected(true);
        binding.recyclerStores.setVisibility(View.GONE);
        binding.listGroups.setVisibility(View.GONE);

        // B0001 사용자는 카테고리 버튼 표시 및 다이얼로그로 카테고리 관리
        if (isSpecialUser) {
            // For the B0001 session the list button is hidden and the category button opens the
            // picker dialog instead.
            binding.btnList.setVisibility(View.GONE);
            binding.layoutCategory.setVisibility(View.VISIBLE);
            binding.btnCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCategoryDialog();
                }
            });
        } else {
            binding.btnList.setVisibility(View.VISIBLE);
            binding.layoutCategory.setVisibility(View.GONE);
        }

    }

    // 카테고리 다이얼로그 표시
    private void showCategoryDialog() {
        // A new dialog is built over the current categories list on each tap, replacing the
        // previous reference.
        categoryDialog = new CategoryDialog(activity, categories, new CategoryDialog.CategorySelectListener() {
            @Override
            public void onCategorySelected(int selectedIndex) {
                // Stored first, because both getCategoryLabel and loadStores read
                // selectedCategoryIndex.
                selectedCategoryIndex = selectedIndex;

                // 버튼 라벨 업데이트
                binding.btnCategory.setText(getCategoryLabel());

                // 선택된 카테고리 번호 추출
                int categoryNo = -1;
                // An index of -1 keeps categoryNo at -1, which is saved to mean that no category
                // is chosen.
                if (selectedIndex > -1) {
                     categoryNo = ((Models.Category)categories.get(selectedCategoryIndex)).cateNo;
                }
                // 선택된 카테고리 번호 세션에 저장
                AppPrefs.getUserSession(activity).setCategoryNo(categoryNo);

                // 전체목록 갱신 (리스트 다시 로드)
                reloadFlatList("GET", true, true);

                // 다이얼로그 닫기
                if (categoryDialog != null) {
                    categoryDialog.dismiss();
                }
            }
        });
        categoryDialog.show();
    }

    /**
     * Returns the chosen category's name, or the default category string when the index is -1.
     */
    private String getCategoryLabel() {
        if (selectedCategoryIndex > -1)
            return ((Models.Category)categories.get(selectedCategoryIndex)).cateNm;
        else
            return getString(com.mivedor.uticket.R.string.category);
    }

    private void resetState() {
    }

    /**
     * Inserts the item into the recent-items table only when the app, its client, its database and
     * the item all exist.
     */
    public void saveHistory(RecentItem item) {
        if (app != null && app.networkClient != null && app.networkClient.database != null && item != null)
            DbHelper.insertRecentItem(app.networkClient.database, item);
    }

    /**
     * Exactly one of the two adapter arguments is passed: the grouped adapter when the grouped
     * view is active and built, otherwise the flat adapter.
     */
    public void handleStoreAction(String action, Models.StoreSummary store) {
        StoreActions.updateFavorite(activity, action, store,
                isCategory && groupedAdapter != null ? groupedAdapter : null,
                !isCategory || groupedAdapter == null ? flatAdapter : null);
    }

    // ===================== 목록 설정 ======================

    // 카테고리 목록을 비우고 전체 목록을 첫 페이지부터 다시 로드
    void resetAndReload() {
        // New empty lists replace the old ones before the flat list is set up and loaded from
        // offset 0.
        categories = new ArrayList();
        groups = new ArrayList();

        setupFlatList();
        loadStores("GET", true, true);
    }

    /**
     * Clears the grouped data and counters first so that grouped loading rebuilds storeLists from
     * index 0.
     */
    void refreshList() {

        if (groups != null) {
            groups.clear();
        }
        if (storeLists != null) {
            storeLists.clear();
        }
        groupIndex = 0;
        resultCount = 0;
        pageOffset = 0;

        // A visibility of 0 is View.VISIBLE, so this branch runs while the grouped view is
        // showing; a non-default sort switches to the flat list there, and the default sort
        // reloads categories.
        if (binding.listGroups.getVisibility() == 0) {
            if (sortType != null && !sortType.equals("DEFAULT"))
                resetAndReload();
            else
                loadCategories("GET", true, true);
        } else {
            // In flat mode only the stores are reloaded from the first page; when isCategory is
            // set the same sort rule as the grouped branch applies.
            if (!isCategory) {
                loadStores("GET", true, true);
            } else {
                if (sortType != null && !sortType.equals("DEFAULT"))
                    resetAndReload();
                else
                    loadCategories("GET", true, true);
            }
        }
    }

    /**
     * Called by swipe-to-refresh; the spinner is stopped at once, and the loading overlay from
     * setLoading shows progress instead.
     */
    public void reload()
    {
        resetState();
        binding.swipeRefresh.setRefreshing(false);
        if (!isCategory) {
            // Flat mode reloads from offset 0 without cache; grouped mode reloads starting at the
            // first group.
            loadStores("GET", true, false);
        } else
            loadGroupedPage("GET", true, false, currentCategoryNo);
    }

    public void reloadFlatList(String method, boolean clear, boolean cache) {
        setupFlatList();
        loadStores(method, clear, cache);
    }

    /**
     * Switches the screen to the flat RecyclerView and builds a new FlatStoreAdapter each time it
     * is called.
     */
    private void setupFlatList() {
        // UI 설정
        binding.swipeRefresh.setVisibility(View.VISIBLE);
        binding.swipeRefresh.setEnabled(true);
        binding.recyclerStores.setVisibility(View.VISIBLE);
        binding.listGroups.setVisibility(View.GONE);

        // 어댑터 생성
        flatAdapter = new FlatStoreAdapter(activity, requestManager, analytics, storeAdapter);
        flatAdapter.setActionListener(new FlatStoreAdapter.FlatActionListener() {
            @Override
            public void onDelete(Models.StoreSummary store) {
                handleStoreAction("DELETE", store);
            }

            @Override
            public void onPost(Models.StoreSummary store) {
                handleStoreAction("POST", store);
            }

            @Override
            public void onDetail(Models.StoreSummary store) {
                StoreActions.showDetail(activity, store);
            }
        });

        // RecyclerView 설정
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        binding.recyclerStores.setLayoutManager(layoutManager);
        binding.recyclerStores.setAdapter(flatAdapter);
        // The scroll listener both asks the main activity for the notification count and drives
        // paging at the bottom of the list.
        binding.recyclerStores.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    // Any exception here, including a missing main activity instance, is caught
                    // and printed so scrolling keeps working.
                    ActMain.getInstance().requestNotiCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 다음 페이지 로드
                if (!recyclerView.canScrollVertically(1) && paging.index >= paging.limit) {
                    // canScrollVertically(1) is false at the bottom, and index >= limit means the
                    // last page was full: 50 of 50 loads the next page, 12 of 50 stops; the
                    // isLoading guard drops repeats.
                    loadStores("GET", false, false);
                }
            }
        });
    }

    private void setupGroupedList() {

        // Shows the expandable list and hides and disables the swipe layout, so pull-to-refresh is
        // not available in grouped mode.
        binding.listGroups.setVisibility(View.VISIBLE);
        binding.swipeRefresh.setVisibility(View.GONE);
        binding.recyclerStores.setVisibility(View.GONE);
        binding.swipeRefresh.setEnabled(false);
        groupIndex = 0;

        if (groups.size() > 0) {
            // Only a non-empty groups list sets the starting category; otherwise currentCategoryNo
            // keeps its previous value.
            currentCategoryNo = "" + ((Models.Category)groups.get(groupIndex)).cateNo;
        }

        // 어댑터 생성
        groupedAdapter = new GroupedStoreAdapter(app, activity, activity, groups, storeLists, requestManager, analytics, storeAdapter);
        binding.listGroups.setAdapter(groupedAdapter);
        groupedAdapter.setActionListener(new GroupedStoreAdapter.GroupedActionListener() {
            @Override
            public void onDelete(Models.StoreSummary store) {
                handleStoreAction("DELETE", store);
            }

            @Override
            public void onPost(Models.StoreSummary store) {
                handleStoreAction("POST", store);
            }

            @Override
            public void onExpand(int groupPosition) {
                binding.listGroups.expandGroup(groupPosition);
            }

            @Override
            public void onDetail(Models.StoreSummary store) {
                StoreActions.showDetail(activity, store);
            }

            @Override
            public void onCollapse(int groupPosition) {
                binding.listGroups.collapseGroup(groupPosition);
            }
        });
        binding.listGroups.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expListView, View view, int groupPosition, long id) {

                // Toggles the group with animation, records the category number with "open" or
                // "close" in recent items, and returns true so the list does not toggle the group
                // a second time.
                Models.Category group = (Models.Category) expListView.getExpandableListAdapter().getGroup(groupPosition);
                RecentItem item = new RecentItem();
                item.categoryNo = group.cateNo;

                if (binding.listGroups.isGroupExpanded(groupPosition)) {
                    binding.listGroups.collapseGroupWithAnimation(groupPosition);
                    item.action = "close";
                } else {
                    binding.listGroups.expandGroupWithAnimation(groupPosition);
                    item.action = "open";
                }
                saveHistory(item);
                return true;
            }
        });
        binding.listGroups.setDividerHeight(0);
        binding.emptyFooter.setVisibility(View.GONE);

        // Starts chained grouped loading at group 0 and offset 0.
        loadGroupedPage("GET", true, true, currentCategoryNo);
    }

    /**
     * Deletes every recent item whose categoryNo does not appear in targetList; for example,
     * stored 3, 5 and 9 against groups 3 and 9 removes 5.
     */
    public void removeMissingItems(ArrayList targetList) {
        if (targetList == null) return;

        ArrayList items = DbHelper.getRecentItems(app.networkClient.database);
        if (items == null) return;

        // 가져온 ArrayList<RecentItem>에서 categoryNo만 추출
        ArrayList<Integer> recentItemCategoryNo = new ArrayList<>();
        ArrayList<Integer> groupsCategoryNo = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            recentItemCategoryNo.add(((RecentItem) items.get(i)).categoryNo);
        }

        // 전달받은 목록에서 categoryNo만 추출
        for (int i = 0; i < targetList.size(); i++) {
            groupsCategoryNo.add(((Models.Category) targetList.get(i)).cateNo);
        }

        // 데이터베이스에 저장된 카테고리가 전달받은 목록에 없는 경우
        // 해당 아이템을 데이터베이스에서 제거함.
        for (int i = 0; i < recentItemCategoryNo.size(); i++) {
            // contains is given an int, which is boxed and compared by value, so this is a
            // membership test and not an index lookup.
            int categoryNo = (Integer) recentItemCategoryNo.get(i);
            if (!groupsCategoryNo.contains(categoryNo)) {
                if (app != null && app.networkClient != null && app.networkClient.database != null)
                    DbHelper.deleteRecentItem(app.networkClient.database, categoryNo);
            }
        }
    }

    /**
     * While loading, the overlay is shown and the favorite button is disabled, so the favorite
     * filter cannot change during a request.
     */
    void setLoading(boolean loading) {
        if (loading) {
            binding.btnFavorite.setEnabled(false);
            binding.layoutLoading.setVisibility(View.VISIBLE);
        } else {
            binding.btnFavorite.setEnabled(true);
            binding.layoutLoading.setVisibility(View.GONE);
        }
    }

    // ===================== API ======================
    public void loadGroupedPage(String method, boolean hold, boolean cache, String category) {

        // Always starts at group 0 with offset 0, using the current favorite filter.
        loadGroupedStores(method, hold, cache, category, favFilter, 0, 0);
    }

    /**
     * Loads one page of stores for one category; on success it either asks for the next page of
     * the same group, moves to the next group, or, after the last group, prunes empty groups and
     * refreshes the adapter.
     */
    public void loadGroupedStores(String method, boolean hold, boolean cache, String category, String filter, int groupIndex, int pageOffset) {
        setLoading(true);

        // With hold set the adapter is told to redraw before the request goes out.
        if (hold && groupedAdapter != null) {
            groupedAdapter.notifyDataSetChanged();
        }

        try {
            ApiRequest request = new ApiRequest(activity, cache, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                    setLoading(false);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        if (!json.isNull("code")) {
                            // A non-null code field means a server error: it is shown with
                            // codeMsg, or with "" when that is absent, and no lists change.
                            ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", activity);
                        } else {
                            int count = ResponseParser.getTotalCount(json);
                            ArrayList storeList = ResponseParser.parseStoreList(json);

                            if (storeList != null && storeList.size() != 0) {
                                // A non-empty list already at groupIndex gets the page appended;
                                // otherwise the page is added at the end, which lines up with
                                // groupIndex when storeLists holds exactly groupIndex entries, as
                                // after refreshList clears it and groups are walked in order.
                                if (storeLists.size() > groupIndex && ((ArrayList)storeLists.get(groupIndex)).size() != 0) {
                                    for (Object item : storeList) {
                                        ((ArrayList)storeLists.get(groupIndex)).add((Models.StoreSummary) item);
                                    }
                                } else {
                                    storeLists.add(storeList);
                                }

                            } else {
                                // An empty page still adds an empty list so that later groups keep
                                // matching indexes.
                                storeLists.add(new ArrayList());
                            }
                            // 카테고리 개수 갱신
                            ((Models.Category) groups.get(groupIndex)).cnt = count;
                            // Another page is requested when fewer than the total are held and the
                            // last page was full; with a total of 120 and pageLimit 50, pages at
                            // offsets 0, 50 and 100 give 50, 100 and then 120.
                            if (((ArrayList)storeLists.get(groupIndex)).size() < count && storeList.size() >= pageLimit) {
                                // 아직 로드할 컨텐츠가 남아있다면
                                loadGroupedStores("GET", false, false, currentCategoryNo, filter, groupIndex, pageOffset + pageLimit);
                                // Returning here skips setLoading(false), so the overlay stays
                                // until the final step.
                                return;
                            } else if (groupIndex < groups.size() - 1) {
                                // 현재 페이지에서 다 불러왔는데 카테고리가 남아있다면
                                currentCategoryNo = "" + ((Models.Category) groups.get(groupIndex + 1)).cateNo;
                                // The next group starts at offset 0, and currentCategoryNo moves
                                // to that group's number first.
                                loadGroupedStores("GET", false, false, currentCategoryNo, filter, groupIndex + 1, 0);
                                return;
                            } else {
                                // 모든 카테고리가 로드되었다면
                                int i = 0;
                                // i is a position in the shrinking lists while j counts the
                                // original groups: an empty entry is removed from both lists
                                // without moving i, for example sizes 3, 0, 5 become 3, 5.
                                int count1 = groups.size();
                                for (int j = 0; j < count1; j++) {
                                    if (((ArrayList)storeLists.get(i)).size() == 0) {
                                        if (storeLists.size() - 1 < i) {
                                            continue;
                                        }
                                        storeLists.remove(i);
                                        groups.remove(i);
                                    } else
                                        i++;
                                }

                                // All groups start collapsed after a full load.
                                for (int i2 = 0; i2 < groups.size(); i2++) {
                                    binding.listGroups.collapseGroup(i2);
                                }

                                // No group left after pruning shows the empty message, chosen by
                                // the favorite filter.
                                if (groups.size() > 0) {
                                    binding.layoutEmpty.setVisibility(View.GONE);
                                    binding.emptyFooter.setVisibility(View.GONE);
                                } else {
                                    binding.tvEmpty.setText(favFilter.equals("Y") ? getString(com.mivedor.uticket.R.string.nothing_favor_search_stores) : getString(com.mivedor.uticket.R.string.nothing_filter_search_stores));
                                    binding.layoutEmpty.setVisibility(View.VISIBLE);
                                    binding.emptyFooter.setVisibility(View.VISIBLE);
                                }
                                groupedAdapter.notifyDataSetChanged();
                            }
                        }

                        setLoading(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setLoading(false);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        setLoading(false);
                    }
                }
            });
            // appType and authKey go as separate parameters; usrNo, useParts, favYn, strTypeNos
            // and cateNo are joined into one query string that is URL-encoded as UTF-8 into q.
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            String q = "usrNo=" + AppPrefs.getUserSession(activity).getUserNo();
            String q2 = ((q + "&useParts=" + useParts) + "&favYn=" + filter) + "&strTypeNos=" + menuFilter;
            String q3 = (q2 + "&cateNo=" + category);
            params.add(new BasicNameValuePair("q", URLEncoder.encode(q3, "UTF-8")));
            // ASC and DESC sort by strNm, DEFAULT adds a cateNo sort only in grouped mode, and DIS
            // sorts by latLng and sends lat and lng.
            if (this.sortType != null && !this.sortType.equals("")) {
                if (this.sortType.equals("ASC")) {
                    params.add(new BasicNameValuePair("sortField", "strNm"));
                    params.add(new BasicNameValuePair("sortDir", "asc"));
                } else if (this.sortType.equals("DESC")) {
                    params.add(new BasicNameValuePair("sortField", "strNm"));
                    params.add(new BasicNameValuePair("sortDir", "desc"));
                } else if (this.sortType.equals("DEFAULT")) {
                    if (this.isCategory) {
                        params.add(new BasicNameValuePair("sortField", "cateNo"));
                    }
                }  else if (this.sortType.equals("DIS")) {
                    params.add(new BasicNameValuePair("sortField", "latLng"));
                    params.add(new BasicNameValuePair("lat", String.format("%s", Double.valueOf(this.latitude))));
                    params.add(new BasicNameValuePair("lng", String.format("%s", Double.valueOf(this.longitude))));
                }
            }
            // For sorts other than DIS the coordinates are still sent when both are nonzero; DIS
            // has already added them above.
            if (!this.sortType.equals("DIS") && this.latitude != 0 && this.longitude != 0) {
                params.add(new BasicNameValuePair("lat", String.format("%s", Double.valueOf(this.latitude))));
                params.add(new BasicNameValuePair("lng", String.format("%s", Double.valueOf(this.longitude))));
            }

            // The offset is the parameter for the current group's page, not the field.
            params.add(new BasicNameValuePair("offset", pageOffset + ""));
            params.add(new BasicNameValuePair("limit", pageLimit + ""));

            request.method = method;
            request.send(1008, (String[]) null, params, null, null);
            request.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects categories page by page using pageOffset and pageSize, then chooses the display
     * mode once the collected count matches the server total.
     */
    public void loadCategories(String method, boolean hold, boolean cache) {
        setLoading(true);

        // hold clears the collected categories so the first page starts a new list; a chained call
        // passes false so pages build up.
        if (hold) {
            if (this.groupedAdapter != null) {
                this.groupedAdapter.notifyDataSetChanged();
            }
            categories.clear();
        }

        try {
            ApiRequest request = new ApiRequest(this.activity, cache, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    e.printStackTrace();
                    setLoading(false);
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.body().string());
                        int count = ResponseParser.getTotalCount(json);
                        ArrayList categoryList = ResponseParser.parseCategoryList(json);

                        if (categoryList != null && categoryList.size() > 0) {
                            // The first page replaces the categories object with the parsed list,
                            // and later pages are appended to it.
                            if(categories.size() > 0) {
                                for (int i = 0; i < categoryList.size(); i++) {
                                    categories.add((Models.Category) categoryList.get(i));
                                }
                            } else
                                categories = categoryList;
                            // groups gets every category with a nonzero count from the page just
                            // received, so earlier pages are not added to groups again.
                            for (int i = 0; i < categoryList.size(); i++) {
                                if (((Models.Category)categoryList.get(i)).cnt != 0 ) {
                                    groups.add((Models.Category) categoryList.get(i));
                                }
                            }
                        }

                        if (groups != null) {
                            // Recent-item history is pruned to the categories that currently have
                            // stores.
                            removeMissingItems(groups);
                        }

                        // The next request starts after what has been collected; with a total of
                        // 70 and pageSize 50, the first page sets 50 and triggers another request,
                        // and the second brings 20 for 70.
                        pageOffset = categories.size();

                        // A zero total drops to the flat list after clearing categories and
                        // groups.
                        if (count == 0) {
                            isCategory = false;
                            resetAndReload();
                        } else {
                            // When the server total differs from what has been collected and the
                            // last page brought categories, another page of categories is
                            // requested with method null and no cache; the new page is appended
                            // because categories is not cleared when hold is false.
                            if (count != categories.size() && categoryList != null && categoryList.size() > 0) {
                                // isCategory stays false while category pages are still coming in.
                                isCategory = false;
                                loadCategories(null, false, false);
                            } else {
                                // This inner test is true when a page brought no categories while
                                // the total still differs, and loading then stops.
                                if (count == 0 || count != categories.size()) {
                                    setLoading(false);
                                } else {
                                    // B0001 사용자인 경우 리스트형으로 표시
                                    if (isSpecialUser) {
                                        // 버튼 라벨 초기화 (저장된 값 복원)
                                        restoreSelectedCategory();
                                        // The saved choice is restored before the label is set and
                                        // before the flat list is loaded with its cateNo filter.
                                        binding.btnCategory.setText(getCategoryLabel());
                                        isCategory = false;
                                        reloadFlatList("GET", true, true);
                                    } else {
                                        // Every other session gets the grouped view, with one
                                        // loading chain over all groups.
                                        isCategory = true;
                                        setupGroupedList();
                                    }
                                }
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        setLoading(false);
                    }
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // pageOffset is 0 on first use and after refreshList, so the first request starts at
            // the beginning.
            params.add(new BasicNameValuePair("offset", pageOffset + ""));
            params.add(new BasicNameValuePair("limit", pageSize + ""));
            String q = "usrNo=" + AppPrefs.getUserSession(activity).getUserNo();
            String q2 = (q + "&useParts=" + useParts);
            // favYn is added only when favFilter is not null; the store requests add it without
            // this check.
            if (this.favFilter != null) {
                q2 = (q2 + "&favYn=" + this.favFilter);
            }
            String q3 = (q2 + "&strTypeNos=" + menuFilter);
            params.add(new BasicNameValuePair("q", URLEncoder.encode(q3, "UTF-8")));
            // The B0001 session asks with cntYn set to N.
            if (isSpecialUser) {
                params.add(new BasicNameValuePair("cntYn", "N"));
            }
            // The session's getCrpNo value goes into the request path.
            String[] pathParams = {String.valueOf(AppPrefs.getUserSession(activity).getCrpNo())};
            request.method = method;
            request.send(1202, pathParams, params, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
        }
    }

    /**
     * Set in onCreateView from the exposure code before setupListeners and the loaders read it;
     * Java allows the field to be declared after the methods that use it.
     */
    private boolean isSpecialUser = false;

    // 저장된 카테고리 선택값 복원
    private void restoreSelectedCategory() {
        // Looks for the saved category number in categories; a match sets the index, an unmatched
        // saved value is reset to -1 in the session, and a saved -1 clears the index.
        int savedCategoryNo = AppPrefs.getUserSession(activity).getCategoryNo();
        boolean found = false;

        for (int i = 0; i < categories.size(); i++) {
            if (savedCategoryNo == ((Models.Category)categories.get(i)).cateNo) {
                selectedCategoryIndex = i;
                found = true;
                break;
            }
        }

        // 저장된 카테고리가 목록에 없으면 -1로(전체보기 상태) 설정
        if (!found && savedCategoryNo != -1) {
            AppPrefs.getUserSession(activity).setCategoryNo(-1);
        } else if (!found) {
            // 저장값이 -1이면 선택 해제
            selectedCategoryIndex = -1;
        }
    }

    /**
     * Returns at once while a flat request is running; hold restarts paging at offset 0.
     */
    public void loadStores(String method, boolean hold, boolean cache) {
        if (this.isLoading) return;
        setLoading(true);
        if (hold) {
            paging.offset = 0;
        }

        try {
            ApiRequest request = new ApiRequest(activity, cache, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    isLoading = false;
                    setLoading(false);
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        if (!json.isNull("code")) {
                            ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", activity);
                        } else {
                            int count = ResponseParser.getTotalCount(json);
                            ArrayList items = ResponseParser.parseStoreList(json);

                            if (hold) {
                                // With hold set the old items are cleared before the new page is
                                // added, so a reload replaces the list instead of extending it.
                                flatAdapter.clear();
                            }
                            if (items.size() > 0) {
                                flatAdapter.addItems(items);
                            }

                            flatAdapter.refresh();

                            // index is the size of this page and offset moves past it: 50 items
                            // from offset 0 give offset 50, then 20 more give 70, and 20 < 50
                            // stops scroll loading.
                            paging.index = items.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;

                            // A server total of zero shows the empty message chosen by the
                            // favorite filter; any other total hides it.
                            if (count == 0) {
                                binding.tvEmpty.setText(favFilter.equals("Y") ? getString(com.mivedor.uticket.R.string.nothing_favor_search_stores) : getString(com.mivedor.uticket.R.string.nothing_filter_search_stores));
                                binding.layoutEmpty.setVisibility(View.VISIBLE);
                            } else
                                binding.layoutEmpty.setVisibility(View.GONE);
                        }

                        isLoading = false;
                        setLoading(false);
                    } catch (JSONException | IOException e2) {
                        isLoading = false;
                        setLoading(false);
                        e2.printStackTrace();
                    }
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            String q = "usrNo=" + AppPrefs.getUserSession(activity).getUserNo();
            String q2 = ((q + "&useParts=" + useParts) + "&favYn=" + favFilter) + "&strTypeNos=" + menuFilter;
            // 특정 사용자는 선택한 카테고리로 필터링
            if (isSpecialUser && selectedCategoryIndex >= 0 && categories.size() > selectedCategoryIndex) {
                int categoryNo = ((Models.Category)categories.get(selectedCategoryIndex)).cateNo;
                q2 = q2 + "&cateNo=" + categoryNo;
            }

            params.add(new BasicNameValuePair("q", URLEncoder.encode(q2, "UTF-8")));

            if (sortType != null && !sortType.equals("")) {
                if (sortType.equals("ASC")) {
                    params.add(new BasicNameValuePair("sortField", "strNm"));
                    params.add(new BasicNameValuePair("sortDir", "asc"));
                } else if (sortType.equals("DESC")) {
                    params.add(new BasicNameValuePair("sortField", "strNm"));
                    params.add(new BasicNameValuePair("sortDir", "desc"));
                } else if (sortType.equals("DIS")) {
                    params.add(new BasicNameValuePair("sortField", "latLng"));
                    params.add(new BasicNameValuePair("lat", String.format("%s", latitude)));
                    params.add(new BasicNameValuePair("lng", String.format("%s", longitude)));
                }
            }

            // Same coordinate rule as the grouped request: both must be nonzero and the sort must
            // not be DIS.
            if (!sortType.equals("DIS") && latitude != 0 && longitude != 0) {
                params.add(new BasicNameValuePair("lat", String.format("%s", Double.valueOf(latitude))));
                params.add(new BasicNameValuePair("lng", String.format("%s", Double.valueOf(longitude))));
            }

            params.add(new BasicNameValuePair("offset", paging.offset + ""));
            // The limit is set to 50 on every call, which is what the scroll listener compares the
            // last page size against.
            paging.limit = 50;
            params.add(new BasicNameValuePair("limit", paging.limit + ""));

            request.method = method;
            request.send(1008, (String[]) null, params, null, null);
            request.execute();
            // Marked as loading after the request is started; the callbacks and the encoding
            // failure path set it back to false.
            isLoading = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isLoading = false;
            setLoading(false);
        }
    }

    // 사용자 useParts 정보 로드
    public void loadUserParts(String method) {
        try {
            // Fetched without cache; a failure is ignored, and a response only stores useParts in
            // the session, leaving this class's useParts field as it is.
            ApiRequest request = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    // 무시
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // The parsed useParts string is written into the session.
                        String parts = ResponseParser.getString2(json, "useParts");
                        AppPrefs.getUserSession(activity).setUseParts(parts);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            String[] pathParams = {String.valueOf(AppPrefs.getUserSession(activity).getCrpNo())};
            request.method = method;
            request.send(1203, pathParams, params, null, null);
            request.execute();
        } catch (Exception e) {
            // 무시
        }
    }

    /**
     * Creates a new fragment without arguments.
     */
    public static StoreListFragment newInstance(int section) {
        StoreListFragment frag = new StoreListFragment();
        return frag;
    }

    /**
     * Swipe-to-refresh goes straight to reload.
     */
    @Override
    public void onRefresh() {
        reload();
    }
}
