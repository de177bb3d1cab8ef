// Stand-in for Banner Slider (com.ss.bannerslider), which no registry serves.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.Slider;

/** The view of the slide on show; the adapter binds its image URL to it. */
public class ImageSlideViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    public void bindImageSlide(String imageUrl) {
        if (Slider.getImageLoadingService() != null) {
            Slider.getImageLoadingService().loadImage(imageUrl, imageView);
        }
    }
}
