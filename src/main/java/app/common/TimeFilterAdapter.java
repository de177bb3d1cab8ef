package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Meal time cells of the store filter screen (Models.FlagPairParcel): the time name with a check
 * mark when it is chosen; the screen toggles the items and notifies.
 */
public class TimeFilterAdapter extends BaseAdapter {
    private Context context;
    private ArrayList items;
    private int layoutId;

    public TimeFilterAdapter(Context context, ArrayList items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        Models.FlagPairParcel item = (Models.FlagPairParcel) items.get(position);
        ((TextView) convertView.findViewById(R.id.tvFilterName)).setText(item.name);
        ((ImageView) convertView.findViewById(R.id.ivFilterCheck)).setImageResource(item.checked ? R.drawable.check_sel : R.drawable.check_nor);
        return convertView;
    }
}
