/*
 * Shows a list of preset gift messages passed in by the caller and returns the one the user taps
 * as the activity result. onCreate reads the MSG_LIST and RE_GIFT extras before building the
 * screen, because initViews picks the title from reGift and loadMessages walks the list. Each
 * pick, including a fixed direct-input entry, finishes with RESULT_OK and the chosen
 * Models.Message under "MsgInfo". Back finishes with RESULT_CANCELED.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.BaseActivity;
import app.common.Models;
import app.common.ScreenTracker;

import java.util.ArrayList;

public class ActGiveCouponMsgSelect extends BaseActivity {

    private	LinearLayout	messageList;
    /**
     * Replaced in onCreate by the list from the MSG_LIST extra; each element is read as a
     * Models.Message.
     */
    private	ArrayList		messages = new ArrayList();
    /**
     * Picks one of two title strings, both here and in the screen-tracking call in onResume.
     */
    private boolean reGift = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_give_coupon_msg_select);

        Intent i = getIntent();
        messages = (ArrayList)i.getSerializableExtra("MSG_LIST");
        reGift = i.getBooleanExtra("RE_GIFT", false);

        initViews();
        loadMessages();
    }

    private void initViews() {
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                onBackPressed();
			}
		});

        int titleId = reGift ? R.string.txt_gift_words : R.string.give_msg;
        String title = getString(titleId);

        ((TextView)findViewById(R.id.tv_title)).setText(title);

        messageList = (LinearLayout)findViewById(R.id.v_list);

        // 직접입력항목은 화면 하단으로.
        int height = getWindowManager().getDefaultDisplay().getHeight();
        View contentView = (LinearLayout)findViewById(R.id.v_root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)contentView.getLayoutParams();
        // Pushes the content down by half the display height, e.g. 960 on a 1920-pixel-tall
        // display. The cast needs v_root's parent to be a FrameLayout.
        lp.topMargin = height / 2;
        contentView.setLayoutParams(lp);

        // The direct-input choice is a message with only msgVal set, returned the same way as a
        // preset item.
        final Models.Message	message = new Models.Message();
        message.msgVal = "직접 입력";
        findViewById(R.id.v_direct).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(ActGiveCouponMsgSelect.this, ActGiveCoupon.class);
                intent.putExtra("MsgInfo", message);
                setResult(Activity.RESULT_OK, intent);
                finish();
			}
		});
    }

    private void loadMessages() {
        for (int i = 0; i < messages.size(); i++) {
            Models.Message message = (Models.Message)messages.get(i);
            MsgItemView view = new MsgItemView(getApplicationContext());
            view.messageText.setText(message.msgVal);
            // The tag carries the message into the click handler, which reads it from the clicked
            // view rather than from the loop variable.
            view.setTag(message);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActGiveCouponMsgSelect.this, ActGiveCoupon.class);
                    intent.putExtra("MsgInfo", (Models.Message)v.getTag());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            messageList.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        int resId = reGift ? R.string.txt_gift_words : R.string.give_msg;
        ScreenTracker.trackScreen(this, resId);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActGiveCouponMsgSelect.this, ActGiveCoupon.class);
        // The result intent carries no extras, so the caller gets a cancel with nothing selected.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }
    

    /*
     * Inner Classes
     */
    public class MsgItemView extends LinearLayout {

        private View rootView;
        private TextView messageText;

        public MsgItemView(Context context) {
            super(context);
            inflateView(context);
        }

        private void inflateView(Context context) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, the layout is added under this view and inflate returns this
            // view itself, so rootView is the item view.
            rootView = li.inflate(R.layout.item_msg, this, true);

            messageText = (TextView)rootView.findViewById(R.id.tv_msg);
        }
    }

}
