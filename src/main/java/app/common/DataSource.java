package app.common;

/**
 * Where a Repository's data comes from.
 */
public interface DataSource {
}
