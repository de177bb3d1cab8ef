/*
 * Single-method interface mapping a RectF to a float, usable as a lambda.
 */
package app.common;

import android.graphics.RectF;

public interface RectMeasurer {

    float measure(RectF rect);
}
