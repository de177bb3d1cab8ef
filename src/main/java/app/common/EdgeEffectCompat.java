/*
 * Routes EdgeEffect calls so the attribute-aware constructor, getDistance and onPullDistance are
 * used only when VersionUtil.isSupported() holds, with simple fallbacks otherwise. The nested
 * EdgeEffectImpl also catches any Throwable from those calls and degrades to the plain
 * constructor, a zero distance or a bare onPull.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {
    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        return VersionUtil.isSupported() ? EdgeEffectImpl.createEdgeEffect(context, attrs) : new EdgeEffect(context);
    }

    public static float getDistance(EdgeEffect edge) {
        return VersionUtil.isSupported() ? EdgeEffectImpl.getDistance(edge) : 0.0f;
    }

    public static float onPullDistance(EdgeEffect edge, float delta, float displacement) {
        if (VersionUtil.isSupported()) {
            return EdgeEffectImpl.onPullDistance(edge, delta, displacement);
        }
        // Without onPullDistance the pull is applied directly and the full delta is returned as
        // consumed.
        onPull(edge, delta, displacement);
        return delta;
    }

    public static void onPull(EdgeEffect edge, float deltaDistance, float displacement) {
        // The onPull overload taking a displacement exists from API 21; older levels drop the
        // displacement.
        if (Build.VERSION.SDK_INT >= 21) {
            edge.onPull(deltaDistance, displacement);
        } else {
            edge.onPull(deltaDistance);
        }
    }

    private abstract static class EdgeEffectImpl {
        public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
            try {
                return new EdgeEffect(context, attrs);
            } catch (Throwable th) {
                return new EdgeEffect(context);
            }
        }

        public static float getDistance(EdgeEffect edge) {
            try {
                return edge.getDistance();
            } catch (Throwable th) {
                return 0.0f;
            }
        }

        public static float onPullDistance(EdgeEffect edge, float delta, float displacement) {
            try {
                return edge.onPullDistance(delta, displacement);
            } catch (Throwable th) {
                // On failure the pull is still applied, but 0 is returned, unlike the outer
                // fallback, which returns delta.
                edge.onPull(delta, displacement);
                return 0.0f;
            }
        }
    }
}
