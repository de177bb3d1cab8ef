/*
 * Fills a grid with the user's gifticons: each view is a code-built Cell kept in the view's tag
 * and reused, Glide loads the image, and the texts come from a Models.GoodsSimple item. The tab
 * field picks which state mark shows, and each cell's click starts the coupon screen for a result
 * with the item's sscNo and position.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.ui.act.sikcon.ActSikconCpDetail;

import java.util.ArrayList;

/**
 * The user's sikcons (bought gifticons): image, brand, name, price and expiry per cell. A used one
 * is marked as such; on the expired tab (1) every cell is marked expired. Tapping a cell opens the
 * coupon and the screen reloads that position when it comes back.
 */
public class SikconAdapter extends ArrayAdapter {
    /** Request code the my-sikcon screen checks when the coupon screen returns. */
    private static final int REQUEST_DETAIL = 20180906;

    private Context context;
    private ArrayList items;
    private RequestManager glide;
    /**
     * Starts at 0, the bought tab, until setTab changes it.
     */
    private int tab = 0;

    /** app is accepted like the other sikcon adapters but not needed here. */
    public SikconAdapter(Context context, int resource, ArrayList items, MyApp app, RequestManager glide) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.glide = glide;
    }

    /** 0 is the bought tab, 1 the expired tab. */
    public void setTab(int tab) {
        this.tab = tab;
        // Redraws the visible cells so the state mark follows the new tab.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Cell cell;
        if (convertView == null) {
            cell = new Cell(context);
            convertView = cell.view;
            convertView.setTag(cell);
        } else {
            // A recycled view carries its Cell in the tag, so no views are rebuilt.
            cell = (Cell) convertView.getTag();
        }
        final Models.GoodsSimple goods = (Models.GoodsSimple) items.get(position);
        // Glide ties the request to the ImageView, so a recycled cell drops the load it started
        // for its previous item.
        glide.load(goods.gdsImgUrl).into(cell.image);
        cell.brandText.setText(goods.brdNm);
        cell.nameText.setText(goods.gdsNm);
        cell.priceText.setText(PointFormatter.formatKoreanWon(String.valueOf(goods.price)));
        // expDt is the raw seconds value as text (-1 when missing).
        cell.expireText.setText(goods.expDt != null && !goods.expDt.startsWith("-") ? PointFormatter.formatDate(Long.parseLong(goods.expDt), ".") : "");
        // The expired tab wins over the used flag; every branch sets visibility, because a
        // recycled cell would otherwise keep the last item's state.
        if (tab == 1) {
            cell.stateText.setText("기간만료");
            cell.stateText.setVisibility(View.VISIBLE);
        } else if ("Y".equals(goods.fshYn)) {
            cell.stateText.setText("사용완료");
            cell.stateText.setVisibility(View.VISIBLE);
        } else {
            cell.stateText.setVisibility(View.GONE);
        }
        // Set again on each bind so the listener captures this item and position, not those of the
        // view's earlier item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context must be an Activity, since the intent is started through a cast to
                // Activity.
                Intent intent = new Intent(context, ActSikconCpDetail.class);
                intent.putExtra("sscNo", goods.sscNo);
                intent.putExtra("selectedPosition", position);
                ((Activity) context).startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
        return convertView;
    }

    /** One grid cell: image, then brand, name, price, expiry and the used/expired mark. */
    static class Cell {
        final LinearLayout view;
        final ImageView image;
        final TextView brandText;
        final TextView nameText;
        final TextView priceText;
        final TextView expireText;
        final TextView stateText;

        Cell(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            // 8dp of padding on every side, converted by DisplayUtil.dpToPx.
            int pad = DisplayUtil.dpToPx(context, 8, true);
            view.setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image fills the cell's width at a fixed 120dp height, center-cropped to fill it.
            view.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 120, true)));
            brandText = addText(context, 12);
            nameText = addText(context, 14);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            priceText = addText(context, 13);
            expireText = addText(context, 12);
            stateText = addText(context, 12);
        }

        private TextView addText(Context context, int size) {
            TextView text = new TextView(context);
            text.setTextSize(size);
            // Single line, so a long name does not make one cell taller than its neighbours.
            text.setSingleLine(true);
            view.addView(text);
            return text;
        }
    }
}
