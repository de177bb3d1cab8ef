/*
 * Abstract public base class with an empty body and no state.
 */
package app.common;

public abstract class BaseEntity {}
