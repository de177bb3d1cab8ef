/*
 * Evaluates the test and replace expression functions with java.util.regex, reading each argument
 * as text through argument(scope, arguments, index).
 */
package app.common;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * test(pattern, text) and replace(text, pattern, replacement) with Java regular expressions.
 */
final class RegexFunctions extends FunctionProvider {
    RegexFunctions() {
        super("test", "replace");
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        switch (name) {
            case "test":
                Pattern pattern = Pattern.compile(argument(scope, arguments, 0).toText());
                // find accepts a match anywhere, so test("b", "abc") is true; a bad pattern throws
                // PatternSyntaxException.
                return new BooleanValue(pattern.matcher(argument(scope, arguments, 1).toText()).find());
            case "replace":
                String text = argument(scope, arguments, 0).toText();
                // replaceAll reads $ and \ in the replacement as group references and escapes.
                return new JsonString(text.replaceAll(argument(scope, arguments, 1).toText(), argument(scope, arguments, 2).toText()));
            default:
                throw unknown(name);
        }
    }
}
