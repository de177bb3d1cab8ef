/*
 * Empty public abstract class that can only be extended, never instantiated directly.
 */
package app.common;

public abstract class AbstractRecord {

}
