package app.common;

/**
 * Empty base of AbstractDataSource; neither declares members.
 */
public abstract class BaseDataSource {
}
