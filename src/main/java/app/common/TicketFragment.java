/*
 * Shows the user's tickets in a two-column pull-to-refresh grid, split into three tab modes
 * (normal, reservation and UCNS), each filtered by a date range. A tab button, a period button,
 * the search button or a pull gesture sets the static startDay/endDay and tabMode, then calls the
 * matching load method. That method sends a paged GET request and, in its callback, fills the
 * shared adapter and updates the tab highlights, the empty message and the paging offsets. The
 * adapter, grid, dates, tab mode and pending-selection fields are static, so other screens can set
 * them through setPendingDetail or needsReload before this fragment reloads. Dates picked on the
 * calendar screen come back through onPageShown with request code 1009, and the loading flag keeps
 * the normal and reservation loads from overlapping.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.calendar.ActCalendar;
import com.mivedor.uticket.ui.act.main.ActMain;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Extends BaseFragment and overrides its onPageShown hook, which reloads the list and applies
 * calendar results.
 */
public class TicketFragment extends BaseFragment {
    // ---------- 상수 정의 ----------
    public enum TabMode {
        /**
         * Each mode has its own load method and request; the current mode is held in the static
         * tabMode and passed to the adapter through setTabMode.
         */
        TAB_NORMAL,
        TAB_RESERVATION,
        TAB_UCNS
    }

    // ---------- 정적(정적 멤버) 변수 및 메소드 ----------
    static TicketFragment instance;

    /**
     * Returns the fragment that most recently ran onCreate, or null if none has yet.
     */
    public static TicketFragment getInstance() {
        return instance;
    }

    /**
     * Returns a new fragment; it becomes the static instance only once its onCreate runs.
     */
    public static TicketFragment newInstance(int position) {
        return new TicketFragment();
    }

    // 리스트 어댑터 및 RefreshGrid 뷰 (static)
    private static TicketListAdapter ticketAdapter;
    /**
     * Static, so scrollToTop and getAdapter reach the grid and adapter of whichever instance ran
     * initViews last.
     */
    private static PullToRefreshGridView pullRefreshGrid;
    /**
     * Set from outside to ask for one reload on the next onResume, which then clears it.
     */
    public static boolean needsReload = false;

    // ---------- 인스턴스 변수 ----------
    private MyApp app = null;
    private View rootView;
    private FirebaseAnalytics analytics;

    // 페이징 상태
    private Models.Paging paging = new Models.Paging();
    /**
     * Preference store read in initViews for the ucnYn value that can hide the UCNS tab.
     */
    private PreferenceStore authHelper = null;
    /**
     * True while a normal or reservation request is in flight; both of those load methods return
     * early while it is set, and their callbacks or catch blocks clear it. The UCNS load neither
     * checks nor sets it.
     */
    private boolean loading = false;

    // 달력, 날짜 표시 관련
    public LinearLayout calendarLayout; // 달력 전체를 감싸는 바
    public LinearLayout startDayLayout;
    public LinearLayout endDayLayout;

    private TextView endDayText;
    private TextView startDayText;
    private ImageView startDayImage;
    private ImageView endDayImage;
    private static Button searchButton;

    // 날짜 포맷 관련
    private SimpleDateFormat dateFormat; // yyyy.MM.dd 형식
    /**
     * Range bounds in yyyy.MM.dd form, shared statically with the calendar screen; the load
     * methods strip the dots, so a yyyy.MM.dd value is sent as yyyyMMdd.
     */
    public static String startDay; 
    public static String endDay;
    // 달력 화면에서 시작일을 고르는지 여부
    public static boolean isStartDaySelected = true;

    // 탭 모드 (전체, 예매, UCNS)
    public static TabMode tabMode = TabMode.TAB_NORMAL;

    // 기간 버튼 (오늘, 1주일, 1개월, 일자지정)
    private Button weekButton;
    private Button monthButton;
    public LinearLayout directlyLayout;
    /**
     * The position of each id matches the TAB_TODAY to TAB_DIRECTLY constants, which
     * updateDateTabs compares with its loop index, so this order must not change.
     */
    private int[] buttonIds = {
            R.id.btn_today,
            R.id.btn_one_week,
            R.id.btn_one_month,
            R.id.btn_directly
    };
   

    // 티켓 종류 탭 (전체, 예매, UCNS)
    private static Button defaultButton;
    private static Button reservationButton;
    private static Button ucnsButton;

    // 선택된 탭 표시 이미지
    private static View defaultImage;
    private static View reservationImage;
    private static View ucnsImage;

    // 기타
    static boolean autoSelectFlag;
    /**
     * Becomes true after the first successful normal-tab page; nothing in this class sets it back
     * to false.
     */
    private static boolean ticketsLoaded = false;
    /**
     * A yyyyMM date parsed to a number and handed to the adapter through setLastItemId; reloadData
     * recomputes it, so a change of month is picked up.
     */
    private long currentYearMonth;

    /**
     * True when the adapter reports a dialog showing, or when at least one normal-tab page has
     * loaded.
     */
    public static boolean isTicketsAvailable() {
        return (ticketAdapter != null && ticketAdapter.isDialogShowing()) || ticketsLoaded;
    }

  
    // ---------- onCreate 영역 ----------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        app = (MyApp) getActivity().getApplication();
        // Initializes the application object with this activity, but only if that has not been
        // done yet.
        if (!app.initialized) {
            app.initWithActivity(activity);
        }

