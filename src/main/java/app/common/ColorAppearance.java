/*
 * Converts a color to CIE Lab and keeps its hue angle and chroma, and builds colors back from a
 * hue, a chroma and an L* lightness.
 */
package app.common;

import androidx.core.graphics.ColorUtils;

/**
 * The hue and chroma of a color (CIE LCh); used to give a color another lightness while keeping
 * its hue and chroma.
 */
final class ColorAppearance {
    private final float hue;
    private final float chroma;

    private ColorAppearance(float hue, float chroma) {
        this.hue = hue;
        this.chroma = chroma;
    }

    static ColorAppearance fromColor(int color) {
        double[] lab = new double[3];
        ColorUtils.colorToLAB(color, lab);
        // atan2 gives -180 to 180 degrees, and negative angles are moved into 0 to 360. Example:
        // a* 0 and b* -10 give -90, stored as 270, with chroma 10.
        double hue = Math.toDegrees(Math.atan2(lab[2], lab[1]));
        return new ColorAppearance((float) (hue < 0 ? hue + 360 : hue), (float) Math.hypot(lab[1], lab[2]));
    }

    /** An opaque color with these values; components outside sRGB are clamped. */
    static int toColor(float hue, float chroma, float lStar) {
        double radians = Math.toRadians(hue);
        return ColorUtils.LABToColor(lStar, chroma * Math.cos(radians), chroma * Math.sin(radians));
    }

    float getHue() {
        return this.hue;
    }

    float getChroma() {
        return this.chroma;
    }
}
