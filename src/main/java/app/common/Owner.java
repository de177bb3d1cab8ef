package app.common;

/**
 * The owner a ScopeProvider is made for.
 */
final class Owner {
}
