/*
 * Defines what every expression-language value offers: copying, conversion to number, boolean and
 * text, iteration, and method calls, plus two shared constants for null and undefined.
 */
package app.common;

import java.util.Iterator;
import java.util.List;

/**
 * A value of the expression language: a string, number, boolean, object, array, call, null or
 * undefined.
 */
public interface Value {
    /** The absent value. */
    Value UNDEFINED = new ConstantValue("undefined", Double.NaN);

    /** The null value. */
    Value NULL = new ConstantValue("null", 0.0);

    Value copy();

    Double toNumber();

    Boolean toBoolean();

    String toText();

    /** The elements this value iterates over, or null when it cannot be iterated. */
    Iterator iterator();

    /** Calls a method of this value, such as "a".toString(). */
    Value invokeMethod(String name, Scope scope, List arguments);
}
