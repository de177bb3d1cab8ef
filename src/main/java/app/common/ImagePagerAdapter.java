/*
 * Pages a store's photos in a ViewPager, building a new ImageView for each page and loading it
 * with Glide. The photo list is shared with the info screen, and refreshItems redraws every page
 * after new photos are added to it. A tap starts ActPhotoSlider with the whole current list, the
 * tapped index and the store's name, number and photo count. The slider therefore opens on the
 * same photo and can request more pages itself.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.mivedor.uticket.ui.act.photo.ActPhotoSlider;

import java.util.ArrayList;

/**
 * Photo pager of a store's info screen. Tapping a photo opens the full-screen slider on the
 * store's photos at that index; the store name, number and photo count go along so the slider can
 * title itself and page in further photos.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    /** The screen's own photo list, which grows as pages of photos arrive. */
    private ArrayList items;
    private String storeName;
    private int storeNo;
    /**
     * The store's total photo count, passed to the slider. It can be larger than the number of
     * photos loaded so far.
     */
    private int photoCount;

    public ImagePagerAdapter(Activity activity, ArrayList items, String storeName, int storeNo, int photoCount) {
        this.activity = activity;
        this.items = items;
        this.storeName = storeName;
        this.storeNo = storeNo;
        this.photoCount = photoCount;
    }

    /** Redraws the pager after photos were added to the list. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts only the photos loaded so far, not photoCount.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, since instantiateItem returns the view it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view for every page, so nothing carries over from a page that was destroyed.
        ImageView image = new ImageView(activity);
        // The info screen's page transformer finds the photo by this id.
        image.setId(com.mivedor.uticket.R.id.img_photo);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every entry must be a Models.VenueParcel.
        Models.VenueParcel photo = (Models.VenueParcel) items.get(position);
        // The photo field is resolved to a path by MediaUtils before Glide loads it.
        Glide.with(activity).load(MediaUtils.getLocalPath(activity, photo.photo)).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActPhotoSlider.class);
                // Type 1 is the store photo list in the slider.
                intent.putExtra("EXTRA_INT_TYPE", 1);
                intent.putExtra("EXTRA_STR_PNAME", storeName);
                // The whole list is sent as it is at the time of the tap, including photos paged
                // in since the pager was built. It must hold Parcelable entries.
                intent.putParcelableArrayListExtra("EXTRA_PLACEMEDIA_LIST", items);
                // The tapped page's position, captured when the page was built.
                intent.putExtra("EXTRA_PLACEMEDIA_IDX", position);
                intent.putExtra("EXTRA_INT_PLACEIMGCNT", photoCount);
                intent.putExtra("EXTRA_INT_PID", storeNo);
                // The slider pages in further photos with the same request (1010).
                intent.putExtra("EXTRA_INT_NETWORK_ID", 1010);
                activity.startActivity(intent);
            }
        });
        // The page must be in the container before it is returned, as PagerAdapter requires.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt on refreshItems, so new photos show in place. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
