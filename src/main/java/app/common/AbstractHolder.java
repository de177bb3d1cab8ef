/*
 * Public abstract class with no members, serving only as a common base type.
 */
package app.common;

public abstract class AbstractHolder {}
