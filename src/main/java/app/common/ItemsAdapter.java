/*
 * BaseAdapter over a raw list for ListView and GridView. The subclass supplies getView.
 */
package app.common;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the ListView and GridView adapters that show one row per item of a list: the list, its
 * count and items by position; the subclass draws the rows.
 */
public abstract class ItemsAdapter extends BaseAdapter {
    /**
     * The caller's list, kept as it is. A change to it shows after notifyDataSetChanged.
     */
    protected ArrayList items;

    protected ItemsAdapter(ArrayList items) {
        this.items = items;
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
        // The position is the id, so ids change when items move.
        return position;
    }
}
