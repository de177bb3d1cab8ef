/*
 * A generic supplier that yields a value of type T from each get call.
 */
package app.common;

public interface ValueSupplier<T> {
   T get();
}
