/*
 * Abstract base class with an empty body and no members.
 */
package app.common;

public abstract class BaseSettings {


}
