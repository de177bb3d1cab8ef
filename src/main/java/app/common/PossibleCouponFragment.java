/*
 * Shows a pull-to-refresh list of coupons fetched page by page from an API, 20 items per request.
 * onResume and pull-down reload from offset 0, while pull-up fetches the next page only once a
 * first page has arrived. A response that carries a code is shown as an error; any other response
 * is parsed into coupons, added to the adapter, and advances offset by pageSize. setupViews, run
 * from onCreateView, creates the list and adapter that every load later uses.
 */
package app.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PossibleCouponFragment extends BaseFragment {
    private GiveCouponAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Start position of the next page; it grows by pageSize after each successful response and
     * goes back to 0 on reset.
     */
    private int offset = 0;
    /**
     * Sent as the limit parameter and also used as the step for offset.
     */
    private int pageSize = 20;

    /**
     * reset restarts from the first page and clears items again on success; loading is passed
     * straight to ApiRequest.
     */
    private void loadCoupons(final boolean reset, boolean loading) {
        if (reset) {
            this.adapter.resetItems();
            // Setting offset to 0 here makes the request built below ask for the first page.
            this.offset = 0;
        }
        ApiRequest apiRequest = new ApiRequest(getActivity(), loading, new ApiRequest.ApiCallback() {

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                PossibleCouponFragment.this.listView.onRefreshComplete();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A non-null code marks an error response. Its message defaults to empty when
                    // codeMsg is absent, and the adapter and offset stay unchanged.
                    if (!json.isNull("code")) {
                        int code = json.getInt("code");
                        String codeMsg = "";
                        if (!json.isNull("codeMsg")) {
                            codeMsg = json.getString("codeMsg");
                        }
                        ApiRequest.showError(code, codeMsg, PossibleCouponFragment.this.getActivity());
                        PossibleCouponFragment.this.listView.onRefreshComplete();
                        return;
                    }
                    ArrayList coupons = ResponseParser.parseCouponList(json);
                    // On a reset load the adapter is cleared again right before the new page is
                    // added.
                    if (reset) {
                        PossibleCouponFragment.this.adapter.clearItems();
                    }
                    PossibleCouponFragment.this.adapter.addItems(coupons);
                    PossibleCouponFragment.this.adapter.notifyDataSetChanged();
                    // Offset advances by a full page whatever count came back: after the first
                    // success it goes from 0 to 20, and the next pull-up asks for offset 20.
                    PossibleCouponFragment.this.offset += PossibleCouponFragment.this.pageSize;
                    PossibleCouponFragment.this.listView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getContext()).getAuthKey()));
            // q is built as usrNo=<user number>&startDay=&endDay= with empty dates, then
            // URL-encoded as one value before it joins the other parameters.
            StringBuilder sb = new StringBuilder("usrNo=");
            sb.append(AppPrefs.getUserSession(getContext()).getUserNo());
            sb.append("&startDay=");
            sb.append("&endDay=");
            params.add(new BasicNameValuePair("q", URLEncoder.encode(sb.toString(), "UTF-8")));
            // offset and limit are read while the request is built, so they carry the values from
            // before this response arrives.
            params.add(new BasicNameValuePair("offset", String.valueOf(this.offset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(this.pageSize)));
            apiRequest.method = "GET";
            apiRequest.send(2104, null, params, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews(View view) {
        view.findViewById(R.id.v_search).setVisibility(View.GONE);
        TextView empty = (TextView) view.findViewById(R.id.v_empty);
        empty.setText(R.string.empty_give_coupon_possible);
        this.listView = (PullToRefreshListView) view.findViewById(R.id.v_list);
        this.listView.setEmptyView(empty);
        this.listView.getRefreshableView().setHeaderDividersEnabled(false);
        this.listView.getRefreshableView().setFooterDividersEnabled(false);
        this.listView.getRefreshableView().setDivider(null);
        // BOTH enables pull-down to reload and pull-up to load more.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up loads more only once offset has reached pageSize, meaning a first page
                // has loaded. With offset still 0 the spinner is simply dismissed.
                if (PossibleCouponFragment.this.offset >= PossibleCouponFragment.this.pageSize) {
                    PossibleCouponFragment.this.loadCoupons(false, false);
                    return;
                }

                // Completion is posted 500 ms later rather than called at once; the runnable
                // checks listView again when the delay ends.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (PossibleCouponFragment.this.listView != null) {
                            PossibleCouponFragment.this.listView.onRefreshComplete();
                        }
                    }
                }, 500);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down always restarts from offset 0, with loading set to false.
                PossibleCouponFragment.this.loadCoupons(true, false);
            }
        });
        // The adapter must exist before onResume calls loadCoupons, and it does, because
        // onCreateView runs setupViews before the fragment resumes.
        this.adapter = new GiveCouponAdapter(getContext(), 0);
        this.listView.setAdapter(this.adapter);
    }

    public static PossibleCouponFragment newInstance() {
        PossibleCouponFragment possibleCouponFragment = new PossibleCouponFragment();
        return possibleCouponFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the first page, with loading set to true, unlike
        // pulls.
        loadCoupons(true, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without a parent, and setupViews runs before the view is returned
        // so that listView and adapter are set.
        View inflate = View.inflate(getActivity(), R.layout.fr_give_coupon_possible_completed, null);
        setupViews(inflate);
        return inflate;
    }

    @Override
    public void onPageShown(int i) {
        // Reports a screen view each time the page is shown, independently of data loading.
        ScreenTracker.trackScreen(getActivity(), R.string.give_coupon_possible);
    }
}
