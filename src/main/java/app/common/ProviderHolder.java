/*
 * Exposes FeatureFlags through a shared static instance. The constructor wraps a new
 * FeatureFlagsSupplier with Suppliers.wrap and then Suppliers.memoize. isAvailable asks that
 * instance's flags for isEnabled.
 */
package app.common;

public final class ProviderHolder implements ValueSupplier {
    private static final ProviderHolder INSTANCE = new ProviderHolder();
    private final ValueSupplier provider;

    public ProviderHolder() {
        ValueSupplier supplier = Suppliers.wrap(new FeatureFlagsSupplier());
        // get casts whatever this chained supplier returns to FeatureFlags, so it must produce
        // that type.
        this.provider = Suppliers.memoize(supplier);
    }

    public static boolean isAvailable() {
        // Uses the static INSTANCE; other instances built with the public constructor each have
        // their own supplier chain.
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final FeatureFlags get() {
        return (FeatureFlags) this.provider.get();
    }
}
