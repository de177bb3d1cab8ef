/*
 * A ListView adapter for NfcDevice rows, each showing a name, a serial formatted with ":"
 * separators and a formatted registration date, plus edit and delete buttons. Each button carries
 * its row's NfcDevice as a tag, and one shared click listener forwards taps to the
 * CardActionListener given by the owning screen. The owner adds items with addAll and must call
 * notifyDataSetChanged itself.
 */
package com.mivedor.uticket.ui.act.nfc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.Models.NfcDevice;
import app.common.PointFormatter;

import java.util.ArrayList;

public class CardListAdapter extends BaseAdapter {

    public class ViewHolder {
        private TextView nameView;      // 카드 이름
        private TextView serialView;    // 카드 serial
        private TextView dateView;      // 등록 일시
        private View editButton;        // 이름 수정 버튼
        private View deleteButton;      // 삭제 버튼

        public void clearTexts() {
            nameView.setText("");
            serialView.setText("");
            dateView.setText("");
        }
    }

    private Context context;
    /**
     * A raw list holding NfcDevice objects; getView casts each element back.
     */
    private ArrayList items =  new ArrayList();
    private ActNfcCardManage.CardActionListener listener;

    public void addAll(ArrayList list) {
        items.addAll(list);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Swaps in a new empty list, whereas clear empties the current one in place.
     */
    public void reset() {
        items = new ArrayList();
    }

    public CardListAdapter(Context context, ActNfcCardManage.CardActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(parent.getContext(), R.layout.item_nfc_card, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.serialView = (TextView) convertView.findViewById(R.id.tv_serial);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.editButton = convertView.findViewById(R.id.bt_edit);
            holder.deleteButton = convertView.findViewById(R.id.bt_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row has its texts cleared before being bound to a new card.
            holder.clearTexts();
        }

        NfcDevice nfcDevice = (NfcDevice) items.get(position);

        holder.nameView.setText(nfcDevice.nfcNm);
        // The serial is trimmed, then formatted by PointFormatter with ":" as separator.
        holder.serialView.setText(PointFormatter.splitPairsWithSeparator(nfcDevice.serial.trim(), ":"));
        holder.dateView.setText(PointFormatter.formatDateTime(nfcDevice.regDt,"."));

        // Tags are reset on every bind so a recycled row's buttons act on the card now shown.
        holder.editButton.setTag(nfcDevice);
        holder.deleteButton.setTag(nfcDevice);

        holder.editButton.setOnClickListener(itemClickListener);
        holder.deleteButton.setOnClickListener(itemClickListener);

        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NfcDevice card = (NfcDevice) view.getTag();
            int id = view.getId();
            if (id == R.id.bt_edit) {
                // With no listener set, taps are ignored.
                if (listener != null) listener.onEdit(card);
            } else if (id == R.id.bt_delete) {
                if (listener != null) listener.onDelete(card);
            }
        }
    };
}
