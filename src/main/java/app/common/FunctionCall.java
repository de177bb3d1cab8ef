/*
 * Stores the function name together with its own copy of the argument list, so later changes to
 * the caller's list do not reach it.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A not yet evaluated call of a named function with argument values; ExpressionEvaluator runs it.
 */
public final class FunctionCall implements Value {
    private final String name;
    private final ArrayList arguments;

    public FunctionCall(String name, List arguments) {
        this.name = name;
        this.arguments = new ArrayList(arguments);
    }

    public String getName() {
        return this.name;
    }

    public ArrayList getArguments() {
        return this.arguments;
    }

    @Override
    public Value copy() {
        // Deep copy: each argument goes through Value.copy, so every argument must be a Value or
        // this throws ClassCastException.
        List copies = new ArrayList();
        for (Object argument : this.arguments) {
            copies.add(((Value) argument).copy());
        }
        return new FunctionCall(this.name, copies);
    }

    @Override
    public Double toNumber() {
        // As an operand, an unevaluated call is not a number; it is always truthy.
        return Double.NaN;
    }

    @Override
    public Boolean toBoolean() {
        return true;
    }

    @Override
    public String toText() {
        // Shows only the argument count: a call named max with three arguments gives "max(3)".
        return this.name + "(" + this.arguments.size() + ")";
    }

    @Override
    public Iterator iterator() {
        return null;
    }

    @Override
    public Value invokeMethod(String name, Scope scope, List arguments) {
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", toText(), name));
    }
}
