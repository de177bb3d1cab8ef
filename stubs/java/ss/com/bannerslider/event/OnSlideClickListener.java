// Stand-in for Banner Slider (com.ss.bannerslider), which no registry serves.
package ss.com.bannerslider.event;

/** Told which slide was tapped. */
public interface OnSlideClickListener {
    void onSlideClick(int position);
}
