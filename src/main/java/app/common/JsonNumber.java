/*
 * Number value holding a primitive double, where a null input becomes NaN. Its text matches
 * JavaScript's printing for NaN, the infinities and whole numbers below 1e21, and uses Java's
 * Double.toString for everything else.
 */
package app.common;

import java.util.Iterator;
import java.util.List;

/**
 * A number value; a missing number is NaN. Whole numbers print without a fraction.
 */
public final class JsonNumber implements Value {
    private final double value;

    public JsonNumber(Double value) {
        this.value = value == null ? Double.NaN : value;
    }

    @Override
    public Value copy() {
        return new JsonNumber(this.value);
    }

    @Override
    public Double toNumber() {
        return this.value;
    }

    @Override
    public Boolean toBoolean() {
        // NaN, 0.0 and -0.0 are all false; the last because -0.0 == 0.0 holds in Java.
        return !Double.isNaN(this.value) && this.value != 0.0;
    }

    @Override
    public String toText() {
        if (Double.isNaN(this.value)) {
            return "NaN";
        }
        if (Double.isInfinite(this.value)) {
            return this.value > 0 ? "Infinity" : "-Infinity";
        }
        // Example: 3.0 prints "3" and -0.0 prints "0"; fractions such as 0.5 and magnitudes of
        // 1e21 and above go to Double.toString, e.g. "1.0E21".
        if (this.value == Math.rint(this.value) && Math.abs(this.value) < 1e21) {
            return Long.toString((long) this.value);
        }
        return Double.toString(this.value);
    }

    @Override
    public Iterator iterator() {
        return null;
    }

    @Override
    public Value invokeMethod(String name, Scope scope, List arguments) {
        if ("toString".equals(name)) {
            return new JsonString(toText());
        }
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", toText(), name));
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare makes NaN equal to NaN but 0.0 unequal to -0.0, which keeps equals
        // consistent with Double.hashCode below.
        return o instanceof JsonNumber && Double.compare(this.value, ((JsonNumber) o).value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(this.value).hashCode();
    }

    @Override
    public String toString() {
        return toText();
    }
}
