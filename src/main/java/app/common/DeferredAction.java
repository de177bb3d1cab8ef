/*
 * Base for work that is set up at one point and started later by calling execute.
 */
package app.common;

/**
 * An action prepared now and run later.
 */
abstract class DeferredAction {
    public abstract void execute();
}
