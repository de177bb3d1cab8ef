/*
 * The lookup a factory uses to fetch its dependencies by type: one instance, a set of them, or a
 * lazy provider.
 */
package app.common;

import java.util.Set;

/**
 * Looks up what a component depends on: single instances, all instances of a type, or a provider
 * that resolves later.
 */
public interface ComponentResolver {
    Object get(Class<?> type);

    Set getSet(Class<?> type);

    LazyProvider getProvider(Class<?> type);
}
