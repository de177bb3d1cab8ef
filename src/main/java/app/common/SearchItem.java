/*
 * Holds one suggestion's display name, shown by SearchAdapter.
 */
package app.common;

/**
 * One store name suggestion of the search screen.
 */
public class SearchItem {
    public String name;

    public SearchItem(String name) {
        this.name = name;
    }
}
