/*
 * Single-method callback; implementers react only to cancellation, with no result passed.
 */
package app.common;

/**
 * Told that a watched task was canceled.
 */
interface ResultCallback {
    void onCanceled();
}
