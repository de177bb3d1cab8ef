package app.common;

import androidx.collection.SimpleArrayMap;

/**
 * The insets listeners an API 30 WindowInsetsControllerCompat registered, by listener.
 */
final class FlagHolder extends SimpleArrayMap<Object, Object> {
}
