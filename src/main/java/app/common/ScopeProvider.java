package app.common;

/**
 * Validates the scope that a value is used in.
 */
public interface ScopeProvider {
}
