/*
 * Adapts a list of banners to the slider library, with one slide per list element, each bound to
 * its banner's photo URL. The Loader fetches those URLs into image views with Glide.
 */
package app.common;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ss.com.bannerslider.ImageLoadingService;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * Feeds the main screen's banner slider: one slide per banner, showing the banner's photo.
 */
public class BannerSliderAdapter extends SliderAdapter {

	private final ArrayList banners;

	public BannerSliderAdapter(ArrayList banners) {
		// A null list becomes an empty one, so getItemCount returns 0 instead of failing.
		this.banners = banners == null ? new ArrayList() : banners;
	}

	@Override
	public int getItemCount() {
		return banners.size();
	}

	@Override
	public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
		Models.Banner banner = (Models.Banner) banners.get(position);
		// A null banner or a banner with no photo binds a null URL instead of throwing.
		viewHolder.bindImageSlide(banner != null && banner.photo != null ? banner.photo.url : null);
	}

	/** Loads the slides' images with Glide; handed to Slider.init. */
	public static class Loader implements ImageLoadingService {
		private final Context context;

		public Loader(Context context) {
			this.context = context;
		}

		@Override
		public void loadImage(String url, ImageView imageView) {
			Glide.with(context).load(url).into(imageView);
		}
	}
}
