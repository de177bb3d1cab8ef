/*
 * Cells are built in code and recycled through the view tag, so each getView rebinds every text,
 * the image and the click handler for the current position. Glide loads the image asynchronously,
 * tied to the activity. Items must be GiftSale objects. clear and addItems change the list without
 * notifying, so notifyDataSetChanged is needed afterwards for the grid to redraw.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivedor.uticket.ui.act.settings.ActGiftDetail;

import java.util.ArrayList;

/**
 * Grid of gifts the user received: goods image, name, sender and date per cell. Tapping a cell
 * opens the gift's voucher.
 */
public class GiftAdapter extends ItemsAdapter {
    private Activity activity;

    public GiftAdapter(Activity activity) {
        super(new ArrayList());
        this.activity = activity;
    }

    public void clear() {
        items.clear();
    }

    public void addItems(ArrayList list) {
        items.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell;
        // A null convertView means there is no cell to recycle, so one is built and its Cell
        // stored in the tag for reuse.
        if (convertView == null) {
            cell = new Cell(activity);
            convertView = cell.view;
            convertView.setTag(cell);
        } else {
            cell = (Cell) convertView.getTag();
        }
        final Models.GiftSale gift = (Models.GiftSale) items.get(position);
        // Loading into the reused ImageView lets Glide replace any request still pending from the
        // cell's previous gift.
        Glide.with(activity).load(gift.gdsImgUrl).into(cell.image);
        cell.nameText.setText(gift.gdsNm);
        cell.fromText.setText(gift.fromNm);
        cell.dateText.setText(gift.saleDate);
        // Set again on each bind so the handler captures the current gift, not the one the
        // recycled cell first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActGiftDetail.class);
                // These extra keys must match the ones ActGiftDetail reads.
                intent.putExtra("EXTRA_GFT_VOUCHER_URL", gift.voucherImgUrl);
                intent.putExtra("EXTRA_GDS_CD", gift.gdsCd);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /** One grid cell: image over name, sender and date. */
    static class Cell {
        final LinearLayout view;
        final ImageView image;
        final TextView nameText;
        final TextView fromText;
        final TextView dateText;

        Cell(Activity activity) {
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = DisplayUtil.dpToPx(activity, 8, true);
            view.setPadding(pad, pad, pad, pad);
            image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A fixed 120dp image height keeps every cell the same height whatever the image's
            // proportions; CENTER_CROP fills that space.
            int size = DisplayUtil.dpToPx(activity, 120, true);
            view.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            nameText = new TextView(activity);
            // Kept to one line so a long goods name cannot make a cell taller than its neighbours.
            nameText.setSingleLine(true);
            fromText = new TextView(activity);
            fromText.setTextSize(12);
            dateText = new TextView(activity);
            dateText.setTextSize(12);
            view.addView(nameText);
            view.addView(fromText);
            view.addView(dateText);
        }
    }
}
