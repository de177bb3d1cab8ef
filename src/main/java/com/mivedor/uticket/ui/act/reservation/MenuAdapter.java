/*
 * Grid adapter that shows each menu with its image, name and formatted price, and reports a tapped
 * menu to a listener through onMenuRemove. Items are only appended through addItems, and the
 * caller calls notifyDataSetChanged afterward. Row views are recycled through a holder kept in the
 * view's tag. Each bind reloads the image and switches between the image and a no-image view
 * depending on how the load ends.
 */
package com.mivedor.uticket.ui.act.reservation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.common.PointFormatter;
import app.common.Models;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to Models.MenuSimple in getView.
     */
    private ArrayList items = new ArrayList();
    private Context context;
    private final RequestManager glideManager;
    private ActReservationMenu.MenuSelectListener listener;

    public MenuAdapter( Context context) {
        this.context = context;
        glideManager = Glide.with(context);
    }

    public void addItems(ArrayList newItems) {
        items.addAll(newItems);
    }

    public void setListener(ActReservationMenu.MenuSelectListener listener) {
        this.listener = listener;
    }

    /**
     * One listener is shared by every row. The menu it reports comes from the tag set on the
     * tapped row in getView, not from a position.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Models.MenuSimple menu = (Models.MenuSimple)v.getTag();
            if ( listener != null ) {
                listener.onMenuRemove(menu);
            }
        }
    };

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Rows are resolved in getView and through the row tag, not through getItem or getItemId.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder v;
        // A new row is inflated and its child views are cached in a holder. A recycled row reuses
        // the holder and has its texts cleared before rebinding.
        if ( convertView == null ) {
            v = new ViewHolder();
            convertView = View.inflate( parent.getContext(), R.layout.item_menu, null );
            v.menuView = convertView.findViewById(R.id.v_menu);
            v.imageView = (ImageView) convertView.findViewById(R.id.iv_url_img);
            v.noImageView = (ImageView) convertView.findViewById(R.id.iv_no_img);
            v.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            v.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(v);
        } else {
            v = (ViewHolder)convertView.getTag();
            v.clear();
        }
        final Models.MenuSimple record = (Models.MenuSimple)items.get(position);

        // Both outcomes set both image views, since a recycled row may still show the previous
        // item's state. A failed load or a null drawable shows the no-image view. Returning false
        // leaves Glide to finish its normal handling of the target.
        Glide.with(context).load( record.menuImg ).centerCrop().listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target target, boolean b) {
                v.imageView.setVisibility(View.GONE);
                v.noImageView.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object o, Target target, DataSource dataSource, boolean b) {
                return onDrawableReady((Drawable)resource, o, target, dataSource, b);
            }

            public boolean onDrawableReady(Drawable resource, Object o, Target target, DataSource dataSource, boolean b) {
                if ( resource == null ) {
                    v.imageView.setVisibility(View.GONE);
                    v.noImageView.setVisibility(View.VISIBLE);
                } else {
                    v.imageView.setVisibility(View.VISIBLE);
                    v.noImageView.setVisibility(View.GONE);
                }
                return false;
            }
        }).into(v.imageView);

        v.menuView.setTag(record);
        v.menuView.setOnClickListener(clickListener);
        v.nameView.setText( record.name );
        v.priceView.setText( PointFormatter.splitThousandsWithSeparator(record.price) + "원" );
        return convertView;
    }



    /**
     * Holds a row's child views so recycling skips repeated lookups. clear empties only the texts,
     * because the next image load resets the image views.
     */
    private static class ViewHolder {
        private TextView nameView, priceView;
        private ImageView imageView, noImageView;
        private View menuView;

        private void clear() {
            nameView.setText("");
            priceView.setText("");
        }
    }
}
