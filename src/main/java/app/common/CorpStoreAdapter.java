/*
 * Binds a list of stores, one plain text row each, built in code without a layout file. A tap on a
 * row hands that row's store to whatever listener is set at the moment of the tap.
 */
package app.common;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


/**
 * The stores of a store point group (ActStorePointList), one row each with the store name;
 * tapping a row hands the store to the OnItemClickListener.
 */
public class CorpStoreAdapter extends RowListAdapter {

    public interface OnItemClickListener {
        void onItemClick(Models.CorpStore store);
    }

    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding is 15dp, rounded to whole pixels. At density 2.0 that is 30px on every side.
        int pad = DisplayUtil.dpToPx(parent.getContext(), 15, true);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(15);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to hold
        // the row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item is assumed to be a CorpStore; any other type fails on this cast.
        final Models.CorpStore store = (Models.CorpStore) items.get(position);
        ((TextView) holder.itemView).setText(store.strNm);
        // The listener field is read when the row is tapped, not when it is bound. A listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(store);
                }
            }
        });
    }
}
