/*
 * Holds one shared ScopeProvider that starts as a DelegateStub and is read through getValidator;
 * volatile makes writes visible to readers on all threads.
 */
package app.common;

public abstract class DefaultProvider {
    private static final ScopeProvider DEFAULT_VALIDATOR = new DelegateStub(null);
    private static volatile ScopeProvider validator = DEFAULT_VALIDATOR;

    public static ScopeProvider getValidator() {
        return validator;
    }
}
