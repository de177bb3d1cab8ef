/*
 * The patterns are anchored, so the whole text must match: " yes" and "yes1" match neither, and
 * such text counts as neither value.
 */
package app.common;

import java.util.regex.Pattern;

/**
 * The texts a boolean flag accepts, ignoring case.
 */
abstract class Patterns {
    static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|on|yes|y)$", Pattern.CASE_INSENSITIVE);
    static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|off|no|n)$", Pattern.CASE_INSENSITIVE);
}
