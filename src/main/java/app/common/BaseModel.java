/*
 * Empty abstract base type with no fields or methods of its own.
 */
package app.common;

public abstract class BaseModel {
}
