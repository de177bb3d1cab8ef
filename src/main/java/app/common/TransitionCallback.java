/*
 * Only onTransitionStart and onTransitionEnd are ever sent by TransitionBase.run, so overriding
 * cancel, pause or resume takes effect only if other code calls them.
 */
package app.common;

/**
 * TransitionListener whose methods do nothing; subclasses override the ones they need.
 */
public abstract class TransitionCallback implements TransitionBase.TransitionListener {
    @Override
    public void onTransitionStart(TransitionBase transition) {
    }

    @Override
    public void onTransitionEnd(TransitionBase transition) {
    }

    @Override
    public void onTransitionCancel(TransitionBase transition) {
    }

    @Override
    public void onTransitionPause(TransitionBase transition) {
    }

    @Override
    public void onTransitionResume(TransitionBase transition) {
    }
}
