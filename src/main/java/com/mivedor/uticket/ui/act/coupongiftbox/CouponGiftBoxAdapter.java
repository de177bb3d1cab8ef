/*
 * Renders each gift coupon as a list row whose message is an HTML sentence chosen by the coupon's
 * status code and by the adapter's mode, and sends presses on the row's accept, reject and
 * retrieve buttons to a CouponActionListener. The owner fills the list with addItems or empties it
 * with clearItems and must then call notifyDataSetChanged itself, because neither method notifies.
 * getView recycles rows through a ViewHolder stored as the row's tag, and tags every button with
 * its coupon so the one shared click listener can tell which coupon was pressed.
 */
package com.mivedor.uticket.ui.act.coupongiftbox;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.Models;
import app.common.PointFormatter;

import java.util.ArrayList;

public class CouponGiftBoxAdapter extends BaseAdapter {
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; getView
     * stores it as the row view's tag.
     */
    public class ViewHolder {
        private View item;
        private View buttonArea;
        private TextView dateView;
        private TextView messageView;
        private Button acceptButton;
        private Button rejectButton;
        private Button retrieveButton;

        /**
         * Clears only the two text views; button and button-area visibility are set again in
         * getView for each bind.
         */
        public void reset() {
            dateView.setText("");
            messageView.setText("");
        }
    }

    /**
     * 0 selects the wording for coupons from another user, with the accept/reject area; any other
     * value selects the wording for coupons sent to another user, with the retrieve button.
     */
    private int mode;
    private ActCouponGiftBox.CouponActionListener listener;
    private ArrayList items = new ArrayList();

    /**
     * One listener shared by every row's buttons: it reads the coupon from the pressed button's
     * tag, set in getView, and dispatches by view id, so accept goes to onGiftClicked, reject to
     * onUseClicked and retrieve to onCancelClicked. With no listener a press does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Models.GiftCoupon item = (Models.GiftCoupon) v.getTag();

            switch (v.getId()) {
                case R.id.bt_accept:    // 수락하기
                    if (listener != null) {
                        listener.onGiftClicked(item);
                    }
                    break;
                case R.id.bt_reject:    // 거절하기
                    if (listener != null) {
                        listener.onUseClicked(item);
                    }
                    break;
                case R.id.bt_retrieve:  // 회수하기
                    if (listener != null) {
                        listener.onCancelClicked(item);
                    }
                    break;
            }
        }
    };

    /**
     * HTML-encodes server text so characters such as < or & appear literally instead of being
     * parsed by Html.fromHtml; for example the message a<b becomes a&lt;b. Null stays null, which
     * String.format prints as the text null.
     */
    private static String escape(Object value) {
        return value == null ? null : TextUtils.htmlEncode(String.valueOf(value));
    }

