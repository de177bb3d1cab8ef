/*
 * Registers four text functions under their names and evaluates them by name. Every argument is
 * read through argument and turned into text with toText, and the result is always a new
 * JsonString.
 */
package app.common;

import java.util.ArrayList;
import java.util.Locale;

/**
 * concat, toUpperCase, toLowerCase and trim on the texts of their arguments.
 */
final class StringFunctions extends FunctionProvider {
    StringFunctions() {
        super("concat", "toUpperCase", "toLowerCase", "trim");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        switch (name) {
            // concat joins all arguments in order; with no arguments it returns an empty string.
            case "concat":
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < arguments.size(); i++) {
                    text.append(argument(scope, arguments, i).toText());
                }
                return new JsonString(text.toString());
            // These three read only the first argument and ignore any others.
            case "toUpperCase":
                // Locale.ROOT keeps case mapping independent of the device language.
                return new JsonString(argument(scope, arguments, 0).toText().toUpperCase(Locale.ROOT));
            case "toLowerCase":
                return new JsonString(argument(scope, arguments, 0).toText().toLowerCase(Locale.ROOT));
            case "trim":
                // String.trim strips leading and trailing characters up to and including the space
                // character.
                return new JsonString(argument(scope, arguments, 0).toText().trim());
            default:
                throw unknown(name);
        }
    }
}
