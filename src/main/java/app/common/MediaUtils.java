package app.common;

import android.content.Context;
import android.net.Uri;

/**
 * Where a photo of the photo viewer can be read from: the file path of a local photo ("file://"
 * dropped), else its URL; null without a photo.
 */
public abstract class MediaUtils {
    public static String getLocalPath(Context context, Models.PhotoParcel photo) {
        if (photo == null || photo.url == null) return null;
        if (photo.url.startsWith("file://")) return Uri.parse(photo.url).getPath();
        return photo.url;
    }
}
