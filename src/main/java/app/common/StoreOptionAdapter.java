/*
 * Turns a list of StoreMenuItem objects into centred text buttons built in code, with no layout
 * file. Each button's text is the entry in LABELS at the item's type, and a tap hands that same
 * item to the listener, so the screen decides what to open. The list is kept by reference, not
 * copied, so the caller's changes show after a notify.
 */
package app.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Menu buttons of the store point screen, one per StoreMenuItem, labelled by its type; tapping one
 * hands the item to the OptionClickListener.
 */
public class StoreOptionAdapter extends RecyclerView.Adapter {

    public interface OptionClickListener {
        void onOptionClick(StoreMenuItem item);
    }

    /** Labels by StoreMenuItem.type, in the order the store screen numbers its options. */
    private static final String[] LABELS = {
            "바코드 결제", "포인트 충전", "결제 내역", "충전 내역", "환불 내역",
            "식단표", "예약", "미리 주문", "평가하기", "건의하기"
    };

    private ArrayList items;
    private OptionClickListener listener;

    public StoreOptionAdapter(Context context, ArrayList items, OptionClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView button = new TextView(parent.getContext());
        button.setGravity(Gravity.CENTER);
        int pad = DisplayUtil.dpToPx(parent.getContext(), 15, true);
        button.setPadding(pad, pad, pad, pad);
        button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the button
        // itself is the holder's itemView.
        return new RecyclerView.ViewHolder(button) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The list must hold StoreMenuItem objects or this cast fails, and a type outside 0 to 9
        // makes the LABELS lookup below throw ArrayIndexOutOfBoundsException.
        final StoreMenuItem item = (StoreMenuItem) items.get(position);
        ((TextView) holder.itemView).setText(LABELS[item.type]);
        // The listener is set again on every bind, so a recycled button reports the item now at
        // its position, not the one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onOptionClick(item);
                }
            }
        });
    }
}
