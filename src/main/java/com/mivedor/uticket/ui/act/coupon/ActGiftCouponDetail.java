/*
 * Shows one received gift coupon in two tabs, an info panel and a list panel, switched by the info
 * and list buttons. onCreate takes the coupon from the "GIFT_COUPON" extra, builds the views, then
 * sends two GET requests keyed by its gftCoupNo. The first request's response replaces giftCoupon
 * and fills the info panel through bindCouponInfo, and the second request's pages fill
 * GiftCouponAdapter. Both requests read and reset the shared offset and limit fields. The gift
 * button opens ActReGiveCoupon with request code 11, and an OK result sets
 * CouponFragment.refreshPending and closes this screen.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.coupongiftbox.ActReGiveCoupon;

import app.common.AppPrefs;
import app.common.ApiRequest;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.CouponFragment;
import app.common.Models;
import app.common.GiftCouponAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActGiftCouponDetail extends BaseActivity {
    /**
     * Starts as the intent extra and is replaced by the parsed detail response. Its gftCoupNo keys
     * both requests, and whatever value it holds at click time is what the gift button hands to
     * ActReGiveCoupon.
     */
    private Models.GiftCoupon    giftCoupon;

    private View                        couponInfoView;
    private View                        couponListView;

    private TextView                    nameView;
    private TextView                    msgView;
    private TextView                    serveNameView;
    private TextView                    dateView;
    private TextView                    durationView;
    private TextView                    priceView;

    private ImageView                   logoView;

    private Button                      giftButton;

    private Button                      infoButton;
    private Button                      listButton;

    private View                        emptyView;
    private PullToRefreshListView listView;

    private GiftCouponAdapter adapter;

    /**
     * Start index sent with the next list request. It grows by limit after each successful list
     * response and drops to 0 on any reset. Pull-up paging only goes ahead once it has reached
     * limit, that is, after at least one page came back.
     */
    private int offset = 0;
    private int limit = 20;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    onBackPressed();
                    break;
                case R.id.bt_info:
                    couponInfoView.setVisibility(View.VISIBLE);
                    couponListView.setVisibility(View.GONE);
                    break;
                case R.id.bt_list:
                    couponInfoView.setVisibility(View.GONE);
                    couponListView.setVisibility(View.VISIBLE);
                    // The empty view is chosen from the adapter count at click time, because the
                    // list response may have arrived while the info tab was showing.
                    if(adapter.getCount()>0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }else{
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.bt_gift:
                    Intent i = new Intent(getApplicationContext(), ActReGiveCoupon.class);
                    i.putExtra("GIFT_COUPON", giftCoupon);
                    // Request code 11 is the one onActivityResult checks for the re-gift result.
                    startActivityForResult(i, 11);
                    break;
            }
        }
    };

    private void initViews() {
        //Back button
        findViewById(R.id.bt_back).setOnClickListener(clickListener);

        //Info & List views
        couponInfoView = findViewById(R.id.v_coupon_info);
        couponListView = findViewById(R.id.v_coupon_list);

        msgView = (TextView) findViewById(R.id.tv_msg);
        // Lets a long gift message scroll within the view's bounds.
        msgView.setMovementMethod(new ScrollingMovementMethod());
        nameView = (TextView) findViewById(R.id.tv_name);
        serveNameView = (TextView) findViewById(R.id.tv_serve_name);
        dateView = (TextView) findViewById(R.id.tv_date);
        durationView = (TextView) findViewById(R.id.tv_duration);
        priceView = (TextView) findViewById(R.id.tv_price);
        logoView = (ImageView) findViewById(R.id.iv_logo);

        //select buttons
        giftButton = (Button) findViewById(R.id.bt_gift);
        infoButton = (Button) findViewById(R.id.bt_info);
        listButton = (Button) findViewById(R.id.bt_list);
        giftButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        listButton.setOnClickListener(clickListener);

        //Gift coupon list
        emptyView = findViewById(R.id.v_empty);

        listView = (PullToRefreshListView) findViewById(R.id.v_list);
        // Pulling is disabled for this list, so the refresh listener below only runs under a mode
        // that allows pulls.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            // Loads the next page, if a full page was loaded before
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With offset below limit no page has come back yet, so no request is sent. The
                // spinner is then dismissed by hand after 500 ms, since no response callback would
                // call onRefreshComplete.
                if (offset >= limit) {
                    requestCouponList(giftCoupon.gftCoupNo, false, false);
                }
                else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.onRefreshComplete();
                            }
                        }
                    }, 500);
                }
            }

            // Reloads the list from the start
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestCouponList(giftCoupon.gftCoupNo, true, false);
            }
        });
        adapter = new GiftCouponAdapter();
        listView.setAdapter(adapter);

        // The gift button shows only when preArngeYn is not "Y" and reGftYn is "Y". For example,
        // preArngeYn "N" with reGftYn "Y" shows it, while a null reGftYn or a preArngeYn of "Y"
        // hides it. The check uses the extra's values, because the detail request has not been
        // sent yet at this point.
        if((!TextUtils.isEmpty(giftCoupon.preArngeYn) && "Y".equals(giftCoupon.preArngeYn)) || (TextUtils.isEmpty(giftCoupon.reGftYn) || !"Y".equals(giftCoupon.reGftYn))){
            giftButton.setVisibility(View.GONE);
        }else{
            giftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the coupon detail for giftCoupId. With isNeededReset it empties the adapter and
     * zeroes offset before building the request, so in onCreate the list request that follows also
     * starts at offset 0. A response without a "code" field is parsed into giftCoupon and bound. A
     * "code" shows the server error, and exceptions or transport failures are only printed.
     */
    private void requestGiftCouponDetail(int giftCoupId, boolean isNeededReset, boolean isNeededLoading) {
        if (isNeededReset) {
            adapter.resetItems();
            offset = 0;
        }

        ApiRequest request = new ApiRequest(this, isNeededLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A non-null "code" field marks a server-side error, and a missing codeMsg
                    // becomes an empty message.
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), ActGiftCouponDetail.this);
                    } else {
                        json.toString();

                        // Overwriting the field means a later re-gift passes the freshly loaded
                        // coupon rather than the intent extra.
                        giftCoupon = ResponseParser.parseGiftCoupon(json);

                        bindCouponInfo(giftCoupon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
        });

        try {
            // Build param header
            ArrayList headerParamList = new ArrayList<>();
            headerParamList.add(new BasicNameValuePair("appType", "ETSUS"));
            headerParamList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            headerParamList.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            headerParamList.add(new BasicNameValuePair("limit", String.valueOf(limit)));

            // Build param path
            String[] pathParams = {String.valueOf(giftCoupId)};

            request.method = "GET";
            request.send(2108, pathParams, headerParamList, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one page of list items for gift_coup_id using the current offset and limit headers.
     * With isNeededReset, the adapter and offset are cleared up front and the adapter is cleared
     * again when the response lands. A reload therefore starts from an empty adapter.
     */
    private void requestCouponList(int gift_coup_id, boolean isNeededReset, boolean isNeededLoading){

        if(isNeededReset) {
            adapter.resetItems();
            offset = 0;
        }

        ApiRequest couponDetailRequest = new ApiRequest(this, isNeededLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), ActGiftCouponDetail.this);
                    } else {

                        if(isNeededReset) adapter.clearItems();
                        // Create Array for Result List
                        ArrayList dataList;
                        // Parse list from JSON result data and add into Array
                        dataList = ResponseParser.parseGiftCouponList(json);
                        adapter.addItems(dataList);
                        adapter.notifyDataSetChanged();

                        // The offset advances by a whole page whatever the item count. A first
                        // response with 5 items still moves it from 0 to 20, so the next pull-up
                        // asks from 20.
                        offset += limit;

                        // Stops any running pull spinner before the list or empty view is picked
                        // from the new count.
                        listView.onRefreshComplete();

                        if(adapter.getCount()>0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }else{
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
        });

        try {
            ArrayList headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            headers.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            headers.add(new BasicNameValuePair("limit", String.valueOf(limit)));

            String[] pathParams = {String.valueOf(gift_coup_id)};

            couponDetailRequest.method = "GET";
            couponDetailRequest.send(2109, pathParams, headers, null, null);
            couponDetailRequest.execute();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the info panel from a parsed coupon. The name shown is the signed-in user's name from
     * the session, not one from the coupon. Dates use "." as separator, the usable period is
     * printed as start ~ end, and the price reads avPrice / svPrice with thousands separators.
     */
    private void bindCouponInfo(Models.GiftCoupon giftCoupon) {
        nameView.setText(AppPrefs.getUserSession(this).getUsrNm());

        // trim() needs coupSvUsrNm to be non-null. A null value throws, and inside the response
        // callback it is caught and printed, leaving the rest of the panel unbound.
        String serveName = giftCoupon.coupSvUsrNm.trim();
        serveNameView.setText(serveName);
        dateView.setText(PointFormatter.formatDateTime(giftCoupon.gftDt, "."));
        durationView.setText(PointFormatter.formatCompactDate(giftCoupon.useStartDay, ".") + " ~ " + PointFormatter.formatCompactDate(giftCoupon.useEndDay, "."));
        priceView.setText(PointFormatter.splitThousandsWithSeparator(giftCoupon.avPrice) + " / " + PointFormatter.splitThousandsWithSeparator(giftCoupon.svPrice) + " 원");
        msgView.setText(giftCoupon.gftMsg);

        //bind logo Image
        if (!TextUtils.isEmpty(giftCoupon.coupTplCd)) {
            // The template code picks the logo and its scale type for three known codes. An empty
            // or unknown code clears the image but keeps the previous scale type.
            if (giftCoupon.coupTplCd.equals("LS001")) {
                logoView.setScaleType(ImageView.ScaleType.CENTER);
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ls_logo));
            } else if (giftCoupon.coupTplCd.equals("LS002")) {
                logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.ls_ems_logo));
            } else if (giftCoupon.coupTplCd.equals("EP001")) {
                logoView.setScaleType(ImageView.ScaleType.CENTER);
                logoView.setImageDrawable(getResources().getDrawable(R.drawable.edp_logo));
            } else {
                logoView.setImageDrawable(null);
            }
        } else {
            logoView.setImageDrawable(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the re-gift screen (code 11) counts, and any other result leaves
        // this screen open.
        if(requestCode == 11  && resultCode == RESULT_OK){
            CouponFragment.refreshPending = true;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_gift_coupon_detail);

        // The extra is required: initViews and both requests dereference giftCoupon, so a missing
        // extra fails here in onCreate.
        giftCoupon = (Models.GiftCoupon) getIntent().getSerializableExtra("GIFT_COUPON");

        // Views and the adapter must exist before the requests, since both callbacks and the reset
        // in requestGiftCouponDetail use them.
        initViews();

        requestGiftCouponDetail(giftCoupon.gftCoupNo, true, false);

        requestCouponList(giftCoupon.gftCoupNo, false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the re-gift screen is counted again.
        ScreenTracker.trackScreen(this, R.string.title_coupon_detail);
    }

}
