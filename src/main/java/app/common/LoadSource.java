package app.common;

/**
 * Enumerates three load sources; callers compare against these constants.
 */
public enum LoadSource {
    SOURCE,
    TRANSFORMED,
    NONE
}
