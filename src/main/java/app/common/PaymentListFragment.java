package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Payment history tab of the S-pay screen: the user's S-pay payments (store, card, date, amount,
 * cancelled or not) from the server (2101), a page at a time as the list is scrolled, reloaded by
 * a pull or when the tab is shown again.
 */
public class PaymentListFragment extends BaseFragment {
    /** Position of this tab on the S-pay screen. */
    private static final int TAB_POSITION = 1;
    private static final int LIMIT = 20;

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private final ArrayList items = new ArrayList();
    private final HistoryAdapter adapter = new HistoryAdapter();
    /** Size of the last page; a short page means there is nothing more to load. */
    private int lastPageSize = 0;
    private boolean loading = false;

    public static PaymentListFragment newInstance() {
        return new PaymentListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        refreshLayout = new SwipeRefreshLayout(getActivity());
        RecyclerView listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && lastPageSize >= LIMIT) {
                    loadPayments(false);
                }
            }
        });
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPayments(true);
            }
        });
        root.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("결제 내역이 없습니다.");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadPayments(true);
        return root;
    }

    /** Reloads from the first page whenever this tab is selected again. */
    @Override
    public void onPageShown(int position) {
        if (position == TAB_POSITION && refreshLayout != null) {
            loadPayments(true);
        }
    }

    /** reset starts again from the first page; otherwise the next page is appended. */
    private void loadPayments(final boolean reset) {
        if (loading) {
            return;
        }
        loading = true;
        final int offset = reset ? 0 : items.size();
        try {
            ApiRequest request = new ApiRequest(getActivity(), reset, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), getActivity());
                        return;
                    }
                    ArrayList page = ResponseParser.parseSpayHistoryList(json);
                    if (reset) {
                        items.clear();
                    }
                    items.addAll(page);
                    lastPageSize = page.size();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "" + offset));
            params.add(new BasicNameValuePair("limit", "" + LIMIT));
            request.method = "GET";
            request.send(2101, new String[]{String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo())}, params, null, null);
            request.execute();
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    /** Payment rows: store and card over the date on the left, amount over state on the right. */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            Models.SpayHistory payment = (Models.SpayHistory) items.get(position);
            holder.storeText.setText(payment.strNm);
            holder.detailText.setText(payment.spayNm + "  " + PointFormatter.formatDateTime(payment.spayDt, "."));
            holder.priceText.setText(PointFormatter.formatKoreanWon(String.valueOf(payment.spayPrice)));
            holder.stateText.setText("Y".equals(payment.cancelYn) ? "취소" : "결제");
        }
    }

    static class HistoryHolder extends RecyclerView.ViewHolder {
        final TextView storeText;
        final TextView detailText;
        final TextView priceText;
        final TextView stateText;

        HistoryHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = DisplayUtil.dpToPx(context, 15, true);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            storeText = new TextView(context);
            storeText.setTypeface(Typeface.DEFAULT_BOLD);
            detailText = new TextView(context);
            detailText.setTextSize(12);
            left.addView(storeText);
            left.addView(detailText);
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            priceText = new TextView(context);
            stateText = new TextView(context);
            stateText.setTextSize(12);
            right.addView(priceText);
            right.addView(stateText);
            row.addView(right);
        }
    }
}
