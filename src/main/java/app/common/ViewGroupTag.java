package app.common;

import android.view.ViewGroup;

/**
 * View Group Tag base class.
 *
 */
public abstract class ViewGroupTag {
    /**
     * Reads the view group tag.
     *
     * @param viewGroup the view group
     * @return always null
     */
    public static ViewGroupTag from(ViewGroup viewGroup) {
        Checks.consume(viewGroup.getTag(TagIds.VIEW_GROUP_TAG));
        return null;
    }

    /**
     * Attach view group tag.
     *
     * @param viewGroup       the view group
     * @param viewGroupTag the view group tag
     */
    static void attach(ViewGroup viewGroup, ViewGroupTag viewGroupTag) {
        viewGroup.setTag(TagIds.VIEW_GROUP_TAG, viewGroupTag);
    }
}
