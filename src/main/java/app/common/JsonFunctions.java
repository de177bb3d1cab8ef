/*
 * Provides the script function stringify, which writes one value as compact JSON text with no
 * spaces. It recurses through lists and objects in write. Any value type write does not recognise
 * becomes null, so the output is always valid JSON.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * stringify(value) writes a value as JSON text.
 */
final class JsonFunctions extends FunctionProvider {
    JsonFunctions() {
        super("stringify");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        if (!"stringify".equals(name)) {
            // Any other name is rejected through unknown.
            throw unknown(name);
        }
        StringBuilder json = new StringBuilder();
        // Only the first argument is written, and any further ones are ignored.
        write(argument(scope, arguments, 0), json);
        return new JsonString(json.toString());
    }

    private static void write(Value value, StringBuilder json) {
        if (value instanceof JsonString) {
            // JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and
            // control characters.
            json.append(JSONObject.quote(value.toText()));
        } else if (value instanceof JsonNumber || value instanceof BooleanValue) {
            Double number = value.toNumber();
            // JSON has no NaN or Infinity, so such numbers are written as null. Booleans and
            // finite numbers use their own text.
            json.append(value instanceof JsonNumber && (number.isNaN() || number.isInfinite()) ? "null" : value.toText());
        } else if (value instanceof JsonListBuilder) {
            json.append('[');
            Iterator items = value.iterator();
            while (items.hasNext()) {
                write((Value) items.next(), json);
                // Example: items 1, 2 and 3 give [1,2,3], with a comma only when another item
                // follows.
                if (items.hasNext()) {
                    json.append(',');
                }
            }
            json.append(']');
        } else if (value instanceof JsonObject) {
            JsonObject object = (JsonObject) value;
            json.append('{');
            boolean first = true;
            // Keys are written in the order keys() returns them.
            for (String key : object.keys()) {
                if (!first) {
                    json.append(',');
                }
                first = false;
                json.append(JSONObject.quote(key)).append(':');
                write(object.get(key), json);
            }
            json.append('}');
        } else {
            // Covers every other value type, so nothing outside JSON reaches the output.
            json.append("null");
        }
    }
}
