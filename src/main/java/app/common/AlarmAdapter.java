/*
 * Turns a list of notice items into list rows and, when a row is clicked, routes the user by the
 * item's numeric message code. Clicks go through onItemAction, which shows a toast, starts a
 * screen, or sets a result on the host activity and finishes it; codes 2 to 6 and 14 first call
 * the server. For group-payment codes, handleSettlement leads to openAlarmPay, or to
 * checkDirectCash and then openTogetherPay, each step starting the next from its response
 * callback. Session values from AppPrefs gate which actions are allowed: some are read once in the
 * constructor, others again at click time.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.coupon.ActServeCouponManage;
import com.mivedor.uticket.ui.act.coupongiftbox.ActCouponGiftBox;
import com.mivedor.uticket.ui.act.evaluation.ActMyEvaluation;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.together.ActAlarmPay;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherPayStep2;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingApproval;
import com.mivedor.uticket.ui.act.point.ActPointHistory;
import com.mivedor.uticket.ui.act.settings.ActGiftList;
import com.mivedor.uticket.ui.act.suggestion.ActMySuggestion;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Raw list whose elements must all be Models.NoticeItem, because getItem casts without
     * checking and any other type throws ClassCastException when a row is drawn or clicked.
     */
    private ArrayList items;

    /**
     * Read once in the constructor. Codes 2 to 6 need it to equal "Y", so a later session change
     * is not seen until a new adapter is built.
     */
    private String payMode;
    /**
     * True when the session's point-hide value is "Y". It blocks codes 8, 9, 11, 12 and 14 with a
     * toast, and like payMode it is fixed at construction.
     */
    private boolean companyPolicy;

    private List weakViews = new ArrayList();


    // empty view 용
    private boolean isEmpty = false;

    /**
     * Starts with an empty item list that callers fill through addItems. The session's point-hide
     * value must be non-null here, since equals is called on it directly.
     */
    public AlarmAdapter(Activity a) {
        this.activity = a;
        this.items = new ArrayList();
        payMode = AppPrefs.getUserSession(a).getUcnYn();
        companyPolicy = AppPrefs.getUserSession(a).getPointHideYn().equals("Y");
    }

    /**
     * Appends to the end without removing duplicates and without notifying the list, so the caller
     * must call notifyDataSetChanged for the rows to redraw.
     */
    public void addItems(ArrayList item) {
        this.items.addAll(item);
    }

    /**
     * Leaves the empty-mode flag alone, so getCount reports 0 afterwards unless setEmpty(true) is
     * in force.
     */
    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        // In empty mode the list reports one row so the host can show its empty state, and getView
        // returns a blank view for it; items are ignored until setEmpty(false).
        return isEmpty ? 1 : items.size();
    }


    /**
     * getView returns before calling this in empty mode, so the single placeholder row never
     * reaches the cast.
     */
    @Override
    public Models.NoticeItem getItem(int position) {

        return (Models.NoticeItem) items.get(position);
    }

    /**
     * Keeps a row's two text views as the view's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView contents;
        private TextView minutes;


        public void reset() {
            contents.setText("");
            minutes.setText("");
        }
    }

    /**
     * Every row reports id 0. Clicks identify their item through the view id set in getView, not
     * through this value.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder is a bare View with no tag, so if the list later hands it back as
        // convertView, the null-tag check below inflates a fresh row instead of casting it.
        if (isEmpty) {
            return new View(activity);
        }
        View v = convertView;
        ViewHolder h;
        // A view without a tag cannot be reused, because the holder is expected in its tag; the
        // empty-mode placeholder is such a view.
        if (v == null || v.getTag() == null) {
            v = View.inflate(activity, R.layout.simple_alarm, null);

            h = new ViewHolder();
            h.contents = (TextView) v.findViewById(R.id.tv_contents);
            h.minutes = (TextView) v.findViewById(R.id.tv_min);
            v.setTag(h);
        } else {
            h = (ViewHolder) v.getTag();
            h.reset();
        }
        Models.NoticeItem item = getItem(position);
        h.contents.setText(item.mesg);
        h.minutes.setText(item.regTime);
        // Items with no readTime get an opaque white background and read ones a light grey; the
        // leading ff alpha byte keeps both opaque.
        v.setBackgroundColor(TextUtils.isEmpty(item.readTime) ? 0xffffffff: 0xfff0f0f0);
        // The position is stored as the view id so the click handler can find the item. A recycled
        // row is re-bound here, so its id always matches its latest position.
        v.setId(position);
        // A new listener is attached on each bind; it reads the id at click time rather than
        // capturing position.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemAction(view.getId());
            }
        });

        weakViews.add(new WeakReference(v));
        return v;
    }

    /**
     * Switches between one blank placeholder row and the real items; the caller must notify the
     * list so getCount is read again.
     */
    public void setEmpty(boolean empty) {
        this.isEmpty = empty;
    }


    /**
     * Maps the clicked item's mesgCode to one action; viewId is the row position stored in
     * getView. The result-and-finish branches return an Intent to whichever activity started the
     * host. Unlisted codes reach default and do nothing.
     */
    public void onItemAction(int viewId) {
        // When this check returns false, the click is dropped with no feedback.
        if (!PointFormatter.shouldAllowClick()) {
            return;
        }
        Models.NoticeItem item = getItem(viewId);
        Intent intent;
        switch (item.mesgCode) {
            case 0:
                Toast.makeText(activity, item.mesg, Toast.LENGTH_SHORT).show();
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Group-payment codes need payMode to be "Y"; any other value shows a toast and
                // stops.
                if (!payMode.equals("Y")) {
                    Toast.makeText(activity, "같이결제 기능을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                String ucnNo;
                // notiParam is read as key=value pairs, and only the value of the first pair
                // becomes the settlement number. Example: "a=123&b=1" splits to "a=123", then to
                // ["a","123"], giving "123".
                if (item.notiParam.contains("&")) {
                    String[] matches = item.notiParam.split("&");
                    // A notiParam made only of "&" characters splits to an empty array, which this
                    // guard catches.
                    if (matches.length <= 0) {
                        return;
                    }
                    String p = matches[0];
                    String[] uriParams = p.split("=");
                    // A pair without exactly one "=" stops the click silently. Example: "a="
                    // splits to just ["a"], so an empty value is rejected too, as is "a=b=c".
                    if (uriParams == null || uriParams.length != 2) {
                        return;
                    }
                    ucnNo = uriParams[1];
                } else {
                    String[] uriParams = item.notiParam.split("=");
                    if (uriParams == null || uriParams.length != 2) {
                        return;
                    }
                    ucnNo = uriParams[1];
                }
                // The notice code is passed along so the response callback can choose its branch.
                handleSettlement("GET", false, ucnNo, item.mesgCode);
                return;
            case 7:
            case 13:
                intent = new Intent();
                // The second "="-separated piece of param must parse as an int. Otherwise the
                // exception is swallowed and the result goes back without posSettNo.
                try {
                    ucnNo = item.param.split("=")[1];
                    intent.putExtra("posSettNo", Integer.parseInt(ucnNo));
                } catch (Exception e) {
                }
                // Returns to the activity that started this screen instead of opening a new one.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 8:
                if (companyPolicy) {
                    Toast.makeText(activity, "사내 정책에서 제공하는 기능이 아닙니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(activity, ActPointHistory.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing history screen in the task instead
                // of stacking a new instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    String cashSvNo = item.param.split("=")[1];
                    intent.putExtra("cashSvNo", Integer.parseInt(cashSvNo));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any parse failure the history screen is not opened. A plain Intent
                    // replaces it, and the host finishes with isMoveTab set.
                    intent = new Intent();
                }
                intent.putExtra("isMoveTab", true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 9:
            case 11:
            case 12:
                if (companyPolicy) {
                    Toast.makeText(activity, "사내 정책에서 제공하는 기능이 아닙니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // No server call here: the host returns isMoveTab=true to its caller and finishes.
                intent = new Intent();
                intent.putExtra("isMoveTab", true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 10:
                intent = new Intent(activity, ActGiftList.class);
                activity.startActivity(intent);
                return;
            case 14:
                if (companyPolicy) {
                    Toast.makeText(activity, "사내 정책에서 제공하는 기능이 아닙니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Point transfer also needs the session's transfer value. A null or "N" value
                // blocks the click, and any other value allows it.
                if (AppPrefs.getUserSession(activity).getCashTrUseYn() == null || AppPrefs.getUserSession(activity).getCashTrUseYn().equals("N")) {
                    Toast.makeText(activity, "포인트 주고받기 기능을 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(activity, ActPointGivingTakingApproval.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    // param needs at least three "&" pairs. The first supplies the request number
                    // and the second the request code. Example: "a=5&b=00002&c=1" opens the
                    // approval screen with 5 and "00002". With no "&", or two or fewer pairs,
                    // nothing happens.
                    if (item.param != null && item.param.contains("&")) {
                        String[] matches = item.param.split("&");
                        if (matches.length > 2) {
                            String cashTrReqNo = matches[0].split("=")[1];
                            String cashTrRreqCode = matches[1].split("=")[1];
                            // 요청 코드가 00001이면 처리 여부를 먼저 조회한다
                            if (cashTrRreqCode.equals("00001")) {
                                approveCashRequest("GET", false, Integer.parseInt(cashTrReqNo));
                                return;
                            } else {
                                intent.putExtra("cashTrReqNo", Integer.parseInt(cashTrReqNo));
                                intent.putExtra("cashTrReqCode", cashTrRreqCode);
                                activity.startActivity(intent);
                                return;
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 20:
                // Unlike the other session checks, this one shows no toast: any value other than
                // "Y" simply ignores the click.
                if (!AppPrefs.getUserSession(activity).getCrpCoupSvYn().equals("Y")) {
                    return;
                }
                intent = new Intent(activity, ActServeCouponManage.class);
                activity.startActivity(intent);
                // The coupon screen replaces the host, which is finished right after it is
                // started.
                activity.finish();
                return;
            case 21:
                intent = new Intent();
                intent.putExtra("tab", "coupon");
                try {
                    // The parse is the same as for codes 7 and 13, but tab=coupon is returned even
                    // when parsing fails.
                    String resrvNo = item.param.split("=")[1];
                    intent.putExtra("posSettNo", Integer.parseInt(resrvNo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 23:
            case 24:
            case 25:
                intent = new Intent();
                try {
                    String resrvNo = item.param.split("=")[1];
                    // The parse is the same as above, but the number is returned under resrvNo
                    // instead of posSettNo.
                    intent.putExtra("resrvNo", Integer.parseInt(resrvNo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            case 30:
            case 33:
                intent = new Intent(activity, ActCouponGiftBox.class);
                // Both gift-box groups open the same screen and differ only in the position extra:
                // 0 for codes 30 and 33, 1 for 31 and 32.
                intent.putExtra("position", 0);
                activity.startActivity(intent);
                activity.finish();
                return;
            case 31:
            case 32:
                intent = new Intent(activity, ActCouponGiftBox.class);
                intent.putExtra("position", 1);
                activity.startActivity(intent);
                activity.finish();
                return;
            case 42:
                intent = new Intent(activity, ActMyEvaluation.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            case 43:
                intent = new Intent(activity, ActMySuggestion.class);
                activity.startActivity(intent);
                activity.finish();
                return;
            default:
                return;
        }
    }

    /**
     * Requests one transfer record (request 1218, with the user number and req as its two URI
     * values). It opens the approval screen only if that record has no response date yet;
     * otherwise it shows the already-done message. A failed call does nothing, and any exception
     * while building the request is only printed.
     */
    public void approveCashRequest(final String method, boolean withLoading, final int req) {
        try {
            ApiRequest req2 = new ApiRequest(activity, withLoading, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response r) throws Exception {
                    try {
                        JSONObject json = new JSONObject(r.body().string());
                        // Any non-null code field is passed to showError, with codeMsg or an empty
                        // string, and the rest of the response is not read.
                        if (!json.isNull("code")) {
                            ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", activity);
                            return;
                        }

                        ArrayList<Models.CashTransfer> items;
                        items = ResponseParser.parseCashTransferList(activity.getResources(), json);
                        // Only the first record counts, matching the limit of 1 sent below. A null
                        // or empty respDt lets the screen open.
                        if (items != null && items.size() > 0 && (items.get(0).respDt == null || items.get(0).respDt.equals(""))) {
                            Intent intent = new Intent(activity, ActPointGivingTakingApproval.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("cashTrReqNo", req);
                            // The code is fixed because onItemAction calls this method only when
                            // the request code is 00001.
                            intent.putExtra("cashTrReqCode", "00001");
                            activity.startActivity(intent);

                        } else {
                            Toast.makeText(activity, activity.getString(R.string.error_already_done_msg), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // 파라메터
            ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            param.add(new BasicNameValuePair("appType", "ETSUS"));
            param.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // limit 1 and offset 0 ask for a single record, which the callback reads as
            // items.get(0).
            param.add(new BasicNameValuePair("limit", "1"));
            param.add(new BasicNameValuePair("offset", "0"));
            String[] uriParam = new String[2];
            uriParam[0] = String.valueOf(AppPrefs.getUserSession(activity).getUserNo());
            uriParam[1] = String.valueOf(req);
            req2.method = method;
            req2.send(1218, uriParam, param, null, null);
            req2.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a group-payment record (request 1028 with settNo) and picks the next step from the
     * notice type and the record's ucnStCode. Types 2 and 6 with status 1 go to openAlarmPay, and
     * types 3 and 4 with status 1 go to checkDirectCash. Statuses 2, 3 and 4 show a message, and
     * status 6 goes to openAlarmPay.
     */
    public void handleSettlement(final String method, boolean withLoading, final String settNo, final int type) {
        try {
            ApiRequest request = new ApiRequest(activity, withLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response r) throws Exception {
                    try {
                        JSONObject json = new JSONObject(r.body().string());
                        int ucnSt = ResponseParser.getIntOrMinus(json, "ucnStCode");
                        Models.UcnDetail noticesRecord = ResponseParser.parseUcnDetail(json);

                        // 알림 종류(type)와 같이결제 상태(ucnStCode)에 따라 분기
                        if ((type == 2 || type == 6) && ucnSt == 1) {
                            openAlarmPay("GET", false, settNo, noticesRecord, type);
                        } else if ((type == 3 || type == 4) && ucnSt == 1) {
                            // checkDirectCash continues the flow by calling openTogetherPay from
                            // its own callback.
                            checkDirectCash(true);
                            return;
                        } else if (type == 5) {
                            openAlarmPay("GET", false, settNo, noticesRecord, type);
                        } else if (ucnSt == 2) {
                            String msg = activity.getResources().getString(R.string.alarm_settlements_error2);
                            // An empty resource string skips the toast, and since no later branch
                            // runs, nothing happens at all.
                            if (msg.length() > 0) {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (ucnSt == 3) {
                            String msg = activity.getResources().getString(R.string.alarm_settlements_error);
                            if (msg.length() > 0) {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (ucnSt == 4) {
                            String msg = activity.getResources().getString(R.string.alarm_settlements_error3);
                            if (msg.length() > 0) {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (ucnSt == 6) {
                            openAlarmPay("GET", false, settNo, noticesRecord, type);
                            return;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] parms = new String[1];
            parms[0] = String.valueOf(settNo);
            request.method = method;
            // One URI value, the settlement number, and no query parameters.
            request.send(1028, parms, null, null, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's data for this group payment (request 1030). For types 2 and 6 it blocks
     * with a message if a posSettNo already exists or the status code starts with "C"; otherwise
     * it opens ActAlarmPay. For type 5 with a positive posSettNo, it returns that number to the
     * host's caller and finishes.
     */
    public void openAlarmPay(final String method, boolean withLoading, final String ucnNo,final Models.UcnDetail noticesRecord ,final int type) {
        try {
            ApiRequest request = new ApiRequest(activity, withLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response r) throws Exception {
                    try {
                        JSONObject json = new JSONObject(r.body().string());
                        if (!json.isNull("code")) {
                            ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", activity);
                            
                        } else {
                            Models.UserInfo record = ResponseParser.parseUserInfo(json);
                           if (type == 2 || type == 6) {
                               // The posSettNo test runs first, so a record with both a positive
                               // number and a "C" status shows error3, not error4.
                               if (record.posSettNo > 0) {
                                   Toast.makeText(activity, activity.getResources().getString(R.string.alarm_settlements_error3), Toast.LENGTH_SHORT).show();
                                   return;
                               }
                               if (record.posSettStCode != null &&  record.posSettStCode.startsWith("C")) {
                                   Toast.makeText(activity, activity.getResources().getString(R.string.alarm_settlements_error4), Toast.LENGTH_SHORT).show();
                                   return;
                               }
                               Intent intent = new Intent(activity, ActAlarmPay.class);
                               intent.putExtra(ActAlarmPay.extraUserDataKey, record);
                               intent.putExtra(ActAlarmPay.extraUcnsDataKey, noticesRecord);
                               // Started for a result with request code 2222, so the outcome comes
                               // back to the host activity under that code.
                               activity.startActivityForResult(intent, 2222);

                           }else if(type == 5) {
                                // A posSettNo of 0 or less leads to no action and no message.
                                if (record.posSettNo > 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_ucns", false);
                                    intent.putExtra("posSettNo",record.posSettNo);
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Two URI values in order: the group-payment number, then the user number.
            String[] parms = new String[2];
            parms[0] = String.valueOf(ucnNo);
            parms[1] = String.valueOf(AppPrefs.getUserSession(activity).getUserNo());
            request.method = method;
            request.send(1030, parms, null, null, null);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the dirCashYn flag (request 1231 with the user number) and passes its yes or no
     * value to openTogetherPay as point mode. A JSON or read error is only printed, and
     * openTogetherPay is then not called.
     */
    public void checkDirectCash(boolean withLoading) {
		/*
                실시간 포인트 구매 여부에 대해 확인을 한다.
			 */
        try {
            ApiRequest rq = new ApiRequest(activity, withLoading, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response r) throws Exception {
                    try {
                        JSONObject json = new JSONObject(r.body().string());
                        String dirCashYn = ResponseParser.getUntaggedString(json, "dirCashYn");
                        openTogetherPay(ResponseParser.isYes(dirCashYn));
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            String[] parms = new String[1];
            parms[0] = String.valueOf(AppPrefs.getUserSession(activity).getUserNo());
            rq.method = "GET";
            rq.send(1231, parms, null, null, null);
            rq.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the user's group payments whose ucnStCode is 00001 (request 1041, up to 10 from offset
     * 0) and opens ActTogetherPayStep2 for the first one, with request code 1111. The loading flag
     * is always false here.
     */
    public void openTogetherPay(final boolean isPointMode) {
        try {
            ApiRequest rq = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {

                }

                @Override
                public void onResponse(Response r) throws Exception {
                    try {
                        JSONObject json = new JSONObject(r.body().string());
                        if (!json.isNull("code")) {
                            ApiRequest.showError(json.getInt("code"), !json.isNull("codeMsg") ? json.getString("codeMsg") : "", activity);
                            return;
                        }
                        ArrayList<Models.UcnDetail> items = ResponseParser.parseUcnDetailList(json);
                        // Only the first record is used; a null or empty list does nothing and
                        // shows no message.
                        if (items != null && items.size() > 0) {
                            Intent intent = new Intent(activity, ActTogetherPayStep2.class);
                            intent.putExtra(ActPayment.extraPid, items.get(0).strNo);
                            intent.putExtra(ActPayment.extraPname, items.get(0).strNm);
                            intent.putExtra("ucn_no", items.get(0).ucnNo);
                            intent.putExtra("my_pay_success", true);
                            intent.putExtra("is_point_mode",isPointMode);
                            // is_ticket_mode is added only when all three session checks pass:
                            // cash-use code not 00000, cash value "Y" and direct-cash value "Y".
                            // Otherwise the extra is absent rather than false.
                            if(!AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")){
                                if(AppPrefs.getUserSession(activity).getCashYn().equals("Y")){
                                    if(AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")){
                                        intent.putExtra("is_ticket_mode",true);
                                    }
                                }
                            }
                            activity.startActivityForResult(intent, 1111);

                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            // The filter is built as one string and then URL-encoded into q. Example: user 42
            // gives "usrNo=42&ucnStCode=00001", which is sent as "usrNo%3D42%26ucnStCode%3D00001".
            String q = "usrNo=" + AppPrefs.getUserSession(activity).getUserNo();
            q += "&ucnStCode=00001";
            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
            params.add(new BasicNameValuePair("offset", "0"));
            params.add(new BasicNameValuePair("limit", "10"));

            rq.method = "GET";
            // No URI values; the filter and paging travel only in the query parameters.
            rq.send(1041, null, params, null, null);
            rq.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
