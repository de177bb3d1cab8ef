/*
 * Builds a ColorStateList from a selector XML resource. createFromXml advances the parser to the
 * first start tag, and createFromXmlInner accepts only a "selector" root. parseSelector then reads
 * each direct "item" child: its color (a referenced nested selector is reduced to its default
 * color), an alpha multiplier and an optional lStar tone. Every remaining attribute on an item
 * becomes a required or forbidden state, and colors and state specs are gathered in two parallel
 * arrays in document order. load wraps the whole chain and returns null on any exception.
 */
package app.common;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateLists {
    /**
     * One scratch TypedValue per thread, reused by isColorResource so each check avoids an
     * allocation and parsers on different threads never share it.
     */
    private static final ThreadLocal valueCache = new ThreadLocal();

    public static ColorStateList createFromXml(Resources resources, XmlPullParser xmlPullParser, Resources.Theme theme) throws IOException, XmlPullParserException {
        AttributeSet attrs = Xml.asAttributeSet(xmlPullParser);
        while (true) {
            int next = xmlPullParser.next();
            // XmlPullParser.START_TAG is 2 and END_DOCUMENT is 1; other events are skipped, and
            // reaching the end of the document first means the XML has no root element.
            if (next == 2 || next == 1) {
                if (next == 2) {
                    return createFromXmlInner(resources, xmlPullParser, attrs, theme);
                }
                throw new XmlPullParserException("No start tag found");
            }
        }
    }

    public static ColorStateList createFromXmlInner(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        String name = xmlPullParser.getName();
        if (name.equals("selector")) {
            return parseSelector(resources, xmlPullParser, attributeSet, theme);
        }
        throw new XmlPullParserException(xmlPullParser.getPositionDescription() + ": invalid color state list tag " + name);
    }

    private static TypedValue getSharedTypedValue() {
        ThreadLocal threadLocal = valueCache;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue != null) {
            return typedValue;
        }
        TypedValue typedValue2 = new TypedValue();
        threadLocal.set(typedValue2);
        return typedValue2;
    }

    private static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        // With a theme, obtainStyledAttributes can resolve theme attribute references; without
        // one, attributes are read from the resources alone.
        return theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }

    public static ColorStateList load(Resources resources, int resId, Resources.Theme theme) {
        try {
            // Any failure, such as a missing resource, malformed XML or a root tag other than
            // selector, comes back as null, so callers must handle null.
            return createFromXml(resources, resources.getXml(resId), theme);
        } catch (Exception e) {
            return null;
        }
    }

    private static ColorStateList parseSelector(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Items must sit exactly one level below the selector; the depth check further down
        // ignores start tags nested deeper.
        int innerDepth = xmlPullParser.getDepth() + 1;
        // Starting capacity of 20; each append is given the current listSize, and only the first
        // listSize entries are copied out after the loop.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        while (true) {
            int type = xmlPullParser.next();
            if (type == 1) {
                break;
            }
            int depth = xmlPullParser.getDepth();
            // Type 3 is END_TAG; an end tag shallower than the items is the selector's own closing
            // tag, which ends the list.
            if (depth < innerDepth && type == 3) {
                break;
            }
            if (type == 2 && depth <= innerDepth && xmlPullParser.getName().equals("item")) {
                TypedArray typedArray = obtainAttributes(resources, theme, attributeSet, ColorStateListItemAttrs.attrs);
                int colorIndex = ColorStateListItemAttrs.color;
                // -1 means the color attribute is not a resource reference, for example a literal
                // "#FF0000".
                int resourceId = typedArray.getResourceId(colorIndex, -1);
                int baseColor;
                // A reference to something other than a literal color, such as another selector
                // file, is parsed recursively and contributes only its default color; if that
                // fails the attribute is read as a plain color.
                if (resourceId != -1 && !isColorResource(resources, resourceId)) {
                    try {
                        baseColor = createFromXml(resources, resources.getXml(resourceId), theme).getDefaultColor();
                    } catch (Exception e) {
                        // -65281 is 0xFFFF00FF, opaque magenta, returned by getColor when no color
                        // can be read.
                        baseColor = typedArray.getColor(colorIndex, -65281);
                    }
                } else {
                    baseColor = typedArray.getColor(colorIndex, -65281);
                }

                // The platform alpha attribute wins over the app one
                float alphaMod = 1.0f;
                if (typedArray.hasValue(ColorStateListItemAttrs.androidAlpha)) {
                    alphaMod = typedArray.getFloat(ColorStateListItemAttrs.androidAlpha, 1.0f);
                } else if (typedArray.hasValue(ColorStateListItemAttrs.alpha)) {
                    alphaMod = typedArray.getFloat(ColorStateListItemAttrs.alpha, 1.0f);
                }

                int lStarIndex;
                // The platform lStar is preferred only where supported and present; otherwise the
                // app attribute is read, and its -1 default falls outside the 0..100 range
                // modulateColor accepts, so it means unset.
                if (PlatformVersion.supportsLStar()) {
                    lStarIndex = ColorStateListItemAttrs.androidLStar;
                    if (!typedArray.hasValue(lStarIndex)) {
                        lStarIndex = ColorStateListItemAttrs.lStar;
                    }
                } else {
                    lStarIndex = ColorStateListItemAttrs.lStar;
                }
                float lStar = typedArray.getFloat(lStarIndex, -1.0f);
                // Recycled once every typed value is read; the state loop below reads the raw
                // attributeSet instead.
                typedArray.recycle();

                // Every remaining attribute is a state; false values become negative ids
                int attributeCount = attributeSet.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int numStates = 0;
                for (int i = 0; i < attributeCount; i++) {
                    int stateResId = attributeSet.getAttributeNameResource(i);
                    // Color, platform alpha and the app alpha and lStar attributes are not states;
                    // every other attribute is treated as one.
                    if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                            && stateResId != AppAttrs.alpha && stateResId != AppAttrs.lStar) {
                        if (!attributeSet.getAttributeBooleanValue(i, false)) {
                            // A state set to false is stored as its negated id, which StateSet
                            // matching treats as "must not be set", so state_pressed="false"
                            // matches only unpressed views.
                            stateResId = -stateResId;
                        }
                        stateSpec[numStates] = stateResId;
                        numStates++;
                    }
                }
                // Copies the first numStates entries into an array of exactly that length.
                int[] trimmedStateSpec = StateSet.trimStateSet(stateSpec, numStates);
                colorList = ArrayAppender.appendInt(colorList, listSize, modulateColor(baseColor, alphaMod, lStar));
                stateSpecList = (int[][]) ArrayAppender.append(stateSpecList, listSize, trimmedStateSpec);
                listSize++;
            }
        }
        // Copies to exact-length arrays so ColorStateList sees no unused slots.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }

    private static boolean isColorResource(Resources resources, int resId) {
        TypedValue sharedTypedValue = getSharedTypedValue();
        resources.getValue(resId, sharedTypedValue, true);
        int type = sharedTypedValue.type;
        // 28 to 31 is TypedValue's color-int range (TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT),
        // i.e. literal #argb, #rgb, #aarrggbb and #rrggbb values.
        return type >= 28 && type <= 31;
    }

    private static int modulateColor(int color, float alphaMod, float lStar) {
        boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
        if (alphaMod != 1.0f || hasLStar) {
            // Scales alpha with rounding and clamps it to 0..255: alpha 255 with alphaMod 0.3
            // gives (int)(76.5 + 0.5) = 77, and alpha 200 with alphaMod 2 gives 400, clamped to
            // 255.
            int alpha = MathHelper.clamp((int) ((Color.alpha(color) * alphaMod) + 0.5f), 0, 255);
            if (hasLStar) {
                ColorAppearance appearance = ColorAppearance.fromColor(color);
                // Keeps the hue and chroma that ColorAppearance reports for the color and replaces
                // its tone with lStar.
                color = ColorAppearance.toColor(appearance.getHue(), appearance.getChroma(), lStar);
            }
            // 16777215 is 0x00FFFFFF, keeping the RGB bits, and the new alpha fills the top byte,
            // so 0xFFFF0000 with alpha 77 gives 0x4DFF0000.
            return (color & 16777215) | (alpha << 24);
        }
        // Returned untouched when alphaMod is exactly 1 and no lStar in 0..100 was given.
        return color;
    }
}
