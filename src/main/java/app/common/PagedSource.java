/*
 * Extends IndexedSource with a page-indexed sub-range and a per-section id.
 */
package app.common;

public interface PagedSource extends IndexedSource {
    PagedSource subRange(int pageIndex);

    long getId(int section);
}
