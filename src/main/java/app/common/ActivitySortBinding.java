/*
 * Holds the sort picker's views in final fields, each looked up once by id under the inflated
 * root. The rows and buttons are plain Views, so any layout type can back them. The radio images
 * are ImageViews, so their ids must name ImageViews or the assignment throws ClassCastException.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;

import com.mivedor.uticket.R;

/**
 * Binding of activity_sort (the store sort picker): the four sort rows with their radio images,
 * the close and confirm buttons and the location progress, found by id.
 */
public class ActivitySortBinding extends PlainBinding {
    public final View btnClose;
    public final View btnSortDefault;
    public final View btnSortAsc;
    public final View btnSortDesc;
    public final View btnSortDistance;
    public final ImageView ivRadioDefault;
    public final ImageView ivRadioAsc;
    public final ImageView ivRadioDesc;
    public final ImageView ivRadioDistance;
    public final View btnConfirm;
    /** Shown while the current location is being found for the distance sort. */
    public final View progressLocation;

    /**
     * Every field is set before the root is tagged. An id that is absent from the layout leaves
     * its field null.
     */
    public ActivitySortBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.btnClose = root.findViewById(R.id.btnClose);
        this.btnSortDefault = root.findViewById(R.id.btnSortDefault);
        this.btnSortAsc = root.findViewById(R.id.btnSortAsc);
        this.btnSortDesc = root.findViewById(R.id.btnSortDesc);
        this.btnSortDistance = root.findViewById(R.id.btnSortDistance);
        this.ivRadioDefault = root.findViewById(R.id.ivRadioDefault);
        this.ivRadioAsc = root.findViewById(R.id.ivRadioAsc);
        this.ivRadioDesc = root.findViewById(R.id.ivRadioDesc);
        this.ivRadioDistance = root.findViewById(R.id.ivRadioDistance);
        this.btnConfirm = root.findViewById(R.id.btnConfirm);
        this.progressLocation = root.findViewById(R.id.progressLocation);
        setRootTag(root);
    }
}
