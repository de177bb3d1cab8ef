/*
 * An ArrayMap from any key to any value; the capacity constructor presizes its arrays.
 */
package app.common;

import androidx.collection.ArrayMap;

/**
 * Map kept in two arrays, small for few entries.
 */
final class CompactMap extends ArrayMap<Object, Object> {
    CompactMap() {
    }

    CompactMap(int capacity) {
        super(capacity);
    }
}
