/*
 * Script math functions dispatched by name; each converts its arguments with toNumber and wraps
 * the result in a JsonNumber. Unknown names throw through unknown.
 */
package app.common;

import java.util.ArrayList;

/**
 * abs, ceil, floor, round, max and min on the numbers of their arguments.
 */
final class MathFunctions extends FunctionProvider {
    MathFunctions() {
        super("abs", "ceil", "floor", "round", "max", "min");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        switch (name) {
            case "abs":
                return new JsonNumber(Math.abs(argument(scope, arguments, 0).toNumber()));
            case "ceil":
                return new JsonNumber(Math.ceil(argument(scope, arguments, 0).toNumber()));
            case "floor":
                return new JsonNumber(Math.floor(argument(scope, arguments, 0).toNumber()));
            case "round":
                // Rounds halves upward: 2.5 gives 3 and -2.5 gives floor(-2.0) = -2.
                return new JsonNumber(Math.floor(argument(scope, arguments, 0).toNumber() + 0.5));
            case "max":
            case "min":
                boolean max = "max".equals(name);
                // Starts from each function's identity, so with no arguments max gives -Infinity
                // and min gives Infinity; Math.max and Math.min pass any NaN through.
                double result = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                for (int i = 0; i < arguments.size(); i++) {
                    double number = argument(scope, arguments, i).toNumber();
                    result = max ? Math.max(result, number) : Math.min(result, number);
                }
                return new JsonNumber(result);
            default:
                throw unknown(name);
        }
    }
}
