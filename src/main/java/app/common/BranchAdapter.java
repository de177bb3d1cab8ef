package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Branch list of a store (name and address per row); tapping a row hands the branch to the
 * OnBranchSelectedListener.
 */
public class BranchAdapter extends RecyclerView.Adapter {

    public interface OnBranchSelectedListener {
        void onBranchSelected(Models.Branch branch);
    }

    private OnBranchSelectedListener listener;
    private ArrayList items = new ArrayList();

    public BranchAdapter(Context context, OnBranchSelectedListener listener) {
        this.listener = listener;
    }

    /** Only empties the rows; the caller notifies the list. */
    public void clear() {
        items.clear();
    }

    /** Appends a page of branches; the caller notifies the list. */
    public void addItems(ArrayList list) {
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BranchViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Models.Branch branch = (Models.Branch) items.get(position);
        BranchViewHolder vh = (BranchViewHolder) holder;
        vh.nameText.setText(branch.brchNm);
        vh.addressText.setText(branch.addr);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBranchSelected(branch);
                }
            }
        });
    }

    /** One row: the branch name over its address. */
    static class BranchViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView addressText;

        BranchViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = DisplayUtil.dpToPx(context, 15, true);
            row.setPadding(pad, pad, pad, pad);
            nameText = new TextView(context);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            nameText.setTextSize(15);
            addressText = new TextView(context);
            addressText.setTextSize(13);
            row.addView(nameText);
            row.addView(addressText);
        }
    }
}
