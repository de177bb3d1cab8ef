package app.common;

/**
 * Shows a page's content once the page's delegate is created.
 */
interface PageContentManager {
}
