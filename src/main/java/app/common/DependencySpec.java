/*
 * Describes one dependency of a component: the class it needs and whether it wants one required
 * instance, the set of all instances, or a provider.
 */
package app.common;

/**
 * One dependency of a component: a required instance, the set of all instances, or a provider.
 */
public final class DependencySpec {
    /** How the dependency is handed over. */
    enum Kind { REQUIRED, SET, PROVIDER }

    final Class<?> type;
    final Kind kind;

    /**
     * Private, so instances come only from the three factories below, each fixing the kind.
     */
    private DependencySpec(Class<?> type, Kind kind) {
        this.type = type;
        this.kind = kind;
    }

    public static DependencySpec required(Class<?> type) {
        return new DependencySpec(type, Kind.REQUIRED);
    }

    /**
     * Asks for the set of every instance of the type rather than a single one.
     */
    public static DependencySpec setOf(Class<?> type) {
        return new DependencySpec(type, Kind.SET);
    }

    public static DependencySpec providerOf(Class<?> type) {
        return new DependencySpec(type, Kind.PROVIDER);
    }
}
