/*
 * Supplies one row view per Models.FlagPairParcel in the inherited items list, inflating layoutId
 * only when no recycled view is offered.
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
 * Meal time cells of the store filter screen (Models.FlagPairParcel): the time name with a check
 * mark when it is chosen; the screen toggles the items and notifies.
 */
public class TimeFilterAdapter extends ItemsAdapter {
    private Context context;
    private int layoutId;

    public TimeFilterAdapter(Context context, ArrayList items, int layoutId) {
        super(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so every field it shows is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // The layout must contain tvFilterName and ivFilterCheck; checked chooses between the
        // selected and normal check drawables, and the adapter only reads it, never sets it.
        Models.FlagPairParcel item = (Models.FlagPairParcel) items.get(position);
        ((TextView) convertView.findViewById(R.id.tvFilterName)).setText(item.name);
        ((ImageView) convertView.findViewById(R.id.ivFilterCheck)).setImageResource(item.checked ? R.drawable.check_sel : R.drawable.check_nor);
        return convertView;
    }
}
