/*
 * Data-binding base that keeps fixed references to the views of one list row: two images, a
 * container layout, six text views and a divider.
 */
package app.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ListItemBinding extends ViewDataBinding {

    public final ImageView imageFirst;
    public final ImageView imageSecond;
    
    public final LinearLayout layoutContainer;
    
    public final TextView textFirst;
    public final TextView textSecond;
    public final TextView textThird;
    public final TextView textFourth;
    public final TextView textFifth;
    public final TextView textSixth;
    
    public final View dividerView;
    
    /**
     * Subclasses pass in the row's views, and this constructor only stores them.
     */
    protected ListItemBinding(Object _bindingComponent, View _root, int localFieldCount,

            ImageView imageFirst, ImageView imageSecond, LinearLayout layoutContainer,
            
            TextView textFirst, TextView textSecond, TextView textThird, TextView textFourth, TextView textFifth,
            TextView textSixth, View dividerView) {
        // The superclass receives the binding component, root view and local field count before
        // the view fields are assigned. Because the fields are final, each one must be set here
        // exactly once.
        super(_bindingComponent, _root, localFieldCount);
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.layoutContainer = layoutContainer;
        this.textFirst = textFirst;
        this.textSecond = textSecond;
        this.textThird = textThird;
        this.textFourth = textFourth;
        this.textFifth = textFifth;
        this.textSixth = textSixth;
        this.dividerView = dividerView;
    }
    
}
