package app.common;

/**
 * View tag keys.
 */
abstract class TagIds {
    /** Key under which a container keeps its ViewGroupTag. */
    static final int VIEW_GROUP_TAG = androidx.fragment.R.id.special_effects_controller_view_tag;
}
