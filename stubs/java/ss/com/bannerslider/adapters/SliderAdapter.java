// Stand-in for Banner Slider (com.ss.bannerslider), which no registry serves.
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/** Gives the slider its slides: how many there are and the image of each. */
public abstract class SliderAdapter {
    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder viewHolder);
}
