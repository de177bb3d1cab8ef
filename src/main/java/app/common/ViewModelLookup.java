/*
 * Passes the data source straight to Repository.create and returns the result.
 */
package app.common;

public abstract class ViewModelLookup {
    static Repository lookup(DataSource source) {
        return Repository.create(source);
    }
}
