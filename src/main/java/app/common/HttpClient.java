/*
 * Interface with two callbacks, each receiving a SelectionSource and an index.
 */
package app.common;

public interface HttpClient {
    void onSelectionChanged(SelectionSource source, int index, boolean selected);

    void onSelectionCleared(SelectionSource source, int index);
}
