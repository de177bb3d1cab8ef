/*
 * Draws a store list grouped by category in an AnimatedExpandableListView. Each category gets a
 * header with its name, its store count and an arrow, and under it the stores of that category in
 * FlatStoreAdapter's StoreRow. groups holds the Models.Category headers, and storeLists holds one
 * list of Models.StoreSummary per header at the same index. The arrow only reports onExpand or
 * onCollapse to the GroupedActionListener, which decides whether the group actually opens. Row
 * taps go to the same listener and to the store dialog, through StoreRow.bind.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.ui.custom.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * Store list grouped by category: a header per category (name, store count and an arrow that
 * opens or closes it) over the stores of that category, drawn like FlatStoreAdapter's rows. groups
 * and storeLists are the list screen's own lists and stay parallel by index.
 */
public class GroupedStoreAdapter extends AnimatedExpandableListView.AnimatedAdapter {

    /** Row actions as in FlatActionListener, plus the header arrow opening or closing a group. */
    public interface GroupedActionListener extends FlatStoreAdapter.FlatActionListener {
        void onExpand(int groupPosition);

        void onCollapse(int groupPosition);
    }

    private Context context;
    /**
     * Each entry is a Models.Category, read by index in getGroupView.
     */
    private ArrayList groups;
    /**
     * Entry i is the list of stores for groups entry i. It may be shorter than groups while stores
     * are still loading.
     */
    private ArrayList storeLists;
    /**
     * May be null, and then the arrow does nothing. The null is also passed on to each
     * StoreRow.bind.
     */
    private GroupedActionListener listener;
    private StoreListAdapter storeDialog;

    /** app, glide and analytics are accepted from the list screen; the store dialog shows on a long press, as for FlatStoreAdapter. */
    public GroupedStoreAdapter(MyApp app, Activity activity, Context context, ArrayList groups, ArrayList storeLists,
            RequestManager glide, FirebaseAnalytics analytics, StoreListAdapter storeDialog) {
        this.context = context;
        this.groups = groups;
        this.storeLists = storeLists;
        // Handed to every child row at bind time, so that a long press can open it.
        this.storeDialog = storeDialog;
    }

    public void setActionListener(GroupedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id, which fits hasStableIds returning false.
        return groupPosition;
    }

    /** A group whose stores have not been loaded yet has no children. */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Example: with 3 groups and only 2 store lists loaded, group 2 reports 0 children instead
        // of reading past the end of storeLists.
        return groupPosition < storeLists.size() ? ((ArrayList) storeLists.get(groupPosition)).size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The positions must lie within the counts above, because there is no bounds guard here.
        return ((ArrayList) storeLists.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeader header;
        // A new header is built only when no view can be reused. The GroupHeader is kept in the
        // view's tag so a recycled view can find its text views again.
        if (convertView == null) {
            header = new GroupHeader(context);
            convertView = header.view;
            convertView.setTag(header);
        } else {
            header = (GroupHeader) convertView.getTag();
        }
        Models.Category group = (Models.Category) groups.get(groupPosition);
        header.nameText.setText(group.cateNm);
        header.countText.setText(String.valueOf(group.cnt));
        // The arrow shows the state the list reports: up when the group is open, down when it is
        // closed.
        header.arrowButton.setText(isExpanded ? "▲" : "▼");
        // Replaced on every bind because groupPosition and isExpanded are captured, and a recycled
        // header may now belong to another group or state.
        header.arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A tap asks the listener for the opposite of the current state. The adapter
                // itself never opens or closes a group.
                if (isExpanded) {
                    listener.onCollapse(groupPosition);
                } else {
                    listener.onExpand(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FlatStoreAdapter.StoreRow row;
        if (convertView == null) {
            row = new FlatStoreAdapter.StoreRow(context);
            // A child of a list view needs AbsListView layout params, and full width lets the row
            // span the list.
            row.view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView = row.view;
            convertView.setTag(row);
        } else {
            row = (FlatStoreAdapter.StoreRow) convertView.getTag();
        }
        // Rebinding on every call refreshes a recycled row with this child's store, listener and
        // dialog.
        row.bind((Models.StoreSummary) getChild(groupPosition, childPosition), listener, storeDialog);
        return convertView;
    }

    /** Header views: category name, its store count and the open/close arrow. */
    static class GroupHeader {
        final LinearLayout view;
        final TextView nameText;
        final TextView countText;
        final TextView arrowButton;

        GroupHeader(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            // Set here because the header goes straight into the list view.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Converts 15 dp to pixels. The same value pads all four sides and spaces the arrow,
            // and half of it spaces the count.
            int pad = DisplayUtil.dpToPx(context, 15, true);
            view.setPadding(pad, pad, pad, pad);
            nameText = new TextView(context);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            nameText.setTextSize(16);
            view.addView(nameText);
            countText = new TextView(context);
            countText.setPadding(pad / 2, 0, 0, 0);
            // Weight 1 with width 0 makes the count take up the spare width, so the arrow sits at
            // the right edge.
            view.addView(countText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            arrowButton = new TextView(context);
            arrowButton.setPadding(pad, 0, 0, 0);
            view.addView(arrowButton);
        }
    }
}
