/*
 * Row adapter over one list that may hold either filter type; getView checks each item's class to
 * choose its name and chosen flag. Rows are inflated from layoutId once, then reused, and the
 * layout must contain tvFilterName and ivFilterCheck.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Filter list of the store filter screen: the food types (Models.FlagPair), or the company's
 * salary point filters (Models.SalaryPoint) when those come from the server. Each row shows the
 * name with a check mark when it is chosen; the screen toggles the items and notifies.
 */
public class MenuFilterAdapter extends ItemsAdapter {
    private Context context;
    private int layoutId;

    public MenuFilterAdapter(Context context, ArrayList items, int layoutId) {
        super(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Server filters use the same row as the food types. */
    public MenuFilterAdapter(Context context, ArrayList items) {
        this(context, items, R.layout.menu_filter_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        String name;
        boolean checked;
        // items is the list held by ItemsAdapter; the screen changes the flags in place, so a
        // redraw after notify shows the new check marks.
        Object item = items.get(position);
        // Any item that is not a SalaryPoint is cast to FlagPair, so an item of any other type
        // throws ClassCastException.
        if (item instanceof Models.SalaryPoint) {
            name = ((Models.SalaryPoint) item).cashPuNm;
            checked = ((Models.SalaryPoint) item).selected;
        } else {
            name = ((Models.FlagPair) item).name;
            checked = ((Models.FlagPair) item).checked;
        }
        ((TextView) convertView.findViewById(R.id.tvFilterName)).setText(name);
        ((ImageView) convertView.findViewById(R.id.ivFilterCheck)).setImageResource(checked ? R.drawable.check_sel : R.drawable.check_nor);
        return convertView;
    }
}