    public CouponGiftBoxAdapter(int mode, ActCouponGiftBox.CouponActionListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Appends after the current items, so paging keeps earlier pages in order.
     */
    public void addItems(ArrayList items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        this.items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    /**
     * Binds one coupon into a new or recycled row: picks the template and button visibility from
     * mode and status code, then rebinds the button tags and click listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // from its tag and has its text cleared first.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_coupon_gift_box, null);

            holder.item = convertView.findViewById(R.id.v_item);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.buttonArea = convertView.findViewById(R.id.v_bt_set);
            holder.acceptButton = (Button) convertView.findViewById(R.id.bt_accept);
            holder.rejectButton = (Button) convertView.findViewById(R.id.bt_reject);
            holder.retrieveButton = (Button) convertView.findViewById(R.id.bt_retrieve);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.reset();
        }

        // Assumes every item is an Models.GiftCoupon; any other type fails the cast.
        Models.GiftCoupon item = (Models.GiftCoupon) getItem(position);

        String html = "";

        // Mode 0 never shows the retrieve button, and only the waiting status A0000 shows the
        // accept/reject area.
        if (mode == 0) {    // 선물함(from)
            holder.retrieveButton.setVisibility(View.GONE);

            // Each case fills its template with the escaped names and message plus the amount from
            // PointFormatter; a code not listed here leaves html empty, so the message view shows
            // nothing.
            switch (item.gftStCode) {
                case "C0001": // 거절
                    html = "<b>%s</b> 님으로부터 \"%s\" 문구로 온 <b><font color=\"#ffc000\">%s원 쿠폰</font></b>을 <b>받지 않았습니다.</b>";
                    // The amount is passed through PointFormatter.splitThousandsWithSeparator and is not escaped;
                    // only the text fields from the server are escaped.
                    html = String.format(html, escape(item.prevUsrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice));
                    holder.buttonArea.setVisibility(View.GONE);
                    break;
                case "C0002": // 회수
                    html = "<b>%s</b> 님으로부터 \"%s\" 문구로 온 <b><font color=\"#ffc000\">%s원 쿠폰</font></b>을 %s 님이 <b>회수하였습니다.</b>";
                    html = String.format(html, escape(item.prevUsrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice), escape(item.usrNm));
                    holder.buttonArea.setVisibility(View.GONE);
                    break;
                case "A0000": // 대기
                    html = "<b>%s</b> 님으로부터 \"%s\" 문구로 온 <b><font color=\"#ffc000\">%s원 쿠폰</font></b> 이 <b>승인을 기다리고 있어요.</b>";
                    html = String.format(html, escape(item.prevUsrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice));
                    holder.buttonArea.setVisibility(View.VISIBLE);
                    break;
                case "A0001": // 수락
                    html = "<b>%s</b> 님으로부터 \"%s\" 문구로 온 <b><font color=\"#ffc000\">%s원 쿠폰</font></b> 을 <b>받았습니다.</b>";
                    html = String.format(html, escape(item.prevUsrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice));
                    holder.buttonArea.setVisibility(View.GONE);
                    break;
            }
        } else {            // 선물함(to)
            // Other modes never show the accept/reject area, and only the waiting status A0000
            // shows the retrieve button.
            holder.buttonArea.setVisibility(View.GONE);

            switch (item.gftStCode) {
                case "C0001": // 거절
                    html = "<b>%s</b> 님에게 \"%s\" 문구로 보낸 <b><font color=\"#ffc000\">%s원 쿠폰</font></b>을 %s 님의 거부로 <b>반송되었습니다.</b>";
                    html = String.format(html, escape(item.usrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice), escape(item.usrNm));
                    holder.retrieveButton.setVisibility(View.GONE);
                    break;
                case "C0002": // 회수
                    html = "<b>%s</b> 님에게 \"%s\" 문구로 보낸 <b><font color=\"#ffc000\">%s원 쿠폰</font></b>을 <b>회수하였습니다.</b>";
                    html = String.format(html, escape(item.usrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice));
                    holder.retrieveButton.setVisibility(View.GONE);
                    break;
                case "A0000": // 대기
                    html = "<b>%s</b> 님에게 \"%s\" 문구로 보낸 <b><font color=\"#ffc000\">%s원 쿠폰</font></b>은 현재 <b>수락을 기다리는 중</b> 입니다.";
                    html = String.format(html, escape(item.usrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice));
                    holder.retrieveButton.setVisibility(View.VISIBLE);
                    break;
                case "A0001": // 수락
                    html = "<b>%s</b> 님에게 \"%s\" 문구로 보낸 <b><font color=\"#ffc000\">%s원 쿠폰</font></b>을 %s 님이 <b>받았습니다.</b>";
                    html = String.format(html, escape(item.usrNm), escape(item.gftMsg), PointFormatter.splitThousandsWithSeparator(item.svPrice), escape(item.usrNm));
                    holder.retrieveButton.setVisibility(View.GONE);
                    break;
            }
        }

        // Html.fromHtml turns the b and font tags into bold and colored text.
        holder.messageView.setText(Html.fromHtml(html));
        holder.dateView.setText(PointFormatter.formatDateTime(item.regDt, "."));

        // Tags are set on every bind because a recycled row's buttons still carry the coupon of
        // the row they showed before.
        holder.acceptButton.setTag(item);
        holder.rejectButton.setTag(item);
        holder.retrieveButton.setTag(item);

        holder.acceptButton.setOnClickListener(clickListener);
        holder.rejectButton.setOnClickListener(clickListener);
        holder.retrieveButton.setOnClickListener(clickListener);

        return convertView;
    }
}
