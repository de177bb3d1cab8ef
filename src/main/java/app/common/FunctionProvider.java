/*
 * Subclasses pass their names to the constructor, which fixes them in an unmodifiable list. They
 * implement invokeMethod by switching on the name, evaluating only the arguments they need through
 * argument and throwing unknown for any other name.
 */
package app.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A group of functions of the expression language; ExpressionEvaluator registers each of its
 * names and hands it the calls under those names.
 */
public abstract class FunctionProvider {
    /**
     * Created on first use and shared by every provider.
     */
    private static ExpressionEvaluator evaluator;

    /** The names this provider answers to. */
    final List<NamedFunction> namedFunctions;

    protected FunctionProvider(String... names) {
        List<NamedFunction> functions = new ArrayList<>();
        for (String name : names) {
            functions.add(new NamedFunction(name));
        }
        this.namedFunctions = Collections.unmodifiableList(functions);
    }

    /** Runs the function with this name on the (not yet evaluated) arguments. */
    public abstract Value invokeMethod(String name, Scope scope, ArrayList arguments);

    /** The evaluated argument at this index, or undefined when there are fewer arguments. */
    protected static Value argument(Scope scope, List arguments, int index) {
        // A call with two arguments that asks for index 2 gets UNDEFINED instead of an index
        // error.
        if (index >= arguments.size()) {
            return Value.UNDEFINED;
        }
        if (evaluator == null) {
            evaluator = new ExpressionEvaluator();
        }
        return evaluator.evaluate(scope, (Value) arguments.get(index));
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw unknown(name).
     */
    protected static IllegalArgumentException unknown(String name) {
        return new IllegalArgumentException("Unknown function: " + name);
    }
}
