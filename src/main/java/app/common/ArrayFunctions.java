/*
 * Implements the script functions join and indexOf on array values. The first argument must be a
 * JsonListBuilder, and the function name selects the branch.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * join(array, separator) and indexOf(array, value) on array values.
 */
final class ArrayFunctions extends FunctionProvider {
    ArrayFunctions() {
        super("join", "indexOf");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        Value array = argument(scope, arguments, 0);
        if (!(array instanceof JsonListBuilder)) {
            // Any first argument that is not an array is an error, and the message includes its
            // text.
            throw new IllegalArgumentException(name + " needs an array, got " + array.toText());
        }
        JsonListBuilder list = (JsonListBuilder) array;
        switch (name) {
            case "join":
                Value separator = argument(scope, arguments, 1);
                // An omitted separator defaults to a comma. Null and undefined items add no text
                // but still get separators, so [1, null, 3] joins to "1,,3".
                String glue = separator == Value.UNDEFINED ? "," : separator.toText();
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < list.length(); i++) {
                    if (i > 0) {
                        text.append(glue);
                    }
                    Value item = list.get(i);
                    if (item != Value.NULL && item != Value.UNDEFINED) {
                        text.append(item.toText());
                    }
                }
                return new JsonString(text.toString());
            case "indexOf":
                Value wanted = argument(scope, arguments, 1);
                int index = 0;
                for (Iterator it = list.iterator(); it.hasNext(); index++) {
                    // Items are compared with Value.equals in iteration order. The first match
                    // returns its index as a number, and no match returns -1.
                    if (wanted.equals(it.next())) {
                        return new JsonNumber((double) index);
                    }
                }
                return new JsonNumber(-1.0);
            default:
                throw unknown(name);
        }
    }
}
