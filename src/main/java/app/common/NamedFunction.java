/*
 * Holds one function name fixed at construction; only this package can create one.
 */
package app.common;

/**
 * The name under which a FunctionProvider offers a function.
 */
public final class NamedFunction {
    private final String name;

    NamedFunction(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
