/*
 * Memberless public abstract class; subclasses inherit nothing from it beyond Object.
 */
package app.common;

public abstract class AbstractModel {}
