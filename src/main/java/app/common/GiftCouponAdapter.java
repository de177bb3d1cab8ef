/*
 * Rows are built in code, recycled through the view tag and filled from GiftCoupon items. addItems
 * appends, clearItems empties the current list and resetItems replaces it. None of them notifies
 * the view, so notifyDataSetChanged is needed afterwards for the list to redraw.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Use history of one gift coupon: per use, the store, when it was settled and the amount spent.
 */
public class GiftCouponAdapter extends ItemsAdapter {

    /**
     * Starts with an empty list of its own, so addItems never writes into a caller's list.
     */
    public GiftCouponAdapter() {
        super(new ArrayList());
    }

    public void addItems(ArrayList list) {
        items.addAll(list);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Swaps in a new list rather than clearing, so a list passed earlier to addItems is not shared.
     */
    public void resetItems() {
        items = new ArrayList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            row = new Row(parent.getContext());
            convertView = row.view;
            convertView.setTag(row);
        } else {
            row = (Row) convertView.getTag();
        }
        // Items must be GiftCoupon objects; any other type throws ClassCastException here.
        Models.GiftCoupon use = (Models.GiftCoupon) items.get(position);
        row.storeText.setText(use.strNm);
        row.dateText.setText(PointFormatter.formatDateTime(use.settDt, "."));
        // The amount gets its thousands separators from PointFormatter, then a space and the
        // currency unit.
        row.priceText.setText(PointFormatter.splitThousandsWithSeparator(use.spPrice) + " 원");
        return convertView;
    }

    /** One use: store and date on the left, amount on the right. */
    static class Row {
        final LinearLayout view;
        final TextView storeText;
        final TextView dateText;
        final TextView priceText;

        Row(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int pad = DisplayUtil.dpToPx(context, 15, true);
            view.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            storeText = new TextView(context);
            storeText.setTypeface(Typeface.DEFAULT_BOLD);
            dateText = new TextView(context);
            dateText.setTextSize(12);
            texts.addView(storeText);
            texts.addView(dateText);
            // Zero width with weight 1 gives the texts all the space the price leaves, which pins
            // the price to the right edge.
            view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            priceText = new TextView(context);
            view.addView(priceText);
        }
    }
}