        // Published before any view exists, so a caller of getInstance can get a fragment whose
        // views are not built yet.
        instance = this;
        // Preference/Helper
        authHelper = new PreferenceStore();
        authHelper.init(activity);

        // 날짜 포맷 설정 (yyyy.MM.dd)
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // 오늘 날짜
        startDay = dateFormat.format(Calendar.getInstance().getTime());
        // Both bounds start at today, matching the today button that initViews highlights.
        endDay = dateFormat.format(Calendar.getInstance().getTime());

        // Firebase Analytics 이벤트
        Bundle eventList = new Bundle();
        eventList.putString("content", getString(R.string.ticket));
        eventList.putString("content_type", "visible");
        // Logs a tab event that marks the ticket content as visible, once per fragment creation.
        analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("tab", eventList);
    }

    /**
     * Builds only the date bar and the search button here; the grid, tabs and the rest of the
     * listeners are wired in initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // default_view_fr_ticket 레이아웃 inflate
        rootView = View.inflate(getActivity(), R.layout.default_view_fr_ticket, null);

        // 티켓 종류 선택 바
        View topBar = rootView.findViewById(R.id.lay_tickettype);
        // Forces the ticket type bar visible, whatever the layout declares.
        topBar.setVisibility(View.VISIBLE);

        // 날짜(시작/종료) 표시 텍스트, 달력 아이콘 등
        endDayText = (TextView) rootView.findViewById(R.id.txtEndDay);
        startDayText = (TextView) rootView.findViewById(R.id.txtStartDay);
        startDayImage = (ImageView) rootView.findViewById(R.id.imgStartDay);
        endDayImage = (ImageView) rootView.findViewById(R.id.imgEndDay);

        // 검색(조회) 버튼
        searchButton = (Button) rootView.findViewById(R.id.btnSearch);

        // 클릭 리스너 설정
        searchButton.setOnClickListener(tabClickListener);

        // 이하는 initViews() 에서 처리
        return rootView;
    }

    /**
     * Views are wired first, because the first normal load's callback uses the grid, adapter and
     * tab buttons that initViews assigns; that load resets the offset and shows the loading
     * indicator.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // 초기 로딩(전체 티켓)
        loadNormalTickets(true, true);
       
    }

    /**
     * Wires the grid, period buttons, tab buttons and date buttons, and creates a new adapter. It
     * must run before any load method, since those methods dereference these fields.
     */
    private void initViews() {
        // RefreshGrid 설정
        pullRefreshGrid = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid_list);
        GridView gridView = pullRefreshGrid.getRefreshableView();
        gridView.setNumColumns(2); 
        // 티켓 리스트는 2열 그리드

        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);

        // 스크롤바
        (gridView).setVerticalScrollBarEnabled(false);
        // Hides the scrollbar and uses a transparent selector, so tapped cells draw no highlight.
        pullRefreshGrid.setScrollbarFadingEnabled(false);
        pullRefreshGrid.getRefreshableView().setSelector(new PaintDrawable(Color.TRANSPARENT));

        // 달력 바
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.ll_calendar);
       
        
        // "오늘", "1주일", "1개월", "일자지정" 버튼
        directlyLayout=(LinearLayout) rootView.findViewById(R.id.vDirectly);
        // Every period button shares tabClickListener; the week and month buttons are kept in
        // fields so the load methods can hide or show them per tab.
        for (int id : buttonIds) {
            Button button = (Button) rootView.findViewById(id);
            button.setOnClickListener(tabClickListener);
            if (id == R.id.btn_one_week) {
                weekButton = button;
            } else if (id == R.id.btn_one_month) {
                monthButton = button;
            }
        }
        // Highlights today at start, matching the range set in onCreate.
        updateDateTabs(TAB_TODAY);

        Date currentDate = new Date();
        DateFormat monthFormat = new SimpleDateFormat("yyyyMM");
        String formattedDate = monthFormat.format(currentDate);
        // The seconds value assigned here is overwritten on the next line by the yyyyMM string
        // parsed as an integer, and only that integer reaches setLastItemId.
        currentYearMonth = System.currentTimeMillis() / 1000;
        currentYearMonth = Integer.parseInt(formattedDate);

        // 어댑터 초기화
        ticketAdapter = new TicketListAdapter(getActivity());
        ticketAdapter.setLastItemId(currentYearMonth);

        // The grid receives the adapter both as its list adapter and through setTestableAdapter.
        pullRefreshGrid.setAdapter(ticketAdapter);

        pullRefreshGrid.setTestableAdapter(ticketAdapter);

        // Pull-to-Refresh
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 다음 페이지 로드
                if (paging.index < paging.limit) {
                    // A last page shorter than the limit means there are no more rows, so the
                    // spinner is only dismissed after 500 ms. With a limit of 20, a page of 12
                    // rows gives index 12 < 20 and nothing loads; a full page of 20 lets the next
                    // pull fetch from the advanced offset.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            pullRefreshGrid.onRefreshComplete();
                        }
                    }, 500);
                } else {
                    // Loads the next page for the current tab without resetting the offset, so the
                    // adapter appends rows.
                    if (tabMode == TabMode.TAB_NORMAL) {
                        loadNormalTickets(false, true);
                    } else if (tabMode == TabMode.TAB_RESERVATION) {
                        loadReservationTickets(false, true);
                    } else {
                        loadUcnsTickets(false, true);
                    }
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 처음부터 다시 로드
                ImageLoading.clearMemoryCache();
                // The notification count refresh is best effort: any exception, including a
                // missing main activity instance, is printed and the reload still runs.
                try {
                    ActMain.getInstance().requestNotiCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reloadData();
            }
        });
        
        // “전체”, “예매”, “UCNS” 탭 버튼
        defaultButton = (Button) rootView.findViewById(R.id.btn_default);
        reservationButton = (Button) rootView.findViewById(R.id.btn_reservation_ticket);
        ucnsButton = (Button) rootView.findViewById(R.id.btn_ucnsticket);
        
        // 예매 가능 여부에 따라 UI 처리
        String reservationEnabled =AppPrefs.getUserSession(getContext()).getResrvUseYn();
        LinearLayout reservationLayout = (LinearLayout) rootView.findViewById(R.id.lay_reservation_ticket);
        // The reservation tab is shown only when the session flag is exactly Y; an empty or any
        // other value hides it.
        if (!TextUtils.isEmpty(reservationEnabled) && reservationEnabled.equals("Y")) {
            reservationLayout.setVisibility(View.VISIBLE);
        } else {
            reservationLayout.setVisibility(View.GONE);
        }
        
        // The UCNS tab is hidden only for an explicit N; a missing or empty value leaves it as the
        // layout declares.
        if(authHelper!=null) {
            String ucnsEnabled = authHelper.getValue("ucnYn");
            if (!TextUtils.isEmpty(ucnsEnabled) && ucnsEnabled.equals("N")) {
                LinearLayout ucnsLayout = (LinearLayout) rootView.findViewById(R.id.lay_ucnsticket);
                ucnsLayout.setVisibility(View.GONE);
            }
        }

        // 선택된 탭 표시 이미지
        defaultImage = rootView.findViewById(R.id.img_default);
        ucnsImage = rootView.findViewById(R.id.img_ucnsticket);
        reservationImage = rootView.findViewById(R.id.img_reservation_ticket);
        // The default indicator starts hidden; the normal load callback shows it once a page
        // arrives.
        defaultImage.setVisibility(View.INVISIBLE);

        // “전체” 탭 클릭
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler acts only when shouldAllowClick returns true.
                if (PointFormatter.shouldAllowClick()) {
                    // 오늘 날짜로 초기화
                    startDay = dateFormat.format(Calendar.getInstance().getTime());
                    endDay = dateFormat.format(Calendar.getInstance().getTime());
                    // Switching to the normal tab drops any custom range and goes back to today.
                    updateDateTabs(TAB_TODAY);

                    // 탭 상태
                    defaultButton.setSelected(true);
                    reservationButton.setSelected(false);
                    ucnsButton.setSelected(false);

                    // 이미지
                    defaultImage.setVisibility(View.VISIBLE);
                    reservationImage.setVisibility(View.INVISIBLE);
                    ucnsImage.setVisibility(View.INVISIBLE);

                    // tabMode is set before loading. If a reservation load is still in flight,
                    // this call returns at the loading check, and the reservation callback, seeing
                    // TAB_NORMAL, starts the normal load instead.
                    tabMode = TabMode.TAB_NORMAL;
                    loadNormalTickets(true, true);
                    ticketAdapter.setTabMode(tabMode);

                }
            }
        });

        // “예매” 탭 클릭
        reservationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two tabs, this handler keeps the current start and end days.
                if (PointFormatter.shouldAllowClick()) {
                    // 탭 상태
                    defaultButton.setSelected(false);
                    reservationButton.setSelected(true);
                    ucnsButton.setSelected(false);

                    // 이미지
                    defaultImage.setVisibility(View.INVISIBLE);
                    reservationImage.setVisibility(View.VISIBLE);
                    ucnsImage.setVisibility(View.INVISIBLE);

                    // If a normal load is in flight, this call is dropped at the loading check;
                    // that normal load's callback then sees TAB_RESERVATION and loads this tab.
                    tabMode = TabMode.TAB_RESERVATION;
                    loadReservationTickets(true, true);
                    ticketAdapter.setTabMode(tabMode);
                }
            }
        });

        // “UCNS” 탭 클릭
        ucnsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PointFormatter.shouldAllowClick()) {
                    // 오늘 날짜로 초기화
                    startDay = dateFormat.format(Calendar.getInstance().getTime());
                    endDay = dateFormat.format(Calendar.getInstance().getTime());
                    updateDateTabs(TAB_TODAY);

                    // 탭 상태
                    defaultButton.setSelected(false);
                    reservationButton.setSelected(false);
                    ucnsButton.setSelected(true);

                    // 이미지
                    defaultImage.setVisibility(View.INVISIBLE);
                    reservationImage.setVisibility(View.INVISIBLE);
                    ucnsImage.setVisibility(View.VISIBLE);

                    // The UCNS load skips the loading check, so it starts even while another load
                    // is running.
                    tabMode = TabMode.TAB_UCNS;
                    loadUcnsTickets(true, true);
                    ticketAdapter.setTabMode(tabMode);
                }
            }
        });

        // Grid 영역 레이아웃 추가
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Grid margins are 6 dp at the sides and twice that, 12 dp, at the bottom, with none on
        // top.
        int margin = DisplayUtil.dpToPx(getActivity(),6,true);
        params.setMargins(margin, 0, margin, margin * 2);
        RelativeLayout contentsLayout = (RelativeLayout) rootView.findViewById(R.id.contents_layout);
        // Clears the container before adding the grid, so a grid that already sits in it is
        // detached first and addView does not meet a view that still has a parent.
        if (contentsLayout.getChildCount() > 0) {
            contentsLayout.removeAllViews();
        }
        contentsLayout.addView(pullRefreshGrid, params);

        // 시작/종료 날짜 지정 레이아웃 (달력 버튼)
        startDayLayout = (LinearLayout) rootView.findViewById(R.id.btn_startDay);
        endDayLayout = (LinearLayout) rootView.findViewById(R.id.btn_endDay);
        // The start and end day buttons open the calendar screen through the shared listener.
        startDayLayout.setOnClickListener(tabClickListener);
        endDayLayout.setOnClickListener(tabClickListener);
    }
    // ---------- 로딩 관련 ----------

    /**
     * 전체 티켓 로드
     */
    public void loadNormalTickets(boolean isReset, final boolean showLoading) {
      
        // The week, month and calendar controls are shown before the loading check, so they
        // reappear even when this call is dropped; the reservation load hides week and month.
        weekButton.setVisibility(View.VISIBLE);
        monthButton.setVisibility(View.VISIBLE);
        calendarLayout.setVisibility(View.VISIBLE);
        try {
            // Drops the call while another normal or reservation request runs; the callbacks below
            // retry a tab switch that was dropped this way.
            if (loading) return;
            loading = true;
            // A reset restarts at offset 0, but the adapter is cleared only when a successful
            // response arrives, so the old rows stay visible until then.
            if (isReset) {
                paging.offset = 0;
            }

            ApiRequest request = new ApiRequest(getActivity(), showLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException error) {
                    // On a network failure the flag is cleared, and if the user switched to the
                    // reservation tab meanwhile, that tab's dropped load runs now.
                    pullRefreshGrid.onRefreshComplete();
                    loading = false;
                    if (tabMode == TabMode.TAB_RESERVATION)
                        loadReservationTickets(true, showLoading);
                }

                @Override
                public void onResponse(Response response) {
                    loading = false;
                    // The reservation tab, chosen while this page loaded, had its load dropped: it
                    // loads now, in place of this page.
                    if (tabMode == TabMode.TAB_RESERVATION) {
                        // The response is closed unread before the switch, which releases its
                        // body.
                        response.close();
                        loadReservationTickets(true, showLoading);
                        return;
                    }
                    try {
                        // The body is read as one JSON object; a body that is not JSON throws and
                        // lands in the catch below.
                        JSONObject json = new JSONObject(response.body().string());
                        // A non-null code field marks a server error: the error is shown with
                        // codeMsg if present, and the list is left as it was.
                        if (!json.isNull("code")) {
                            int code = json.getInt("code");
                            String msg = "";
                            if (!json.isNull("codeMsg")) {
                                msg = json.getString("codeMsg");
                            }
                            ApiRequest.showError(code, msg, getActivity());
                            pullRefreshGrid.onRefreshComplete();
                            return;
                        } else {
                            // Clearing only here, after success, means a failed reset keeps the
                            // previous rows.
                            if (isReset) {
                                ticketAdapter.clearAll(); //목록비우기
                            }
                            ArrayList<Models.SettlementSummary> items = ResponseParser.parseSettlementSummaryList(getActivity(), json);
                            ticketAdapter.setTabMode(tabMode);
                            ticketAdapter.addNormalItems(items);
                            ticketsLoaded = true;
                            // 탭 상태
                            defaultButton.setSelected(true);
                            reservationButton.setSelected(false);
                            ucnsButton.setSelected(false);

                            // 이미지
                            defaultImage.setVisibility(View.VISIBLE);
                            reservationImage.setVisibility(View.INVISIBLE);
                            ucnsImage.setVisibility(View.INVISIBLE);

                            if (items.size() > 0) {
                                // 대기 중인 티켓 선택
                                if (hasPendingSelection && pendingTicketId > 0) {
                                    // Looks for the pending ticket by posSettNo in this page only.
                                    // Pending state is cleared only on a match, so an id not found
                                    // here stays pending for later loads.
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).posSettNo == pendingTicketId) {
                                            // Applies the filter stored by setPendingDetail, then
                                            // asks the adapter to fetch the matched ticket.
                                            if(isTicketsAvailable()) {
                                                ticketAdapter.setFilter(pendingTicketId, pendingFlag, autoSelectFlag, pendingKeyword, tabMode);
                                            }
                                            ticketAdapter.fetchTicketForUse(items.get(i).posSettNo);
                                            pendingTicketId = -1;
                                            hasPendingSelection = false;
                                        }
                                    }
                                  
                                }
                                // An id of 0 hides the empty message; a positive string id shows
                                // it.
                                showEmptyMessage(0);
                            } else {
                                showEmptyMessage(R.string.there_is_no_ticket);
                            }

                            ticketAdapter.notifyDataSetChanged();
                            // The offset advances by the rows received: a reset page of 20 gives
                            // offset 20, and a following page of 5 gives 25. index keeps the last
                            // page size for the pull-up check.
                            paging.index = items.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;
                            pullRefreshGrid.onRefreshComplete();
                            // After a reset that returned rows, the adapter is set on the grid
                            // again.
                            if (isReset && ticketAdapter.getCount() > 0) {
                                pullRefreshGrid.setAdapter(ticketAdapter);
                            }
                        }
                    } catch (Exception e) {
                        // Parse or view errors only dismiss the spinner and are printed; loading
                        // was already cleared at the top of the callback.
                        pullRefreshGrid.onRefreshComplete();
                        e.printStackTrace();
                    }
                }
            });

            // Request fields are appType, the session authKey, a URL-encoded q filter of user
            // number and dotless days, and the offset and limit of the paging window.
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));

            String query = "usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            query += "&startDay=" + startDay.replace(".", "");
            query += "&endDay=" + endDay.replace(".", "");
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            params.add(new BasicNameValuePair("offset", "" + paging.offset));
            params.add(new BasicNameValuePair("limit", "" + paging.limit));

            // usrNo
            String[] pathVariables = {String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo())};
            // The user number also fills the path variable; send receives the request details and
            // execute then runs the request.
            request.method = "GET";
            request.send(2016, pathVariables, params, null, null);
            request.execute();
        } catch (Exception e) {
            // Any exception while building the request clears the flag, so later loads are not
            // blocked.
            loading = false;
        }
    }

    /**
     * 예매 티켓 로드
     */
    public void loadReservationTickets(boolean isReset, final boolean showLoading) {

        // On this tab only today and the custom range are offered, so the week and month buttons
        // are hidden.
        weekButton.setVisibility(View.GONE);
        monthButton.setVisibility(View.GONE);
        calendarLayout.setVisibility(View.VISIBLE);
        try {
            // Shares the loading flag with the normal load, so only one of the two is in flight at
            // a time.
            if (loading) return;
            loading = true;
            if (isReset) {
                paging.offset = 0;
            }

            ApiRequest request = new ApiRequest(getActivity(), showLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException error) {
                    // Mirrors the normal load: a pending switch to the normal tab is retried after
                    // a failure as well as after a response.
                    pullRefreshGrid.onRefreshComplete();
                    loading = false;
                    if (tabMode == TabMode.TAB_NORMAL)
                        loadNormalTickets(true, showLoading);
                }

                @Override
                public void onResponse(Response response) {
                    loading = false;
                    // Likewise the normal tab, chosen while this page loaded.
                    if (tabMode == TabMode.TAB_NORMAL) {
                        response.close();
                        loadNormalTickets(true, showLoading);
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        if (!json.isNull("code")) {
                            int code = json.getInt("code");
                            String msg = "";
                            if (!json.isNull("codeMsg")) {
                                msg = json.getString("codeMsg");
                            }
                            ApiRequest.showError(code, msg, getActivity());
                            pullRefreshGrid.onRefreshComplete();
                            return;
                        } else {
                            if (isReset) {
                                ticketAdapter.clearAll();
                            }
                            ArrayList<Models.Reservation> items = ResponseParser.parseReservationList(getActivity(), json);
                            ticketAdapter.setTabMode(tabMode);
                            ticketAdapter.addReservationItems(items);

                            // 탭 상태
                            defaultButton.setSelected(false);
                            reservationButton.setSelected(true);
                            ucnsButton.setSelected(false);

                            // 이미지
                            defaultImage.setVisibility(View.INVISIBLE);
                            reservationImage.setVisibility(View.VISIBLE);
                            ucnsImage.setVisibility(View.INVISIBLE);

                            if (items.size() > 0) {
                             
                                // 대기 중인 예매 선택
                                if (hasPendingSelection && pendingReservationId > 0) {
                                    // Matches the pending reservation by resrvNo and opens its
                                    // detail. Unlike the normal tab, pending state is cleared
                                    // after this page is scanned, whether or not a match was
                                    // found.
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).resrvNo == pendingReservationId) {
                                            ticketAdapter.setFilter(pendingReservationId, pendingFlag, autoSelectFlag, pendingKeyword, tabMode);
                                            ticketAdapter.showReservationDetail(items.get(i).resrvNo);
                                        }
                                    }
                                    pendingReservationId = -1;
                                    hasPendingSelection = false;
                                }
                                showEmptyMessage(0);
                            } else {
                                showEmptyMessage(R.string.there_is_no_ticket);
                            }

                            ticketAdapter.notifyDataSetChanged();
                            paging.index = items.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;
                            pullRefreshGrid.onRefreshComplete();
                            if (isReset && ticketAdapter.getCount() > 0) {
                                pullRefreshGrid.setAdapter(ticketAdapter);
                            }
                        }
                    } catch (Exception e) {
                        pullRefreshGrid.onRefreshComplete();
                        e.printStackTrace();
                    }
                }
            });

            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));

            String query = "usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            // The date filters use the resrvRecpt field names instead of startDay and endDay.
            query += "&resrvRecptStartDay=" + startDay.replace(".", "");
            query += "&resrvRecptEndDay=" + endDay.replace(".", "");
            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            params.add(new BasicNameValuePair("offset", "" + paging.offset));
            params.add(new BasicNameValuePair("limit", "" + paging.limit));

            request.method = "GET";
            // Request 2111 takes no path variable.
            request.send(2111, null, params, null, null);
            request.execute();
        }catch (Exception e) {
            loading = false;
        }
    }

    /**
     * UCNS 티켓 로드
     */
    public void loadUcnsTickets(boolean isReset, final boolean showLoading) {
      
        weekButton.setVisibility(View.VISIBLE);
        monthButton.setVisibility(View.VISIBLE);

        calendarLayout.setVisibility(View.VISIBLE);
        try {
            // No loading check here: a UCNS load can overlap any other load and never sets or
            // clears the flag.
            if (isReset)
                paging.offset = 0;

            ApiRequest request = new ApiRequest(getActivity(), showLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException error) {
                    // A failure here only dismisses the spinner.
                    pullRefreshGrid.onRefreshComplete();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        if (!json.isNull("code")) {
                            int code = json.getInt("code");
                            String msg = "";
                            if (!json.isNull("codeMsg")) {
                                msg = json.getString("codeMsg");
                            }
                            ApiRequest.showError(code, msg, getActivity());
                            pullRefreshGrid.onRefreshComplete();
                            return;
                        } else {
                            if (isReset) {
                                ticketAdapter.clearAll();
                            }
                            ArrayList<Models.UcnSummary> items = ResponseParser.parseUcnSummaryList(getActivity(), json);
                            ticketAdapter.setTabMode(tabMode);
                            ticketAdapter.addUcnList(items);
                            // Tab highlights change only when rows arrive; an empty result keeps
                            // the current highlight and shows the empty message.
                            if (items.size() > 0) {
                                ucnsButton.setVisibility(View.VISIBLE);

                                // 탭 상태
                                defaultButton.setSelected(false);
                                reservationButton.setSelected(false);
                                ucnsButton.setSelected(true);
                                // 이미지
                                defaultImage.setVisibility(View.INVISIBLE);
                                reservationImage.setVisibility(View.INVISIBLE);
                                ucnsImage.setVisibility(View.VISIBLE);

                                // 대기 중인 UCNS 티켓 선택
                                if (hasPendingSelection && pendingTicketId > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        // ucnNo is a string, so the numeric pending id is compared
                                        // as its decimal text: 123 matches ucnNo "123" but not
                                        // "0123".
                                        if (items.get(i).ucnNo.equals(String.valueOf(pendingTicketId))) {
                                            ticketAdapter.setFilter(pendingTicketId, pendingFlag, autoSelectFlag, pendingKeyword, tabMode);
                                            ticketAdapter.showTicketDetailByCode(items.get(i).ucnNo);
                                        }
                                    }
                                    pendingTicketId = -1;
                                    hasPendingSelection = false;
                                }
                                showEmptyMessage(0);
                            } else {
                                showEmptyMessage(R.string.there_is_no_ticket);
                            }

                            ticketAdapter.notifyDataSetChanged();
                            paging.index = items.size();
                            paging.offset += paging.index;
                            paging.count = paging.offset;
                            pullRefreshGrid.onRefreshComplete();
                            if (isReset && ticketAdapter.getCount() > 0) {
                                pullRefreshGrid.setAdapter(ticketAdapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));

            String query = "usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            // Restricts the list to a fixed set of settCd codes, alongside the date range.
            query += "&settCd=00002,00003,00004";
            query += "&startDay=" + startDay.replace(".", "");
            query += "&endDay=" + endDay.replace(".", "");

            params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
            params.add(new BasicNameValuePair("offset", "" + paging.offset));
            params.add(new BasicNameValuePair("limit", "" + paging.limit));

            // usrNo
            String[] pathVariables = {String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo())};
            request.method = "GET";
            // Request 1041 takes the user number as its path variable, like the normal load.
            request.send(1041, pathVariables, params, null, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // ---------- "오늘/1주일/1개월/일자지정" 버튼 등 UI 업데이트 로직 ----------
    private static final int TAB_TODAY    = 0;
    /**
     * These constants equal the positions of their buttons in buttonIds.
     */
    private static final int TAB_WEEK     = 1;
    private static final int TAB_MONTH    = 2;
    private static final int TAB_DIRECTLY = 3;

    /**
     * Highlights one period button and shows or hides the custom range bar; selectedTab must be
     * one of the TAB_ constants.
     */
    void updateDateTabs(int selectedTab) {
      
        for (int index = 0; index < buttonIds.length; index++) {
            Button tabButton = (Button) rootView.findViewById(buttonIds[index]);
            // Outside custom mode, the calendar bar fades in and the range bar fades out, and the
            // range bar is set GONE when the calendar animation ends. In custom mode, the range
            // bar is set VISIBLE at that point and fades to full opacity.
            if(selectedTab!=TAB_DIRECTLY) {
                calendarLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        directlyLayout.setVisibility(View.GONE);
                    }
                });
                directlyLayout.animate().alpha(0f).setDuration(300);

            }
            else{
                calendarLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        directlyLayout.setVisibility(View.VISIBLE);
                    }
                });
                directlyLayout.animate().alpha(1f).setDuration(300);

            }
            // The first and last buttons keep their own backgrounds; a middle button takes the
            // right style when it lies after the selection and the left style when it lies before.
            // With TAB_TODAY both middle buttons turn right-styled, with TAB_WEEK only month does,
            // and with TAB_DIRECTLY both turn left-styled.
            if (index == 0 || index == buttonIds.length - 1) {
                // 처음/끝 버튼은 UI 그대로
            } else if (index > selectedTab) {
                // selectedTab 기준으로 오른쪽
                tabButton.setBackground(getResources().getDrawable(R.drawable.one_week_btn_right_style));
            } else if (index < selectedTab) {
                // selectedTab 기준으로 왼쪽
                tabButton.setBackground(getResources().getDrawable(R.drawable.one_week_btn_left_style));
            }

            // The chosen button is marked selected, with white bold text; the rest get gray
            // regular text.
            tabButton.setSelected(index == selectedTab);

            // 글자색, 폰트 등
            tabButton.setTextColor(getResources().getColor(index == selectedTab ? R.color.white:R.color.p_black60));
            tabButton.setTypeface(index == selectedTab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * Called when this page is shown: a pending selection forces a quiet reset load of the current
     * tab, and request code 1009 means the calendar screen has returned.
     */
    @Override
    public void onPageShown(int requestCode) {
        ScreenTracker.trackScreen(getActivity(), R.string.screen_tab_ticket);
        if (TicketFragment.hasPendingSelection) {
            if (TicketFragment.tabMode == TicketFragment.TabMode.TAB_NORMAL) {
                loadNormalTickets(true, false);
            } else if (TicketFragment.tabMode == TicketFragment.TabMode.TAB_RESERVATION) {
                loadReservationTickets(true, false);
            } else if (TicketFragment.tabMode == TicketFragment.TabMode.TAB_UCNS) {
                loadUcnsTickets(true, false);
            }
        }

        // 달력 화면에서 돌아온 경우
        if (requestCode == 1009) {
            // Only the bound being edited is updated; marking its icon selected is what
            // isSearchReady checks before the search button loads.
            if (TicketFragment.isStartDaySelected) {
                startDayImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cal_sel));
                startDayImage.setSelected(true);
                startDayText.setText(TicketFragment.startDay);
            } else {
                endDayImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cal_sel));
                endDayImage.setSelected(true);
                endDayText.setText(TicketFragment.endDay);
            }
        }

        ticketAdapter.notifyDataSetChanged();
    }
    
    // ---------- onResume: reload 처리 ----------
    @Override
    public void onResume() {
      
        
        // A reload requested through needsReload happens once, and the flag is cleared before the
        // superclass resume runs.
        if (needsReload) {
            reloadData();
        }
        needsReload = false;
        super.onResume();
    }

    /**
     * Refreshes the year-month passed to the adapter, then reloads the current tab from offset 0
     * without the loading indicator; pull-down and onResume both use it.
     */
    private void reloadData() {
        Date currentDate = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        currentYearMonth = Integer.parseInt(dateFormat.format(currentDate));
        ticketAdapter.setLastItemId(currentYearMonth);
        if(tabMode==TicketFragment.TabMode.TAB_NORMAL) {
            loadNormalTickets(true, false);
        }else if(tabMode==TabMode.TAB_RESERVATION) {
            loadReservationTickets(true, false);
        }
        else{
            loadUcnsTickets(true,false);
        }
    }

    // ---------- PendingSelection 상태 변수 (static) ----------
    static int pendingTicketId = -1;
    static int pendingReservationId = -1;
    /**
     * When true, onPageShown reloads the current tab, and that load's callback tries to open the
     * pending ticket or reservation.
     */
    static boolean hasPendingSelection = false;
    static boolean pendingFlag = false;
    public static String pendingKeyword = null;

    public TicketListAdapter getAdapter() {
        return ticketAdapter;
    }
    /**
     * Stores a selection to open later and switches tabMode; nothing loads here, and the load
     * happens when onPageShown sees hasPendingSelection.
     */
    public static void setPendingDetail(int ticketId, int reservationId, boolean hasSelection, boolean flag, boolean autoSelect, String keyword, TabMode selectTab) {
        pendingTicketId = ticketId;
        pendingReservationId = reservationId;
        hasPendingSelection = hasSelection;
        pendingFlag = flag;
        autoSelectFlag = autoSelect;
        pendingKeyword = keyword;
        tabMode = selectTab;
    }
    /**
     * Jumps to the first cell; does nothing before initViews has created the grid.
     */
    public static void scrollToTop() {
        if (pullRefreshGrid != null)
            pullRefreshGrid.getRefreshableView().setSelection(0);
    }

    // ---------- empty 메시지 ----------
    public void showEmptyMessage(int visibleText) {
        // Takes a string resource id: 0 hides the empty layout, and a positive id shows it with
        // that text.
        RelativeLayout noneLayout = (RelativeLayout) rootView.findViewById(R.id.none_layout);
        TextView txtNone = (TextView) rootView.findViewById(R.id.txt_none);
        if (visibleText > 0) {
            noneLayout.setVisibility(View.VISIBLE);
            txtNone.setText(visibleText);
        } else {
            noneLayout.setVisibility(View.GONE);
        }
    }
    // ---------- 버튼 클릭 리스너 ----------
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        // One listener serves the period buttons, the date buttons and the search button; as a
        // field initializer it already exists when onCreateView assigns it.
        public void onClick(View v) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();

            switch (v.getId()) {
                case R.id.btn_today:
                    // 오늘 날짜 선택
                    startDay = dateFormat.format(Calendar.getInstance().getTime());
                    endDay = dateFormat.format(Calendar.getInstance().getTime());
                    updateDateTabs(TAB_TODAY);

                    // 각 탭별 로딩
                    if (tabMode == TabMode.TAB_NORMAL) {
                        loadNormalTickets(true, false);
                    } else if (tabMode == TabMode.TAB_RESERVATION) {
                        loadReservationTickets(true, false);
                    } else {
                        loadUcnsTickets(true, false);
                    }
                    break;

                case R.id.btn_one_week:
                    // 1주일
                    calendar.setTime(now);
                    // Going back 6 days gives a seven-day range that counts today, so from day 10
                    // of a month the start is day 4.
                    calendar.add(Calendar.DAY_OF_YEAR, -6);
                    calendar.getTime();

                    startDay = dateFormat.format(calendar.getTime());
                    endDay = dateFormat.format(Calendar.getInstance().getTime());
                    updateDateTabs(TAB_WEEK);

                    if (tabMode == TabMode.TAB_NORMAL) {
                        loadNormalTickets(true, false);
                    } else if (tabMode == TabMode.TAB_RESERVATION) {
                        loadReservationTickets(true, false);
                    } else {
                        loadUcnsTickets(true, false);
                    }
                    break;

                case R.id.btn_one_month:
                    // 1개월
                    calendar.setTime(now);
                    // Going back 29 days gives a 30-day range that counts today.
                    calendar.add(Calendar.DAY_OF_YEAR, -29);
                    calendar.getTime();

                    startDay = dateFormat.format(calendar.getTime());
                    endDay = dateFormat.format(Calendar.getInstance().getTime());
                    updateDateTabs(TAB_MONTH);

                    if (tabMode == TabMode.TAB_NORMAL) {
                        loadNormalTickets(true, false);
                    } else if (tabMode == TabMode.TAB_RESERVATION) {
                        loadReservationTickets(true, false);
                    } else {
                        loadUcnsTickets(true, false);
                    }
                    break;

                case R.id.btn_directly:
                    // 일자지정
                    startDay = "99999999";
                    endDay = "99999999";
                    updateDateTabs(TAB_DIRECTLY);
                    startDayText.setText("시작일");
                    endDayText.setText("종료일");
                    startDayImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cal));
                    endDayImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cal));

                    if (tabMode == TabMode.TAB_NORMAL) {
                        loadNormalTickets(true, false);
                    } else if (tabMode == TabMode.TAB_RESERVATION) {
                        loadReservationTickets(true, false);
                    } else {
                        loadUcnsTickets(true, false);
                    }
                    break;

                case R.id.btn_startDay:
                    // 시작 날짜 지정
                    TicketFragment.isStartDaySelected = true;
                    Intent startDayIntent = new Intent(getActivity(), ActCalendar.class);

                    // Launches single-top with the current range, the bound being edited and
                    // whether the reservation tab is active; both branches start request 1009 with
                    // the same transition.
                    startDayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startDayIntent.putExtra("startDay", startDay);
                    startDayIntent.putExtra("endDay", endDay);
                    startDayIntent.putExtra("isStartDay", isStartDaySelected);
                    if (tabMode == TicketFragment.TabMode.TAB_RESERVATION) {
                        startDayIntent.putExtra("tabReservation", true);
                        TicketFragment.this.startActivityForResult(startDayIntent, 1009);
                        TicketFragment.this.getActivity().overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                    } else {
                        startDayIntent.putExtra("tabReservation", false);
                        TicketFragment.this.startActivityForResult(startDayIntent, 1009);
                        TicketFragment.this.getActivity().overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                    }

                    break;

                case R.id.btn_endDay:
                    // 종료 날짜 지정
                    TicketFragment.isStartDaySelected = false;
                    Intent endDayIntent = new Intent(getActivity(), ActCalendar.class);
                    endDayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    endDayIntent.putExtra("startDay", startDay);
                    endDayIntent.putExtra("endDay", endDay);
                    endDayIntent.putExtra("isStartDay", isStartDaySelected);
                    if (tabMode == TabMode.TAB_RESERVATION) {
                        endDayIntent.putExtra("tabReservation", true);
                        TicketFragment.this.startActivityForResult(endDayIntent, 1009);
                        TicketFragment.this.getActivity().overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                    } else {
                        endDayIntent.putExtra("tabReservation", false);
                        TicketFragment.this.startActivityForResult(endDayIntent, 1009);
                        TicketFragment.this.getActivity().overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                    }


                    break;

                case R.id.btnSearch:
                    // Search needs both date icons selected, which happens only after each bound
                    // has come back from the calendar screen; otherwise a toast asks for a range.
                    if (isSearchReady()) {
                        // 검색 조건에 맞춰 로딩
                        if (tabMode == TabMode.TAB_NORMAL) {
                            loadNormalTickets(true, false);
                        } else if (tabMode == TabMode.TAB_RESERVATION) {
                            loadReservationTickets(true, false);
                        } else {
                            loadUcnsTickets(true, false);
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.plz_select_term), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


   


    // ---------- 검색 준비 ----------
    boolean isSearchReady() {
        // True only when both the start and end icons carry the selected state that onPageShown
        // sets.
        if (startDayImage.isSelected() && endDayImage.isSelected()) {
            return true;
        } else {
            return false;
        }
    }

   
}
