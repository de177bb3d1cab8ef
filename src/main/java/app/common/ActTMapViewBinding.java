package app.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mivedor.uticket.ui.custom.MyTopTitle;

/**
 * Holds the views of one layout as final fields, set once in the constructor and never changed.
 */
public abstract class ActTMapViewBinding extends ViewDataBinding {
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
     * The argument order must match the field list exactly; swapping two parameters of the same
     * type, such as two TextViews, compiles but binds the wrong views.
     */
    protected ActTMapViewBinding(Object bindingComponent, View root, int localFieldCount, MyTopTitle topTitle,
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
        // The ViewDataBinding super constructor must run before any field is assigned.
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
    }
}
