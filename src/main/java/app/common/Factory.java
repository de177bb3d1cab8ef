/*
 * Declares a value factory and a Provider that builds factories from a Params bundle of key, name,
 * value and options. Params stores all four as given, without checks.
 */
package app.common;

/**
 * Creates a value each time get is called.
 */
public interface Factory<T> extends ValueSupplier<T> {
    /** Makes factories from parameters. */
    interface Provider {
        /**
         * Returns a raw Factory, so callers cast the values it produces.
         */
        Factory create(Params params);
    }

    /** What a Provider needs to make a factory. */
    final class Params {
        public final String key;
        public final String name;
        public final Object value;
        public final Object options;

        public Params(String key, String name, Object value, Object options) {
            this.key = key;
            this.name = name;
            this.value = value;
            this.options = options;
        }
    }
}
