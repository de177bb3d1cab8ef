/*
 * Filter screen that returns the user's choice to the calling activity through setResult and
 * finish. It has two modes. With no "activity" extra, it shows a grid of meal-time slots allowed
 * by the stored useParts mask and a list of food types, each pre-checked from the incoming
 * "timeFilter" and "menuFilter" extras. With that extra, it asks the server for a list of
 * SalaryPoint deduction filters and shows them as a single-choice list. Once filterItems is
 * non-empty, every click handler and hasSelection switch to the single-choice branch. After each
 * toggle, the search button's selected state and colour are recomputed.
 */
package com.mivedor.uticket.ui.act.filter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.MenuFilterAdapter;
import app.common.Models.FlagPair;
import app.common.Models.FlagPairParcel;
import app.common.Models.SalaryPoint;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.TimeFilterAdapter;
import app.common.UserPreferences;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActFilter extends BaseActivity {

    RelativeLayout topCloseLayout;
    RelativeLayout allLayout;
    GridView timeGrid;
    ListView menuList;
    Button searchButton;
    TextView timeText;
    /**
     * Position i stands for menu code i+1 in the comma-separated menuFilter that is both read from
     * and written to the intent.
     */
    String[] foodTypes = { "한식", "양식", "일식", "중식", "동남아", "카페/패스트푸드", "편의점", "분식" };
    /**
     * Position i lines up with character i of timeMask and of the timeFilter string, so only the
     * first ten mask positions can get a label.
     */
    String[] mealTimes = { "아침", "점심", "저녁", "간식", "야식", "주말", "포장", "토요일", "일요일", "공휴일" };

    /**
     * Raw lists: timeItems holds FlagPairParcel, menuItems holds FlagPair, and filterItems holds
     * SalaryPoint. An empty filterItems means the screen is in food/time mode.
     */
    ArrayList timeItems = new ArrayList();
    ArrayList menuItems = new ArrayList();
    ArrayList filterItems = new ArrayList();
    /**
     * String of '0'/'1' characters in which a '1' marks a time slot that is shown in the grid.
     */
    String timeMask = null;

    TimeFilterAdapter timeAdapter;
    MenuFilterAdapter menuAdapter;



    /**
     * Shared by the close, all and search buttons. The Intent built here is only used by the
     * food/time branches; deduction mode replaces it with an empty Intent.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ActFilter.this, ActMain.class);

            switch (v.getId()) {
                case R.id.btnTopClose:
                    finish();
                    return;
                case R.id.btnAll:
                    // In deduction mode, "all" returns filter -1 under RESULT_OK with the
                    // deduction_list label. Otherwise it returns empty menu and time filters under
                    // result code -1008.
                    if (filterItems.size() != 0) {
                        intent = new Intent();
                        intent.putExtra("filter", -1);
                        intent.putExtra("filterNm", getResources().getString(R.string.deduction_list));
                        ActFilter.this.setResult(RESULT_OK, intent);
                    } else {
                        String menuFilter = "";
                        String timeFilter = "";

                        intent.putExtra("menuFilter", menuFilter);
                        intent.putExtra("timeFilter", timeFilter);

                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        ActFilter.this.setResult(-1008, intent);
                    }
                    finish();
                    return;
                case R.id.btnSearch:
                    // Returns the first selected SalaryPoint's number and name. If none is
                    // selected, the screen stays open and no result is set.
                    if (filterItems.size() != 0) {
                        intent = new Intent();
                        for(int i=0; i<filterItems.size(); i++) {
                            SalaryPoint salaryPoint = (SalaryPoint) filterItems.get(i);
                            if (salaryPoint.selected) {
                                intent.putExtra("filter", salaryPoint.cashStNo);
                                intent.putExtra("filterNm", salaryPoint.cashPuNm);
                                ActFilter.this.setResult(RESULT_OK, intent);
                                finish();
                                return;
                            }
                        }
                        return;
                    }

                    String menuFilter = "";
                    String timeFilter = "";

                    // Example: food types at indices 0 and 2 are checked, which gives "1,3,", and
                    // the trim below makes it "1,3". With nothing checked the string stays "".
                    for (int i = 0; i < menuItems.size(); i++) {
                        FlagPair flagPair = (FlagPair)menuItems.get(i);
                        if (flagPair.checked == true) {
                            menuFilter = menuFilter + (flagPair.index+1) + ",";
                        }
                    }

                    if (menuFilter.length() > 0) {
                        menuFilter = menuFilter.substring(0, menuFilter.length()-1);
                    }

                    // timeMask is only loaded when no "activity" extra was passed, and is null
                    // until the user's useParts are stored; a null mask sends no time slots. The
                    // output keeps timeMask's length and copies each
                    // unmatched position as is, so hidden slots pass through unchanged.
                    char[] timeMasks = timeMask == null ? new char[0] : timeMask.toCharArray();
                    // Example: timeMask "1101" gives slot items at indices 0, 1 and 3. If the user
                    // unchecks index 1, the output is "1001", with index 2 copied from the mask.
                    for (int i = 0; i < timeMasks.length; i++) {
                        for (int j = 0; j < timeItems.size(); j++) {
                            FlagPairParcel flagPair = (FlagPairParcel)timeItems.get(j);
                            if (i == flagPair.index) {
                                if (flagPair.checked == true) {
                                    timeMasks[i] = '1';
                                } else {
                                    timeMasks[i] = '0';
                                }
                            }
                        }
                        timeFilter = timeFilter + timeMasks[i];
                    }

                    intent.putExtra("menuFilter", menuFilter);
                    intent.putExtra("timeFilter", timeFilter);

                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Result code 1008 carries the filter strings. The caller tells this apart
                    // from the -1008 "all" result and from RESULT_OK in deduction mode.
                    ActFilter.this.setResult(1008, intent);

                    finish();
                    return;
            }
        }
    };

    /**
     * The position maps directly into timeItems because timeAdapter is built on that same list.
     */
    AdapterView.OnItemClickListener timeItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            boolean checked = ((FlagPairParcel) timeItems.get(position)).checked;
            ((FlagPairParcel) timeItems.get(position)).checked = !checked;

            timeAdapter.notifyDataSetChanged();

            searchButton.setSelected(hasSelection());
            searchButton.setBackgroundColor(getResources().getColor(searchButton.isSelected() ? R.color.cFFC000 : R.color.shop_add));
        }
    };

    /**
     * In deduction mode only one item may be selected. Deselecting the current item is always
     * allowed, because has stays false when checked is true. Selecting a second item shows a toast
     * and leaves the list unchanged, so the user must deselect first. In food/time mode the item
     * is simply toggled.
     */
    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (filterItems.size() > 0) {
                boolean checked = ((SalaryPoint) filterItems.get(position)).selected;

                boolean has = false;
                if (checked == false) {
                    for(int i=0; i<filterItems.size(); i++) {
                        SalaryPoint popItem = (SalaryPoint) filterItems.get(i);
                        if (popItem.selected) {
                            has = true;
                        }
                    }
                }

                if (!has) {
                    ((SalaryPoint) filterItems.get(position)).selected = !checked;
                } else {
                    Toast.makeText(ActFilter.this, "필터는 하나만 선택 가능합니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                boolean checked = ((FlagPair) menuItems.get(position)).checked;
                ((FlagPair) menuItems.get(position)).checked = !checked;
            }

            menuAdapter.notifyDataSetChanged();

            searchButton.setSelected(hasSelection());
            searchButton.setBackgroundColor(getResources().getColor(searchButton.isSelected() ? R.color.cFFC000 : R.color.shop_add));
        }
    };

    /**
     * Returns true if any item in the active mode's lists is checked or selected. Time and menu
     * items count only while filterItems is empty.
     */
    boolean hasSelection() {
        boolean has = false;
        if (filterItems.size() == 0) {
            for(int i=0; i<timeItems.size(); i++) {
                FlagPairParcel timePopItem = (FlagPairParcel) this.timeItems.get(i);
                if (timePopItem.checked) {
                    has = true;
                }
            }

            for (int i = 0; i < menuItems.size(); i++) {
                FlagPair popItem = (FlagPair) this.menuItems.get(i);
                if (popItem.checked) {
                    has = true;
                }
            }
        } else {
            for(int i=0; i<filterItems.size(); i++) {
                SalaryPoint popItem = (SalaryPoint)filterItems.get(i);
                if (popItem.selected) {
                    has = true;
                }
            }
        }

        return has;
    }

    /**
     * Must run after setContentView, since every view here is looked up by id.
     */
    void initViews() {

        String activity = getIntent().getStringExtra("activity");

        // When the "activity" extra is present, timeMask stays null, so no time slots are built
        // and timeItems stays empty.
        if (activity == null) {
            UserPreferences prefs = AppPrefs.getUserSession(this);
            this.timeMask = prefs.getUseParts();
        }

        timeText = (TextView) findViewById(R.id.txtTime);
        allLayout = (RelativeLayout) this.findViewById(R.id.btnAll);
        allLayout.setOnClickListener(clickListener);
        searchButton = (Button) this.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(clickListener);
        topCloseLayout = (RelativeLayout) this.findViewById(R.id.btnTopClose);
        topCloseLayout.setOnClickListener(clickListener);
        timeGrid = (GridView) this.findViewById(R.id.gridTimeFilter);
        menuList = (ListView) this.findViewById(R.id.listMenuFilter);

        if (this.timeMask != null) {
            String timeMasks = getIntent().getStringExtra("timeFilter") == null ? "" : getIntent().getStringExtra("timeFilter");

            // Example: mask "0110000000" with timeFilter "01" adds item 1, checked, and item 2,
            // unchecked. Item 2 is unchecked because timeFilter has no character at index 2.
            for (int i = 0; i < this.timeMask.length(); i++) {
                if(i <= this.mealTimes.length-1) {
                    if (this.timeMask.charAt(i) == '1') {
                        boolean checked = timeMasks.length() - 1 >= i && timeMasks.charAt(i) == '1' ? true : false;
                        timeItems.add(new FlagPairParcel(i, this.mealTimes[i], checked));
                    }
                }
            }
        }

        // With no time slots the grid section is hidden and the title's top margin is 20dp;
        // otherwise the margin is 30dp.
        if (timeItems.size() == 0) {
            ((RelativeLayout) this.findViewById(R.id.lyGridContainer)).setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            timeGrid.setVisibility(View.GONE);

            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            lp.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            tvTitle.setLayoutParams(lp);

        } else {
            TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            lp.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            tvTitle.setLayoutParams(lp);
        }

        // The menu list is set to wrap its content, so its height follows the number of rows.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuList.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        menuList.setLayoutParams(lp);

        String menuFilters = getIntent().getStringExtra("menuFilter") == null ? "" : getIntent().getStringExtra("menuFilter");

        // The substring test works against the comma list because every code from 1 to 8 is a
        // single digit.
        for (int i = 0; i < this.foodTypes.length; i++) {
            menuItems.add(new FlagPair(i, this.foodTypes[i], menuFilters.contains("" + (i + 1))));
        }

        ViewGroup.LayoutParams layoutParams = timeGrid.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        float pxHeight = 0;

        // Up to three slots get one 23dp row; more get two rows plus a 30dp gap, which is 76dp.
        // Example: four slots at density 2 give 152 pixels, with the +0.5 rounding to nearest.
        int gap = timeItems.size() > 3 ? 30 : 0;
        pxHeight = (((timeItems.size() <= 3) ? 1 : 2) * 23 + gap) * density;

        layoutParams.height = (int) (pxHeight + 0.5f);
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        timeGrid.setLayoutParams(layoutParams);

        // One second after setup, the handler on the current thread's looper resizes the grid
        // container to wrap its content.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup lyGridContainer = (RelativeLayout) findViewById(R.id.lyGridContainer);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyGridContainer.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lyGridContainer.setLayoutParams(lp);
            }
        }, 1000);

        // Food/time mode wires both adapters now. In server mode the title is hidden and the list
        // gets a 20dp top margin. The list has no adapter until loadData receives a non-empty
        // response.
        if (activity == null) {
            timeAdapter = new TimeFilterAdapter(this, timeItems, R.layout.time_filter_item);
            timeGrid.setAdapter(timeAdapter);
            timeGrid.setOnItemClickListener(timeItemClickListener);
            menuAdapter = new MenuFilterAdapter(this, menuItems, R.layout.menu_filter_item);
            menuList.setAdapter(menuAdapter);
            menuList.setOnItemClickListener(menuItemClickListener);
        } else {
            // 서버 요청
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) menuList.getLayoutParams();
            layoutParams1.topMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
            TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
            tvTitle.setVisibility(View.GONE);

            loadData();
        }


        // Sets the initial button state from the pre-checked extras; in server mode this is always
        // unselected, since filterItems is still empty.
        searchButton.setSelected(hasSelection());
        searchButton.setBackgroundColor(getResources().getColor(searchButton.isSelected() ? R.color.cFFC000 : R.color.shop_add));
    }

    /**
     * Sends a GET request whose callback parses the body as JSON. Parse errors and network
     * failures are swallowed, so on any failure the list simply stays empty.
     */
    public void loadData() {
        try {
            ApiRequest req = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // Replacing filterItems here is what switches every handler to
                        // single-choice mode, but only if the parsed list is non-empty.
                        filterItems = ResponseParser.parseSalaryPointList(getResources(), json);

                        // Each response field is copied into AppPrefs, with getIntOrMinus used
                        // for the numeric ones.
                        AppPrefs.getUserSession(ActFilter.this).setMealMaxViewYn(ResponseParser.getString2(json, "mealMaxViewYn"));
                        AppPrefs.getUserSession(ActFilter.this).setMyinfoUseYn(ResponseParser.getString2(json, "myinfoUseYn"));
                        AppPrefs.getUserSession(ActFilter.this).setLogoUrl(ResponseParser.getString2(json, "logoUrl"));
                        AppPrefs.getUserSession(ActFilter.this).setMealYn(ResponseParser.getString2(json, "mealYn"));
                        AppPrefs.getUserSession(ActFilter.this).setDirCashYn(ResponseParser.getString2(json, "dirCashYn"));
                        AppPrefs.getUserSession(ActFilter.this).setCrpNo(ResponseParser.getIntOrMinus(json, "crpNo"));
                        AppPrefs.getUserSession(ActFilter.this).setStCash(ResponseParser.getIntOrMinus(json, "stCash"));
                        AppPrefs.getUserSession(ActFilter.this).setDayCash(ResponseParser.getIntOrMinus(json, "dayCash"));
                        AppPrefs.getUserSession(ActFilter.this).setUcnYn(ResponseParser.getString2(json, "ucnYn"));
                        AppPrefs.getUserSession(ActFilter.this).setCashYn(ResponseParser.getString2(json, "cashYn"));
                        AppPrefs.getUserSession(ActFilter.this).setCashPktCode(ResponseParser.getString2(json, "cashPktCode"));
                        AppPrefs.getUserSession(ActFilter.this).setCashUtPriceEpsYn(ResponseParser.getString2(json, "cashUtPriceEpsYn"));
                        AppPrefs.getUserSession(ActFilter.this).setCashTrUseYn(ResponseParser.getString2(json, "cashTrUseYn"));
                        AppPrefs.getUserSession(ActFilter.this).setScYn(ResponseParser.getString2(json, "scYn"));
                        AppPrefs.getUserSession(ActFilter.this).setUcnMemoYn(ResponseParser.getString2(json, "ucnMemoYn"));
                        AppPrefs.getUserSession(ActFilter.this).setEmpNo(ResponseParser.getIntOrMinus(json, "empNo"));
                        AppPrefs.getUserSession(ActFilter.this).setSalaryDdtYn(ResponseParser.getString2(json, "salaryDdtYn"));
                        AppPrefs.getUserSession(ActFilter.this).setSalaryDdtStartDay(ResponseParser.getString2(json, "salaryDdtStartDay"));
                        AppPrefs.getUserSession(ActFilter.this).setSalaryDdtEndDay(ResponseParser.getString2(json, "salaryDdtEndDay"));
                        AppPrefs.getUserSession(ActFilter.this).setMenuCkYn(ResponseParser.getString2(json, "menuCkYn"));
                        AppPrefs.getUserSession(ActFilter.this).setPointHideYn(ResponseParser.getString2(json, "pointHideYn"));

                        // 어뎁터 셋팅
                        if (filterItems != null && filterItems.size() > 0) {
                            menuAdapter = new MenuFilterAdapter(ActFilter.this, filterItems);
                            menuList.setAdapter(menuAdapter);
                            menuList.setOnItemClickListener(menuItemClickListener);
                        }
                    } catch (JSONException | IOException ignore) {
                    }
                }

                @Override
                public void onFailure(IOException e) {
                }
            });

            // The request is a GET to endpoint 1231 with the stored user number as its only
            // parameter.
            String[] params = { String.valueOf(AppPrefs.getUserSession(this).getUserNo()) };
            req.method = "GET";
            req.send(1231, params, null, null, null);
            req.execute();

        } catch (Exception e) {
        }
    }


    /**
     * Every close path, whether close, all or search, goes through here, so the same exit
     * animation always plays.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    }

    /**
     * The layout is set before initViews, because initViews looks up its views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initViews();
    }

    /**
     * The screen view is recorded on every resume, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_store_filter);
    }
}
