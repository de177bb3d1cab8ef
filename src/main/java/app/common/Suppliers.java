/*
 * Builds ValueSupplier lambdas: a constant one, and a lazy one that keeps its first result.
 */
package app.common;

/**
 * Makes ValueSuppliers.
 */
abstract class Suppliers {
    /** A supplier that always gives this instance. */
    static <T> ValueSupplier<T> wrap(final T instance) {
        return () -> instance;
    }

    /** Asks the delegate once, on the first get, and then keeps giving that value. */
    static <T> ValueSupplier<T> memoize(final ValueSupplier<T> delegate) {
        return new ValueSupplier<T>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                // The volatile flag is written after value, so a thread that sees it true also
                // sees value without taking the lock.
                if (!this.initialized) {
                    synchronized (this) {
                        // Checked again under the lock, so two first callers call the delegate
                        // only once; a delegate that throws leaves the flag false, and the next
                        // get tries again.
                        if (!this.initialized) {
                            this.value = delegate.get();
                            this.initialized = true;
                        }
                    }
                }
                return this.value;
            }
        };
    }
}
