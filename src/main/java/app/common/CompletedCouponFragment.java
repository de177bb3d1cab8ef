/*
 * Shows the signed-in user's served coupons for a start-to-end day range as a pull-to-refresh list
 * loaded in pages. onCreateView inflates the layout, initViews wires the list, adapter and date
 * controls, and then the first load runs at once. Period buttons set the range to today, the last
 * 7 days or the last 30 days and reload. The direct option shows the two date fields, which open
 * ActCalendar and take the chosen day back in onActivityResult. loadCoupons builds one query from
 * startDay, endDay, offset and limit and appends each returned page to the adapter.
 */
package app.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.calendar.ActCalendar;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CompletedCouponFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Uses the pattern yyyy.MM.dd for both display and requests; loadCoupons strips the dots before
   * sending.
   */
  private SimpleDateFormat dateFormat;
  private GiveCouponAdapter adapter;
  private TextView endDayView;

  /**
   * Set by a period button or by the calendar result, and sent with every dot removed.
   */
  private String endDay;
  private View dateSearchView;

  /**
   * Order matters: a button's index here is the period code passed to updatePeriodSelection (0
   * today, 1 week, 2 month, 3 direct).
   */
  private int[] periodButtonIds = {R.id.bt_today, R.id.bt_week, R.id.bt_month, R.id.bt_directly};

  /**
   * This is the page size. offset grows by a full limit after each successful page, even when
   * fewer rows came back, so it counts rows requested rather than rows received.
   */
  private int limit = 20;
  private int offset = 0;

  /**
   * Sent to ActCalendar as the isStartDay extra, which names the field being edited.
   */
  private boolean pickingStartDay = true;
  private PullToRefreshListView listView;
  /**
   * updatePeriodSelection finds the period buttons through rootView, so it must be assigned before
   * initViews runs.
   */
  private  View rootView;
  private View searchButton;
  private View searchView;

  private TextView startDayView;

  private String startDay;

  /**
   * isNew restarts paging at offset 0; removePagedData is passed through to ApiRequest unchanged.
   */
  private void loadCoupons(boolean isNew, boolean removePagedData) {
    // A fresh load swaps in an empty item list and restarts paging, so the new first page is
    // requested at offset 0.
    if (isNew) {
      this.adapter.resetItems();
      this.offset = 0;
    }
    ApiRequest apicall = new ApiRequest(
        getActivity(), removePagedData,
        new ApiRequest.ApiCallback() {
          // A network failure only closes the refresh indicator, posted to listView so it runs on
          // the UI thread; offset and items stay unchanged.
          @Override
          public void onFailure(IOException exception) {
            exception.printStackTrace();
            CompletedCouponFragment.this.listView.post(new Runnable() {
              @Override
              public void run() { CompletedCouponFragment.this.listView.onRefreshComplete(); }
            });
          }
          
          @Override
          public void onResponse(Response response) {
            try {
              JSONObject json = new JSONObject(response.body().string());
              // A non-null code marks a server error. It is shown through ApiRequest.showError,
              // with an empty message when codeMsg is absent, and the page is not consumed, so
              // offset does not move.
              if (!json.isNull("code")) {
                ApiRequest.showError(
                    json.getInt("code"),
                    (!json.isNull("codeMsg")) ? json.getString("codeMsg") : "",
                    CompletedCouponFragment.this.getActivity());
                CompletedCouponFragment.this.listView.onRefreshComplete();
                return;
              } 
              ArrayList coupons = ResponseParser.parseCouponList(json);
              // On a fresh load the list is emptied again right before adding, so only this
              // response's coupons remain.
              if (isNew)
                CompletedCouponFragment.this.adapter.clearItems(); 
              CompletedCouponFragment.this.adapter.addItems(coupons);
              CompletedCouponFragment.this.adapter.notifyDataSetChanged();
              // onPullUpToRefresh compares this value with limit to decide whether a next page may
              // be requested.
              CompletedCouponFragment.this.offset += CompletedCouponFragment.this.limit;
              CompletedCouponFragment.this.listView.onRefreshComplete();
              return;
            } catch (Exception e) {
              e.printStackTrace();
              return;
            } 
          }
        });
    try {
      ArrayList<BasicNameValuePair> params = new ArrayList();
      params.add(new BasicNameValuePair("appType", "ETSUS"));
      params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getContext()).getAuthKey()));
      // The filter goes out as one string, usrNo=<n>&gftAvYn=N&startDay=yyyyMMdd&endDay=yyyyMMdd,
      // URL-encoded as a whole into the q parameter.
      String query = "usrNo=" + AppPrefs.getUserSession(getContext()).getUserNo();
      String queryWithGift = query + "&gftAvYn=" + "N";
      query = queryWithGift + "&startDay=" + this.startDay.replace(".", "");
      query = query + "&endDay=" + this.endDay.replace(".", "");
      params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
      params.add(new BasicNameValuePair("offset", String.valueOf(this.offset)));
      params.add(new BasicNameValuePair("limit", String.valueOf(this.limit)));
      apicall.method = "GET";
      // send receives request code 2104 with the params, and only then does execute run the call.
      apicall.send(2104, null, params, null, null);
      apicall.execute();
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }

  private void initViews(View view) {

    // EMPTY VIEW
    TextView emptyView = (TextView) view.findViewById(R.id.v_empty);
    emptyView.setText(R.string.empty_give_coupon_completed);

    this.listView = (PullToRefreshListView) view.findViewById(R.id.v_list);
    this.listView.setEmptyView(emptyView);

    // Removes every list divider so that rows draw their own spacing.
    this.listView.getRefreshableView().setHeaderDividersEnabled(false);
    this.listView.getRefreshableView().setFooterDividersEnabled(false);
    this.listView.getRefreshableView().setDivider(null);

    // BOTH turns on pull-down, which reloads from offset 0, and pull-up, which loads the next
    // page.
    this.listView.setMode(PullToRefreshBase.Mode.BOTH);
    this.listView.setOnRefreshListener(
          new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
              // A next page is requested only after at least one full page has been counted.
              // Otherwise the indicator is dismissed after 500 ms with no request: at offset 0
              // nothing loads, while at offset 20 rows 20–39 are requested.
              if (CompletedCouponFragment.this.offset >= CompletedCouponFragment.this.limit) {
                CompletedCouponFragment.this.loadCoupons(false, false);
                return;
              }
              (new Handler()).postDelayed(new Runnable() { @Override public void run() { if (CompletedCouponFragment.this.listView != null) CompletedCouponFragment.this.listView.onRefreshComplete();  } }, 500L);
            }

            // Pulling down reloads from the first page but leaves removePagedData false.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) { CompletedCouponFragment.this.loadCoupons(true, false); }
          });

    //LIST DATA
    this.adapter = new GiveCouponAdapter(getContext() , 1);
    // The adapter is built in mode 1, so no row ever shows its gift button.
    this.listView.setAdapter(this.adapter);

    //SearchView
    this.dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    // Both ends start at today, which matches period 0 selected below.
    this.startDay = this.dateFormat.format(Calendar.getInstance().getTime());
    this.endDay = this.dateFormat.format(Calendar.getInstance().getTime());

    this.searchView = view.findViewById(R.id.v_search);
    this.searchView.setVisibility(View.VISIBLE);
    this.dateSearchView = view.findViewById(R.id.v_date_search);
    this.startDayView = (TextView) view.findViewById(R.id.tv_start_day);
    this.endDayView = (TextView) view.findViewById(R.id.tv_end_day);
    this.startDayView.setText(this.startDay);
    this.endDayView.setText(this.endDay);
    // Needs rootView to be set already and dateSearchView to be found just above.
    updatePeriodSelection(0);
    this.searchButton = view.findViewById(R.id.bt_search);
    // One listener, this fragment, handles every period button, both date fields and search,
    // telling them apart by view id in onClick.
    for (int period : this.periodButtonIds)
      ((Button) view.findViewById(period)).setOnClickListener(this);
    this.startDayView.setOnClickListener(this);
    this.endDayView.setOnClickListener(this);
    this.searchButton.setOnClickListener(this);

  }

  public static CompletedCouponFragment newInstance() { return new CompletedCouponFragment(); }

  /**
   * Marks the button whose index equals period as selected and the rest as unselected.
   */
  private void updatePeriodSelection(int period) {
    int index = 0;
    while (true) {
      int[] ids = this.periodButtonIds;
      if (index < ids.length) {
        Button button = rootView.findViewById(ids[index]);
        // Periods 0–2 hide the custom date row, 3 shows it, and any other value leaves it
        // unchanged; for example, period 1 hides the row and selects only the week button.
        if (period != 0 && period != 1 && period != 2) {
          if (period == 3)
            this.dateSearchView.setVisibility(View.VISIBLE);
        } else {
          this.dateSearchView.setVisibility(View.GONE);
        }
        boolean selected = true;
        if (index != period) {
          selected = false;
        }
        button.setSelected(selected);
        index++;
        continue;
      }
      return;
    }
  }

  @Override
  public void onPageShown(int result) {
    ScreenTracker.trackScreen(getActivity(), R.string.give_coupon_completed);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1009 is the request code onClick uses for ActCalendar. A resultCode of 0 is
    // Activity.RESULT_CANCELED, so a cancelled picker changes nothing.
    if (requestCode == 1009) {
      if (resultCode == 0)
        return;
      final String CALLBACK_VALUE;
      final TextView targetView;

      // The returned isStartDay extra picks which end is replaced. The new range is only displayed
      // and is not loaded until search or a period button.
      if (data.getBooleanExtra("isStartDay", false)) {
        this.startDay = data.getStringExtra("startDay");
        CALLBACK_VALUE = this.startDay;
        targetView = this.startDayView;
      } else {
        this.endDay = data.getStringExtra("endDay");
        CALLBACK_VALUE = this.endDay;
        targetView = this.endDayView;
      }
      targetView.setText(CALLBACK_VALUE);
    }
  }

  @Override
  public void onClick(View view) {
    Date date = new Date();
    Calendar calendar = Calendar.getInstance();
    Intent intent = null;
    switch (view.getId()) {
      // Sets both ends to today, then reloads from the first page.
      case R.id.bt_today:
          this.startDay = this.dateFormat.format(Calendar.getInstance().getTime());
          this.endDay = this.dateFormat.format(Calendar.getInstance().getTime());
          updatePeriodSelection(0);
          this.startDayView.setText(this.startDay);
          this.endDayView.setText(this.endDay);
          loadCoupons(true, true);
          return;
      case R.id.bt_week:
          calendar.setTime(date);
          // Going back 6 days gives a 7-day range that includes today, with endDay formatted from
          // the current time.
          calendar.add(Calendar.DAY_OF_YEAR, -6);
          calendar.getTime();
          this.startDay = this.dateFormat.format(calendar.getTime());
          this.endDay = this.dateFormat.format(Calendar.getInstance().getTime());
          updatePeriodSelection(1);
          this.startDayView.setText(this.startDay);
          this.endDayView.setText(this.endDay);
          loadCoupons(true, true);
          return;
      case R.id.bt_month:
          calendar.setTime(date);
          // Going back 29 days gives a 30-day range that includes today.
          calendar.add(Calendar.DAY_OF_YEAR, -29);
          calendar.getTime();
          this.startDay = this.dateFormat.format(calendar.getTime());
          this.endDay = this.dateFormat.format(Calendar.getInstance().getTime());
          updatePeriodSelection(2);
          this.startDayView.setText(this.startDay);
          this.endDayView.setText(this.endDay);
          loadCoupons(true, true);
          return;
      // Only reveals the date fields; nothing reloads until bt_search.
      case R.id.bt_directly:
          updatePeriodSelection(3);
          return;
      // The two date fields share the picker path and differ only in pickingStartDay; both break
      // out of the switch to reach the launch below.
      case R.id.tv_start_day:
          this.pickingStartDay = true;
          intent = new Intent(getActivity(), ActCalendar.class);
          break;
      case R.id.tv_end_day:
          this.pickingStartDay = false;
          intent = new Intent(getActivity(), ActCalendar.class);
          break;
      case R.id.bt_search:
          loadCoupons(true, true);
          return;
    }
    // Only the date-field cases set intent; the period and search cases have already returned.
    if (intent != null) {
      // A picker already on top is reused.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Both days and the field being edited are sent, and onActivityResult reads the reply under
      // the same extra keys.
      intent.putExtra("startDay", this.startDay);
      intent.putExtra("endDay", this.endDay);
      intent.putExtra("isStartDay", this.pickingStartDay);
      startActivityForResult(intent, 1009);
      // Must follow the start call directly to replace the default transition with the enter
      // animation.
      getActivity().overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
    }
  }

  @Override
  public void onCreate(Bundle bundle) { super.onCreate(bundle); }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // rootView is assigned before initViews because updatePeriodSelection reads buttons from it.
    this.rootView = View.inflate(getActivity(), R.layout.fr_give_coupon_possible_completed, null);
    initViews(this.rootView);
    // The first page is requested as soon as the view is built, for the default today range.
    loadCoupons(true, true);
    return this.rootView;
  }
}
