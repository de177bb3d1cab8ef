/*
 * Shows the user's sent gift coupons as a paged pull-to-refresh list and lets the user retrieve a
 * sent gift. onCreateView builds the list and adapter. onResume and pull-down reload from offset 0
 * through request 21024, and pull-up appends the next page once offset has reached the page size.
 * offset is the one piece of shared state: a clearing load resets it, each successful page
 * advances it, and the pull-up handler reads it. Confirming a retrieval sends request 21025, and
 * when the answer carries dueDt the list reloads and CouponFragment is flagged for a refresh.
 */
package com.mivedor.uticket.ui.act.coupongiftbox;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseFragment;
import app.common.ConfirmDialog;
import app.common.CouponFragment;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SentCouponGiftBoxFragment extends BaseFragment {

    private PullToRefreshListView pullListView;

    private CouponGiftBoxAdapter adapter;

    /**
     * Index of the next record to request: 0 after a reset, then 20, 40 and so on, one pageSize
     * per successful page.
     */
    private int offset = 0;
    /**
     * Sent as limit on every request, and also used as the step for offset and as the pull-up
     * threshold.
     */
    private int pageSize = 20;

    private void loadGiftBox(boolean clearItems, boolean animated) {

        // A reset drops all rows and restarts at offset 0; without clearing offset here the next
        // request would skip the first pages.
        if (clearItems) {
            adapter.clearItems();
            offset = 0;
        }

        // animated is passed through unchanged: true for the onResume load, false for both pulls.
        ApiRequest requestor = new ApiRequest(getActivity(), animated, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure leaves the rows and offset as they were and only stops the
                // spinner.
                e.printStackTrace();
                pullListView.onRefreshComplete();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The whole body is read as text and parsed as one JSON object; a body that is
                    // not JSON throws and ends up in the catch.
                    JSONObject json = new JSONObject(response.body().string());

                    // A non-null "code" field marks a server-side error; its message and number
                    // are shown and the list is left unchanged.
                    if (!json.isNull("code")) {
                        int code = json.getInt("code");
                        String codeMsg = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";

                        // Example: codeMsg "Invalid" with code 401 shows "Invalid (401)"; a
                        // missing codeMsg shows " (401)".
                        Toast.makeText(getContext(), codeMsg + " (" + code + ")", Toast.LENGTH_SHORT).show();
                        pullListView.onRefreshComplete();
                    }
                    else {
                        ArrayList<Models.GiftCoupon> records = ResponseParser.parseGiftCouponList(json);

                        // New rows go after the existing ones; a reset load has already emptied
                        // the adapter, so the first page is not shown twice.
                        adapter.addItems(records);
                        adapter.notifyDataSetChanged();

                        // Advances by the requested page size, not by the number of records
                        // returned, so a short final page still moves offset forward by 20.
                        offset += pageSize;

                        // Stops the pull-to-refresh spinner after a successful page; on an
                        // exception the spinner is left running.
                        pullListView.onRefreshComplete();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Query parameters are the fixed appType, the session's auth key, the encoded filter
            // and the paging window.
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getContext()).getAuthKey()));

            // The user session is read twice; both reads assume a logged-in session and any
            // exception falls through to the catch below.
            String enc = "usrNo=" + AppPrefs.getUserSession(getContext()).getUserNo();
            // boxType is always S here and both date bounds are sent empty. Example: for user
            // number 123 the filter usrNo=123&boxType=S&startDay=&endDay= is encoded as
            // usrNo%3D123%26boxType%3DS%26startDay%3D%26endDay%3D.
            enc += "&boxType=S";
            enc += "&startDay=";
            enc += "&endDay=";

            // The filter string is URL-encoded as a whole into the single "q" parameter, so its
            // '&' and '=' separators travel inside one value.
            params.add(new BasicNameValuePair("q", URLEncoder.encode(enc, "UTF-8")));

            // Example: with offset 40 and pageSize 20, the request asks for records 40 through 59.
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));

            // The method is set first, then send gets request number 21024 with no path values and
            // no body, then execute is called; retrieveGift follows the same order.
            requestor.method = "GET";
            requestor.send(21024, null, params, null, null);
            requestor.execute();
        }
        catch (Exception ex) {
            // If an exception is thrown before execute, no request goes out and the spinner is not
            // stopped here.
            ex.printStackTrace();
        }
    }

    /**
     * Takes no arguments; the fragment reads nothing from a Bundle.
     */
    public static SentCouponGiftBoxFragment newInstance() {
        SentCouponGiftBoxFragment fr = new SentCouponGiftBoxFragment();
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from the first page, so returning to this screen always discards
        // earlier pages.
        loadGiftBox(true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the layout root's params are not resolved against the
        // container.
        View view = View.inflate(getActivity(), R.layout.fr_give_coupon_possible_completed, null);

        setupListView(view);

        return view;
    }

    private void setupListView(View view) {
        // Hides the layout's search view, since this tab has no search.
        view.findViewById(R.id.v_search).setVisibility(View.GONE);

        TextView vEmpty = (TextView) view.findViewById(R.id.v_empty);
        vEmpty.setText(R.string.empty_gift_box_to);

        pullListView = (PullToRefreshListView) view.findViewById(R.id.v_list);
        // The empty text shows whenever the adapter holds no rows, including right after a reset
        // and before the first page arrives.
        pullListView.setEmptyView(vEmpty);
        pullListView.getRefreshableView().setHeaderDividersEnabled(false);
        pullListView.getRefreshableView().setFooterDividersEnabled(false);
        pullListView.getRefreshableView().setDivider(null);

        // BOTH turns on pulling from the top, which reloads, and pulling from the bottom, which
        // loads the next page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only page further once at least one full page has been loaded
                if (offset >= pageSize) {
                    loadGiftBox(false, false);
                }
                else {
                    // Even when no page is requested, the refresh state still has to end; the
                    // half-second delay lets the library finish starting its refresh before it is
                    // completed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() { if (pullListView != null) pullListView.onRefreshComplete(); }
                    }, 500);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the top reloads the list from offset 0.
                loadGiftBox(true, false);
            }
        });

        // The adapter is created once the view exists; loadGiftBox relies on it, so it must not
        // run before onCreateView.
        adapter = new CouponGiftBoxAdapter(1, actionListener);

        pullListView.setTestableAdapter(adapter);
        pullListView.setAdapter(adapter);
    }

    /**
     * Set when the fragment is constructed, so it already exists when setupListView passes it to
     * the adapter.
     */
    private ActCouponGiftBox.CouponActionListener actionListener = new ActCouponGiftBox.CouponActionListener() {
        @Override
        public void onUseClicked(Models.GiftCoupon productRecord) {}

        @Override
        public void onGiftClicked(Models.GiftCoupon productRecord) {}

        @Override
        public void onCancelClicked(Models.GiftCoupon productRecord) {
            int msg = R.string.popup_gift_retrieve;

            // A row whose expireYn is "Y" gets the expired-gift wording; a null, empty or any
            // other value keeps the default message.
            if (!TextUtils.isEmpty(productRecord.expYn)) {
                if ("Y".equals(productRecord.expYn)) {
                    msg = R.string.popup_gift_retrieve_expire;
                }
            }

            // The dialog's callback receives whether the confirm choice was made; the lambda
            // captures the row, so the retrieval targets the coupon that was tapped.
            new ConfirmDialog(getActivity(), getString(msg), getString(R.string.yes),
                    getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, (dialog, confirmed) -> onRetrieveConfirmed(productRecord, dialog, confirmed)).show();
        }

        // The retrieve request is sent only when the user confirms; declining does nothing
        // further.
        private void onRetrieveConfirmed(Models.GiftCoupon productRecord, Dialog dialog, Boolean confirmed) {
            if (confirmed) {
                retrieveGift(productRecord, true);
            }
        }
    };

    private void retrieveGift(Models.GiftCoupon productRecord, boolean animated) {

        // animated comes from the caller; the confirm path passes true.
        ApiRequest requestor = new ApiRequest(getActivity(), animated, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure is only logged: no message is shown and the list stays as it
                // was.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());

                    // A non-null code means the server refused the retrieval; its message and
                    // number are shown in the same format as in loadGiftBox.
                    if (!json.isNull("code")) {
                        int code = json.getInt("code");
                        String codeMsg = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";

                        Toast.makeText(getContext(), codeMsg + " (" + code + ")", Toast.LENGTH_SHORT).show();
                    }
                    else if (!json.isNull("dueDt")) {
                        // After a successful retrieval this list reloads from the start, and the
                        // coupon screen is flagged so it refreshes as well.
                        loadGiftBox(true, true);

                        CouponFragment.refreshPending = true;
                    }
                    else {
                        // A reply with neither code nor dueDt counts as a failed retrieval, even
                        // though the request itself went through.
                        Toast.makeText(getContext(), R.string.fail_gift_retrieve, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getContext()).getAuthKey()));

            JSONObject body = new JSONObject();
            // The status code in the body is the only field sent; the gift is identified by the
            // path values passed to send.
            body.put("gftStCode", "C0002");

            // The body text is {"gftStCode":"C0002"}, sent with the JSON media type.
            RequestBody requestBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, body.toString());

            // PUT is set before send, as GET is in loadGiftBox. Example: gftCoupNo 7 and
            // gftCoupStNo 2 become the path values "7" and "2".
            requestor.method = "PUT";

            // giftNo and giftSeq are turned into strings by concatenation and passed as path
            // values in that order.
            requestor.send(21025, new String[]{productRecord.gftCoupNo + "", productRecord.gftCoupStNo + ""}, params, requestBody, null);
            requestor.execute();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selecting this tab only records a screen view; it does not reload the list.
     */
    @Override
    public void onPageShown(int option) {
        ScreenTracker.trackScreen(getActivity(), R.string.tab_to_gift_box);
    }
}
