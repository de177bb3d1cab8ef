/*
 * Binds a list of goods to rows and opens the payment screen when a row is tapped. getView
 * inflates the row layout only when there is no view to reuse, keeps a ViewHolder in the view's
 * tag, and clears old text before rebinding a reused row. bindView looks up the child views, sets
 * alternating side margins, loads the image through the Glide request manager and fills name,
 * price and store. Each row's base layout carries its GoodsDetail as a tag, which
 * itemClickListener reads back to build the Intent.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.sikcon.ActSikconPayment;
import com.mivedor.uticket.ui.custom.SquareImageView;

import java.util.ArrayList;

public class GoodsAdapter extends ArrayAdapter {
    private MyApp app;
    private Context context;
    private Handler handler;
    private ArrayList items;
    private com.bumptech.glide.RequestManager imageLoader;
    private GoodsAdapter self;
    private boolean showStore;
    /**
     * Shared by every row; the clicked view must be a row's base layout, whose tag bindView set to
     * the goods. The context is cast to Activity, so the adapter must be built with an Activity
     * for taps to work, and the result comes back with request code 0.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Models.GoodsDetail goods = (Models.GoodsDetail) view.getTag();
            Intent intent = new Intent(GoodsAdapter.this.context, ActSikconPayment.class);
            intent.putExtra("goods", goods);
            intent.putExtra("strNo", goods.strNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) GoodsAdapter.this.context).startActivityForResult(intent, 0);
        }
    };
    private LayoutInflater inflater = null;

    /**
     * Caches a row's child views; getView stores it as the row view's tag and reads it back on
     * reuse.
     */
    static class ViewHolder {
        LinearLayout base;
        SquareImageView image;
        TextView name;
        TextView price;
        TextView store;

        ViewHolder() {
        }

        /**
         * Needed because bindView writes name and price only under conditions (non-null name,
         * positive price); without clearing, a recycled row would keep the previous item's text.
         */
        public void resetText() {
            if (this.name != null) {
                this.name.setText(null);
            }
            if (this.price != null) {
                this.price.setText(null);
            }
            if (this.store != null) {
                this.store.setText(null);
            }
        }
    }

    public GoodsAdapter(Context context, int resource, ArrayList goods, MyApp myApp, com.bumptech.glide.RequestManager glide, boolean showStore) {
        super(context, resource, goods);
        this.app = myApp;
        this.context = context;
        this.imageLoader = glide;
        this.self = this;
        this.items = goods;
        this.handler = new Handler();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showStore = showStore;
    }

    public void bindView(int position, View view, Models.GoodsDetail goods, ViewHolder viewHolder) {
        if (view != null && goods != null) {
            viewHolder.base = (LinearLayout) view.findViewById(R.id.ly_Base);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_Name);
            viewHolder.store = (TextView) view.findViewById(R.id.tv_Store);
            viewHolder.price = (TextView) view.findViewById(R.id.tv_Price);
            viewHolder.image = (SquareImageView) view.findViewById(R.id.iv_Goods);
            // 13 dp converted to pixels and rounded: at density 2.0 this is 26 + 0.5 = 26.5, cast
            // to 26.
            int sideMargin = (int) ((this.context.getResources().getDisplayMetrics().density * 13.0f) + 0.5f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.base.getLayoutParams();
            // Even positions get the left margin and odd positions the right, so neighbouring rows
            // are inset from opposite sides.
            if (position % 2 == 0) {
                layoutParams.leftMargin = sideMargin;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = sideMargin;
            }
            viewHolder.base.setLayoutParams(layoutParams);
            this.imageLoader.load(goods.gdsImgUrl).into(viewHolder.image);
            if (goods.gdsNm != null) {
                viewHolder.name.setSelected(true);
                String str = goods.gdsNm;
                // Names over 17 characters are cut to their first 14 plus three dots, so the shown
                // text is at most 17 characters; a 20-character name becomes 14 characters +
                // "...".
                if (str != null && str.length() > 17) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(goods.gdsNm.substring(0, 14));
                    sb.append("...");
                    str = sb.toString();
                }
                viewHolder.name.setText(str);
            }
            // A price of zero or less leaves the price view empty, since resetText already cleared
            // it on reuse.
            if (goods.price > 0) {
                String formatNumberWithCommas = PointFormatter.formatNumberWithCommas("" + goods.price);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(formatNumberWithCommas);
                sb2.append("");
                SpannableString spannableString = new SpannableString(sb2.toString());
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
                // The span covers the whole formatted number and sets it to 15 density-independent
                // pixels; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                spannableString.setSpan(absoluteSizeSpan, 0, formatNumberWithCommas.length(), 33);
                viewHolder.price.setText(spannableString);
            }
            // Visibility is set in both branches, so a recycled row never keeps a stale store
            // label.
            if (!this.showStore || goods.brdNm == null) {
                viewHolder.store.setVisibility(View.GONE);
            } else {
                viewHolder.store.setText(goods.brdNm);
                viewHolder.store.setVisibility(View.VISIBLE);
            }
            viewHolder.base.setTag(goods);
            viewHolder.base.setOnClickListener(this.itemClickListener);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Models.GoodsDetail goods = (Models.GoodsDetail) this.items.get(i);
        // A null item returns the incoming convert view unchanged, which may itself be null.
        if (goods == null) {
            return view;
        }
        if (view == null) {
            // Inflated with attachToRoot false so the list view attaches the row itself; the new
            // holder goes into the tag for later reuse.
            view = this.inflater.inflate(R.layout.row_sikcon_goods, viewGroup, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.resetText();
        }
        bindView(i, view, goods, viewHolder);
        return view;
    }
}
