package app.common;

/**
 * One entry that BatchDispatcher hands to its HttpClient.
 */
public final class BatchEntry implements SelectionSource {
}
