/*
 * Lists a user's S-pay cards in a RecyclerView whose rows are built in code. Each bind sets the
 * row's name and its POS switch from the card, then wires three buttons. The switch reports
 * straight to the listener; rename and delete first open an AlertDialog and report only when the
 * user confirms. The listener is set after construction and may be null, in which case every
 * action is dropped. The dialogs use the context given to the constructor, so that context must be
 * able to show windows.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Registered S-pay cards, one row each with the card name and buttons to switch POS payment on or
 * off, rename the card and delete it; the buttons report to the OnCardActionListener.
 */
public class CardAdapter extends RowListAdapter {

    public interface OnCardActionListener {
        void onDelete(Models.SpayInfo card);

        void onToggle(Models.SpayInfo card);

        /** value is the new card name the user typed. */
        void onEdit(Models.SpayInfo card, String value);
    }

    private Context context;
    private OnCardActionListener listener;

    /**
     * The context is kept for the dialogs, not for the rows; AlertDialog needs a window context
     * such as an Activity.
     */
    public CardAdapter(Context context) {
        this.context = context;
    }

    public void setOnCardActionListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without notifying; the caller must tell the list, or the new rows do not appear.
     */
    public void addItems(ArrayList list) {
        items.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // items must hold only Models.SpayInfo. The card is captured as final so the click
        // listeners below act on the card of this bind.
        final Models.SpayInfo card = (Models.SpayInfo) items.get(position);
        CardViewHolder vh = (CardViewHolder) holder;
        vh.nameText.setText(card.spayNm);
        // "Y" means the card is used for POS payment.
        vh.toggleButton.setText("Y".equals(card.posYn) ? "ON" : "OFF");
        // The selected state mirrors ON so a selector background can show it; any posYn other than
        // "Y", null included, gives OFF.
        vh.toggleButton.setSelected("Y".equals(card.posYn));
        vh.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onToggle(card);
                }
            }
        });
        vh.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(card);
            }
        });
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(card);
            }
        });
    }

    /** Asks for the new name, prefilled with the current one; an empty name is not sent. */
    private void showEditDialog(final Models.SpayInfo card) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(card.spayNm);
        new AlertDialog.Builder(context)
                .setTitle("카드 이름 수정")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a name of only spaces count as empty, so it is ignored;
                        // for example "  My card " is sent as "My card".
                        String value = input.getText().toString().trim();
                        if (value.length() > 0 && listener != null) {
                            listener.onEdit(card, value);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks before deleting; only the positive button calls onDelete, and cancel just closes the
     * dialog.
     */
    private void showDeleteDialog(final Models.SpayInfo card) {
        new AlertDialog.Builder(context)
                .setMessage("카드를 삭제하시겠습니까?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDelete(card);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** One row: card name, then the POS switch, rename and delete buttons. */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView toggleButton;
        final TextView editButton;
        final TextView deleteButton;

        CardViewHolder(Context context) {
            super(paddedRow(context, LinearLayout.HORIZONTAL));
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(Gravity.CENTER_VERTICAL);
            nameText = new TextView(context);
            nameText.setTextSize(15);
            // Zero width with weight 1 lets the name take all the room the buttons leave.
            row.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            // Starts as OFF; onBindViewHolder sets the real state.
            toggleButton = addButton(context, row, "OFF");
            editButton = addButton(context, row, "수정");
            deleteButton = addButton(context, row, "삭제");
        }

        private static TextView addButton(Context context, LinearLayout row, String label) {
            TextView button = new TextView(context);
            button.setText(label);
            // 8 dp of padding on every side enlarges the tap area of these text-only buttons.
            int pad = DisplayUtil.dpToPx(context, 8, true);
            button.setPadding(pad, pad, pad, pad);
            row.addView(button);
            return button;
        }
    }
}
