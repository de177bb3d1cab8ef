/*
 * Creates ConvertedValue objects around a computation, either already finished or left to an
 * executor.
 */
package app.common;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Creates ConvertedValues.
 */
abstract class TaskUtils {
    /** A value that is already there. */
    static <T> ConvertedValue<T> forResult(final T result) {
        ConvertedValue<T> value = new ConvertedValue<>(() -> result);
        // Running it here on the calling thread means the value is finished before it is returned.
        value.run();
        return value;
    }

    /** A value that the executor computes. */
    static <T> ConvertedValue<T> callOn(Executor executor, Callable<T> computation) {
        ConvertedValue<T> value = new ConvertedValue<>(computation);
        // The value is returned at once and finishes whenever the executor runs it.
        executor.execute(value);
        return value;
    }
}
