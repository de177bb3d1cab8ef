/*
 * A single-method lookup that maps a string key to an object.
 */
package app.common;

interface StringConverter {
  Object lookup(String key);
}
