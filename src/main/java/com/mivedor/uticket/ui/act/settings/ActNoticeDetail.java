/*
 * Shows one notice or help entry whose HTML contents arrive in the EXTRA_STR_CONTENTS extra from
 * ActNotice, with tappable links. EXTRA_BOOL_IS_NOTICE picks the title, hides the question icon
 * for notices and selects the tracked screen name.
 */
package com.mivedor.uticket.ui.act.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.BaseActivity;
import app.common.ScreenTracker;

public class ActNoticeDetail extends BaseActivity {

    /**
     * Set in onCreate and read again in onResume, which runs after it.
     */
    boolean isNotice = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_detail);

        String contents = getIntent().getStringExtra("EXTRA_STR_CONTENTS");
        isNotice = getIntent().getBooleanExtra("EXTRA_BOOL_IS_NOTICE", false);
        MyTopTitle top = (MyTopTitle) findViewById(R.id.header);
        top.setTitleName(getString(isNotice?R.string.notice:R.string.help));
        top.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActNoticeDetail.this.finish();
            }
        });

        ImageView imgQuestion = (ImageView) findViewById(R.id.imgQnA);
        TextView tvContents = (TextView) findViewById(R.id.tvContents);

        imgQuestion.setVisibility(isNotice?View.GONE:View.VISIBLE);
        tvContents.setText(Html.fromHtml(contents));
        // Adds 3 pixels of extra space between lines while keeping the view's current multiplier.
        tvContents.setLineSpacing(3, tvContents.getLineSpacingMultiplier());
        // LinkMovementMethod makes links in the rendered HTML respond to taps.
        tvContents.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
    	super.onResume();	
    	
    	ScreenTracker.trackScreen(this, 
    			((isNotice)?
    			R.string.screen_notice_detail:
    			R.string.screen_faq_detail));
    	
    }
}
