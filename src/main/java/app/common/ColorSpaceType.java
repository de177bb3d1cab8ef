/*
 * Lists the two color spaces that callers can choose between.
 */
package app.common;

public enum ColorSpaceType {
    SRGB,
    DISPLAY_P3
}
