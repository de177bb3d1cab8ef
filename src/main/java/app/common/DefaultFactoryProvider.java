/*
 * Builds a DefaultFactory from the key, name, value and options copied out of the given Params.
 */
package app.common;

public final class DefaultFactoryProvider implements Factory.Provider {
    @Override
    public final Factory create(Factory.Params params) {
        return new DefaultFactory(params.key, params.name, params.value, params.options);
    }
}
