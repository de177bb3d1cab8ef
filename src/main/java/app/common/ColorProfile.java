/*
 * Contract for a named color profile that supplies its profile data as bytes.
 */
package app.common;

public interface ColorProfile {

    String getName();

    byte[] getProfileBytes();
}
