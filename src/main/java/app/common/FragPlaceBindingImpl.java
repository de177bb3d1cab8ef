/*
 * Maps the frag_place view tree into the binding. VIEW_ID_INDEX gives each view id its slot,
 * mapBindings fills a 20-slot array from root with the root in slot 0, and the private constructor
 * hands the slots to FragPlaceBinding. Binding state is a single dirty-flag word guarded by this.
 * invalidateAll marks it and requests a rebind, executeBindings clears it, and since there are no
 * variables nothing else is updated.
 */
package app.common;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mivedor.uticket.R;

public class FragPlaceBindingImpl extends FragPlaceBinding {
    /**
     * Holds slots 1 to 19; slot 0 is the root. Each index here must match the array index cast in
     * the private constructor.
     */
    private static final SparseIntArray VIEW_ID_INDEX;
    static {
        VIEW_ID_INDEX = new SparseIntArray();
        VIEW_ID_INDEX.put(R.id.header, 1);
        VIEW_ID_INDEX.put(R.id.layout, 2);
        VIEW_ID_INDEX.put(R.id.btnAll, 3);
        VIEW_ID_INDEX.put(R.id.imgAll, 4);
        VIEW_ID_INDEX.put(R.id.txtAll, 5);
        VIEW_ID_INDEX.put(R.id.rlCategory, 6);
        VIEW_ID_INDEX.put(R.id.btnCategory, 7);
        VIEW_ID_INDEX.put(R.id.llOptions, 8);
        VIEW_ID_INDEX.put(R.id.iBtnMap, 9);
        VIEW_ID_INDEX.put(R.id.iBtnSort, 10);
        VIEW_ID_INDEX.put(R.id.btnFilter, 11);
        VIEW_ID_INDEX.put(R.id.btnFavor, 12);
        VIEW_ID_INDEX.put(R.id.line, 13);
        VIEW_ID_INDEX.put(R.id.expandableListView, 14);
        VIEW_ID_INDEX.put(R.id.lySwipe, 15);
        VIEW_ID_INDEX.put(R.id.recyclerView, 16);
        VIEW_ID_INDEX.put(R.id.none_layout, 17);
        VIEW_ID_INDEX.put(R.id.txt_none, 18);
        VIEW_ID_INDEX.put(R.id.progressBar, 19);
    }
    /**
     * Starts at -1, with all bits set, so the binding counts as pending before the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a pass only clears the flags;
            // hasPendingBindings then reports false.
            mDirtyFlags = 0L;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Check if there are any pending rebind request or not
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value marks a pending rebind; only bit 1 is used.
            mDirtyFlags = 1L;
        }
        // Schedules executeBindings to run later.
        requestRebind();
    }
    public FragPlaceBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 20 is the slot count, the root plus the 19 indexed ids; it must grow whenever
        // VIEW_ID_INDEX gains an id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, null, VIEW_ID_INDEX));
    }
    private FragPlaceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.Button) bindings[7]
                , (android.widget.ImageButton) bindings[12]
                , (android.widget.ImageButton) bindings[11]
                , (com.mivedor.uticket.ui.custom.AnimatedExpandableListView) bindings[14]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.ImageButton) bindings[9]
                , (android.widget.ImageButton) bindings[10]
                    , (ImageView) bindings[4]
                    , (RelativeLayout) bindings[2]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.LinearLayout) bindings[8]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[15]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.widget.ProgressBar) bindings[19]
                , (androidx.recyclerview.widget.RecyclerView) bindings[16]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[18]
                );
        // Clears the root's plain tag, which mapBindings used to find it, before setRootTag tags
        // the root with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first pass.
        invalidateAll();
    }
}
