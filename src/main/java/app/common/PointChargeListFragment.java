/*
 * Shows a store's point-charge list for one period, loads it page by page from the server, and
 * lets the user cancel an entry. newInstance sets the period type and store id. onCreateView finds
 * the views, then initViews fills the preset date range and wires the refresh, scroll, cancel and
 * date listeners, and loadPoints(true) fetches the first page. The paging object and the loading
 * flag are shared by loadPoints, its callback and the scroll listener, so the next page is
 * requested only at the list's bottom, with no request in flight, after a full page. For the
 * custom period the user picks dates and presses search to reload.
 */
package app.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PointChargeListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Period type: 0 means today, 1 one week, 2 one month and 3 dates entered by the user. The
     * default of -1 matches none of these, so initViews leaves the dates empty.
     */
    int periodType        = -1;        // 0:오늘, 1:일주일, 2:한달, 3:직접입력
    /**
     * The store id is sent as the first request token for both the list request and the cancel
     * request.
     */
    int storeId           = -1;
    /**
     * Dates are held as yyyy.MM.dd. showDatePicker slices them at fixed offsets, and loadPoints
     * strips the dots before sending them.
     */
    String startDay = "";
    String endDay = "";

    public PointChargeListFragment() {

    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private PointChargeAdapter adapter;
    private Button startDateButton;
    private Button endDateButton;
    private DatePickerDialog.OnDateSetListener startDateListener;
    private DatePickerDialog.OnDateSetListener endDateListener;
    Boolean loading = false;
    /**
     * index is the size of the last page, offset is the number of rows loaded so far, and limit is
     * the page size.
     */
    private Models.Paging paging        = new Models.Paging();


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This must run after onCreateView has found refreshLayout and recyclerView, and before any
     * loadPoints call, because loadPoints uses the adapter created here.
     */
    private void initViews() {
        Calendar calendar = Calendar.getInstance();
        if( periodType == 0 ) {
            startDay = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
            endDay = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
        }
        else if( periodType == 1 ) {   // 일주일
            endDay = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
            // The start date is seven calendar days before the end date. Calendar.add rolls across
            // month and year boundaries.
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            startDay = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
        }
        else if( periodType == 2 ) {   // 한달
            endDay = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            startDay = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
        }

        // Pulling to refresh reloads from offset zero and replaces the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPoints(true);
            }
        });

        adapter = new PointChargeAdapter();
        adapter.setListener(new PointChargeAdapter.CancelListener() {
            @Override
            public void onCancelRequested(Models.SupportLot lot) {
                showCancelDialog(lot);
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A true result means content still lies below, so the user has not reached the
                // bottom yet.
                if( recyclerView.canScrollVertically(1))
                    return;

                // This stops while a request is running or after a short page. With limit 20, a
                // last page of 7 items gives 7 < 20, so loading ends.
                if (loading || paging.index < paging.limit) {
                    // 더이상 로딩할 아이템 받을 것이 없음
                    return;
                }

                // This appends the next page, starting at paging.offset.
                loadPoints(false);
            }
        });

        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added. Zero padding keeps the
                // yyyy.MM.dd offsets that showDatePicker parses; for example, month index 0
                // becomes "01".
                startDay = String.format("%04d.%02d.%02d", year, month+1, dayOfMonth);
                startDateButton.setText(startDay);
            }
        };
        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                endDay = String.format("%04d.%02d.%02d", year, month+1, dayOfMonth);
                endDateButton.setText(endDay);
            }
        };
    }


    public static PointChargeListFragment newInstance(int periodType, int storeId)
    {
        PointChargeListFragment fragment = new PointChargeListFragment();
        fragment.periodType   = periodType;
        fragment.storeId   = storeId;
        return fragment;
    }
    /**
     * Sends a DELETE for one charge. A successful response shows a toast and reloads the list from
     * the first page, and a failure shows the failure toast.
     */
    private void cancelCharge(final Models.SupportLot lot) {
        try
        {
            ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    Toast.makeText(getActivity(), R.string.failed_cancel_point_charge, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A non-null "code" in the body marks a server error. It is shown through
                        // ApiRequest.showError, and the list is not reloaded.
                        if( jsonObject.isNull("code") == false ) {
                            int code = jsonObject.getInt("code");
                            String codeMsg = "";
                            if( jsonObject.isNull("codeMsg") == false )
                                codeMsg = jsonObject.getString("codeMsg");
                            ApiRequest.showError(code, codeMsg, getActivity());
                            return;
                        }


                        Toast.makeText(getActivity(), R.string.successed_cancel_point_charge, Toast.LENGTH_SHORT).show();

                        // The list reloads from offset zero so the cancelled entry's new state is
                        // shown.
                        loadPoints(true);
                    }
                    catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.failed_cancel_point_charge, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            ApiRequest apiReq = new ApiRequest(getActivity(), true, callback);
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("appType", "ETSUS"));
            nvps.add(new
                    BasicNameValuePair(
                    "authKey",
                    AppPrefs.getUserSession(getActivity()).getAuthKey()));

            String bodyData = null;



            // The tokens are the store id and then the selected lot's supLtNo.
            String[] tokens = { String.valueOf(storeId), String.valueOf(lot.supLtNo) };
            apiReq.method = "DELETE";
            apiReq.send(2004, tokens, null, null, bodyData);
            apiReq.execute();
        }
        catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.failed_cancel_point_charge, Toast.LENGTH_SHORT).show();
        }
    }
    private void loadPoints(boolean isRefresh)
    {
        // The custom period needs both dates. Without them no request is made, and a refresh
        // spinner that was started is stopped.
        if( periodType == 3 ) {
            if (PointFormatter.isNullOrEmpty(startDay) || PointFormatter.isNullOrEmpty(endDay)) {
                if( isRefresh )
                    refreshLayout.setRefreshing(false);
                return;
            }
       }

        // A refresh empties the list and restarts paging at offset zero, so the request asks for
        // the first page.
        if( isRefresh ) {
            adapter.clear();
            paging.offset = 0;
        }
        try
        {
            // Every path through this callback clears the loading flag and stops the spinner, so
            // the scroll listener can request again.
            ApiRequest.ApiCallback callback = new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    refreshLayout.setRefreshing(false);
                    loading = false;
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if( jsonObject.isNull("code") == false ) {
                            int code = jsonObject.getInt("code");
                            String codeMsg = "";
                            if( jsonObject.isNull("codeMsg") == false )
                                codeMsg = jsonObject.getString("codeMsg");

                            ApiRequest.showError(code, codeMsg, getActivity());
                        }
                        else {
                            ResponseParser.getTotalCount(jsonObject);
                            ArrayList<Models.SupportLot> items = ResponseParser.parseSupportLotList(jsonObject);
                            // The list is cleared again just before adding, so a refreshed list
                            // holds only this response's rows.
                            if( isRefresh )
                                adapter.clear();

                            if (items.size() > 0)
                                adapter.addItems(items);
                            adapter.notifyDataSetChanged();

                            // --------------------------------------------------------
                            // 페이징 처리
                            // --------------------------------------------------------
                            paging.index  = items.size();
                            paging.offset  = paging.offset + paging.index;
                            paging.count = paging.offset;

                            // The empty view shows only when nothing has been loaded in total. An
                            // error response leaves paging and the view unchanged.
                            emptyView.setVisibility( (paging.count <= 0) ? View.VISIBLE : View.GONE );
                        }
                        loading = false;

                        refreshLayout.setRefreshing(false);
                    }
                    catch (JSONException | IOException e) {
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        e.printStackTrace();
                    }
                }
            };
            ApiRequest apiReq = new ApiRequest(getActivity(), isRefresh, callback);
            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("appType", "ETSUS"));
            nvps.add(new BasicNameValuePair("authKey",
                    AppPrefs.getUserSession(getActivity()).getAuthKey()));

            String bodyData = null;

            String[] tokens = { String.valueOf(storeId) };
            String param = "usrNo=";
            param += AppPrefs.getUserSession(getActivity()).getUserNo();
            // Removing the dots turns yyyy.MM.dd into yyyyMMdd for the server.
            param += "&startDay=" + startDay.replace(".", "");
            param += "&endDay=" + endDay.replace(".", "");
            // The whole usrNo/startDay/endDay string is URL-encoded as one "q" value, so its '&'
            // and '=' travel encoded inside that parameter.
            nvps.add(new BasicNameValuePair("q", URLEncoder.encode(param, "UTF-8")));
            nvps.add(new BasicNameValuePair("offset", "" + paging.offset));
            // The limit is set before sending because the scroll listener compares each page's
            // size with it.
            paging.limit = 20;
            nvps.add(new BasicNameValuePair("limit", "" + paging.limit));

            apiReq.method = "GET";
            apiReq.send(2003, tokens, nvps, null, bodyData);
            // The flag is raised before execute so scroll events during the request cannot start a
            // second load.
            loading = true;
            apiReq.execute();
        }
        catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
            loading = false;
        }
    }
    /**
     * Asks for confirmation before cancelling. Yes calls cancelCharge with the same lot, and No
     * only closes the dialog.
     */
    private void showCancelDialog(final Models.SupportLot lot) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelCharge(lot);
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.no), null);

        AlertDialog dialog = builder.create();
        dialog.setMessage(getActivity().getString(R.string.cancel_charge_desc));
        // A transparent window background with heavy dimming (0.8) makes only the dialog content
        // stand out over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.8f);

        dialog.show();
    }

    /**
     * Opens a date picker for the start or end date. It starts at the current value, or today if
     * the field is empty, and it is bounded by the other date so the start cannot pass the end.
     */
    private void showDatePicker(boolean start, DatePickerDialog.OnDateSetListener dateListener)
    {
        int year = 0;
        int month = 0;
        int day = 0;
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog alertDialog = null;

        if( start ) {
            String date = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
            if( !PointFormatter.isNullOrEmpty(startDay) )
                date = startDay;
            // This parsing relies on the yyyy.MM.dd layout: year at 0–4, month at 5–7 and day at
            // 8–10.
            year = Integer.valueOf( date.substring(0, 4));
            month = Integer.valueOf( date.substring(5, 7));
            day = Integer.valueOf( date.substring(8, 10));
            // One is subtracted from the month because DatePickerDialog expects zero-based months.
            alertDialog = new
                    DatePickerDialog(getActivity(), dateListener, year, month - 1, day);

            if( !PointFormatter.isNullOrEmpty(endDay) ) {
                year = Integer.valueOf( endDay.substring(0, 4));
                month = Integer.valueOf( endDay.substring(5, 7));
                day = Integer.valueOf( endDay.substring(8, 10));
                calendar.set(year, month - 1, day);
                // The start picker cannot go past the chosen end date.
                alertDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            }
        }
        else {
            String date = ParamParser.formatDate(calendar.getTimeInMillis(), "yyyy.MM.dd");
            if( !PointFormatter.isNullOrEmpty(endDay) )
                date = endDay;
            year = Integer.valueOf( date.substring(0, 4));
            month = Integer.valueOf( date.substring(5, 7));
            day = Integer.valueOf( date.substring(8, 10));
            alertDialog = new
                    DatePickerDialog(getActivity(), dateListener, year, month - 1, day);

            if( !PointFormatter.isNullOrEmpty(startDay) ) {
                year = Integer.valueOf( startDay.substring(0, 4));
                month = Integer.valueOf( startDay.substring(5, 7));
                day = Integer.valueOf( startDay.substring(8, 10));
                calendar.set(year, month-1, day);
                // The end picker cannot go before the chosen start date.
                alertDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            }

        }

        alertDialog.show();
    }

    @Override
    public void onPageShown(int event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // ****************************************************************************************************
    // Override Events
    // ****************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.frag_store_point_charge_list, null);

        // The date row and its buttons are wired only for the custom period. For other types the
        // date buttons stay null, and the date listeners are never reached because nothing calls
        // showDatePicker.
        if( periodType == 3 ) {
            rootView.findViewById(R.id.clPeriod).setVisibility(View.VISIBLE);
            startDateButton = (Button) rootView.findViewById(R.id.btnStartDate);
            endDateButton = (Button) rootView.findViewById(R.id.btnEndDate);
            startDateButton.setOnClickListener(this);
            endDateButton.setOnClickListener(this);
            rootView.findViewById(R.id.btnGoFind).setOnClickListener(this);
        }
        else
            rootView.findViewById(R.id.clPeriod).setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.lySwipe);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);

        // initViews needs the views found above, and loadPoints needs the adapter that initViews
        // creates, so this order is required.
        initViews();
        loadPoints(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.btnStartDate:
                showDatePicker(true, startDateListener);
                break;
            case R.id.btnEndDate:
                showDatePicker(false, endDateListener);
                break;
            // Search reloads from the first page using the dates picked so far.
            case R.id.btnGoFind:
                loadPoints(true);
                break;
        }
    }
}
