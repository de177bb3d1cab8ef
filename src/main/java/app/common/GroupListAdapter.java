package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The user's store point groups, one row each with the group name and its usable points;
 * tapping a row hands the group to the OnItemClickListener.
 */
public class GroupListAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(Models.SupportGroup group);
    }

    private ArrayList items = new ArrayList();
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Models.SupportGroup group = (Models.SupportGroup) items.get(position);
        GroupViewHolder vh = (GroupViewHolder) holder;
        vh.nameText.setText(group.spgNm);
        vh.pointText.setText(PointFormatter.formatKoreanWon(String.valueOf(group.supAvVl)));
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
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = DisplayUtil.dpToPx(context, 15, true);
            row.setPadding(pad, pad, pad, pad);
            nameText = new TextView(context);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            nameText.setTextSize(15);
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            pointText = new TextView(context);
            row.addView(pointText);
        }
    }
}
