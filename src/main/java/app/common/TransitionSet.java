/*
 * Groups child transitions with an ordering flag; running the set runs each child fully, start and
 * end, before the set's own listeners are told.
 */
package app.common;

import java.util.ArrayList;

/**
 * A transition made of child transitions that run together (ordering 0) or one after another
 * (ordering 1).
 */
public class TransitionSet extends TransitionBase {
    public static final int ORDERING_TOGETHER = 0;
    public static final int ORDERING_SEQUENTIAL = 1;

    private ArrayList<TransitionBase> transitions = new ArrayList<>();
    /**
     * Starts as together; setOrdering rejects any value other than 0 and 1 with
     * IllegalArgumentException.
     */
    private int ordering = ORDERING_TOGETHER;

    public TransitionSet addTransition(TransitionBase transition) {
        this.transitions.add(transition);
        return this;
    }

    public int getTransitionCount() {
        return this.transitions.size();
    }

    public TransitionBase getTransitionAt(int index) {
        // An out-of-range index, negative included, gives null instead of throwing.
        return index < 0 || index >= this.transitions.size() ? null : this.transitions.get(index);
    }

    public TransitionSet setOrdering(int ordering) {
        if (ordering != ORDERING_TOGETHER && ordering != ORDERING_SEQUENTIAL) {
            throw new IllegalArgumentException("Invalid parameter for TransitionSet ordering: " + ordering);
        }
        this.ordering = ordering;
        return this;
    }

    public int getOrdering() {
        return this.ordering;
    }

    /** Runs the children in order, then tells this set's own listeners. */
    @Override
    void run() {
        // A copy of the child list is iterated, so a child added during a run only runs the next
        // time.
        for (TransitionBase transition : new ArrayList<>(this.transitions)) {
            transition.run();
        }
        super.run();
    }

    @Override
    public TransitionSet clone() {
        // Each child is cloned too, so editing a child of the copy leaves the original's children
        // alone; the set's own inherited lists were already split by TransitionBase.clone.
        TransitionSet copy = (TransitionSet) super.clone();
        copy.transitions = new ArrayList<>();
        for (TransitionBase transition : this.transitions) {
            copy.transitions.add(transition.clone());
        }
        return copy;
    }
}
