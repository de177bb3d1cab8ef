/*
 * A Factory that returns the same value object on every call. Its key, name and options are kept
 * beside the value for whoever reads them.
 */
package app.common;

/**
 * Factory that hands out the value it was made with, under the given key and name.
 */
final class DefaultFactory implements Factory<Object> {
    final String key;
    final String name;
    private final Object value;
    final Object options;

    DefaultFactory(String key, String name, Object value, Object options) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.options = options;
    }

    @Override
    public Object get() {
        // No new object is made and nothing is copied; every caller gets the same reference.
        return this.value;
    }
}
