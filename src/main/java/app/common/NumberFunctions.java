/*
 * Answers three named number functions from the first argument only; parseInt and parseFloat first
 * turn that argument into text and read the text through JsonString.
 */
package app.common;

import java.util.ArrayList;

/**
 * parseInt, parseFloat and isNaN; a text that is no number parses to NaN.
 */
final class NumberFunctions extends FunctionProvider {
    NumberFunctions() {
        super("parseInt", "parseFloat", "isNaN");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        Value value = argument(scope, arguments, 0);
        switch (name) {
            case "parseInt":
                double number = new JsonString(value.toText()).toNumber();
                // The long cast truncates toward zero, so text read as -3.9 gives -3. NaN and
                // infinities skip the cast, which would turn them into 0 and Long.MAX_VALUE.
                return new JsonNumber(Double.isNaN(number) || Double.isInfinite(number) ? number : (double) (long) number);
            case "parseFloat":
                return new JsonNumber(new JsonString(value.toText()).toNumber());
            case "isNaN":
                // isNaN converts the value itself, not its text form.
                return new BooleanValue(Double.isNaN(value.toNumber()));
            default:
                throw unknown(name);
        }
    }
}
