/*
 * Fallback provider for calls under names that no provider registered.
 */
package app.common;

import java.util.ArrayList;

/**
 * Takes calls of names no provider registered; every such call fails.
 */
final class DefaultFunction extends FunctionProvider {
    DefaultFunction() {
        super();
    }

    @Override
    public Value invokeMethod(String name, Scope scope, ArrayList arguments) {
        // Every call throws whatever unknown builds for the name; no call returns a value.
        throw unknown(name);
    }
}
