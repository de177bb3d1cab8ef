/*
 * Scores how well a candidate size fits a target: the score is 1 / (w · h · a³), where w and h are
 * the width and height ratios and a is the aspect-ratio ratio, each folded to at least 1. Sizes
 * without two positive sides score 0. The crop always covers the whole target.
 */
package app.common;

import android.graphics.Rect;

/**
 * For example, 1920x1080 against 1280x720 gives w = h = 1.5 and a = 1, so the score is 1 / 2.25 ≈
 * 0.44.
 */
public class AspectRatioBoxFit extends PreviewScaler { private static float normalizeRatio(float ratio) { float f = ratio; if (ratio < 1.0F) f = 1.0F / ratio;  return f; } @Override protected float score(Dimensions size, Dimensions target) { if (size.width > 0 && size.height > 0) { int i = size.width; int j = size.height; float f1 = (i * 1.0F); float f2 = f1 / target.width; f1 = (j * 1.0F); float f3 = f1 / target.height; f1 = 1.0F / normalizeRatio(f2); f2 = normalizeRatio(f3); f2 = f1 / f2; f1 = normalizeRatio(i * 1.0F / j / (target.width * 1.0F / target.height)); return f2 * (1.0F / f1 / f1 / f1); } return 0.0F; } @Override public Rect cropRect(Dimensions size, Dimensions target) { return new Rect(0, 0, target.width, target.height); } }
