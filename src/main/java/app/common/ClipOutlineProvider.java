/*
 * Gives a view an outline to clip to, chosen by Shape. For a one-sided shape it uses a rounded
 * rectangle that extends past the view by the radius on the other sides, so those corners fall
 * outside the view.
 */
package app.common;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline for clipping a view: an oval, or a rectangle rounded with the given radius on one side
 * only (left, right or bottom corners).
 */
public class ClipOutlineProvider extends ViewOutlineProvider {

	public enum Shape {
		oval, left, right, bottom
	}

	private final Shape shape;
	private final float radius;

	public ClipOutlineProvider(Shape shape) {
		this(shape, 0);
	}

	public ClipOutlineProvider(Shape shape, float radius) {
		this.shape = shape;
		this.radius = radius;
	}

	@Override
	public void getOutline(View view, Outline outline) {
		int w = view.getWidth();
		int h = view.getHeight();
		// The rounded rectangle reaches past the view on the sides that stay square, so only the
		// named side's corners show rounded.
		int r = (int) Math.ceil(radius);
		switch (shape) {
			case oval:
				outline.setOval(0, 0, w, h);
				break;
			case left:
				// Example: radius 12.5 gives r = 13, so a 100-wide view gets a 113-wide rectangle
				// and its right corners are cut off.
				outline.setRoundRect(0, 0, w + r, h, radius);
				break;
			case right:
				outline.setRoundRect(-r, 0, w, h, radius);
				break;
			case bottom:
				outline.setRoundRect(0, -r, w, h, radius);
				break;
		}
	}
}
