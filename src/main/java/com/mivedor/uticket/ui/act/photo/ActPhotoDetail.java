/*
 * Shows a swipeable pager of photos passed in through the launching intent, opening at a given
 * index with a "current/total" counter in the title bar. onCreate must read the position and item
 * list before calling setupViews, because setupViews uses both to draw the first counter and to
 * build the adapter. The page-change listener rewrites the counter on each selection, and the back
 * button defers to onBackPressed.
 */
package com.mivedor.uticket.ui.act.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyImageViewPager;

import app.common.BaseActivity2;
import app.common.PhotoPagerAdapter;
import app.common.ScreenTracker;

import java.util.ArrayList;

public class ActPhotoDetail extends BaseActivity2 {
    private TextView titleView;
    private View topBar;
    /**
     * Replaced in onCreate by the list from the IMAGE_ITEMS extra, so this empty list only holds
     * until then.
     */
    private ArrayList items = new ArrayList();
    private int position;

    private void setupViews() {
        this.topBar = findViewById(R.id.v_top);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        // The counter is 1-based: position 0 of 5 items shows "1/5".
        this.titleView.setText(String.valueOf(position + 1) + "/" + String.valueOf(items.size()));
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() { // from class: com.mivedor.uticket.ui.act.photo.ActPhotoDetail.1
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ActPhotoDetail.this.onBackPressed();
            }
        });
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), topBar, items);
        ViewPager viewPager = (MyImageViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { // from class: com.mivedor.uticket.ui.act.photo.ActPhotoDetail.2
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int i) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int i) {
                titleView.setText(String.valueOf(i + 1) + "/" + String.valueOf(items.size()));
            }
        });
        // Selecting the start page after setAdapter means the pager has pages to select; if this
        // index is already current, no selection callback fires, which is why the counter text is
        // set up front.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_photo_detail);
        Intent intent = getIntent();
        // Defaults to the first photo when the extra is absent.
        position = intent.getIntExtra("POSITION", 0);
        items = (ArrayList) intent.getSerializableExtra("IMAGE_ITEMS");
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, not just on creation.
        ScreenTracker.trackScreen(this, R.string.title_image_detail);
    }
}
