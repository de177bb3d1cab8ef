/*
 * Holds a transition's configuration: target lists, listeners and an optional epicenter callback,
 * with fluent setters that return this. Nothing here animates; run only reports start and end to
 * the listeners, and TransitionGroupUtil and TransitionSet are what call it. The getters hand out
 * the live lists, not copies, so targets by id, name or type are added through them. clone gives a
 * copy whose lists are separate but whose views, listeners and callback are shared.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transition between two view states: the views it targets (directly, or by id, transition name
 * or type), the listeners told when it runs, and where its motion is centred.
 */
public class TransitionBase implements Cloneable {
    private ArrayList<View> targets = new ArrayList<>();
    private ArrayList<Integer> targetIds = new ArrayList<>();
    private ArrayList<String> targetNames = new ArrayList<>();
    private ArrayList<Class<?>> targetTypes = new ArrayList<>();
    private ArrayList<TransitionListener> listeners = new ArrayList<>();
    /**
     * Null until it is set, and getEpicenterCallback then returns null rather than a default
     * callback.
     */
    private EpicenterCallback epicenterCallback;

    /** Told when a transition starts, ends, is cancelled, paused or resumed. */
    public interface TransitionListener {
        void onTransitionStart(TransitionBase transition);

        void onTransitionEnd(TransitionBase transition);

        void onTransitionCancel(TransitionBase transition);

        void onTransitionPause(TransitionBase transition);

        void onTransitionResume(TransitionBase transition);
    }

    /** Gives the point a transition's motion is centred on; by default none. */
    public abstract static class EpicenterCallback {
        public Rect onGetEpicenter(TransitionBase transition) {
            return null;
        }
    }

    public TransitionBase addTarget(View target) {
        this.targets.add(target);
        return this;
    }

    public TransitionBase removeTarget(View target) {
        // ArrayList.remove drops only the first occurrence, so a view added twice stays targeted
        // once.
        this.targets.remove(target);
        return this;
    }

    public List<View> getTargets() {
        return this.targets;
    }

    public List<Integer> getTargetIds() {
        return this.targetIds;
    }

    public List<String> getTargetNames() {
        return this.targetNames;
    }

    public List<Class<?>> getTargetTypes() {
        return this.targetTypes;
    }

    public TransitionBase addListener(TransitionListener listener) {
        // A listener added twice is told twice on each run.
        this.listeners.add(listener);
        return this;
    }

    public TransitionBase removeListener(TransitionListener listener) {
        this.listeners.remove(listener);
        return this;
    }

    public void setEpicenterCallback(EpicenterCallback epicenterCallback) {
        this.epicenterCallback = epicenterCallback;
    }

    public EpicenterCallback getEpicenterCallback() {
        return this.epicenterCallback;
    }

    /** Tells the listeners the transition started and then ended; a listener may remove itself. */
    void run() {
        // Iterating a copy lets a listener remove itself or others during its callback without a
        // ConcurrentModificationException; such changes take effect from the next loop.
        for (TransitionListener listener : new ArrayList<>(this.listeners)) {
            listener.onTransitionStart(this);
        }
        // Every listener hears start before any hears end; cancel, pause and resume are never sent
        // from here.
        for (TransitionListener listener : new ArrayList<>(this.listeners)) {
            listener.onTransitionEnd(this);
        }
    }

    /** A copy with its own target and listener lists. */
    @Override
    public TransitionBase clone() {
        try {
            // super.clone copies fields shallowly, so each list is replaced below; without that,
            // the copy and the original would share and change one list.
            TransitionBase copy = (TransitionBase) super.clone();
            copy.targets = new ArrayList<>(this.targets);
            copy.targetIds = new ArrayList<>(this.targetIds);
            copy.targetNames = new ArrayList<>(this.targetNames);
            copy.targetTypes = new ArrayList<>(this.targetTypes);
            copy.listeners = new ArrayList<>(this.listeners);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
