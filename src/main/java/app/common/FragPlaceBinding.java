/*
 * Holds final references to the frag_place views. They are assigned once in the constructor, from
 * the view array the implementation maps, and are never reassigned. The constructor's parameter
 * order differs from the field declaration order. A new view must therefore go into both this
 * parameter list and the subclass's argument list, at matching positions.
 */
package app.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.ui.custom.AnimatedExpandableListView;

/**
 * Binding base of frag_place (the store list tab): the views StoreListFragment drives, in the
 * order FragPlaceBindingImpl maps them from the layout's ids.
 */
public abstract class FragPlaceBinding extends ViewDataBinding {
    /** Root of the layout (the view tagged layout/frag_place_0). */
    public final RelativeLayout rootLayout;
    /** The "all stores" toggle with its icon and label. */
    public final LinearLayout btnList;
    public final ImageView ivList;
    public final TextView tvList;
    public final Button btnCategory;
    public final RelativeLayout layoutCategory;
    public final ImageButton btnFavorite;
    public final ImageButton btnFilter;
    public final ImageButton btnMap;
    public final ImageButton btnSort;
    public final RelativeLayout header;
    public final RelativeLayout layoutTop;
    public final LinearLayout layoutOptions;
    /** Line under the list, shown together with the empty message. */
    public final ImageView emptyFooter;
    /** Category groups, used when the list is grouped. */
    public final AnimatedExpandableListView listGroups;
    /** Flat store list, used when the list is not grouped. */
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerStores;
    public final RelativeLayout layoutEmpty;
    public final TextView tvEmpty;
    public final ProgressBar layoutLoading;

    /**
     * localFieldCount is the number of observable fields the binding tracks; FragPlaceBindingImpl
     * passes 0. Swapping two parameters of the same type, such as btnFavorite and btnFilter, still
     * compiles but wires the wrong view to each field.
     */
    protected FragPlaceBinding(Object bindingComponent, View root, int localFieldCount,
            RelativeLayout rootLayout, LinearLayout btnList, Button btnCategory, ImageButton btnFavorite,
            ImageButton btnFilter, AnimatedExpandableListView listGroups, RelativeLayout header,
            ImageButton btnMap, ImageButton btnSort, ImageView ivList, RelativeLayout layoutTop,
            ImageView emptyFooter, LinearLayout layoutOptions, SwipeRefreshLayout swipeRefresh,
            RelativeLayout layoutEmpty, ProgressBar layoutLoading, RecyclerView recyclerStores,
            RelativeLayout layoutCategory, TextView tvList, TextView tvEmpty) {
        // The base constructor runs before any field below is assigned, so nothing it calls can
        // read these views.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.btnList = btnList;
        this.btnCategory = btnCategory;
        this.btnFavorite = btnFavorite;
        this.btnFilter = btnFilter;
        this.listGroups = listGroups;
        this.header = header;
        this.btnMap = btnMap;
        this.btnSort = btnSort;
        this.ivList = ivList;
        this.layoutTop = layoutTop;
        this.emptyFooter = emptyFooter;
        this.layoutOptions = layoutOptions;
        this.swipeRefresh = swipeRefresh;
        this.layoutEmpty = layoutEmpty;
        this.layoutLoading = layoutLoading;
        this.recyclerStores = recyclerStores;
        this.layoutCategory = layoutCategory;
        this.tvList = tvList;
        this.tvEmpty = tvEmpty;
    }

    /** frag_place declares no binding variables. */
    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller the variable id was not accepted, so setting any
        // variable has no effect.
        return false;
    }

    /** No observable fields are bound, so no change needs a rebind. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
