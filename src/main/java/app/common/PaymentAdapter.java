/*
 * Binds each Models.PosSettlement from the inherited items list into a SplitRow made for each
 * view, and picks the state text by comparing the settlement state code with STATE_CANCELED. Every
 * bind installs a fresh click listener that captures that row's record, so a recycled row always
 * reports the payment it currently shows.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after rows are shown
     * still takes effect; null means taps do nothing.
     */
    private OnItemClickListener listener;

    public PaymentAdapter(Context context) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SplitRow(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Models.PosSettlement record = (Models.PosSettlement) items.get(position);
        SplitRow vh = (SplitRow) holder;
        vh.titleText.setText(record.posSettNm);
        vh.detailText.setText(PointFormatter.formatDateTime(record.posSettDt, "."));
        vh.amountText.setText(PointFormatter.formatKoreanWon(String.valueOf(record.reqPrice)));
        // Any code other than STATE_CANCELED, null included, shows the completed-payment text.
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
}
