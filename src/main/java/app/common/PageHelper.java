/*
 * Stores the one Delegate that builds a page's view. setDelegate replaces it, and the static
 * getDelegate reads it back from a given helper, returning null until setDelegate has run.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the delegate that creates a page's content view once it exists.
 */
final class PageHelper {
    /** Creates the page's view. */
    interface Delegate {
        View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);
    }

    private Delegate delegate;

    void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    static Delegate getDelegate(PageHelper helper) {
        return helper.delegate;
    }
}
