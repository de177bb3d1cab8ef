/*
 * Loads an image from a URL into an ImageView through Glide, with optional RequestOptions, using
 * one shared instance.
 */
package app.common;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.drawable.Drawable;

/**
 * Shows an image from a URL in an ImageView through Glide, with the display options that
 * ImageLoading.getImageOptions builds.
 */
public class ImageLoader {
    /**
     * Created eagerly when the class loads, and the same object is returned every time.
     */
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Loads url into view; null options load with Glide's defaults.
     */
    public void loadImage(String url, ImageView view, RequestOptions options) {
        // A null view is ignored, so a row that has already gone away causes no failure.
        if (view == null) return;
        // Glide.with(view) ties the request to the view's lifecycle, and into(view) replaces any
        // earlier load into that view.
        RequestBuilder<Drawable> request = Glide.with(view).load(url);
        if (options != null) request = request.apply(options);
        request.into(view);
    }
}
