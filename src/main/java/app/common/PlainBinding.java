/*
 * Lets hand-written ViewDataBinding subclasses pass their constructor arguments up and inherit
 * no-op versions of the binding hooks.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base of the hand-kept bindings whose layouts hold no binding expressions: they only find their
 * views, so nothing is ever pending or executed and no variable or field is bound.
 */
public abstract class PlainBinding extends ViewDataBinding {

    protected PlainBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so callers never wait for a rebinding pass or trigger one.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false reports every variable id as unknown to this binding.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
