/*
 * Builder bound to the SettingsDefaults default instance, with no setters of its own.
 */
package app.common;

public final class SettingsBuilder extends ResultTask implements MessageLiteOrBuilder {

  SettingsBuilder(BuilderMarker marker) {
    super(SettingsDefaults.DEFAULT_INSTANCE);
  }
}
