/*
 * Static helpers around Glide. init must run before clearMemoryCache has any effect, since it
 * saves the context that clearing needs. getImageOptions needs no set-up.
 */
package app.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Set-up of the image loading that list and photo screens use: init keeps the application context,
 * getImageOptions builds the display options for ImageLoader, clearMemoryCache drops the images Glide holds
 * in memory before a list is reloaded.
 */
public abstract class ImageLoading {
    /**
     * Stays null until init is given a non-null context.
     */
    private static Context appContext = null;

    public static void init(Context context) {
        // The application context is kept where there is one, so a passed activity is not held by
        // this static field.
        if (context != null) appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Display options: skipMemoryCache true loads each image afresh instead of from memory.
     */
    public static RequestOptions getImageOptions(boolean skipMemoryCache) {
        // Options for ImageLoader.loadImage. With false, Glide's memory cache is used as usual.
        return new RequestOptions().skipMemoryCache(skipMemoryCache);
    }

    public static void clearMemoryCache() {
        // Does nothing before init.
        if (appContext != null) Glide.get(appContext).clearMemory();
    }
}
