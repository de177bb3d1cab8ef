/*
 * Declares five yes-or-no queries that report a request's state.
 */
package app.common;

public interface RequestStateQuery {
    boolean isCleared();

    boolean isComplete();

    boolean isFailed();

    boolean isPaused();

    boolean isRunning();
}
