/*
 * A Boolean flag whose parse turns text matching the true or false pattern into Boolean.TRUE or
 * Boolean.FALSE, and returns null for anything else.
 */
package app.common;

final class BooleanFlag extends Flag<Boolean> {
    BooleanFlag(Registry<Boolean> registry, String str, Boolean bool, boolean z) {
        super(registry, str, bool, true, null);
    }

    @Override
    final Object parse(Object obj) {
        Boolean bool;
        // The input is cast to CharSequence, and TRUE_PATTERN is tested first, so text matching
        // both patterns gives TRUE.
        if (Patterns.TRUE_PATTERN.matcher((CharSequence) obj).matches()) {
            bool = Boolean.TRUE;
        } else if (Patterns.FALSE_PATTERN.matcher((CharSequence) obj).matches()) {
            bool = Boolean.FALSE;
        } else {
            String name = super.getName();
            new StringBuilder().append("Invalid boolean value for ").append(name).append(": ").append((String) obj);
            bool = null;
        }
        return bool;
    }
}
