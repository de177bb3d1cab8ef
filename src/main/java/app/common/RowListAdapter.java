package app.common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base of the RecyclerView lists whose rows are built in code: the items, emptied and filled by
 * the screen (which then notifies the list), and the plain padded row each item shows in.
 */
public abstract class RowListAdapter extends RecyclerView.Adapter {

    protected final ArrayList items = new ArrayList();

    /** Only empties the rows; the caller notifies the list. */
    public void clear() {
        items.clear();
    }

    public void addAll(ArrayList list) {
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
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = DisplayUtil.dpToPx(context, 15, true);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }
}
