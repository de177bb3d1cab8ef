/*
 * Builds each row in code through RefundViewHolder and binds a Models.Refund from the inherited
 * items list into it. Each bind sets a new click listener that captures that row's record, so a
 * recycled row reports the refund it currently shows. The listener field is read at tap time, and
 * a null listener ignores taps.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


/**
 * Store point refund requests: amount, then bank, account and owner per row. Tapping a row hands
 * the request to the OnRefundClickListener, which reopens it for another try.
 */
public class RefundAdapter extends RowListAdapter {

    public interface OnRefundClickListener {
        void onRefundClick(Models.Refund record);
    }

    private OnRefundClickListener listener;

    public void setOnRefundClickListener(OnRefundClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RefundViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Models.Refund record = (Models.Refund) items.get(position);
        RefundViewHolder vh = (RefundViewHolder) holder;
        // The refund price becomes a string before formatting, so 5000 goes in as "5000".
        vh.pointText.setText(PointFormatter.formatKoreanWon(String.valueOf(record.rfPrice)));
        // Joins bank, account number and owner as "bank number (owner)"; a null part shows as the
        // text null.
        vh.accountText.setText(record.rfBankNm + " " + record.rfBankNum + " (" + record.rfUsrNm + ")");
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRefundClick(record);
                }
            }
        });
    }

    /** One row: refund amount over the account it goes to. */
    static class RefundViewHolder extends RecyclerView.ViewHolder {
        final TextView pointText;
        final TextView accountText;

        RefundViewHolder(Context context) {
            // paddedRow makes the row view passed to the ViewHolder; it is cast back to
            // LinearLayout below, so it must be one.
            super(paddedRow(context, LinearLayout.VERTICAL));
            LinearLayout row = (LinearLayout) itemView;
            pointText = new TextView(context);
            pointText.setTypeface(Typeface.DEFAULT_BOLD);
            // Sizes are in sp: 15 for the amount and 12 for the account line.
            pointText.setTextSize(15);
            accountText = new TextView(context);
            accountText.setTextSize(12);
            // Added in this order, so the amount sits above the account.
            row.addView(pointText);
            row.addView(accountText);
        }
    }
}
