/*
 * Converts two kinds of input into the Value hierarchy: a typed DefaultErrors node, converted
 * recursively for function-call children, and plain objects (strings, numbers, booleans, maps and
 * lists), converted recursively for maps and lists. Null input becomes Value.NULL in both cases,
 * and unsupported types throw IllegalArgumentException.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ValueConverter {
    public static Value toValue(DefaultErrors defaultErrors) {
        if (defaultErrors == null) {
            return Value.NULL;
        }
        // Cases are the type number minus one: 2 is a string, 3 a number, 4 a boolean and 5 a
        // function call; any other type number, including 1, throws.
        switch (defaultErrors.getTypeNumber() - 1) {
            case 1:
                if (defaultErrors.hasStringValue()) {
                    return new JsonString(defaultErrors.getStringValue());
                }
                // A string node without a value becomes UNDEFINED, while missing numbers and
                // booleans still yield a wrapper holding null.
                return Value.UNDEFINED;
            case 2:
                if (defaultErrors.hasNumberValue()) {
                    return new JsonNumber(defaultErrors.getNumberValue());
                }
                return new JsonNumber(null);
            case 3:
                if (defaultErrors.hasBooleanValue()) {
                    return new BooleanValue(defaultErrors.getBooleanValue());
                }
                return new BooleanValue(null);
            case 4:
                // Children are converted depth-first: a type-5 node with a string child and a
                // number child becomes a FunctionCall of its name with [JsonString, JsonNumber].
                List defaultErrorsList = defaultErrors.getChildren();
                List list = new ArrayList<>();
                for (DefaultErrors defaultErrors2 : (List<DefaultErrors>) defaultErrorsList) {
                    list.add(ValueConverter.toValue(defaultErrors2));
                }
                String string = defaultErrors.getName();
                return new FunctionCall(string, list);
            default:
                throw new IllegalArgumentException("Unknown type found. Cannot convert entity");
        }
    }

    public static Value fromObject(Object object) {
        if (object == null) {
            return Value.NULL;
        }
        if (object instanceof String) {
            return new JsonString((String) object);
        }
        if (object instanceof Double) {
            return new JsonNumber((Double) object);
        }
        // Long and Integer are widened to double, so 3 becomes 3.0; other numeric types such as
        // Float or Short reach the final exception.
        if (object instanceof Long) {
            return new JsonNumber(((Long) object).doubleValue());
        }
        if (object instanceof Integer) {
            return new JsonNumber(((Integer) object).doubleValue());
        }
        if (object instanceof Boolean) {
            return new BooleanValue((Boolean) object);
        }
        if (object instanceof Map) {
            JsonObject jsonObject = new JsonObject();
            Map map = (Map) object;
            for (Object next : map.keySet()) {
                // The value is converted before the key is checked, so an unsupported value throws
                // even under a null key. Null keys are then skipped, and non-String keys are
                // stored by their toString().
                Value value = fromObject(map.get(next));
                if (next != null) {
                    if (!(next instanceof String))
                        next = next.toString();
                    jsonObject.put((String) next, value);
                }
            }
            return jsonObject;
        }
        if (object instanceof List) {
            JsonListBuilder jsonListBuilder = new JsonListBuilder();
            for (Object item : (List) object) {
                Value value = fromObject(item);
                // Setting at the current length appends, so items keep their list order.
                jsonListBuilder.set(jsonListBuilder.length(), value);
            }
            return jsonListBuilder;
        }
        throw new IllegalArgumentException("Invalid value type");
    }
}
