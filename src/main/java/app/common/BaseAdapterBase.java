package app.common;

/**
 * Empty base of AbstractAdapterBase; neither declares members.
 */
public abstract class BaseAdapterBase {
}
