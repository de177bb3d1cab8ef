/*
 * Copies an Iterable into a List one element at a time and rejects null elements rather than
 * storing them.
 */
package app.common;

import java.util.List;

/**
 * Helpers shared by the generated messages.
 */
abstract class MessageSupport {
    /**
     * Appends every value to the list; a null value throws NullPointerException, as repeated fields
     * hold no nulls.
     */
    static void addAll(Iterable values, List list) {
        for (Object value : values) {
            if (value == null) {
                // The index is the list's size at this point, so a list of 2 given [a, null]
                // reports index 3, and a stays added.
                throw new NullPointerException("Element at index " + list.size() + " is null.");
            }
            list.add(value);
        }
    }
}
