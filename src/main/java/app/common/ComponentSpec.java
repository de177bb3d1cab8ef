/*
 * Built through its Builder: builder() takes the types the component is offered as, add() records
 * dependencies, factory() sets how to create it, and build() freezes them. The finished spec holds
 * unmodifiable copies, so later use of the builder does not change it. create() simply hands the
 * resolver to the factory.
 */
package app.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Describes how to build one component: the types it is offered as, what it depends on and the
 * factory that creates it from its resolved dependencies.
 */
public final class ComponentSpec {
    /** Creates the component from its dependencies. */
    public interface Factory {
        Object create(ComponentResolver resolver);
    }

    private final Set<Class<?>> providedTypes;
    private final List<DependencySpec> dependencies;
    private final Factory factory;

    private ComponentSpec(Set<Class<?>> providedTypes, List<DependencySpec> dependencies, Factory factory) {
        this.providedTypes = providedTypes;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    /**
     * At least one type is required; repeated types collapse into one because they are kept in a
     * set.
     */
    public static Builder builder(Class<?> type, Class<?>... moreTypes) {
        return new Builder(type, moreTypes);
    }

    public Set<Class<?>> getProvidedTypes() {
        return this.providedTypes;
    }

    public List<DependencySpec> getDependencies() {
        return this.dependencies;
    }

    public Object create(ComponentResolver resolver) {
        return this.factory.create(resolver);
    }

    /** Collects the parts of a ComponentSpec; a factory must be set before build. */
    public static final class Builder {
        private final Set<Class<?>> providedTypes = new HashSet<>();
        private final List<DependencySpec> dependencies = new ArrayList<>();
        private Factory factory;

        private Builder(Class<?> type, Class<?>... moreTypes) {
            this.providedTypes.add(type);
            this.providedTypes.addAll(Arrays.asList(moreTypes));
        }

        /** A component may not depend on a type it provides itself. */
        public Builder add(DependencySpec dependency) {
            // Example: a spec started with Foo.class throws here when given a dependency on
            // Foo.class. The same dependency may still be added twice, since nothing removes
            // duplicates.
            if (this.providedTypes.contains(dependency.type)) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            this.dependencies.add(dependency);
            return this;
        }

        public Builder factory(Factory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Building without a factory throws. Calling build again gives another, independent spec
         * from the builder's current state.
         */
        public ComponentSpec build() {
            if (this.factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new ComponentSpec(Collections.unmodifiableSet(new HashSet<>(this.providedTypes)), Collections.unmodifiableList(new ArrayList<>(this.dependencies)), this.factory);
        }
    }
}
