/*
 * Makes one PhotoFragment per Models.Image and passes the image URL through the fragment's
 * arguments, so the URL survives recreation. The top bar view cannot travel in arguments, so
 * instantiateItem sets it on every fragment, new or restored. The fragment's click handler then
 * toggles that bar between visible and gone.
 */
package app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen photo pages of a review or suggestion, one fragment per photo. Tapping a photo
 * shows or hides the screen's top bar.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    private View topBar;
    /** Photos of the review or suggestion (Models.Image; imgNm is the image URL). */
    private ArrayList items;

    public PhotoPagerAdapter(FragmentManager fm, View topBar, ArrayList items) {
        super(fm);
        this.topBar = topBar;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size, since the list is held by reference.
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoFragment.newInstance(((Models.Image) items.get(position)).imgNm);
    }

    /** Hands the top bar to every page, including pages the manager restored. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state without calling getItem,
        // and that fragment's topBar would be null; setting it here covers both cases.
        PhotoFragment fragment = (PhotoFragment) super.instantiateItem(container, position);
        fragment.topBar = topBar;
        return fragment;
    }

    /** One photo, fitted to the screen. */
    public static class PhotoFragment extends Fragment {
        private static final String ARG_URL = "url";

        /**
         * Not saved with the fragment; instantiateItem fills it in, and the click handler checks
         * it for null before use.
         */
        View topBar;

        static PhotoFragment newInstance(String url) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide.with(this) ties the load to this fragment's lifecycle, so the load stops when
            // the fragment goes away.
            Glide.with(this).load(getArguments().getString(ARG_URL)).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topBar != null) {
                        // Flips between VISIBLE and GONE; a bar that is INVISIBLE becomes VISIBLE.
                        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                }
            });
            return image;
        }
    }
}
