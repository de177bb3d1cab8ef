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
 * Store point refund requests: amount, then bank, account and owner per row. Tapping a row hands
 * the request to the OnRefundClickListener, which reopens it for another try.
 */
public class RefundAdapter extends RecyclerView.Adapter {

    public interface OnRefundClickListener {
        void onRefundClick(Models.Refund record);
    }

    private ArrayList items = new ArrayList();
    private OnRefundClickListener listener;

    public void setOnRefundClickListener(OnRefundClickListener listener) {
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
        return new RefundViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Models.Refund record = (Models.Refund) items.get(position);
        RefundViewHolder vh = (RefundViewHolder) holder;
        vh.pointText.setText(PointFormatter.formatKoreanWon(String.valueOf(record.rfPrice)));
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
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = DisplayUtil.dpToPx(context, 15, true);
            row.setPadding(pad, pad, pad, pad);
            pointText = new TextView(context);
            pointText.setTypeface(Typeface.DEFAULT_BOLD);
            pointText.setTextSize(15);
            accountText = new TextView(context);
            accountText.setTextSize(12);
            row.addView(pointText);
            row.addView(accountText);
        }
    }
}
