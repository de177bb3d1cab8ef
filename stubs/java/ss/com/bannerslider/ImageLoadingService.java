// Stand-in for Banner Slider (com.ss.bannerslider), which no registry serves.
package ss.com.bannerslider;

import android.widget.ImageView;

/** Loads a slide's image into its view; the app hands one to Slider.init. */
public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);
}
