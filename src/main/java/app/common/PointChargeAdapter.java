/*
 * Feeds charge records to a RecyclerView. Callers clear and append records, and each bind fills
 * one row with store name, payment time, amount, charge type, state and the cancel button from the
 * record at that position. Records sit in a raw list and are cast to Models.SupportLot when read,
 * so any other element type fails with ClassCastException at bind or click time. Neither clear nor
 * addItems notifies the adapter, so the list shows changes only after the caller notifies it.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * 포인트 충전 이력 목록 어댑터. 취소 가능한 행에만 취소 버튼을 노출하고,
 * 버튼 클릭 이벤트를 {@link CancelListener} 로 전달한다.
 */
public class PointChargeAdapter extends RecyclerView.Adapter {

    /** 취소 버튼 클릭 콜백. */
    public interface CancelListener {
        void onCancelRequested(Models.SupportLot record);
    }

    private CancelListener listener = null;
    private ArrayList items = new ArrayList();

    public void clear() {
        items.clear();
    }

    public void addItems(ArrayList more) {
        items.addAll(more);
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public ChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_point_charge, parent, false);
        return new ChargeViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeViewHolder vh = (ChargeViewHolder) holder;
        bindRow(vh, position);
    }

    public void bindRow(ChargeViewHolder vh, final int position) {
        // An out-of-range position returns without touching the holder, so a recycled row keeps
        // whatever text it last showed.
        if (items.size() <= position) {
            return;
        }
        Models.SupportLot item = (Models.SupportLot) items.get(position);

        vh.storeName.setText(item.strNm);
        // 결제 시각은 초 단위로 저장되어 있다
        vh.paymentDate.setText(ParamParser.formatDate(item.svDt * 1000L, "yyyy.MM.dd.   HH:mm:ss"));
        // The amount is turned into a String before formatting.
        vh.paymentPrice.setText(PointFormatter.formatKoreanWon(String.valueOf(item.supSvVl)));

        // The null-or-empty test runs before equals, so a missing code falls to the unknown label
        // instead of throwing. Only an exact "AP000" or "AV000" gets its own label.
        if (!PointFormatter.isNullOrEmpty(item.pgTypeCode) && item.pgTypeCode.equals("AP000")) {
            vh.chargeType.setText(R.string.charge_type_AP000);
        } else if (!PointFormatter.isNullOrEmpty(item.pgTypeCode) && item.pgTypeCode.equals("AV000")) {
            vh.chargeType.setText(R.string.charge_type_AV000);
        } else {
            vh.chargeType.setText(R.string.charge_type_UNKONWN);
        }

        // cancelYn is not null-checked, so a null value throws NullPointerException here. Any
        // value other than "N", including "" or "Y", shows the cancel state.
        if (item.cancelYn.equals("N")) {
            vh.chargeState.setText(R.string.successed);
        } else {
            vh.chargeState.setText(R.string.cancel);
        }

        // Only an exact "Y" shows the button; null, empty or "y" hides it. The else branch must
        // hide the button explicitly, because holders are reused and would otherwise keep a
        // visible button from an earlier row.
        if (!PointFormatter.isNullOrEmpty(item.cancelable) && item.cancelable.equals("Y")) {
            vh.cancelButton.setVisibility(View.VISIBLE);
            // The tag is reset on every bind, so a click reads the row's latest position rather
            // than the one at creation. The size check below guards against the list having
            // shrunk, for example through clear, before the row is rebound.
            vh.cancelButton.setTag(position);
            vh.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (listener != null && items.size() > pos) {
                        listener.onCancelRequested((Models.SupportLot) items.get(pos));
                    }
                }
            });
        } else {
            vh.cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 충전 이력 한 행의 뷰 홀더. */
    public class ChargeViewHolder extends RecyclerView.ViewHolder {
        TextView chargeType;
        TextView chargeState;
        TextView storeName;
        TextView paymentDate;
        TextView paymentPrice;
        Button cancelButton;

        /**
         * Each view is looked up once per holder and reused for every row bound to it.
         */
        public ChargeViewHolder(View rowView) {
            super(rowView);
            this.storeName = (TextView) rowView.findViewById(R.id.tvStoreName);
            this.paymentDate = (TextView) rowView.findViewById(R.id.tvPaymentDate);
            this.paymentPrice = (TextView) rowView.findViewById(R.id.tvPaymentPrice);
            this.chargeType = (TextView) rowView.findViewById(R.id.tvChargeType);
            this.chargeState = (TextView) rowView.findViewById(R.id.tvChargeState);
            this.cancelButton = (Button) rowView.findViewById(R.id.btnGoCancel);
        }
    }
}
