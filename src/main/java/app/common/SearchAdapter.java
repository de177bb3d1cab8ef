/*
 * Binds SearchItem names into rows inflated from the given layout id, reusing recycled rows.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Store name suggestions under the search box, one word per row from the row layout passed in.
 * The list is the search screen's own, refilled in place before it notifies.
 */
public class SearchAdapter extends ArrayAdapter<SearchItem> {
    private int layoutId;

    public SearchAdapter(Context context, int layoutId, ArrayList<SearchItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with parent for its layout params but not attached; the ListView attaches
            // it.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvSearchWord)).setText(getItem(position).name);
        return convertView;
    }
}
