/*
 * Keeps references to views under one inflated root so callers reach them through fields instead
 * of repeated lookups. The public constructor is the entry point: it calls the protected one with
 * a local field count of zero and a null for every view in the parameter list, then tags the root.
 * The protected constructor hands the component, root and count to PlainBinding and copies the
 * passed views. It then looks up the remaining views by resource id under root.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

/**
 * Holds the views of one layout as final fields, set once in the constructor and never changed.
 * It is also the binding of act_tmapview itself: the fields from loadingView on are the views of
 * that layout, found by id.
 */
public class ActTmapviewBinding extends PlainBinding {
    /**
     * topTitle through dividerView are filled from constructor arguments in declaration order. The
     * protected constructor's parameters must keep this same order. Many of them share a type,
     * such as thirteen TextViews in a row, so a swapped pair still compiles and binds the wrong
     * view.
     */
    public final MyTopTitle topTitle;
    public final ImageView iconBack;
    public final ImageView iconHome;
    public final ImageView iconMenu;
    public final ImageView iconSearch;
    public final ImageView iconShare;
    public final ImageView iconCart;
    public final ImageView iconAlert;
    public final ImageView iconClose;
    public final RelativeLayout headerLayout;
    public final RelativeLayout bodyLayout;
    public final LinearLayout footerLayout;
    public final RelativeLayout panelLeft;
    public final RelativeLayout panelRight;
    public final RelativeLayout panelTop;
    public final LinearLayout rowFirst;
    public final LinearLayout rowSecond;
    public final LinearLayout rowThird;
    public final LinearLayout rowFourth;
    public final ProgressBar loadingBar;
    public final RecyclerView pointList;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView amountText;
    public final TextView statusText;
    public final TextView noticeText;
    public final TextView footerText;
    public final TextView balanceText;
    public final TextView pointText;
    public final TextView emptyText;
    public final TextView labelText;
    public final TextView valueText;
    public final TextView hintText;
    public final View dividerView;
    /**
     * Each looked-up field gets findViewById's generic result, cast to the field's declared type
     * at assignment. A view with a matching id but a different class throws ClassCastException
     * while the binding is built. An id that is not found under root leaves the field null.
     */
    public final View loadingView;
    public final ViewGroup mapContainer;
    /**
     * Has the same type as topTitle but comes from an id lookup rather than an argument. Under the
     * public constructor topTitle is null and toolbar holds the layout's title view.
     */
    public final MyTopTitle toolbar;
    public final View resetButton;
    public final View recenterButton;
    public final View myLocationButton;
    /**
     * Same type as pointList, but looked up by id. Under the public constructor it is the only
     * list that can be non-null.
     */
    public final RecyclerView storeListView;
    public final View closeListButton;
    public final View bottomPanel;
    public final View storeInfoLayout;
    public final View imageBackground;
    public final ImageView storeImage;
    public final View noImageView;
    public final TextView storeTitleText;
    public final TextView storeNameText;
    public final TextView addressText;
    public final TextView openTimeText;
    /**
     * The seven day tags are separate fields, each found by its own id. Code that walks the week
     * must name all seven.
     */
    public final TextView tagMonday;
    public final TextView tagTuesday;
    public final TextView tagWednesday;
    public final TextView tagThursday;
    public final TextView tagFriday;
    public final TextView tagSaturday;
    public final TextView tagSunday;
    public final View callButton;
    public final View storeInfoButton;
    public final View payButton;
    public final View routeButton;

