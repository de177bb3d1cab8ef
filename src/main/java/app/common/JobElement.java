/*
 * Job of a task, stored in its TaskContext under KEY.
 */
package app.common;

import java.util.concurrent.CancellationException;

/**
 * The cancellable job of a task, stored in its TaskContext under KEY.
 */
abstract class JobElement {
    /**
     * A plain object used as the key, so it matches only by identity.
     */
    static final Object KEY = new Object();

    abstract void cancel(CancellationException cause);
}
