/*
 * Rows are built in code by StoreRow and rebound as the list scrolls. Each bind replaces the row's
 * click handlers, so a recycled row always acts on the store it now shows. The listener and dialog
 * are captured when a row binds, not when it is tapped. Call setActionListener before rows bind,
 * or call refresh afterwards.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Flat (ungrouped) store list: one row per store with its name, address and a favourite star.
 * The star adds or removes the favourite and a tap on the row opens the store, both through the
 * FlatActionListener; a long press opens the list screen's store dialog (branches, call, share...).
 */
public class FlatStoreAdapter extends RowListAdapter {

    public interface FlatActionListener {
        /** Removes the store from the favourites. */
        void onDelete(Models.StoreSummary store);

        /** Adds the store to the favourites. */
        void onPost(Models.StoreSummary store);

        /** Opens the store. */
        void onDetail(Models.StoreSummary store);
    }

    /**
     * Null until setActionListener is called; until then, star and row taps do nothing.
     */
    private FlatActionListener listener;
    /**
     * Null when the three-argument constructor is used; long presses then open nothing.
     */
    private StoreListAdapter storeDialog;

    /** glide and analytics are accepted from the screens; rows show text only. */
    public FlatStoreAdapter(Activity activity, RequestManager glide, FirebaseAnalytics analytics) {
    }

    /** storeDialog is the list screen's store dialog, shown on a long press of a row. */
    public FlatStoreAdapter(Activity activity, RequestManager glide, FirebaseAnalytics analytics, StoreListAdapter storeDialog) {
        this(activity, glide, analytics);
        this.storeDialog = storeDialog;
    }

    /**
     * Takes effect only for rows bound after this call; call refresh to rebind the rows already
     * visible.
     */
    public void setActionListener(FlatActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without notifying the list, so call refresh for the new rows to appear.
     */
    public void addItems(ArrayList list) {
        items.addAll(list);
    }

    /** Redraws every row, e.g. after a page was added or a favourite changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row has the same type, so viewType is ignored.
        StoreRow row = new StoreRow(parent.getContext());
        // Sets RecyclerView params explicitly so the row spans the list's width and wraps its
        // height.
        row.view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StoreViewHolder(row);
    }

    /**
     * Casts the item at position to StoreSummary, so items must hold only StoreSummary objects;
     * any other type throws ClassCastException here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StoreViewHolder) holder).row.bind((Models.StoreSummary) items.get(position), listener, storeDialog);
    }

    /**
     * Keeps the StoreRow so that binding reaches its views directly.
     */
    static class StoreViewHolder extends RecyclerView.ViewHolder {
        final StoreRow row;

        StoreViewHolder(StoreRow row) {
            super(row.view);
            this.row = row;
        }
    }

    /**
     * Views of one store row, shared with GroupedStoreAdapter's child rows.
     */
    static class StoreRow {
        final LinearLayout view;
        final TextView nameText;
        final TextView addressText;
        final TextView favoriteButton;

        /**
         * Lays out a weighted text column and a star at the right edge, with 15dp padding all
         * round.
         */
        StoreRow(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int pad = DisplayUtil.dpToPx(context, 15, true);
            view.setPadding(pad, pad, pad, pad);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(context);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            nameText.setTextSize(15);
            addressText = new TextView(context);
            addressText.setTextSize(12);
            texts.addView(nameText);
            texts.addView(addressText);
            // Zero width with weight 1 lets the text column fill whatever space the star leaves,
            // so long names never push the star out of the row.
            view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            favoriteButton = new TextView(context);
            favoriteButton.setTextSize(20);
            // Left padding only, to separate the star from the texts.
            favoriteButton.setPadding(pad, 0, 0, 0);
            view.addView(favoriteButton);
        }

        /** A filled star marks a favourite ("Y"); tapping it asks for the opposite state. */
        void bind(final Models.StoreSummary store, final FlatActionListener listener, final StoreListAdapter storeDialog) {
            nameText.setText(store.strNm);
            addressText.setText(store.addr);
            // Anything other than exactly "Y", including null, counts as not a favourite.
            final boolean favorite = "Y".equals(store.favYn);
            favoriteButton.setText(favorite ? "★" : "☆");
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The glyph is not changed here; it flips only after the store's favYn changes
                    // and the row is rebound.
                    if (listener == null) {
                        return;
                    }
                    // favorite is captured at bind, so repeated taps before a rebind keep sending
                    // the same request.
                    if (favorite) {
                        listener.onDelete(store);
                    } else {
                        listener.onPost(store);
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDetail(store);
                    }
                }
            });
            // When there is no dialog, returning false leaves the press unconsumed, so releasing
            // it still fires the row's click and opens the store.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (storeDialog != null) {
                        storeDialog.showItem(store);
                    }
                    return storeDialog != null;
                }
            });
        }
    }
}
