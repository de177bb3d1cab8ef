package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivedor.uticket.R;


/**
 * Store point payments of one store: name, date, amount and whether it was cancelled per row;
 * tapping a row hands the payment to the OnItemClickListener.
 */
public class PaymentAdapter extends RowListAdapter {

    public interface OnItemClickListener {
        void onItemClick(Models.PosSettlement record);
    }

    /** Settlement state of a cancelled payment. */
    private static final String STATE_CANCELED = "C0001";

    private OnItemClickListener listener;

    public PaymentAdapter(Context context) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Models.PosSettlement record = (Models.PosSettlement) items.get(position);
        PaymentViewHolder vh = (PaymentViewHolder) holder;
        vh.nameText.setText(record.posSettNm);
        vh.dateText.setText(PointFormatter.formatDateTime(record.posSettDt, "."));
        vh.priceText.setText(PointFormatter.formatKoreanWon(String.valueOf(record.reqPrice)));
        vh.stateText.setText(STATE_CANCELED.equals(record.posSettStCode) ? R.string.cancel : R.string.state_payment_complete);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(record);
                }
            }
        });
    }

    /** One row: name and date on the left, amount over state on the right. */
    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView dateText;
        final TextView priceText;
        final TextView stateText;

        PaymentViewHolder(Context context) {
            super(paddedRow(context, LinearLayout.HORIZONTAL));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(context);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            dateText = new TextView(context);
            dateText.setTextSize(12);
            left.addView(nameText);
            left.addView(dateText);
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            priceText = new TextView(context);
            stateText = new TextView(context);
            stateText.setTextSize(12);
            right.addView(priceText);
            right.addView(stateText);
            row.addView(right);
        }
    }
}
