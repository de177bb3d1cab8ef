/*
 * Shows a list of Models.Cash balances as rows, each with its name, saved and usable amounts,
 * validity period, charge time, and the weekdays, hours and stores where it can be used. getView
 * fills a cached ViewHolder per row and switches labels and the checkbox according to the stored
 * user session, while the item's own type, cashSvNo and cashTrReqNo pick the warning text, the
 * gift labels and the check image. One rule marks a row as selectable: cashSvNo below zero, or
 * type 0 with pktAbleYn set; countUsable, countEnabled and the check image all use it. Checkbox
 * taps go to the PointListener by position, row taps open ActPointHistory, and requestPoints sends
 * a request whose reply either shows an error or calls the listener.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.point.ActPointHistory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PointListAdapter extends BaseAdapter {
    /**
     * Host activity, used to inflate rows, read resources and the stored user session, and start
     * the history screen.
     */
    private Activity activity = null;
    private AlertDialog dialog = null;
    /**
     * Raw list that getItem casts to Models.Cash, so adding any other type makes a later cast
     * throw ClassCastException.
     */
    private ArrayList items = null;
    /**
     * May stay null; every call site checks it before use.
     */
    private PointListener listener = null;

    /**
     * Holds the views found once when a row is inflated, so reused rows skip findViewById; reset
     * returns a reused row to a blank state before it is bound again.
     */
    static class ViewHolder {
        TextView chargeTypeText;/* 포인트명 */
        TextView chargePointText;/* 적립 포인트 */
        TextView enablePointText;/* 사용 가능 포인트 */
        TextView expiryDateText;/* 유효기간 */
        TextView regDateText;/* 충전일시 */

        TextView cantUseText;/* 사용불가 안내문구 */

        TextView won1Text;/* 포인트 원 표시 */
        TextView won2Text;/* 포인트 원 표시 */
        TextView chargePointTitle;/* 충전 포인트 제목 */
        TextView enablePointTitle;/* 사용 가능 포인트 제목 */

        LinearLayout enableDayLayout;
        LinearLayout enableTimeLayout;
        LinearLayout enableShopLayout;

        LinearLayout pointLayout;/* 아이템 layout */
        LinearLayout checkBoxLayout;/* checkBox layout */
        TextView enableDayText;/* 사용가능 요일 */
        TextView enableTimeText;/* 사용가능 시간 */
        TextView enableShopText;/* 사용가능 매장 */
        ImageView checkBoxImage;/* 체크박스 */
        ImageView giftImage;/* 선물 아이콘 */
        TextView chargeDateTitle;/* 충전일시 제목 */
        View lineView;/* 구분선 */
        /**
         * Both title defaults are read from the layout at inflate time; reset puts them back,
         * because the session and gift rules overwrite these titles.
         */
        CharSequence chargePointTitleDefault;/* 충전 포인트 제목 기본값 */
        CharSequence chargeDateTitleDefault;/* 충전일시 제목 기본값 */

        public void reset() {
            chargeTypeText.setText(null);
            chargePointText.setText(null);
            enablePointText.setText(null);
            expiryDateText.setText(null);
            regDateText.setText(null);

            cantUseText.setVisibility(View.GONE);
            enableDayLayout.setVisibility(View.GONE);
            enableTimeLayout.setVisibility(View.GONE);
            giftImage.setVisibility(View.GONE);
            enableShopLayout.setVisibility(View.GONE);

            enableDayText.setText(null);
            enableTimeText.setText(null);
            enableShopText.setText(null);
            // Titles go back to the layout defaults rather than null, because a later bind sets
            // them only in the ticket or gift cases.
            chargePointTitle.setText(chargePointTitleDefault);
            chargeDateTitle.setText(chargeDateTitleDefault);

            // The checkbox starts hidden; getView shows it again only when the session allows it.
            checkBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Weak references to bound row views, so keeping them listed does not keep the views alive.
     */
    private List viewRefs = new ArrayList();

    public PointListAdapter(Activity a) {
        activity = a;
        items = new ArrayList();
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void addItems(ArrayList addData) {
        items.addAll(addData);
    }

    /**
     * Like addItems, this does not notify the list.
     */
    public void clear() {
        items.clear();
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    public Models.Cash getItem(int position) {
        return ((Models.Cash) items.get(position));
    }

    //선택된 사용 가능 개수
    public int countEnabled() {
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            // A row is selectable when cashSvNo is negative, or when type is 0 and pktAbleYn is
            // true. For example, rows with cashSvNo -1 and selected, type 0 without pktAbleYn and
            // selected, and type 0 with pktAbleYn but unselected give countEnabled 1 and
            // countUsable 2.
            boolean selectable = true;
            if (getItem(i).cashSvNo < 0)
                selectable = true;
            else if (getItem(i).type == 0 && getItem(i).pktAbleYn)
                selectable = true;
            else
                selectable = false;

            if (!selectable)
                continue;

            if (getItem(i).selected)
                sum++;
        }

        return sum;
    }

    //사용 가능 개수
    public int countUsable() {
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            // Same selectable rule as countEnabled, but each selectable row counts whether or not
            // it is selected.
            boolean selectable = true;
            if (getItem(i).cashSvNo < 0)
                selectable = true;
            else if (getItem(i).type == 0 && getItem(i).pktAbleYn)
                selectable = true;
            else
                selectable = false;

            if (!selectable)
                continue;

            sum++;
        }

        return sum;
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        // Every row reports id 0; rows are found by position instead.
        return 0;
    }

    public View getView(final int position, View v, ViewGroup parent) {
        // A null entry gets no view at all.
        final Models.Cash cash = getItem(position);
        if (cash == null)
            return null;

        ViewHolder holder;
        // A new row is inflated and its views cached once; a recycled row reuses its holder and is
        // reset first, so values from the previous row do not carry over.
        if (v == null) {
            v = View.inflate(activity, R.layout.point_list_view, null);

            holder = new ViewHolder();
            holder.chargeTypeText = ((TextView) v.findViewById(R.id.tvChargeType));/* 포인트명 */
            holder.chargePointText = ((TextView) v.findViewById(R.id.tvChargePoint));/* 적립 포인트 */
            holder.enablePointText = ((TextView) v.findViewById(R.id.tvEnablePoint));/* 사용 가능 포인트 */
            holder.expiryDateText = ((TextView) v.findViewById(R.id.tvExpiryDate));/* 유효기간 */
            holder.regDateText = ((TextView) v.findViewById(R.id.tvRegDate));/* 충전일시 */

            holder.enableDayLayout = ((LinearLayout) v.findViewById(R.id.lay_Enable_day));/* 사용가능 요일 */
            holder.enableTimeLayout = ((LinearLayout) v.findViewById(R.id.lay_Enable_time));/* 사용가능 시간 */
            holder.enableShopLayout = ((LinearLayout) v.findViewById(R.id.lay_Enable_shop));/* 사용가능 매장 */

            holder.enableDayText = ((TextView) v.findViewById(R.id.tvEnable_day));/* 사용가능요일 */
            holder.enableTimeText = ((TextView) v.findViewById(R.id.tvEnable_time));/* 사용가능시간 */
            holder.enableShopText = ((TextView) v.findViewById(R.id.tvEnable_shop));/* 사용가능매장 */

            holder.cantUseText = ((TextView) v.findViewById(R.id.txt_cant_use));/* 사용불가 안내문구 */
            holder.won1Text = ((TextView) v.findViewById(R.id.txt_won1));/* 포인트 원 표시 */
            holder.won2Text = ((TextView) v.findViewById(R.id.txt_won2));/* 포인트 원 표시 */

            holder.enablePointTitle = ((TextView) v.findViewById(R.id.txtTitleEnablePoint));/* 사용 가능 포인트 제목 */
            holder.chargePointTitle = ((TextView) v.findViewById(R.id.txtTitleChargePoint));/* 충전 포인트 제목 */
            holder.pointLayout = ((LinearLayout) v.findViewById(R.id.pointLayout));/* 아이템 layout */
            holder.checkBoxLayout = ((LinearLayout) v.findViewById(R.id.m_checkBox));/* checkBox layout */

            holder.checkBoxImage = ((ImageView) v.findViewById(R.id.img_checkBox));/* 체크박스 */
            holder.giftImage = ((ImageView) v.findViewById(R.id.img_gift));/* 선물 아이콘 */
            holder.chargeDateTitle = ((TextView) v.findViewById(R.id.txtChargeDateTitle));/* 충전일시 제목 */
            holder.lineView = v.findViewById(R.id.m_v_line);/* 구분선 */
            // The defaults are captured before any bind changes the titles.
            holder.chargePointTitleDefault = holder.chargePointTitle.getText();
            holder.chargeDateTitleDefault = holder.chargeDateTitle.getText();

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            holder.reset();
        }

        //마지막 상품권 밑 라인 제거
        if (getItem(position).cashSvNo < 0 && getCount() - 1 == position)
            holder.lineView.setVisibility(View.INVISIBLE);
        else
            holder.lineView.setVisibility(View.VISIBLE);

        // A type above 0 marks the entry as not usable: the warning shows and the amount turns
        // red, while type 0 or below keeps the amount orange.
        if (getItem(position).type > 0) {
            holder.cantUseText.setVisibility(View.VISIBLE);
            holder.enablePointText.setTextColor(activity.getResources().getColor(R.color.p_red2));
        } else {
            holder.cantUseText.setVisibility(View.GONE);
            holder.enablePointText.setTextColor(activity.getResources().getColor(R.color.p_orange3));
        }
        // Ticket mode needs a company code other than "00000" and both cashYn and dirCashYn equal
        // to "Y". Only then can the checkbox show, for type 0 rows and only when cashPktCode is
        // set, and the amount suffixes and titles switch to the ticket strings. Every other case
        // hides the checkbox.
        if (AppPrefs.getUserSession(activity).getCashUtCode() != null && !AppPrefs.getUserSession(activity).getCashUtCode().equals("00000")) {

            if (AppPrefs.getUserSession(activity).getCashYn().equals("Y") && AppPrefs.getUserSession(activity).getDirCashYn().equals("Y")) {
                /*체크박스 표시 여부*/
                if (AppPrefs.getUserSession(activity).getCashPktCode() != null)
                    holder.checkBoxLayout.setVisibility(getItem(position).type == 0 ? View.VISIBLE : View.GONE);
                else
                    holder.checkBoxLayout.setVisibility(View.GONE);

                holder.won1Text.setText(activity.getString(R.string.sheet2));
                holder.won2Text.setText(activity.getString(R.string.sheet2));
                holder.chargePointTitle.setText(activity.getString(R.string.charge_ticket));
                holder.enablePointTitle.setText(activity.getString(R.string.enable_ticket));
                holder.chargeDateTitle.setText(activity.getString(R.string.charge_date_sheet));
            } else
                holder.checkBoxLayout.setVisibility(View.GONE);
        } else
            holder.checkBoxLayout.setVisibility(View.GONE);

        //선물 상품권
        if (getItem(position).cashTrReqNo > 0) {
            // A null company code is treated like "00000", as in the check above.
            holder.chargePointTitle.setText(AppPrefs.getUserSession(activity).getCashUtCode() == null || AppPrefs.getUserSession(activity).getCashUtCode().equals("00000") ? activity.getString(R.string.str_msg_21) : "선물 식권");
            // This gift block runs after the session block, so a gift row's charge title and date
            // title replace any ticket titles set there.
            holder.chargeDateTitle.setText(activity.getString(R.string.str_msg_20));
            holder.giftImage.setVisibility(View.VISIBLE);
        }

        /*체크 상태 이미지*/
        if (getItem(position).cashSvNo < 0 || getItem(position).type == 0 && getItem(position).pktAbleYn)
            holder.checkBoxImage.setImageDrawable(activity.getResources().getDrawable(getItem(position).selected ? R.drawable.b_check2_on : R.drawable.check_ss_nor));
        else
            holder.checkBoxImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.check_none));
        // Listeners are set on every bind, because a reused view must capture its new position.
        holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onCheckClick(position);
            }
        });

        holder.pointLayout.setVisibility(View.VISIBLE);

        // Text is set only when the value is present; for reused rows, reset has already cleared
        // the old text.
        if (null != cash.cashPuNm)
            holder.chargeTypeText.setText(cash.cashPuNm);
        // Empty amounts are skipped as well as null ones, so only non-empty strings reach
        // PointFormatter.
        if (null != cash.svCash && !cash.svCash.equals(""))
            holder.chargePointText.setText(PointFormatter.formatNumberWithCommas(cash.svCash));
        if (null != cash.avCash && !cash.avCash.equals(""))
            holder.enablePointText.setText(PointFormatter.formatNumberWithCommas(cash.avCash));

        String enable = "";

        // Each digit stands for one day, from Sunday at index 0 to Saturday at index 6, and every
        // digit above 0 adds that day's name. The line is hidden only when all seven digits are 1
        // and hdayYn is true. For example, "0111110" with hdayYn false lists Monday to Friday as
        // "월, 화, 수, 목, 금".
        if (cash.useDay != null) {//요일별 사용 가능 여부 (일 ~ 토)
            if (cash.useDay.equals("1111111") && ((Models.Cash) items.get(position)).hdayYn) {//모든 요일 가능
                holder.enableDayLayout.setVisibility(View.GONE);//요일 표시 안 함
            } else {
                holder.enableDayLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < cash.useDay.length(); i++) {
                    // Each character must be a digit, or parseInt throws NumberFormatException,
                    // which getView does not catch.
                    Integer dayCheck = Integer.parseInt(cash.useDay.charAt(i) + "");
                    if (dayCheck > 0) {
                        if (enable.length() > 0)
                            enable += ", ";
                        switch (i) {
                            case 0:
                                enable += "일";
                                break;
                            case 1:
                                enable += "월";
                                break;
                            case 2:
                                enable += "화";
                                break;
                            case 3:
                                enable += "수";
                                break;
                            case 4:
                                enable += "목";
                                break;
                            case 5:
                                enable += "금";
                                break;
                            case 6:
                                enable += "토";
                                break;
                        }
                    }//end if
                }//end for.
            }
        } else {
            // With no day string, all seven days are listed when hdayYn is false; when it is true,
            // the day line is hidden.
            if (((Models.Cash) items.get(position)).hdayYn == false) {
                holder.enableDayLayout.setVisibility(View.VISIBLE);
                enable += "일, 월, 화, 수, 목, 금, 토";
            } else
                holder.enableDayLayout.setVisibility(View.GONE);//요일 표시 안 함
        }
        // The holiday note chosen by hdayYn is appended in every case, including when the day
        // layout was hidden.
        enable += " " + activity.getString(((Models.Cash) items.get(position)).hdayYn ? R.string.hday_useable : R.string.hday_no_useable);
        holder.enableDayText.setText(enable);

        // Each time gets a colon inserted at index 2, so "0930" and "1800" show as "09:30 ~
        // 18:00". A string shorter than two characters makes insert throw.
        if (cash.startHi != null && cash.endHi != null) {
            holder.enableTimeLayout.setVisibility(View.VISIBLE);
            StringBuffer enStart = new StringBuffer(cash.startHi);
            enStart = enStart.insert(2, ":");
            StringBuffer enEnd = new StringBuffer(cash.endHi);
            enEnd = enEnd.insert(2, ":");
            holder.enableTimeText.setText(enStart + " ~ " + enEnd);
        } else
            holder.enableTimeLayout.setVisibility(View.GONE);

        String useDate = "";

        // A start day counts only when it is non-null, non-empty and not "0". With a start but no
        // valid end, the period reads the start, " ~ ", then the R.string.empty text; with no
        // start, only that text shows.
        if (null != cash.startDay && cash.startDay.length() > 0 && !cash.startDay.equals("0")) {
            if (null != cash.endDay && cash.endDay.length() > 0 && !cash.endDay.equals("0"))
                useDate = cash.startDay + " ~ " + cash.endDay;
            else
                useDate = cash.startDay + " ~ " + activity.getString(R.string.empty);
        } else
            useDate = activity.getString(R.string.empty);

        holder.expiryDateText.setText(useDate);
        holder.regDateText.setText(cash.svDt);

        // The store count picks one of three cases: above 0 shows the count followed by the ea
        // suffix (3 gives "3" plus that suffix), exactly 0 hides the line, and below 0 shows the
        // all-stores text.
        if (cash.strCnt > 0) {//일부 매장
            holder.enableShopLayout.setVisibility(View.VISIBLE);
            holder.enableShopText.setText(getItem(position).strCnt + activity.getResources().getString(R.string.ea));
        } else if (cash.strCnt > -1)//매장없음
            holder.enableShopLayout.setVisibility(View.GONE);
        else {//전체 가능한 매장
            holder.enableShopLayout.setVisibility(View.VISIBLE);
            holder.enableShopText.setText(activity.getResources().getString(R.string.all));
        }

        // The row position is stored as the layout's id so the click code can find the item. This
        // replaces the resource id, which is why the holder keeps the reference instead of looking
        // the view up again.
        holder.pointLayout.setId(position);
        holder.pointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ActPointHistory.class);
                i.putExtra("cashSvNo", getItem(v.getId()).cashSvNo);

                // CLEAR_TOP with SINGLE_TOP reuses a history screen already on the task stack,
                // dropping any screens above it, instead of stacking another one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(i);
            }
        });

        viewRefs.add(new WeakReference(v));
        return v;
    }

    /**
     * Sends request 1212 with the user number and arg1 as its string arguments, base params built
     * from "ETSUS" and the stored auth key, and an empty form body. The lang argument is stored as
     * the request's method field, and trans is passed to ApiRequest as given.
     */
    public void requestPoints(final String lang, boolean trans, final int arg1, final boolean noMessage) {
        try {
            var call = new ApiRequest(activity, trans, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        // A reply with a code field is shown through ApiRequest.showError, using
                        // codeMsg or an empty message. A reply without a code calls onParseError
                        // only when noMessage is set and a listener exists.
                        var json = new JSONObject(response.body().string());
                        if (!json.isNull("code")) {
                            var code = json.getInt("code");
                            var message = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
                            ApiRequest.showError(code, message, activity);
                        } else if (noMessage && listener != null) {
                            // The last move of a batch is done: the listener shows the storage.
                            listener.onParseError();
                        }
                    } catch (JSONException e1) {
                        // Unparsable JSON is silent unless noMessage is set, in which case the
                        // listener gets onParseError.
                        if (noMessage)
                        {
                            if(listener != null)
                                listener.onParseError();
                        }
                    } catch (IOException e) {
                    }
                }
            });
            call.method = lang;
            call.send(1212, new String[]{String.valueOf(AppPrefs.getUserSession(activity).getUserNo()), String.valueOf(arg1)}, ParamBuilder.buildBaseParams("ETSUS", AppPrefs.getUserSession(activity).getAuthKey()), new FormBody.Builder().build(), null);
            call.execute();

        } catch (Exception e) {
            // Errors while building or sending the request are printed and not passed to the
            // listener.
            e.printStackTrace();
        }
    }

    public void setListener(PointListener listener) {
        this.listener = listener;
    }

    /**
     * onCheckClick receives the row position of a tapped checkbox. onParseError comes from
     * requestPoints when noMessage is set and the reply has no code or is not valid JSON.
     */
    public interface PointListener {
        void onParseError();

        void onCheckClick(int position);
    }
}
