/*
 * Adapter for a grid of goods categories that draws each cell as a plain centred TextView built in
 * code. The selection lives in the category objects themselves. A tap clears every selected flag,
 * sets the tapped one, redraws the grid and then calls the listener, so exactly one category is
 * marked after any tap.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.MyApp;

import java.util.ArrayList;

/**
 * Grid of goods categories for the sikcon tab. Tapping a cell makes it the only selected category
 * and reports its name and number to the Listener.
 */
public class CategoryAdapter extends ArrayAdapter {

    public interface Listener {
        void onCategoryChanged(String name, int categoryNo);
    }

    private ArrayList items;
    private Listener listener;

    /** app and glide are accepted like GoodsAdapter's; category cells show text only. */
    public CategoryAdapter(Context context, int resource, ArrayList items, MyApp app, RequestManager glide, Listener listener) {
        super(context, resource, items);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is taken to be a TextView this method made; padding, gravity and single-line
        // are set only when a new cell is created.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(getContext());
            int pad = DisplayUtil.dpToPx(getContext(), 10, true);
            cell.setPadding(pad, pad, pad, pad);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
        }
        final Models.GoodsCategory category = (Models.GoodsCategory) items.get(position);
        cell.setText(category.cateNm);
        // The selected category is shown bold in the accent colour.
        cell.setTypeface(category.selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        cell.setTextColor(category.selected ? Color.rgb(255, 192, 0) : Color.DKGRAY);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Object o : items) {
                    ((Models.GoodsCategory) o).selected = false;
                }
                category.selected = true;
                // The grid is redrawn before the callback, so the previous cell loses its
                // highlight whatever the listener does.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCategoryChanged(category.cateNm, category.cateNo);
                }
            }
        });
        return cell;
    }
}
