/*
 * Holds the adapter's items, reports their count, and builds rows in code: paddedRow makes a
 * full-width padded LinearLayout, and SplitRow fills one with two stacked text columns for
 * subclasses to bind.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base of the RecyclerView lists whose rows are built in code: the items, emptied and filled by
 * the screen (which then notifies the list), and the plain padded row each item shows in.
 */
public abstract class RowListAdapter extends RecyclerView.Adapter {

    /**
     * Raw ArrayList, so subclasses cast each element to their own item type when binding.
     */
    protected final ArrayList items = new ArrayList();

    /** Only empties the rows; the caller notifies the list. */
    public void clear() {
        items.clear();
    }

    public void addAll(ArrayList list) {
        // Appends after whatever is already there; call clear first to replace the list.
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A full-width row with 15dp padding, its children laid out in the given orientation. */
    static LinearLayout paddedRow(Context context, int orientation) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation);
        // RecyclerView.LayoutParams, since the row becomes a direct child of the RecyclerView;
        // width fills the list, height follows the content.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 15dp converted to pixels by DisplayUtil.dpToPx, applied on all four sides.
        int pad = DisplayUtil.dpToPx(context, 15, true);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    /** A row with a bold title over a detail on the left and an amount over a state on the right. */
    static class SplitRow extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;
        final TextView amountText;
        final TextView stateText;

        SplitRow(Context context) {
            super(paddedRow(context, LinearLayout.HORIZONTAL));
            // The cast holds because paddedRow always returns a LinearLayout.
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            titleText = new TextView(context);
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
            detailText = new TextView(context);
            detailText.setTextSize(12);
            left.addView(titleText);
            left.addView(detailText);
            // Zero width with weight 1 gives the left column all the width the right column
            // leaves, so a long title wraps instead of pushing the amount off the row.
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            // END keeps the amount and state aligned to the row's trailing edge.
            right.setGravity(Gravity.END);
            amountText = new TextView(context);
            stateText = new TextView(context);
            stateText.setTextSize(12);
            right.addView(amountText);
            right.addView(stateText);
            row.addView(right);
        }
    }
}
