/*
 * Shows a store's payment settlement list for a period, loaded from the server page by page into a
 * RecyclerView. periodType picks the range: 0 is today, 1 the last seven days, 2 the last thirty
 * days, and 3 dates the user picks with two date pickers and a search button. onCreateView
 * inflates the layout, calls setupViews to fix the dates and wire the listeners, then calls
 * loadPayments(true). Pull-to-refresh and search reload from offset 0, and scrolling to the bottom
 * appends the next page. The loading flag and pageState are shared by the scroll listener and the
 * request callback.
 */
package app.common;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.storepoint.ActStorePointPaymentDetail;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePointPaymentFragment extends BaseFragment implements View
        .OnClickListener
{
    /**
     * Stays -1 until newInstance or onCreate sets it; any value outside 0 to 3 leaves both days
     * empty, and the query then sends empty dates.
     */
    int periodType = -1;
    int storeNo = -1;
    /**
     * Kept as yyyy.MM.dd; the dots are stripped for the query, and showDatePicker parses fixed
     * character positions back out.
     */
    String startDay = "";
    String endDay = "";
    private PaymentAdapter adapter;
    private TextView emptyView;
    private Button startDateButton;
    private Button endDateButton;
    private DatePickerDialog.OnDateSetListener endDateListener;
    private DatePickerDialog.OnDateSetListener startDateListener;
    /**
     * True while a request is in flight, which stops the scroll listener from starting another
     * page.
     */
    Boolean loading = false;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * offset counts the rows loaded so far, index is the size of the last page, and limit is the
     * page size.
     */
    private Models.Paging pageState = new Models.Paging();

    public StorePointPaymentFragment()
    {
    }

    /**
     * Must run after onCreateView has found swipeRefresh and recyclerView, and before any
     * loadPayments call, because it creates the adapter.
     */
    private void setupViews()
    {
        Calendar now = Calendar.getInstance();
        if (periodType == 0)
        {
            startDay = ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
            endDay = ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
        }
        else if (periodType == 1)
        {
            endDay = ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
            // The end day is formatted before the same Calendar is moved back, so end is today and
            // start is seven days earlier.
            now.add(Calendar.DAY_OF_YEAR, -7);
            startDay = ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
        }
        else if (periodType == 2)
        {
            endDay = ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
            now.add(Calendar.DAY_OF_YEAR, -30);
            startDay = ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
        }
        // 당겨서 새로고침
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadPayments(true);
            }
        });

        this.adapter = new PaymentAdapter(getActivity());
        this.adapter.setOnItemClickListener(new PaymentAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(Models.PosSettlement record)
            {
                Intent intent = new Intent(getContext(), ActStorePointPaymentDetail.class);
                intent.putExtra("EXTRA_STR_NO", storeNo);
                intent.putExtra("EXTRA_POS_SETT_NO", record.posSettNo);
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1))
                {
                    // 최하단
                    if (!loading && pageState.index >= pageState.limit)
                    {
                        loadPayments(false);
                    }
                }
            }
        });
        startDateListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months start at zero, so monthOfYear 0 becomes 01; the zero padding
                // keeps the fixed positions showDatePicker parses.
                startDay = String.format("%04d.%02d.%02d", year, monthOfYear + 1, dayOfMonth);

                startDateButton.setText(startDay);
            }
        };
        endDateListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                endDay = String.format("%04d.%02d.%02d", year, monthOfYear + 1, dayOfMonth);

                endDateButton.setText(endDay);

            }
        };
    }

    /**
     * 새로운 인스턴스 생성
     */
    public static StorePointPaymentFragment newInstance(int periodType, int strNo)
    {

        // The period type and store number are also kept in the arguments, so they survive if
        // the system recreates the fragment.
        final StorePointPaymentFragment f = new StorePointPaymentFragment();
        f.periodType = periodType;
        f.storeNo = strNo;
        Bundle args = new Bundle();
        args.putInt("periodType", periodType);
        args.putInt("storeNo", strNo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // A missing key keeps the value newInstance already set.
            periodType = getArguments().getInt("periodType", periodType);
            storeNo = getArguments().getInt("storeNo", storeNo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final View v = View.inflate(getActivity(), R.layout.frag_store_point_payment_list, null);

        // Only the custom period shows the date row; otherwise the date buttons are never looked
        // up and stay null.
        if (this.periodType == 3)
        {
            ConstraintLayout clPeriod = v.findViewById(R.id.clPeriod);
            clPeriod.setVisibility(View.VISIBLE);

            startDateButton = (Button) v.findViewById(R.id.btnStartDate);
            endDateButton = (Button) v.findViewById(R.id.btnEndDate);
            startDateButton.setOnClickListener(this);
            endDateButton.setOnClickListener(this);

            final Button btnGoFind = v.findViewById(R.id.btnGoFind);
            btnGoFind.setOnClickListener(this);
        }
        else
        {
            ConstraintLayout clPeriod = v.findViewById(R.id.clPeriod);
            clPeriod.setVisibility(View.GONE);
        }

        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.lySwipe);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        this.emptyView = (TextView) v.findViewById(R.id.tvEmpty);

        setupViews();

        // 서버로부터 결제 건 읽어오기
        loadPayments(true);
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // 데이터를 서버에서 직접 읽어오기
    private void loadPayments(final boolean reset)
    {
        if (this.periodType == 3)
        {
            // A custom period without both dates sends nothing and only stops the refresh spinner.
            if (PointFormatter.isNullOrEmpty(startDay) || PointFormatter.isNullOrEmpty(endDay))
            {
                if (reset)
                {
                    swipeRefresh.setRefreshing(false);
                }
                return;
            }
        }

        if (reset)
        {
            // Cleared now and again in the callback, so the list stays empty while the request
            // runs.
            this.adapter.clear();
            this.pageState.offset = 0;
        }

        try
        {
            final ApiRequest request = new ApiRequest(getActivity(), reset,
                    new ApiRequest.ApiCallback()
                    {
                        @Override
                        public void onFailure(IOException e)
                        {
                            swipeRefresh.setRefreshing(false);
                            loading = false;
                        }

                        @Override
                        public void onResponse(Response response) throws Exception
                        {
                            JSONObject body;
                            try
                            {
                                body = new JSONObject(response.body().string());
                                // A non-null "code" is treated as a server error: it is shown with
                                // codeMsg and no rows are added.
                                if (!body.isNull("code"))
                                {
                                    final int code = body.getInt("code");
                                    final String codeMsg = !body.isNull("codeMsg") ? body.getString("codeMsg") : "";
                                    ApiRequest.showError(code, codeMsg, getActivity());
                                }
                                else
                                {
                                    ResponseParser.getTotalCount(body);
                                    ArrayList list = ResponseParser.parsePosSettlementList(body);

                                    if (reset)
                                    {
                                        adapter.clear();
                                    }
                                    if (list.size() > 0)
                                    {
                                        adapter.addAll(list);
                                    }
                                    adapter.notifyDataSetChanged();

                                    // First page of 20 gives index 20, offset 20, count 20; a next
                                    // page of 13 gives index 13, offset 33, count 33. count is the
                                    // total rows shown, so the empty text appears only when
                                    // nothing came back at all.
                                    pageState.index = list.size();
                                    pageState.offset = pageState.offset + pageState.index;
                                    pageState.count = pageState.offset;

                                    // 저장된 데이터가 없는 경우 안내 문구 노출
                                    emptyView.setVisibility(pageState.count <= 0 ? View.VISIBLE : View.GONE);

                                }
                                // Reached on both the error and the success branch, so the spinner
                                // and the flag are always reset after parsing.
                                loading = false;
                                swipeRefresh.setRefreshing(false);
                            }
                            catch (final JSONException | IOException e)
                            {
                                swipeRefresh.setRefreshing(false);
                                loading = false;
                                e.printStackTrace();

                            }
                        }
                    });
            ArrayList<BasicNameValuePair> params;
            // url 복수형 경로
            String[] params_path = new String[]{String.valueOf(this.storeNo)};

            // Request Query
            String param
                    = "usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            // The whole filter string is URL-encoded below as a single q value, with the two
            // status codes fixed.
            param += "&posSettStCode=" + "A0001,C0001";
            // Dots are removed, so dates are sent as yyyyMMdd.
            param += "&startDay=" + startDay.replace(".", "");
            param += "&endDay=" + endDay.replace(".", "");

            // 정산 요청 목록
            params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
            params.add(new BasicNameValuePair("q", URLEncoder.encode(param, "UTF-8")));
            params.add(new BasicNameValuePair("offset", "" + pageState.offset));
            // The page size is stored so the scroll listener can compare the last page against it.
            pageState.limit = 20;
            params.add(new BasicNameValuePair("limit", "" + pageState.limit));
            request.method = "GET";
            // The request is prepared here and started by execute below.
            request.send(2001, params_path, params, null, null);
            // Set before execute, so the callback's false is never overwritten here.
            loading = true;
            request.execute();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // An encoding failure sends nothing, so the flag is cleared to let later loads run.
            loading = false;
        }
    }

    @Override
    public void onClick(View v)
    {
        // These ids get this listener only when periodType is 3.
        switch (v.getId())
        {
            case R.id.btnStartDate:
            {

                showDatePicker(true, startDateListener);
                break;
            }
            case R.id.btnEndDate:
            {
                showDatePicker(false, endDateListener);
                break;
            }
            case R.id.btnGoFind:
            {
                // Search reloads from offset 0 with the currently chosen dates.
                loadPayments(true);
                break;
            }
        }
    }
    private void showDatePicker(boolean isStart, final DatePickerDialog.OnDateSetListener listener)
    {

        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog;

        if (isStart)
        {
            // Opens on the chosen start day, or today if none; the substrings at 0-4, 5-7 and 8-10
            // rely on the yyyy.MM.dd layout.
            String current = (!PointFormatter.isNullOrEmpty(startDay)) ? startDay : ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
            final int year = Integer.valueOf(current.substring(0, 4));
            final int month = Integer.valueOf(current.substring(5, 7));
            final int day = Integer.valueOf(current.substring(8, 10));

            // The month is lowered by one because the dialog expects zero-based months.
            dialog = new DatePickerDialog(getActivity(), listener, year, month - 1, day);
            if (!PointFormatter.isNullOrEmpty(endDay))
            {
                now.set(Integer.valueOf(endDay.substring(0, 4)),
                        Integer.valueOf(endDay.substring(5, 7)) - 1,
                        Integer.valueOf(endDay.substring(8, 10)));
                // The chosen end day caps the start picker, so start cannot pass end.
                dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
            }
        }
        else
        {
            String current = (!PointFormatter.isNullOrEmpty(endDay)) ? endDay : ParamParser.formatDate(now.getTimeInMillis(), "yyyy.MM.dd");
            final int year = Integer.valueOf(current.substring(0, 4));
            final int month = Integer.valueOf(current.substring(5, 7));
            final int day = Integer.valueOf(current.substring(8, 10));

            dialog = new DatePickerDialog(getActivity(), listener, year, month - 1, day);
            if (!PointFormatter.isNullOrEmpty(startDay))
            {
                now.set(Integer.valueOf(startDay.substring(0, 4)),
                        Integer.valueOf(startDay.substring(5, 7)) - 1,
                        Integer.valueOf(startDay.substring(8, 10)));
                // The chosen start day is the earliest end day allowed, so the range cannot be
                // inverted.
                dialog.getDatePicker().setMinDate(now.getTimeInMillis());
            }

        }
        // 모달로 출력
        dialog.show();
    }
    /**
     * Nothing is done when this page becomes visible.
     */
    @Override
    public void onPageShown(int pos)
    {

    }
}
