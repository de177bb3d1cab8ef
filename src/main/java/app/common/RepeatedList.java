/*
 * Marks a message's repeated field list that may become read-only.
 */
package app.common;

import java.util.List;

/**
 * Repeated field of a lite message: a list that can be frozen once its message is built.
 */
public interface RepeatedList<E> extends List<E> {
    boolean isModifiable();
}
