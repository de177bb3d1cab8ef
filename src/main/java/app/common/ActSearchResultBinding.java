/*
 * Binds the views of an inflated store search result layout to final fields. The public
 * constructor looks up every view by id under the root and passes them, in one fixed order, to the
 * protected constructor, which only stores them. The root is tagged last, after every field is
 * set. Field names often differ from the ids that fill them, so each field notes its id.
 */
package app.common;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

/**
 * Binding of act_search_result (the store search result screen), its views found by id.
 */
public class ActSearchResultBinding extends PlainBinding {

    /**
     * Filled from the view with id imgAll.
     */
    public final ImageView addCardIcon;

    /**
     * Filled from the view with id line.
     */
    public final ImageView addCardIcon2;

    /**
     * Filled from the view with id tvResultCount.
     */
    public final TextView autoPaymentText;

    /**
     * Filled from the view with id lyList.
     */
    public final RelativeLayout bottomContainer;

    /**
     * Filled from the view with id btnAll.
     */
    public final LinearLayout buttonRow;

    /**
     * Filled from the view with id btnFavor.
     */
    public final ImageButton backButton;

    /**
     * Filled from the view with id btnFilter.
     */
    public final ImageButton menuButton;

    /**
     * Filled from the view with id header.
     */
    public final MyTopTitle topTitle;

    /**
     * Filled from the view with id layout.
     */
    public final RelativeLayout topContainer;

    /**
     * Filled from the view with id none_layout.
     */
    public final RelativeLayout emptyLayout;

    /**
     * Filled from the view with id PARENT_LAYOUT.
     */
    public final RelativeLayout headerLayout;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    /**
     * Filled from the view with id txtAll.
     */
    public final TextView secondText;

    /**
     * Filled from the view with id lySwipe.
     */
    public final SwipeRefreshLayout swipeRefresh;

    /**
     * Filled from the view with id txt_none.
     */
    public final TextView thirdText;


    /**
     * Arguments come in the lookup order that the public constructor uses, not in field order.
     * Swapping two arguments of the same type, such as the two ImageButtons, would still compile
     * but would bind the wrong view.
     */
    protected ActSearchResultBinding(Object component, View root, int handlerCount, RelativeLayout headerLayout, LinearLayout buttonRow, ImageButton backButton, ImageButton menuButton, MyTopTitle topTitle, ImageView addCardIcon, RelativeLayout topContainer, ImageView addCardIcon2, RelativeLayout bottomContainer, SwipeRefreshLayout swipeRefresh, RelativeLayout emptyLayout, ProgressBar progressBar, RecyclerView recyclerView, TextView autoPaymentText, TextView secondText, TextView thirdText) {
        super(component, root, handlerCount);
        this.headerLayout = headerLayout;
        this.buttonRow = buttonRow;
        this.backButton = backButton;
        this.menuButton = menuButton;
        this.topTitle = topTitle;
        this.addCardIcon = addCardIcon;
        this.topContainer = topContainer;
        this.addCardIcon2 = addCardIcon2;
        this.bottomContainer = bottomContainer;
        this.swipeRefresh = swipeRefresh;
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.autoPaymentText = autoPaymentText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    /**
     * Binds an inflated act_search_result; each view is found by its id there. The filter,
     * favourite and "all" buttons keep the ids the screen's click listener switches on.
     */
    public ActSearchResultBinding(DataBindingComponent component, View root) {
        // A view missing from the layout makes findViewById return null, and its field stays null.
        // A view of another type makes its cast throw ClassCastException.
        this(component, root, 0,
                (RelativeLayout) root.findViewById(R.id.PARENT_LAYOUT),
                (LinearLayout) root.findViewById(R.id.btnAll),
                (ImageButton) root.findViewById(R.id.btnFavor),
                (ImageButton) root.findViewById(R.id.btnFilter),
                (MyTopTitle) root.findViewById(R.id.header),
                (ImageView) root.findViewById(R.id.imgAll),
                (RelativeLayout) root.findViewById(R.id.layout),
                (ImageView) root.findViewById(R.id.line),
                (RelativeLayout) root.findViewById(R.id.lyList),
                (SwipeRefreshLayout) root.findViewById(R.id.lySwipe),
                (RelativeLayout) root.findViewById(R.id.none_layout),
                (ProgressBar) root.findViewById(R.id.progressBar),
                (RecyclerView) root.findViewById(R.id.recyclerView),
                (TextView) root.findViewById(R.id.tvResultCount),
                (TextView) root.findViewById(R.id.txtAll),
                (TextView) root.findViewById(R.id.txt_none));
        setRootTag(root);
    }
}
