/*
 * Wraps the throwable behind a failed image load so listeners can read it back. The cause may be
 * null.
 */
package app.common;

/**
 * Why an image load failed, as handed to ImageLoadingListener.onLoadingFailed.
 */
public final class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return this.cause;
    }
}
