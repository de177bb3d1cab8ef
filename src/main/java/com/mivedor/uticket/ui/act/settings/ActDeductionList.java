/*
 * Shows a paged list of salary deductions with a running total, for either a period stored in the
 * user session or a period the user picks on a calendar screen. On creation it first requests the
 * user's info and saves it to the session. Only then does it build the views, because the view
 * setup reads the saved period and needs to know whether any filter options came back. As the list
 * is scrolled to its end, pages of up to twenty rows are requested, each using the current row
 * count as the offset, and the response callback appends rows and refreshes the adapter. Searching
 * a chosen period, or choosing a filter, clears the rows and starts again from offset zero.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.calendar.ActCalendar;
import com.mivedor.uticket.ui.act.filter.ActFilter;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.DeductionAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActDeductionList extends BaseActivity implements View.OnClickListener {

    private MyTopTitle title;
    private ListView listView;
    private DeductionAdapter adapter;

    /**
     * Backing list shared with the adapter; its size is the offset for the next page, so it must
     * be cleared whenever the query changes.
     */
    private ArrayList deductions = new ArrayList();

    private LinearLayout directLayout, dateLayout;
    private TextView startDayText, endDayText, totalPriceText, dateRangeText;

    private ImageView startDayImage, endDayImage;
    private LinearLayout startDayButton, endDayButton;

    private Button searchButton;

    /**
     * Request codes for the two calendar screens; onActivityResult matches them by literal value,
     * so changing one here also needs the matching case changed.
     */
    private int startDayRequestCode = 201812;
    private int endDayRequestCode = 201811;

    /**
     * Null means the period comes from the session; otherwise the value is a dotted day string,
     * and the dots are removed before sending.
     */
    private String startDay = null;
    private String endDay = null;

    /**
     * Item count, header included, at which the last page request was made; it stops onScroll,
     * which fires repeatedly at the bottom, from requesting the same page twice.
     */
    private int loadedCount = 0;

    /**
     * Filter id from the filter screen; only values above zero are sent, so the initial -1 means
     * no filter.
     */
    private int cashStNo = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deduction_list);
        initialize();
    }

    /**
     * Views are not built here; setupViews runs once the user info response arrives.
     */
    public void initialize() {

        fetchUserInfo();
    }

    /**
     * The filterflag value decides whether the filter button opens the filter screen or only shows
     * a toast; it is true when the user info response listed at least one salary point item.
     */
    public void setupViews(boolean filterflag) {
        title = (MyTopTitle) findViewById(R.id.header);
        title.setTitleName(getResources().getString(R.string.deduction_list));
        title.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightTextButton("필터", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!filterflag) {

                    Toast.makeText(com.mivedor.uticket.ui.act.settings.ActDeductionList.this, "제공하는 필터가 없습니다.", Toast.LENGTH_SHORT).show();

                } else {

                    Intent intent = new Intent(com.mivedor.uticket.ui.act.settings.ActDeductionList.this, ActFilter.class);
                    intent.putExtra("activity", "ActDeductionList");
                    // The filter screen returns with request code 0, which is handled by the
                    // default case of onActivityResult.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(intent, 0);

                }

            }
        });

        // The header is added to the list before the adapter, so it scrolls with the rows and
        // counts toward totalItemCount in onScroll.
        View header = getLayoutInflater().inflate(R.layout.header_item_deduction_list, null, false);

        totalPriceText = (TextView) header.findViewById(R.id.tv_TotalPrice);
        dateRangeText = (TextView) header.findViewById(R.id.tvDt);

        dateLayout = (LinearLayout) header.findViewById(R.id.vDate);
        directLayout = (LinearLayout) header.findViewById(R.id.vDirectly);
        searchButton = (Button) header.findViewById(R.id.btnSearch);

        // These session values were just written by UserInfoCallback, so they reflect the latest
        // user info response.
        startDay = AppPrefs.getUserSession(this).getSalaryDdtStartDay();
        endDay = AppPrefs.getUserSession(this).getSalaryDdtEndDay();

        // With no stored period, the direct-entry panel is shown and the user must pick both days;
        // the day views and buttons are looked up only in this branch, and onActivityResult and
        // onClick rely on that.
        if (startDay == null || endDay == null) {

            dateLayout.setVisibility(View.GONE);
            directLayout.setVisibility(View.VISIBLE);

            endDayText = (TextView) header.findViewById(R.id.txtEndDay);
            startDayText = (TextView) header.findViewById(R.id.txtStartDay);

            startDayImage = (ImageView) header.findViewById(R.id.imgStartDay);
            endDayImage = (ImageView) header.findViewById(R.id.imgEndDay);

            startDayButton = (LinearLayout) header.findViewById(R.id.btn_startDay);
            endDayButton = (LinearLayout) header.findViewById(R.id.btn_endDay);

            startDayButton.setOnClickListener(this);
            endDayButton.setOnClickListener(this);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A day button is marked selected only after the calendar returned a non-null
                    // day, so both days must have been chosen.
                    if (!startDayButton.isSelected() || !endDayButton.isSelected()) {

                        Toast.makeText(com.mivedor.uticket.ui.act.settings.ActDeductionList.this, getString(R.string.plz_select_term), Toast.LENGTH_SHORT).show();

                    } else { // 조회

                        // The calendar's returned text becomes the period; fetchDeductions removes
                        // the dots before sending.
                        startDay = startDayText.getText().toString();
                        endDay = endDayText.getText().toString();

                        // Marks a user-chosen period so that later paging in onScroll keeps these
                        // days instead of clearing them back to the session ones.
                        searchButton.setSelected(true);

                        deductions.clear();
                        adapter.notifyDataSetChanged();
                        loadedCount = 0;
                        fetchDeductions(true);

                    }

                }
            });

        } else {

            // Inserts dots into the stored day; for example abcdefgh becomes abcd.efgh after the
            // first insert, then abcd.ef.gh, since index 7 now falls after the two characters that
            // follow the first dot.
            startDay = new StringBuilder(startDay).insert(4, ".").toString();
            startDay = new StringBuilder(startDay).insert(7, ".").toString();

            endDay = new StringBuilder(endDay).insert(4, ".").toString();
            endDay = new StringBuilder(endDay).insert(7, ".").toString();

            dateRangeText.setText(startDay + " ~ " + endDay);

            dateLayout.setVisibility(View.VISIBLE);
            directLayout.setVisibility(View.GONE);

        }

        listView = (ListView) findViewById(R.id.lvDeduction);

        adapter = new DeductionAdapter(this, deductions, R.layout.item_point_history );
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // lastItem is one past the last visible position; with one header and 20 rows,
                // totalItemCount is 21, so when positions 12 to 20 are visible, 12 plus 9 gives 21
                // and the next page is requested with offset 20.
                final int lastItem = firstVisibleItem + visibleItemCount;

                if (absListView.getId() == R.id.lvDeduction) {

                    // No paging happens until the first page has produced rows; the initial load
                    // comes from the call at the end of setupViews.
                    if (deductions.size() == 0) {

                        return;

                    }


                    if (lastItem == totalItemCount) {

                        // onScroll keeps firing while the bottom stays visible; this check allows
                        // one request per new item count.
                        if (loadedCount != lastItem) {

                            loadedCount = lastItem;

                            // Without a user search, the days are cleared so fetchDeductions falls
                            // back to the session period.
                            if(searchButton.isSelected() == false) {

                                startDay = null;
                                endDay = null;

                            }

                            fetchDeductions(false);

                        }

                    }

                }

            }
        });

        // Loads the first page with the progress dialog shown; pages loaded by scrolling pass
        // false.
        fetchDeductions(true);

    }

    // Loads the next page of the deduction list
    public void fetchDeductions(boolean progressDialogFlag) {

        try {
            // Builds the request for the next page: the offset is the number of rows already held,
            // the limit is fixed at 20, and the period and filter travel in one URL-encoded q
            // parameter, with the member number passed alongside request id 1227.
            ApiRequest request = new ApiRequest(this, progressDialogFlag, new DeductionListCallback());

            ArrayList fetchSetting = new ArrayList();

            String appType = "ETSUS";
            String authKey = AppPrefs.getUserSession(ActDeductionList.this).getAuthKey();
            // The offset comes from the rows held, not from loadedCount, so after a clear it
            // restarts at 0.
            int currentLoadedCount = deductions.size();

            fetchSetting.add(new BasicNameValuePair("appType", appType));
            fetchSetting.add(new BasicNameValuePair("authKey", authKey));
            fetchSetting.add(new BasicNameValuePair("offset", String.valueOf(currentLoadedCount)));
            fetchSetting.add(new BasicNameValuePair("limit", String.valueOf(20)));

            String queryString = "";

            // A dotted day such as abcd.ef.gh is sent as abcdefgh; when the field is null, the
            // session value is used as stored.
            queryString = queryString + "startDay=" + (startDay != null ? startDay.replace(".", ""): AppPrefs.getUserSession(this).getSalaryDdtStartDay());
            queryString = queryString + "&endDay=" + (endDay != null ? endDay.replace(".", ""): AppPrefs.getUserSession(this).getSalaryDdtEndDay());

            if(cashStNo > 0) {

                queryString = queryString + "&cashStNo=" + cashStNo;

            }

            // The assembled query string is encoded as UTF-8 before being added as a single
            // parameter.
            fetchSetting.add(new BasicNameValuePair("q", URLEncoder.encode(queryString, "UTF-8")));

            String memberNo = String.valueOf(AppPrefs.getUserSession(this).getUserNo());

            request.method = "GET";
            request.send(1227, new String[]{memberNo}, fetchSetting, null, null);
            request.execute();

        } catch (Exception e) {

        }
    }

    /**
     * Handles each page response: it shows the empty-state layout when totalCount is zero, shows
     * the comma-formatted totalCash, and appends the parsed rows to the shared list before
     * notifying the adapter.
     */
    private class DeductionListCallback implements ApiRequest.ApiCallback {

        @Override
        public void onFailure(IOException e) {
        }

        @Override
        public void onResponse(Response res) throws Exception {
            try {
                String response = res.body().string();
                JSONObject json = new JSONObject(response);
                int totalCount = ResponseParser.getIntOrMinus(json,"totalCount");

                if ( totalCount == 0) {
                    RelativeLayout none_layout = (RelativeLayout) findViewById(R.id.none_layout);
                    none_layout.setVisibility(View.VISIBLE);
                }

                int totalCash = ResponseParser.getIntOrMinus(json,"totalCash");
                // The total is replaced, not summed, on every page, so it shows the value from the
                // latest response.
                totalPriceText.setText(PointFormatter.formatNumberWithCommas("" + totalCash));
                ArrayList items = ResponseParser.parseSettlementList(getResources(), json);
                // Rows are added after those already held; the list is cleared only by a new
                // search or filter.
                deductions.addAll(items);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Requests the member's info without a progress dialog; its callback is what calls setupViews.
     */
    public void fetchUserInfo() {
        try {
            ApiRequest request = new ApiRequest(this, false, new UserInfoCallback());
            String memberNo = String.valueOf(AppPrefs.getUserSession(this).getUserNo());
            request.method = "GET";
            request.send(1231, new String[]{memberNo}, null, null, null);
            request.execute();

        } catch (Exception e) {
        }
    }

    /**
     * Copies the response fields into the user session, then enables the filter button only when
     * the parsed salary point list is non-null and non-empty, and builds the views.
     */
    private class UserInfoCallback implements ApiRequest.ApiCallback {

        @Override
        public void onFailure(IOException e) {
        }

        @Override
        public void onResponse(Response res) throws Exception {
            try {
                String response = res.body().string();
                JSONObject json = new JSONObject(response);

                AppPrefs.getUserSession(ActDeductionList.this).setMealMaxViewYn(ResponseParser.getString2(json, "mealMaxViewYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setMyinfoUseYn(ResponseParser.getString2(json, "myinfoUseYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setLogoUrl(ResponseParser.getString2(json, "logoUrl"));
                AppPrefs.getUserSession(ActDeductionList.this).setMealYn(ResponseParser.getString2(json, "mealYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setDirCashYn(ResponseParser.getString2(json, "dirCashYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setCrpNo(ResponseParser.getIntOrMinus(json, "crpNo"));
                AppPrefs.getUserSession(ActDeductionList.this).setStCash(ResponseParser.getIntOrMinus(json, "stCash"));
                AppPrefs.getUserSession(ActDeductionList.this).setDayCash(ResponseParser.getIntOrMinus(json, "dayCash"));
                AppPrefs.getUserSession(ActDeductionList.this).setUcnYn(ResponseParser.getString2(json, "ucnYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setUcnDgtYn(ResponseParser.getString2(json, "ucnDgtYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setCashYn(ResponseParser.getString2(json, "cashYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setCashPktCode(ResponseParser.getString2(json, "cashPktCode"));
                AppPrefs.getUserSession(ActDeductionList.this).setCashUtPriceEpsYn(ResponseParser.getString2(json, "cashUtPriceEpsYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setCashTrUseYn(ResponseParser.getString2(json, "cashTrUseYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setScYn(ResponseParser.getString2(json, "scYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setUcnMemoYn(ResponseParser.getString2(json, "ucnMemoYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setEmpNo(ResponseParser.getIntOrMinus(json, "empNo"));
                AppPrefs.getUserSession(ActDeductionList.this).setSalaryDdtYn(ResponseParser.getString2(json, "salaryDdtYn"));
                // The period saved here is read back by setupViews and, when no day field is set,
                // by fetchDeductions.
                AppPrefs.getUserSession(ActDeductionList.this).setSalaryDdtStartDay(ResponseParser.getString2(json, "salaryDdtStartDay"));
                AppPrefs.getUserSession(ActDeductionList.this).setSalaryDdtEndDay(ResponseParser.getString2(json, "salaryDdtEndDay"));
                AppPrefs.getUserSession(ActDeductionList.this).setMenuCkYn(ResponseParser.getString2(json, "menuCkYn"));
                AppPrefs.getUserSession(ActDeductionList.this).setPointHideYn(ResponseParser.getString2(json, "pointHideYn"));

                ArrayList salaryPointItems = ResponseParser.parseSalaryPointList(getResources(), json);

                boolean filterFlag = false;
                if ( salaryPointItems != null ) {
                    if ( salaryPointItems.size() != 0 ) {
                        filterFlag = true;
                    }
                }

                // Runs after the session is updated, so setupViews sees the new period.
                setupViews(filterFlag);

            } catch (JSONException e) {
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so the day or filter stays as it was.
        if (resultCode == RESULT_OK) {

            switch(requestCode) {

                // Matches startDayRequestCode; the day text is shown as returned, and the button
                // is marked selected only when a day came back.
                case 201812:

                    startDay = data.getStringExtra("startDay");
                    startDayText.setText(startDay);

                    if(startDay != null) {

                        startDayImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cal_sel));

                        startDayButton.setSelected(true);

                    }

                    break;

                // Same handling for the end day, matching endDayRequestCode.
                case 201811:
                    endDay = data.getStringExtra("endDay");

                    endDayText.setText(endDay);

                    if(endDay != null) {

                        endDayImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_cal_sel));

                        endDayButton.setSelected(true);

                    }

                    break;

                default :

                    // A result without the filter extra sets cashStNo to 0, which drops the filter
                    // from later requests but does not reload the list.
                    cashStNo = data.getIntExtra("filter", 0);
                    // 필터선택
                    if(cashStNo != 0) {

                        String filterNm = data.getStringExtra("filterNm");

                        if(filterNm != null ) {

                            title.setTitleName(filterNm);

                        }

                        // A new filter restarts paging from offset zero with the progress dialog.
                        deductions.clear();
                        adapter.notifyDataSetChanged();
                        loadedCount = 0;
                        fetchDeductions(true);

                    }

                    break;

            }

        }

    }

    @Override
    public void onClick(View view) {

        // Both day buttons open the same calendar screen with the current start and end days;
        // isStartDay and the request code tell which day is being picked.
        switch (view.getId()) {

            case R.id.btn_startDay:

                Intent intent = new Intent(ActDeductionList.this, ActCalendar.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("startDay", startDay);
                intent.putExtra("endDay", endDay);

                intent.putExtra("activity", "ActDeductionList");
                intent.putExtra("isStartDay", true);

                startActivityForResult(intent, startDayRequestCode);
                overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);

                break;

            case R.id.btn_endDay:

                intent = new Intent(ActDeductionList.this, ActCalendar.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("startDay", startDay);
                intent.putExtra("endDay", endDay);

                intent.putExtra("activity", "ActDeductionList");
                intent.putExtra("isStartDay", false);

                startActivityForResult(intent, endDayRequestCode);
                overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);

                break;

            default:
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view each time the screen returns to the foreground.
        ScreenTracker.trackScreen(this, R.string.screen_deduction_list);
    }
}
