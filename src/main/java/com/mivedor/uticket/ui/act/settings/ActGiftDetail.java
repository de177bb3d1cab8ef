/*
 * Shows a received gift: a title bar with a back button, the gift image loaded from the URL passed
 * in the intent, and two link texts. Either link opens an in-app web view of a page for the goods
 * code passed in the intent. A screen view is recorded on each resume, and another is recorded
 * when a link is tapped.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.custom.SquareImageView;

import com.bumptech.glide.request.RequestOptions;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.ImageLoader;
import app.common.ScreenTracker;
import app.common.ImageLoading;

public class ActGiftDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_detail);

        MyTopTitle title = (MyTopTitle) findViewById(R.id.header);
        title.setTitleName("받은 선물");
        title.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvLink1 = (TextView) findViewById(R.id.tvLink1);
        TextView tvLink2 = (TextView) findViewById(R.id.tvLink2);

        // Only the second link is underlined; both links share one click handler.
        PointFormatter.underlineText(tvLink2);

        tvLink1.setOnClickListener(onLinkClickListener);
        tvLink2.setOnClickListener(onLinkClickListener);

        // The image loading keeps the application context before the options for the gift image are built.
        ImageLoading.init(this);
        RequestOptions service = ImageLoading.getImageOptions(false);

        SquareImageView ivGift = (SquareImageView) findViewById(R.id.ivGift);
        // The image URL comes from the launching intent's EXTRA_GFT_VOUCHER_URL extra.
        String giftImageUrl = getIntent().getStringExtra("EXTRA_GFT_VOUCHER_URL");
        ImageLoader.getInstance().loadImage(giftImageUrl, ivGift, service);
    }

    View.OnClickListener onLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ActGiftDetail.this, ActSeeonWebView.class);
            intent.putExtra("title", "선물 이용방법");
            String gdsCd = getIntent().getStringExtra("EXTRA_GDS_CD");
            // The goods code from the intent is appended to the query as it is.
            intent.putExtra("url", "http://gishow.kr/inner/mmsGoodsDetail.asp?type=B2B&goods_seq=" + gdsCd);
            startActivity(intent);
            // Logged after the web view is started, separately from this screen's own onResume
            // tracking.
            ScreenTracker.trackScreen(ActGiftDetail.this, R.string.screen_web_gift_manuals);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_gift_detail);
    }
}
