/*
 * Shows the user's store point groups in a RecyclerView, one row per group with its name and its
 * usable points. onCreateViewHolder builds each row in code through GroupViewHolder.
 * onBindViewHolder fills the row from the list held by RowListAdapter. A tap on a row passes that
 * row's group to the listener set by setOnItemClickListener.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


/**
 * The user's store point groups, one row each with the group name and its usable points;
 * tapping a row hands the group to the OnItemClickListener.
 */
public class GroupListAdapter extends RowListAdapter {

    public interface OnItemClickListener {
        void onItemClick(Models.SupportGroup group);
    }

    /**
     * May stay null, and then taps on rows do nothing.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every entry in the list must be a Models.SupportGroup, or this cast fails.
        final Models.SupportGroup group = (Models.SupportGroup) items.get(position);
        GroupViewHolder vh = (GroupViewHolder) holder;
        vh.nameText.setText(group.spgNm);
        // The numeric points are turned into a string before formatting, so a value of 0 is shown
        // through the same formatter as any other value.
        vh.pointText.setText(PointFormatter.formatKoreanWon(String.valueOf(group.supAvVl)));
        // Holders are reused for other rows, so the click listener is set again on every bind.
        // Capturing the final group makes a tap report the group bound last to this row.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(group);
                }
            }
        });
    }

    /** One row: group name on the left, usable points on the right. */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView pointText;

        GroupViewHolder(Context context) {
            super(paddedRow(context, LinearLayout.HORIZONTAL));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            nameText = new TextView(context);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            nameText.setTextSize(15);
            // Width 0 with weight 1 gives the name all the spare width, which pushes the points
            // text to the right edge.
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            pointText = new TextView(context);
            row.addView(pointText);
        }
    }
}
