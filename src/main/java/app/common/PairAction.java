/*
 * Callback that takes two untyped arguments and returns nothing.
 */
package app.common;

/**
 * An action that takes two arguments.
 */
interface PairAction {
    void accept(Object first, Object second);
}
