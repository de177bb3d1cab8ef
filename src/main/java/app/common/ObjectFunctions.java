/*
 * Both functions require a JsonObject as the first argument and throw IllegalArgumentException for
 * anything else. keys builds a new list of the keys, and has reads a second argument as the key.
 */
package app.common;

import java.util.ArrayList;

/**
 * keys(object) lists an object's keys; has(object, key) tells whether it holds the key.
 */
final class ObjectFunctions extends FunctionProvider {
    ObjectFunctions() {
        super("keys", "has");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        Value object = argument(scope, arguments, 0);
        if (!(object instanceof JsonObject)) {
            throw new IllegalArgumentException(name + " needs an object, got " + object.toText());
        }
        switch (name) {
            case "keys":
                JsonListBuilder keys = new JsonListBuilder();
                for (String key : ((JsonObject) object).keys()) {
                    // Writing at the current length appends, so the keys come out in the order
                    // keys() returns them.
                    keys.set(keys.length(), new JsonString(key));
                }
                return keys;
            case "has":
                // The key is the second argument converted by toText, so a key that is not text is
                // matched by its text form.
                return new BooleanValue(((JsonObject) object).containsKey(argument(scope, arguments, 1).toText()));
            default:
                throw unknown(name);
        }
    }
}
