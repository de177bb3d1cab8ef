// Stand-in for Banner Slider (com.ss.bannerslider), which no registry serves.
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Shows the slides its adapter gives, one at a time; with an interval it moves on by itself (back
 * to the first after the last when looping), and a tap reports the slide on show.
 */
public class Slider extends FrameLayout {
    private static ImageLoadingService imageLoadingService;

    private final ImageSlideViewHolder holder;
    private SliderAdapter adapter;
    private OnSlideClickListener listener;
    private int position;
    private int interval;
    private boolean loopSlides;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter == null || adapter.getItemCount() < 2) {
                return;
            }
            if (position + 1 < adapter.getItemCount()) {
                show(position + 1);
            } else if (loopSlides) {
                show(0);
            } else {
                return;
            }
            schedule();
        }
    };

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single ImageView that only the timer changes. Unlike the library, which pages its
        // slides in a swipeable list with indicator dots, a swipe does nothing here and no dots
        // are drawn.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder = new ImageSlideViewHolder(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && adapter != null && adapter.getItemCount() > 0) {
                    listener.onSlideClick(position);
                }
            }
        });
    }

    /** Sets the loader that every slider uses for its images. */
    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        return imageLoadingService;
    }

    public void setAdapter(SliderAdapter adapter) {
        this.adapter = adapter;
        if (adapter.getItemCount() > 0) {
            show(0);
        }
        schedule();
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        this.listener = listener;
    }

    /** Milliseconds between slides; 0 stops the automatic move. */
    public void setInterval(int interval) {
        this.interval = interval;
        schedule();
    }

    public void setLoopSlides(boolean loopSlides) {
        this.loopSlides = loopSlides;
    }

    private void show(int position) {
        this.position = position;
        adapter.onBindImageSlide(position, holder);
    }

    private void schedule() {
        removeCallbacks(next);
        if (interval > 0) {
            postDelayed(next, interval);
        }
    }
}