    protected ActTmapviewBinding(Object bindingComponent, View root, int localFieldCount, MyTopTitle topTitle,
                                 ImageView iconBack,
                                 ImageView iconHome,
                                 ImageView iconMenu,
                                 ImageView iconSearch,
                                 ImageView iconShare,
                                 ImageView iconCart,
                                 ImageView iconAlert,
                                 ImageView iconClose,
                                 RelativeLayout headerLayout,
                                 RelativeLayout bodyLayout,
                                 LinearLayout footerLayout,
                                 RelativeLayout panelLeft,
                                 RelativeLayout panelRight,
                                 RelativeLayout panelTop,
                                 LinearLayout rowFirst,
                                 LinearLayout rowSecond,
                                 LinearLayout rowThird,
                                 LinearLayout rowFourth,
                                 ProgressBar loadingBar,
                                 RecyclerView pointList,
                                 TextView titleText,
                                 TextView subtitleText,
                                 TextView dateText,
                                 TextView amountText,
                                 TextView statusText,
                                 TextView noticeText,
                                 TextView footerText,
                                 TextView balanceText,
                                 TextView pointText,
                                 TextView emptyText,
                                 TextView labelText,
                                 TextView valueText,
                                 TextView hintText,
                                 View dividerView) {
        // Java requires the super call first, so the field assignments below run only after
        // PlainBinding has received the component, root and count.
        super(bindingComponent, root, localFieldCount);
        this.topTitle = topTitle;
        this.iconBack = iconBack;
        this.iconHome = iconHome;
        this.iconMenu = iconMenu;
        this.iconSearch = iconSearch;
        this.iconShare = iconShare;
        this.iconCart = iconCart;
        this.iconAlert = iconAlert;
        this.iconClose = iconClose;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.panelLeft = panelLeft;
        this.panelRight = panelRight;
        this.panelTop = panelTop;
        this.rowFirst = rowFirst;
        this.rowSecond = rowSecond;
        this.rowThird = rowThird;
        this.rowFourth = rowFourth;
        this.loadingBar = loadingBar;
        this.pointList = pointList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.amountText = amountText;
        this.statusText = statusText;
        this.noticeText = noticeText;
        this.footerText = footerText;
        this.balanceText = balanceText;
        this.pointText = pointText;
        this.emptyText = emptyText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.hintText = hintText;
        this.dividerView = dividerView;
        // root must be non-null here because every lookup below dereferences it. The lookups run
        // after the argument copies and do not depend on them.
        this.loadingView = root.findViewById(R.id.loadingView);
        this.mapContainer = root.findViewById(R.id.mapContainer);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.resetButton = root.findViewById(R.id.resetButton);
        this.recenterButton = root.findViewById(R.id.recenterButton);
        this.myLocationButton = root.findViewById(R.id.myLocationButton);
        this.storeListView = root.findViewById(R.id.storeListView);
        // The close bar is the view that bottomPanel is placed above by id.
        this.closeListButton = root.findViewById(R.id.lyCloseList);
        this.bottomPanel = root.findViewById(R.id.bottomPanel);
        this.storeInfoLayout = root.findViewById(R.id.storeInfoLayout);
        this.imageBackground = root.findViewById(R.id.imageBackground);
        this.storeImage = root.findViewById(R.id.storeImage);
        this.noImageView = root.findViewById(R.id.noImageView);
        this.storeTitleText = root.findViewById(R.id.storeTitleText);
        this.storeNameText = root.findViewById(R.id.storeNameText);
        this.addressText = root.findViewById(R.id.addressText);
        this.openTimeText = root.findViewById(R.id.openTimeText);
        this.tagMonday = root.findViewById(R.id.tagMonday);
        this.tagTuesday = root.findViewById(R.id.tagTuesday);
        this.tagWednesday = root.findViewById(R.id.tagWednesday);
        this.tagThursday = root.findViewById(R.id.tagThursday);
        this.tagFriday = root.findViewById(R.id.tagFriday);
        this.tagSaturday = root.findViewById(R.id.tagSaturday);
        this.tagSunday = root.findViewById(R.id.tagSunday);
        this.callButton = root.findViewById(R.id.callButton);
        this.storeInfoButton = root.findViewById(R.id.storeInfoButton);
        this.payButton = root.findViewById(R.id.payButton);
        this.routeButton = root.findViewById(R.id.routeButton);
    }

    /**
     * Binds an inflated act_tmapview. The views of the older field list above are not part of
     * that layout and stay null.
     */
    public ActTmapviewBinding(DataBindingComponent bindingComponent, View root) {
        // Passes 0 as the local field count, then positional nulls for the view parameters: twelve
        // on this line, fifteen on the next and eight on the last, 35 in all. This matches
        // topTitle through dividerView one for one. Adding or removing a parameter means changing
        // this count too.
        this(bindingComponent, root, 0, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null);
        // Runs only after the delegated constructor has assigned every final field, so the binding
        // is complete when the root is tagged.
        setRootTag(root);
    }
}
