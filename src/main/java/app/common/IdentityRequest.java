/*
 * ConfigFlag that returns values unparsed; its constructor always passes true and null to the
 * parent.
 */
package app.common;

final class IdentityRequest extends ConfigFlag {
   IdentityRequest(ConfigFlagFactory factory, String key, String defaultValue, boolean flag) {
      super(factory, key, defaultValue, true, null);
   }

   @Override
   final Object parseValue(Object value) {
      return value;
   }
}
