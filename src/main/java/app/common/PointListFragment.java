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
 * List tab of the point give/take screen: the point requests the user sent or received (who,
 * how much, when, and whether it was given, refused or is still open) from the server (1216), a
 * page at a time as the list is scrolled, reloaded by a pull.
 */
public class PointListFragment extends BaseFragment {
    private static final int LIMIT = 20;

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private final ArrayList items = new ArrayList();
    private final TransferAdapter adapter = new TransferAdapter();
    private int myUserNo;
    /** Size of the last page; a short page means there is nothing more to load. */
    private int lastPageSize = 0;
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myUserNo = AppPrefs.getUserSession(getActivity()).getUserNo();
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
                    loadTransfers(false);
                }
            }
        });
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTransfers(true);
            }
        });
        root.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("주고받은 내역이 없습니다.");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadTransfers(true);
        return root;
    }

    /** reset starts again from the first page; otherwise the next page is appended. */
    private void loadTransfers(final boolean reset) {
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
                    ArrayList page = ResponseParser.parseCashTransferList(getResources(), json);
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
            request.send(1216, new String[]{String.valueOf(myUserNo)}, params, null, null);
            request.execute();
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    /**
     * Rows: the other user and when it was asked on the left, amount and state on the right. A
     * request this user sent names the one asked; a received one names the one asking.
     */
    private class TransferAdapter extends RecyclerView.Adapter<TransferHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public TransferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TransferHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(TransferHolder holder, int position) {
            Models.CashTransfer transfer = (Models.CashTransfer) items.get(position);
            boolean sent = transfer.reqUsr.usrNo == myUserNo;
            holder.userText.setText(sent ? "보낸 요청 · " + transfer.respUsr.usrNm : "받은 요청 · " + transfer.reqUsr.usrNm);
            holder.dateText.setText(transfer.reqDt);
            if ("Y".equals(transfer.alwYn)) {
                holder.amountText.setText(PointFormatter.formatKoreanWon(String.valueOf(transfer.alwCash)));
                holder.stateText.setText("승인");
            } else {
                holder.amountText.setText(PointFormatter.formatKoreanWon(String.valueOf(transfer.reqCash)));
                holder.stateText.setText("N".equals(transfer.alwYn) ? "거절" : "대기");
            }
        }
    }

    static class TransferHolder extends RecyclerView.ViewHolder {
        final TextView userText;
        final TextView dateText;
        final TextView amountText;
        final TextView stateText;

        TransferHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = DisplayUtil.dpToPx(context, 15, true);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            userText = new TextView(context);
            userText.setTypeface(Typeface.DEFAULT_BOLD);
            dateText = new TextView(context);
            dateText.setTextSize(12);
            left.addView(userText);
            left.addView(dateText);
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            amountText = new TextView(context);
            stateText = new TextView(context);
            stateText.setTextSize(12);
            right.addView(amountText);
            right.addView(stateText);
            row.addView(right);
        }
    }
}
