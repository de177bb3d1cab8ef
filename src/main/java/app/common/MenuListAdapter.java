/*
 * Adapter over the MenuSimple rows in ItemsAdapter's list, inflating the caller's row layout,
 * which must contain tvMenuName, tvMenuCount and tvMenuPrice.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Ordered menus of a payment or ticket: name, count and line price (price times count) per row,
 * drawn with the row layout the caller passes. The list holds Models.MenuSimple entries (the
 * calculator's order or a ticket's menus).
 */
public class MenuListAdapter extends ItemsAdapter {
    private Context context;
    private int layoutId;

    /** activity is the screen the list is shown on; rows are inflated from context. */
    public MenuListAdapter(Context context, Activity activity, ArrayList items, int layoutId) {
        super(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // Every item must be a MenuSimple. The line price is price times cnt, passed as text to
        // PointFormatter.formatNumberWithCommas; e.g. price 3500 and cnt 2 give "7000" before
        // formatting.
        Models.MenuSimple menu = (Models.MenuSimple) items.get(position);
        ((TextView) convertView.findViewById(R.id.tvMenuName)).setText(menu.name);
        ((TextView) convertView.findViewById(R.id.tvMenuCount)).setText(String.valueOf(menu.cnt));
        ((TextView) convertView.findViewById(R.id.tvMenuPrice)).setText(PointFormatter.formatNumberWithCommas("" + (menu.price * menu.cnt)));
        return convertView;
    }
}
