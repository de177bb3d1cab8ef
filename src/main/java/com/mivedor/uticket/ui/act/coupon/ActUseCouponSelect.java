/*
 * Lets the user pick gift coupons for a payment and returns how much of each coupon to use. The
 * list is loaded from the server 20 coupons at a time, and coupons passed in as SelectedCouponArr
 * are reselected after each load. Coupon selection and the price box drive each other. Selecting
 * coupons writes their total into the box, while typing an amount clears the selection and
 * reselects coupons from the top until the amount is covered. Each writer detaches priceWatcher
 * around its own setText so the two do not retrigger each other. The OK button splits the amount
 * across the selected coupons and returns the split to the page named by the FROM extra.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherPayStep1;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 쿠폰 사용설정 페이지 클래스
 */
public class ActUseCouponSelect extends BaseActivity {
    public interface CouponSelectListener {
        void onSelected(ArrayList selectedCoupons);
    }

    private PullToRefreshListView listView;

    private CouponSelectAdapter adapter;
    /**
     * Number of coupons loaded so far, sent as the next page's offset; reset to zero on refresh.
     */
    private int offset = 0;

    private View emptyView;
    private View bottomView;

    private EditText priceEdit;
    private String fromPage;
    /**
     * Incoming selection from the caller. It is kept, so every successful load reselects those
     * coupons.
     */
    private ArrayList selectedCoupons = null; // 선택된 쿠폰들
    /**
     * Holds an incoming amount until the first page of coupons arrives, because applying it
     * earlier finds no coupons to select.
     */
    private int pendingCouponPrice = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_use_coupon_select);

        Intent i = getIntent();
        fromPage = i.getStringExtra("FROM");
        int couponPrice = i.getIntExtra("COUPON_PRICE", 0);

        selectedCoupons = (ArrayList)i.getSerializableExtra("SelectedCouponArr");

        initViews(couponPrice);
        requestCoupons(true, true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.title_select_coupon);
    }

    
    /*
     * 내부 메소드들
     */
    /** 컨트롤들 초기화 */
    private void initViews(int couponPrice) {
    	findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        bottomView = findViewById(R.id.v_bottom);
        emptyView = findViewById(R.id.v_empty);

        listView = (PullToRefreshListView)findViewById(R.id.v_list);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            	requestCoupons(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            	requestCoupons(false, false);
            }
        });
        adapter = new CouponSelectAdapter(this);
        adapter.setSelectionListener(selectListener);
        listView.setAdapter(adapter);

        priceEdit = (EditText)findViewById(R.id.et_price);
        priceEdit.addTextChangedListener(priceWatcher);

        findViewById(R.id.bt_ok).setOnClickListener(okClickListener);
        
        // 넘어온 사용가능 금액이 있으면 바로 보여준다.
        if(couponPrice > 0){
            // This setText already runs priceWatcher, but the list is still empty, so only the
            // formatting takes effect; pendingCouponPrice reapplies the amount after loading.
            priceEdit.setText(String.valueOf(couponPrice));
            pendingCouponPrice = couponPrice;
        }
    }

    /**
     * 선택버튼
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_ok:
                {
                    ArrayList selectedCoupons = adapter.getSelectedItems(); // 선택된 쿠폰배렬
                    // edit text 유효성 검사
                    String priceStr = priceEdit.getText().toString();
                    if (TextUtils.isEmpty(priceStr)) {
                        priceStr = priceStr.replace(",", "");
                    }
                    // A blank box counts as zero; grouping commas are stripped before parsing.
                    int useCouponPrice = PointFormatter.isNullOrEmpty(priceStr) || priceStr.replace(",", "").length() <= 0 ? 0 : Integer.parseInt(priceStr.replace(",", ""));
                    // 선택된 쿠폰들로 사용가능 금액을 나눠서 사용정보 생성
                    Models.SizeRange item;
                    ArrayList coupons = new ArrayList();
                    // Example: 12000 over selected coupons of 5000, 5000 and 5000 gives uses of
                    // 5000, 5000 and 2000. The loop stops once the remainder reaches zero, so
                    // coupons past the amount get no entry. A zero amount with coupons selected
                    // yields one entry with a use of 0.
                    for (int i = 0; i < selectedCoupons.size(); i++) {
                        item = new Models.SizeRange();
                        item.coupNo = ((Models.GiftCoupon)selectedCoupons.get(i)).gftCoupNo;
                        int couponPrice = ((Models.GiftCoupon)selectedCoupons.get(i)).avPrice;
                        useCouponPrice -= couponPrice;

                        if (useCouponPrice > 0) {
                            item.spPrice = couponPrice;
                        } else {
                            item.spPrice = useCouponPrice + couponPrice;
                            useCouponPrice = 0;
                        }

                        coupons.add(item);

                        if (useCouponPrice == 0) {
                            break;
                        }
                    }

                    Intent i = null;
                    // Only these two callers get a result; any other FROM value returns without
                    // finishing.
                    if (fromPage.contains("ActPayment")) {
                        i = new Intent(ActUseCouponSelect.this, ActPayment.class);
                    } else if (fromPage.equals("ActTogetherPay")) {
                        i = new Intent(ActUseCouponSelect.this, ActTogetherPayStep1.class);
                    } else {
                        return;
                    }
                    i.putExtra("SelectedCouponArr", coupons);   // 선택된 쿠폰배렬
                    // The amount is returned as the box text, which may still contain grouping
                    // commas.
                    i.putExtra("UseCouponPrice", priceStr);     // 선택된 쿠폰사용가능 금액
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                    break;
            }
        }
    };

    /**
     * 쿠폰 선택, 선택 해제가 될때마다 재계산해서 edit text의 금액을 변화시킨다.
     */
    private CouponSelectListener selectListener = new CouponSelectListener() {
        @Override
        public void onSelected(ArrayList selectedCoupons) {
            // Detached while the total is written, so the new text does not clear the selection
            // that produced it.
            priceEdit.removeTextChangedListener(priceWatcher);
            int allPrice = 0; // 선택된 쿠폰들의 총 가격.
            for (int i = 0; i < selectedCoupons.size(); i++) {
                allPrice += ((Models.GiftCoupon)selectedCoupons.get(i)).avPrice;
            }
            priceEdit.setText(PointFormatter.splitThousandsWithSeparator(allPrice));
            // An empty selection leaves the box blank rather than showing 0.
            if (selectedCoupons.size() == 0) {
                priceEdit.setText("");
            }
            priceEdit.clearFocus();
            priceEdit.addTextChangedListener(priceWatcher);
        }
    };

    private TextWatcher priceWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence str, int start, int count, int after) {
            // Clears the selection only while the box has focus, as when the user types.
            if (priceEdit.hasFocus()) {
                adapter.clearSelected(); // 선택해제
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Clearing before formatPrice reselects means the selection is rebuilt from the top of
            // the list for the new amount.
            adapter.clearSelected();
            // Detached because formatPrice rewrites the box text, which would otherwise re-enter
            // this method.
            priceEdit.removeTextChangedListener(this);
            formatPrice(arg0.toString());
            priceEdit.addTextChangedListener(this);
        }
    };

    /**
     * Selects coupons from the top of the list until their prices cover the amount, then shows it
     * grouped. For example, 12000 over 5000, 5000, 5000 selects all three. Text longer than nine
     * digits is cut to its first nine, so parseInt does not overflow.
     */
    private void formatPrice(String priceStr) {
        if (priceStr.length() > 0) {
            priceEdit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceStr = priceStr.replace(",", "");
            if (priceStr.length() > 9)
                priceStr = priceStr.substring(0, 9);
            int price = Integer.parseInt(priceStr);

            if (price > 0) {
                // 사용가능금액으로 쿠폰 선택시작
                ArrayList coupons = adapter.getItems();
                // Each coupon is selected before the check, so the coupon that crosses the amount
                // is included.
                for (int i = 0; i < coupons.size(); i++) {
                    price -= ((Models.GiftCoupon)coupons.get(i)).avPrice;
                    adapter.selectItem(i);

                    if (price <= 0) {
                        break;
                    }
                }
            }

            priceStr = PointFormatter.formatNumberWithCommas(priceStr);

            priceEdit.setText(priceStr);
            // Keeps the cursor at the end after the grouped text replaces what was typed.
            priceEdit.setSelection(priceStr.length());
        } else {
            // Empty text only changes the alignment; no coupons are selected.
            priceEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }
    
    /** 바우처의 리스트를 서버에서 가져오는 메소드 */
    private void requestCoupons(final boolean initialize, boolean showProgress) {
    	// A refresh drops the loaded items and restarts from offset zero before the request. The
    	// adapter is cleared again when the reply arrives.
    	if (initialize) {
    		adapter.resetItems();
    		offset = 0;
    	}
        ApiRequest api = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {

            @Override
            public void onFailure(IOException arg0) {
                arg0.printStackTrace();
                listView.onRefreshComplete();
            }

            @Override
            public void onResponse(Response arg0) {
                try {
                    JSONObject jsonBody = new JSONObject(arg0.body().string());
                    // Any non-null code in the reply is shown through ApiRequest.showError. In
                    // that case the list, the offset and the refresh animation are left as they
                    // are.
                    if (!jsonBody.isNull("code")) { // 실패
                        ApiRequest.showError(jsonBody.getInt("code"), !jsonBody.isNull("codeMsg") ? jsonBody.getString("codeMsg") : "", ActUseCouponSelect.this);
                    } else {
                        // 성공 
                        ArrayList giftCoupons = ResponseParser.parseGiftCouponList(jsonBody);

                        if (initialize) {
                            adapter.clearItems();
                        }

                        adapter.addItems(giftCoupons);

                        // Applied once, after the first successful load, through priceWatcher,
                        // which selects coupons to match. This runs before selectByIds restores
                        // the incoming coupons.
                        if (pendingCouponPrice > 0) {
                            priceEdit.setText(String.valueOf(pendingCouponPrice));
                            pendingCouponPrice = 0;
                        }

                        // 기존에 선택된 쿠폰들이 있었다면 선택상태로 처리한다.
                        if(selectedCoupons != null && selectedCoupons.size() > 0){
                            adapter.selectByIds(selectedCoupons);
                        }

                        adapter.notifyDataSetChanged();
                        // Advances by the page size, e.g. from 20 to 40 after a full page.
                        offset += giftCoupons.size();
                        listView.onRefreshComplete();

                        // When nothing is loaded, the empty view replaces both the list and the
                        // bottom bar.
                        if (adapter.getCount() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            bottomView.setVisibility(View.VISIBLE);
                            
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            bottomView.setVisibility(View.GONE);
                            
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listView.onRefreshComplete();
                }
            }
        });

        try {
            ArrayList pairs = new ArrayList();
            pairs.add(new BasicNameValuePair("appType", "ETSUS"));
            pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getApplicationContext()).getAuthKey()));

            String param = "usrNo=" + AppPrefs.getUserSession(getApplicationContext()).getUserNo();
            param += "&useAvYn=Y"; // 사용가능상태인 쿠폰만 가져온다.
            param += "&preArngeYn=N";
            // The filters are URL-encoded into a single q value; paging uses offset and a fixed
            // limit of 20.
            pairs.add(new BasicNameValuePair("q", URLEncoder.encode(param, "UTF-8")));

            pairs.add(new BasicNameValuePair("offset", "" + offset));
            pairs.add(new BasicNameValuePair("limit", "" + 20));

            api.method = "GET";
            api.send(2107, null, pairs, null, null);
            api.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
