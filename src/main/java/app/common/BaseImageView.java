/*
 * A plain ImageView that loads a local image file through Glide, which also plays animated GIFs,
 * and can drop its image on demand. loadImage and recycle both use the application context's Glide
 * request manager, so the clear in recycle cancels any load that loadImage started.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * ImageView base of the photo viewer's zoomable image (MyImageView): it can show a local image
 * file, animated GIFs included, and let go of its image when the screen closes.
 */
public class BaseImageView extends ImageView {

	public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Shows the image file at the given path; a GIF plays. A null path clears the view. */
	public void loadImage(String path) {
		if (path == null) {
			setImageDrawable(null);
			return;
		}
		Glide.with(getContext().getApplicationContext()).load(new File(path)).into(this);
	}

	/** Stops any load into this view and releases the image it shows. */
	public void recycle() {
		Glide.with(getContext().getApplicationContext()).clear(this);
		Drawable drawable = getDrawable();
		if (drawable instanceof Animatable) {
			((Animatable) drawable).stop();
		}
		if (drawable != null) {
			// Removing the callback keeps the drawable from holding a reference back to this view
			// once the image is released.
			drawable.setCallback(null);
		}
		setImageDrawable(null);
	}
}
