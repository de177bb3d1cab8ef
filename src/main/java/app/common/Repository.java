/*
 * Wraps a DataSource; instances come only from create, since the constructor is private.
 */
package app.common;

/**
 * Data that a Service reads, backed by a DataSource.
 */
public final class Repository {
    private final DataSource source;

    private Repository(DataSource source) {
        this.source = source;
    }

    static Repository create(DataSource source) {
        return new Repository(source);
    }
}
