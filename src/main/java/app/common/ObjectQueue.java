/*
 * Package-private queue contract: offer, poll and filling an array from an offset.
 */
package app.common;

interface ObjectQueue {
    boolean offer(Object element);

    Object poll();

    void fillArray(Object[] array, int offset);
}
