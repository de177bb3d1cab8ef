/*
 * Declares a single check, isOpen, that reports a yes-or-no state.
 */
package app.common;

public interface Gate {
    boolean isOpen();
}
