/*
 * Subclasses supply the call number, the empty text, the JSON page parser and the row binder; this
 * class owns the list, the paging and the refresh. load sends an offset and a limit, then appends
 * the parsed page to items or replaces them with it, and records the page's size. The scroll
 * listener asks for more rows only at the bottom and only after a full page. The loading flag
 * keeps at most one request running, and every path out of load clears it again.
 */
package app.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Base of the list tabs that load the signed-in user's rows from the server a page at a time as
 * the list is scrolled, reloaded by a pull; each row shows a bold title over a detail on the left
 * and an amount over a state on the right.
 */
public abstract class PagedListFragment extends BaseFragment {
    /**
     * Rows asked for per request; a page shorter than this ends the paging.
     */
    private static final int LIMIT = 20;

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * Rows from parsePage in the order they were received; the adapter reads them by position.
     */
    private final ArrayList items = new ArrayList();
    private final RowAdapter adapter = new RowAdapter();
    /** Size of the last page; a short page means there is nothing more to load. */
    private int lastPageSize = 0;
    /**
     * True while a request is in flight. load returns at once while it is set, so a scroll and a
     * pull cannot start overlapping requests.
     */
    private boolean loading = false;

    /** The server call that answers a page of the user's rows (the user's number is its segment). */
    protected abstract int apiNo();

    protected abstract String emptyText();

    protected abstract ArrayList parsePage(JSONObject json) throws Exception;

    protected abstract void bindRow(RowListAdapter.SplitRow row, Object item);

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
                // canScrollVertically(1) is false at the bottom. With LIMIT 20, a last page of 20
                // rows asks for more, while a page of 13 rows or an empty page stops. lastPageSize
                // is 0 until the first answer, so nothing is appended before then.
                if (!recyclerView.canScrollVertically(1) && lastPageSize >= LIMIT) {
                    load(false);
                }
            }
        });
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });
        root.addView(refreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        // emptyText is read once here, so the text stays fixed for this view.
        emptyView.setText(emptyText());
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Every newly created view fetches the first page from scratch.
        load(true);
        return root;
    }

    /** Loads the first page again once the view exists. */
    protected void reload() {
        // Before onCreateView the callbacks would use a null refreshLayout, so reload waits until
        // the view exists.
        if (refreshLayout != null) {
            load(true);
        }
    }

    /** reset starts again from the first page; otherwise the next page is appended. */
    private void load(final boolean reset) {
        // A pull made while a page is loading is dropped here; the running request's callbacks
        // still stop the spinner.
        if (loading) {
            return;
        }
        loading = true;
        // The next page continues from the rows already held, e.g. with 40 rows loaded it sends
        // offset 40 and limit 20; a reset always starts at 0.
        final int offset = reset ? 0 : items.size();
        try {
            ApiRequest request = new ApiRequest(getActivity(), reset, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    // Clearing the flag on failure lets a later scroll or pull try again, and the
                    // rows already shown stay.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // The flag and the spinner are reset before this check, so a fragment without
                    // an activity does not leave loading stuck.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    // A non-null code is a server error. Its message, or an empty text when
                    // codeMsg is null, goes to ApiRequest.showError, and the rows are left
                    // untouched.
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), getActivity());
                        return;
                    }
                    ArrayList page = parsePage(json);
                    // Old rows are cleared only once a reset's answer has arrived, so a failed
                    // refresh keeps the list on screen.
                    if (reset) {
                        items.clear();
                    }
                    items.addAll(page);
                    // Kept for the full-page test in the scroll listener.
                    lastPageSize = page.size();
                    adapter.notifyDataSetChanged();
                    // The empty text shows only when no rows are held after this answer.
                    emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "" + offset));
            params.add(new BasicNameValuePair("limit", "" + LIMIT));
            request.method = "GET";
            // The user number is the call's only path value, and execute runs only after send has
            // been given the path and parameters.
            request.send(apiNo(), new String[]{String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo())}, params, null, null);
            request.execute();
        } catch (Exception e) {
            // Anything thrown while building or starting the request clears the flag; otherwise
            // every later load would return at once.
            loading = false;
            e.printStackTrace();
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RowListAdapter.SplitRow> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RowListAdapter.SplitRow onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowListAdapter.SplitRow(parent.getContext());
        }

        @Override
        public void onBindViewHolder(RowListAdapter.SplitRow row, int position) {
            // A row's content comes entirely from the subclass's bindRow.
            bindRow(row, items.get(position));
        }
    }
}
