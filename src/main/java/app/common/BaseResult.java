/*
 * Empty abstract type that declares no members or behaviour.
 */
package app.common;

public abstract class BaseResult {
}
