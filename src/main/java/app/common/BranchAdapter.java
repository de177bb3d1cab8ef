/*
 * Shows a store's branches in a RecyclerView, one padded vertical row per branch, with rows built
 * in code and no layout file. Callers append pages with addItems and then notify the list
 * themselves. onBindViewHolder reads the branch at the position from the inherited items list and
 * sets a fresh click listener on each bind.
 */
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
public class BranchAdapter extends RowListAdapter {

    public interface OnBranchSelectedListener {
        void onBranchSelected(Models.Branch branch);
    }

    private OnBranchSelectedListener listener;

    /**
     * The context is not kept; rows take their context from the parent view instead.
     */
    public BranchAdapter(Context context, OnBranchSelectedListener listener) {
        this.listener = listener;
    }

    /** Appends a page of branches; the caller notifies the list. */
    public void addItems(ArrayList list) {
        items.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BranchViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // items must hold only Models.Branch objects; any other element type fails this cast.
        final Models.Branch branch = (Models.Branch) items.get(position);
        BranchViewHolder vh = (BranchViewHolder) holder;
        vh.nameText.setText(branch.brchNm);
        vh.addressText.setText(branch.addr);
        // The listener is set again on every bind, so a recycled row reports the branch it now
        // shows, not the one it was first bound to.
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
            // The cast below relies on paddedRow returning a LinearLayout; vertical puts the name
            // above the address.
            super(paddedRow(context, LinearLayout.VERTICAL));
            LinearLayout row = (LinearLayout) itemView;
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
