/*
 * Runs its computation at most once, when run() is called on some thread; get() blocks until that
 * finishes and returns the result or rethrows its failure.
 */
package app.common;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A value computed once, possibly on another thread; get waits for it.
 */
public class ConvertedValue<T> extends FutureTask<T> {
    public ConvertedValue(Callable<T> computation) {
        super(computation);
    }
}
