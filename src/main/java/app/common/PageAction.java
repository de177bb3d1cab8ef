/*
 * Deferred page work, tagged with a page-state type and run against a PageContentManager.
 */
package app.common;

/**
 * Work on a page that waits until the page's delegate exists.
 */
interface PageAction {
    /** The kind of page state this action restores. */
    int getPageType();

    void refreshContent(PageContentManager manager);
}
