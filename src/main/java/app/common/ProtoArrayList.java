/*
 * Extends ArrayList and adds one flag that makeImmutable clears. Each overridden mutator calls
 * ensureModifiable before delegating, so the check runs before any element moves. EMPTY is frozen
 * in the static block right after it is created.
 */
package app.common;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Array-backed repeated field; every change throws UnsupportedOperationException once it is made
 * immutable.
 */
final class ProtoArrayList<E> extends ArrayList<E> implements PrimitiveList<E>, MessageList<E>, ItemList<E>, ProtoFieldList<E> {
    /** Shared frozen empty list that every new message starts with. */
    static final ProtoArrayList<Object> EMPTY = new ProtoArrayList<>();

    static {
        EMPTY.makeImmutable();
    }

    /**
     * Starts true, and makeImmutable only ever sets it to false, so a frozen list never becomes
     * changeable again.
     */
    private boolean modifiable = true;

    ProtoArrayList() {
    }

    /**
     * Copies the given collection's elements into a new list that is still modifiable.
     */
    ProtoArrayList(Collection<? extends E> items) {
        super(items);
    }

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    void makeImmutable() {
        modifiable = false;
    }

    private void ensureModifiable() {
        if (!modifiable) {
            // Thrown before super is called, so a rejected call leaves the size and contents
            // unchanged.
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean add(E element) {
        ensureModifiable();
        return super.add(element);
    }

    @Override
    public void add(int index, E element) {
        ensureModifiable();
        super.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends E> items) {
        ensureModifiable();
        return super.addAll(items);
    }

    @Override
    public E remove(int index) {
        ensureModifiable();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object element) {
        ensureModifiable();
        return super.remove(element);
    }

    @Override
    public E set(int index, E element) {
        ensureModifiable();
        return super.set(index, element);
    }

    @Override
    public void clear() {
        ensureModifiable();
        super.clear();
    }
}
