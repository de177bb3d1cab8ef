/*
 * Shows a paged, pull-to-refresh list of gift coupons from other users and lets the user accept or
 * reject one after a confirmation dialog. loadList requests one page with the session's auth key,
 * appends the parsed coupons to the adapter and advances pageOffset; a pull down resets to the
 * first page and a pull up fetches the next one. onResume reloads from the start whenever the
 * fragment resumes. Accept and reject both go through updateGiftStatus, which sends a PUT with the
 * new status code and, on success, reloads the list and sets CouponFragment.refreshPending.
 */
package com.mivedor.uticket.ui.act.coupongiftbox;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;

import app.common.Models;
import app.common.ApiRequest;
import app.common.BaseFragment;
import app.common.ConfirmDialog;
import app.common.CouponFragment;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CouponGiftBoxFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private CouponGiftBoxAdapter adapter;

    /**
     * Offset of the next page to request; it grows by pageSize after each successful load even
     * when fewer than pageSize items came back, and goes back to 0 on reset.
     */
    private int pageOffset = 0;
    private int pageSize = 20;

    /**
     * Handles the adapter's button presses; each shows a yes/no ConfirmDialog, and only a yes
     * answer sends the status change.
     */
    private ActCouponGiftBox.CouponActionListener listener = new ActCouponGiftBox.CouponActionListener() {

        @Override
        public void onGiftClicked(final Models.GiftCoupon item) {
            int message = R.string.popup_gift_accept;

            // An expYn of Y switches to the expiry variant of the confirmation text; empty, null
            // or any other value keeps the plain one.
            if (!TextUtils.isEmpty(item.expYn)) {
                if ("Y".equals(item.expYn)) {
                    message = R.string.popup_gift_accept_expire;
                }
            }

            new ConfirmDialog(getActivity(), getString(message), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, (dialog, isOK) -> {
                if (isOK) {
                    // A0001 is the accept status, the same code the adapter labels as accepted.
                    updateGiftStatus(item, "A0001", true);
                }
            }).show();
        }

        @Override
        public void onUseClicked(final Models.GiftCoupon item) {
            int message = R.string.popup_gift_reject;

            if (!TextUtils.isEmpty(item.expYn)) {
                if ("Y".equals(item.expYn)) {
                    message = R.string.popup_gift_reject_expire;
                }
            }

            new ConfirmDialog(getActivity(), getString(message), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, (dialog, isOK) -> {
                if (isOK) {
                    // Reject sends C0001, the code the adapter labels as refused.
                    updateGiftStatus(item, "C0001", true);
                }
            }).show();
        }

        @Override
        public void onCancelClicked(Models.GiftCoupon item) {
        }
    };

    private void loadList(boolean reset, boolean isShowProgress) {
        // The adapter is cleared before the request is sent, but the list is not redrawn until a
        // successful response calls notifyDataSetChanged.
        if (reset) {
            adapter.clearItems();
            pageOffset = 0;
        }

        ApiRequest request = new ApiRequest(getActivity(), isShowProgress, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.error_default_msg, Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject result = new JSONObject(response.body().string());

                    // A non-null code field marks a server error: the toast reads codeMsg followed
                    // by the code in parentheses, with an empty codeMsg when it is absent, and
                    // pageOffset is left unchanged.
                    if (!result.isNull("code")) {
                        int code = result.getInt("code");
                        String msg = !result.isNull("codeMsg") ? result.getString("codeMsg") : "";

                        Toast.makeText(getContext(), msg + " (" + code + ")", Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList items = ResponseParser.parseGiftCouponList(result);

                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();

                        // Worked example: the first load sends offset 0 and sets pageOffset to 20;
                        // the next pull up sends offset 20 and leaves it at 40.
                        pageOffset += pageSize;
                    }

                    // Stops the pull-to-refresh indicator after a successful load or an error
                    // code.
                    listView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getContext()).getAuthKey()));

            // The filter values are joined into one query string and URL-encoded as the single q
            // parameter; for user number 7 it becomes
            // usrNo%3D7%26boxType%3DR%26startDay%3D%26endDay%3D. Both date bounds are sent empty.
            String q = "usrNo=" + AppPrefs.getUserSession(getContext()).getUserNo();
            q += "&boxType=R";
            q += "&startDay=";
            q += "&endDay=";

            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
            params.add(new BasicNameValuePair("offset", String.valueOf(pageOffset)));
            params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));

            // The request is a GET carrying only params; send gets no path segments and no body.
            request.method = "GET";
            request.send(21024, null, params, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupList(View rootView) {
        rootView.findViewById(R.id.v_search).setVisibility(View.GONE);

        TextView emptyView = (TextView) rootView.findViewById(R.id.v_empty);
        emptyView.setText(R.string.empty_gift_box_from);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.v_list);
        listView.setEmptyView(emptyView);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);
        // Mode BOTH enables pull down to reload and pull up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 다음 페이지가 있을 때만 추가 로드
                if (pageOffset >= pageSize) {
                    loadList(false, false);
                } else {
                    // When pageOffset is still below pageSize no page has loaded, so no request is
                    // sent and the refresh indicator is stopped after 500 ms through a new
                    // Handler.
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down discards the loaded pages and reloads from offset 0 without a progress
                // indicator.
                loadList(true, false);
            }
        });

        // Mode 0 gives rows with the accept/reject area, wired to the listener above.
        adapter = new CouponGiftBoxAdapter(0, listener);
        listView.setTestableAdapter(adapter);
        listView.setAdapter(adapter);
    }

    public static CouponGiftBoxFragment newInstance() {
        return new CouponGiftBoxFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fr_give_coupon_possible_completed, null);

        setupList(v);

        return v;
    }

    @Override
    public void onPageShown(int position) {
        // Reports the screen to ScreenTracker under the tab_from_gift_box title each time
        // onPageShown is called.
        ScreenTracker.trackScreen(getActivity(), R.string.tab_from_gift_box);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads from the first page with the progress indicator, so the list
        // reflects the server after returning to the screen.
        loadList(true, true);
    }

    // 선물 쿠폰 상태(수락/거절) 변경
    private void updateGiftStatus(Models.GiftCoupon item, final String gftsts, boolean isShowProgress) {
        // A network failure is only logged; no message is shown to the user.
        ApiRequest request = new ApiRequest(getActivity(), isShowProgress, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject result = new JSONObject(response.body().string());

                    if (!result.isNull("code")) {
                        int code = result.getInt("code");
                        String msg = !result.isNull("codeMsg") ? result.getString("codeMsg") : "";

                        Toast.makeText(getContext(), msg + " (" + code + ")", Toast.LENGTH_SHORT).show();
                    } else {
                        // Success is recognised by a dueDt field in the response: the list is
                        // reloaded from the start and CouponFragment.refreshPending is set for
                        // code that reads it. Without dueDt, a failure toast matching the
                        // requested status is shown.
                        if (!result.isNull("dueDt")) {
                            loadList(true, true);

                            CouponFragment.refreshPending = true;
                        } else {
                            if (gftsts.equals("A0001")) {
                                Toast.makeText(getContext(), R.string.fail_gift_accept, Toast.LENGTH_SHORT).show();
                            } else if (gftsts.equals("C0001")) {
                                Toast.makeText(getContext(), R.string.fail_gift_reject, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getContext()).getAuthKey()));

            // The coupon number and its status number become the two URL path segments, turned
            // into text by string concatenation.
            String[] paths = new String[]{
                    "" + item.gftCoupNo,
                    "" + item.gftCoupStNo
            };

            // The body is the JSON object {"gftStCode":"A0001"} for accept or the same with C0001
            // for reject, sent with ApiRequest.JSON_MEDIA_TYPE in a PUT.
            JSONObject body = new JSONObject();
            body.put("gftStCode", gftsts);

            RequestBody requestBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, body.toString());

            request.method = "PUT";
            request.send(21025, paths, params, requestBody, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
