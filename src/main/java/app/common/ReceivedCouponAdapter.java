/*
 * Keeps GiftCoupon rows in the items list inherited from ItemsAdapter; addItems fills it, and
 * clearItems or reset empties it. getView reuses row views through a ViewHolder stored in each
 * view's tag. Every row shares one click listener, which finds the tapped coupon in the row view's
 * tag and starts the detail screen with it as the "GIFT_COUPON" extra.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.coupon.ActGiftCouponDetail;

import java.util.ArrayList;

/**
 * Gift coupons received by the user (coupon tab): service name, gift date, remaining and total
 * amount and the message. Tapping a row opens the coupon's detail screen.
 */
public class ReceivedCouponAdapter extends ItemsAdapter {
    /**
     * Used both as the intent's source and to start the activity, so it must be a context that can
     * start activities.
     */
    private Context context;

    public ReceivedCouponAdapter(Context context) {
        super(new ArrayList());
        this.context = context;
    }

    public void addItems(ArrayList list) {
        // Appends after the existing rows; a null list throws NullPointerException from addAll.
        items.addAll(list);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Swaps in a new list rather than clearing, so a list passed earlier to addItems is not shared.
     */
    public void reset() {
        // Anything that still holds the old list keeps it unchanged.
        items = new ArrayList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_select_coupon, null);
            vh = new ViewHolder();
            vh.rowView = convertView.findViewById(R.id.v_item);
            vh.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            vh.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            vh.msgText = (TextView) convertView.findViewById(R.id.tv_msg);
            vh.remainPriceText = (TextView) convertView.findViewById(R.id.tv_remain_price);
            vh.totalPriceText = (TextView) convertView.findViewById(R.id.tv_total_price);
            convertView.setTag(vh);
        } else {
            // A recycled view already carries its holder, so the view lookups are not repeated.
            vh = (ViewHolder) convertView.getTag();
        }

        Models.GiftCoupon coupon = (Models.GiftCoupon) items.get(position);
        // The number column is always hidden in this list.
        vh.numberText.setVisibility(View.GONE);
        vh.nameText.setText(coupon.coupSvUsrNm);
        vh.dateText.setText(PointFormatter.formatDateTime(coupon.gftDt, "."));
        // avPrice is the remaining amount and svPrice the total; both are formatted with thousands
        // separators.
        vh.remainPriceText.setText(PointFormatter.splitThousandsWithSeparator(coupon.avPrice));
        vh.totalPriceText.setText(PointFormatter.splitThousandsWithSeparator(coupon.svPrice));
        vh.msgText.setText(coupon.gftMsg);
        // The tag carries the coupon to the shared click listener. It is set again on every bind,
        // so a recycled row opens the coupon it currently shows.
        vh.rowView.setTag(coupon);
        vh.rowView.setOnClickListener(itemClickListener);
        return convertView;
    }

    /**
     * One instance serves all rows, because the coupon comes from the tapped view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ActGiftCouponDetail.class);
            intent.putExtra("GIFT_COUPON", (Models.GiftCoupon) view.getTag());
            context.startActivity(intent);
        }
    };

    /**
     * Caches each row's views so that recycling avoids repeated findViewById calls.
     */
    static class ViewHolder {
        View rowView;
        TextView numberText;
        TextView nameText;
        TextView dateText;
        TextView msgText;
        TextView remainPriceText;
        TextView totalPriceText;
    }
}
