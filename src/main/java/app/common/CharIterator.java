/*
 * Walks a JsonString one character at a time and wraps each character in a new single-character
 * JsonString. The length is read from the source on every hasNext and next call.
 */
package app.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class CharIterator implements Iterator {
    final JsonString source;

    private int index = 0;

    CharIterator(JsonString jsonString) {
        this.source = jsonString;
    }

    @Override
    public final boolean hasNext() {
        return this.index < JsonString.stringOf(this.source).length();
    }

    @Override
    public final Object next() {
        int idx = this.index;
        JsonString recv = this.source;
        if (idx < JsonString.stringOf(recv).length()) {
            int idx2 = this.index;
            this.index = idx2 + 1;
            // For the source "ab", the first call returns JsonString("a") and moves index to 1,
            // and the second returns "b". A third call throws NoSuchElementException.
            String str = String.valueOf(JsonString.stringOf(recv).charAt(idx2));
            return new JsonString(str);
        }
        throw new NoSuchElementException();
    }
}
