/*
 * Runs a transition synchronously on the caller's thread, before beginDelayedTransition returns.
 */
package app.common;

import android.view.ViewGroup;

/**
 * Starts transitions on a view group. The change is applied at once without animation, so the
 * transition's listeners hear its start and end right away.
 */
public abstract class TransitionGroupUtil {
    public static void beginDelayedTransition(ViewGroup sceneRoot, TransitionBase transition) {
        // A null root or transition is ignored; otherwise the root is not read at all.
        if (sceneRoot == null || transition == null) {
            return;
        }
        transition.run();
    }
}
