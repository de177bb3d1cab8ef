/*
 * Builds the app's top title bar by inflating my_toptitle into this RelativeLayout at
 * construction, then lets each screen set it up through setters: left and right action slots, a
 * title that swaps with a logo, a search bar, and alarm and gift count badges. Image-button
 * setters reuse the ImageButton already in the layout. The text and save setters build a Button at
 * runtime and replace whatever the right container holds. A failure while filling a slot is caught
 * and leaves that slot invisible and emptied. The constructor's context is shared by every setter
 * and by the search click handler, which opens ActSearchPlace.
 */
package com.mivedor.uticket.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.search.ActSearchPlace;

import app.common.AppPrefs;

public class MyTopTitle extends RelativeLayout {

	/**
	 * Set by the constructor and used to inflate the layout, build runtime buttons, read the user
	 * session and start the search screen.
	 */
	Context context;

	/**
	 * Holds the left action slot; setLeftButton shows it and fills the ImageButton btn_left2 found
	 * in the layout.
	 */
	LinearLayout leftContainer;
	/**
	 * Holds the right action slot; the text and save setters clear it and add one new Button, so
	 * getRightBtn always sees that button at index 0.
	 */
	LinearLayout rightContainer;

	/**
	 * Because this view is passed as the inflate root, inflate returns this view itself, so
	 * rootView.findViewById and findViewById search the same tree.
	 */
	View rootView;

	TextView titleView;
	Activity activity;

	private void initViews() {
		 LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 rootView = vi.inflate(R.layout.my_toptitle, this);

		 titleView = (TextView) rootView.findViewById(R.id.txt_title);
		 leftContainer = (LinearLayout) findViewById(R.id.btn_left);
		 rightContainer = (LinearLayout) findViewById(R.id.btn_right);
	}

	/**
	 * Uses GONE, so the badge also gives up its layout space.
	 */
	public void hideAlarmCount() {
		TextView v = (TextView) findViewById(R.id.tvAlarmCnt);
		v.setVisibility(View.GONE);
	}
	/**
	 * The constructor has already stored a context, so the argument is kept only if that field is
	 * still null. The search area is shown in every case, but the three click targets open the
	 * search screen only when a is true.
	 */
	public void showSearchBar(Context context, boolean a) {
		if (this.context == null) {
			this.context = context;
		}
		findViewById(R.id.lay_search).setVisibility(View.VISIBLE);
		if(a) {
			findViewById(R.id.searchLayout).setOnClickListener(searchClickListener);
			findViewById(R.id.etSearch).setOnClickListener(searchClickListener);
			findViewById(R.id.ibSearch).setOnClickListener(searchClickListener);
			
		}
	}
	
	public void setLeftButton(int res, OnClickListener listener) {
		// Any exception here, such as a missing view or a view of another type, is caught: the
		// container is left INVISIBLE, so it still takes its space, and its children are removed.
		try {
			leftContainer.setVisibility(View.VISIBLE);
			ImageButton v = (ImageButton) findViewById(R.id.btn_left2);
			v.setImageResource(res);
			v.setOnClickListener(listener);
		} catch (Exception e) {
			leftContainer.setVisibility(View.INVISIBLE);
			leftContainer.removeAllViews();
		}
	}

	public void hideRightButton() {
		if (rightContainer != null) {
			rightContainer.setVisibility(View.GONE);
		}
	}

	public void setRightButton(int res, OnClickListener listener) {
		try {
			rightContainer.setVisibility(View.VISIBLE);
			ImageButton v = (ImageButton) findViewById(R.id.btn_right2);
			v.setImageResource(res);
			v.setOnClickListener(listener);
		} catch (Exception e) {
			rightContainer.setVisibility(View.INVISIBLE);
			rightContainer.removeAllViews();
		}
	}

	/**
	 * Replaces the right slot's content with one runtime Button that fills the container's width.
	 */
	public void setRightTextButton(String text, OnClickListener listener) {
		try {
			rightContainer.setVisibility(View.VISIBLE);
			Button v = new Button(context);
			
			// The dp margins become pixels for the current density; at density 2.0, 8 dp is 16 px
			// and 13 dp is 26 px.
			int topMargin   = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 8,    this.getResources().getDisplayMetrics()));
			int rightMargin = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 13,   this.getResources().getDisplayMetrics()));
			int bottomMargin= (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 8,    this.getResources().getDisplayMetrics()));
			
			v.setGravity(Gravity.CENTER);
			v.setBackgroundResource(R.drawable.btn_swhite_bg_selector);
			v.setTextColor(0xff3c464c);
			v.setText(text);
			v.setTextSize(14);
			
			v.setOnClickListener(listener);

			// Removing old children first keeps exactly one view in the slot, which getRightBtn
			// and setActivatedRightBtn depend on.
			if (rightContainer.getChildCount() > 0) {
				rightContainer.removeAllViews();
			}
			
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, rightMargin, bottomMargin);
			rightContainer.addView(v, params);
		} catch (Exception e) {
			rightContainer.setVisibility(View.INVISIBLE);
			rightContainer.removeAllViews();
		}
	}
	
	/**
	 * Same steps as setRightTextButton, but with another background, white 16 sp text, and a
	 * fake-bold paint flag added to the existing flags.
	 */
	public void setRightUnderlinedTextButton(String text, OnClickListener listener) {
		try {
			rightContainer.setVisibility(View.VISIBLE);
			Button v = new Button(context);
			
			int topMargin   = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 8,    this.getResources().getDisplayMetrics()));
			int rightMargin = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 13,   this.getResources().getDisplayMetrics()));
			int bottomMargin= (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 8,    this.getResources().getDisplayMetrics()));
			
			v.setGravity(Gravity.CENTER);
			v.setBackgroundResource(R.drawable.btn_swhite_bg2_selector);
			v.setTextColor(Color.WHITE);
			v.setText(text);
			v.setTextSize(16);
			v.setPaintFlags(v.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			
			v.setOnClickListener(listener);

			if (rightContainer.getChildCount() > 0) {
				rightContainer.removeAllViews();
			}
			
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, rightMargin, bottomMargin);
			rightContainer.addView(v, params);
		} catch (Exception e) {
			rightContainer.setVisibility(View.INVISIBLE);
			rightContainer.removeAllViews();
		}
	}
	
	public void setSearchButton(int res, OnClickListener listener) {
		ImageButton v = (ImageButton) findViewById(R.id.btn_search_right);
		v.setImageResource(res);
		v.setOnClickListener(listener);
	}

	public MyTopTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Null, empty or whitespace-only text such as "  " clears the title and shows the logo. Real
	 * text shows the title and hides the logo. The else branch does not change the title view's
	 * visibility.
	 */
	public void setTitleName(String str) {
		if (str != null && str.trim().length() > 0) {
			titleView.setText(str);
			titleView.setVisibility(View.VISIBLE);
			findViewById(R.id.logoLayout).setVisibility(View.GONE);
		} else {
			titleView.setText(null);
			findViewById(R.id.logoLayout).setVisibility(View.VISIBLE);
		}
	}

	public View getLeftBtn() {
		if (leftContainer.getChildCount() > 0) {
			return leftContainer.getChildAt(0);
		}

		return null;
	}

	public View getRightBtn() {
		if (rightContainer.getChildCount() > 0) {
			return rightContainer.getChildAt(0);
		}

		return null;
	}

	/**
	 * A right button must already be in the slot. Active means enabled and not selected; inactive
	 * means disabled and selected, so the background selector can show each state.
	 */
	public void setActivatedRightBtn(boolean activated) {
		if(activated) {
			getRightBtn().setEnabled(true);
			getRightBtn().setSelected(false);
		} else {
			getRightBtn().setEnabled(false);
			getRightBtn().setSelected(true);
		}
	}
	
	public void setAlarmLayout(OnClickListener listener) {
		// The count is shown and clickable only while the user is logged in.
		if(AppPrefs.getUserSession(context).isLoggedIn()) {
			findViewById(R.id.tvAlarmCnt).setVisibility(View.VISIBLE);
			findViewById(R.id.tvAlarmCnt).setOnClickListener(listener);
		}
		else {
			hideAlarmCount();
		}
	}

	/**
	 * The badge is hidden first and shown only for a positive count, so 0 or a negative value
	 * leaves it hidden, while 3 shows "3".
	 */
	public void setGiftCnt(int giftCnt) {
		TextView tv= ((TextView)findViewById(R.id.tvAlarmCntForGift));
		tv.setVisibility(View.GONE);
		if(giftCnt>0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(giftCnt));
		}
	}
	
	/**
	 * Also makes the logo area visible, even if a title had hidden it.
	 */
	public void setLogoClickListener(OnClickListener c) {
		findViewById(R.id.logoLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.img_logo).setOnClickListener(c);
	}
	/**
	 * Only the text and background change with the count, never visibility. For example, 5 shows
	 * "5" on arrim_on, while 0 clears the text and uses arrim.
	 */
	public void setNotiCnt (int notiCnt) {
		TextView tv=(TextView) findViewById(R.id.tvAlarmCnt);
		tv.setIncludeFontPadding(false);
		if(notiCnt>0) {
			tv.setText(notiCnt+"");
			tv.setBackgroundResource(R.drawable.arrim_on);
		}
		else {
			tv.setText(null);
			tv.setBackgroundResource(R.drawable.arrim);
		}
	}

	/**
	 * Unlike the other text setters, only a 13 dp right margin is used, and the label comes from
	 * the save string resource.
	 */
	public void setRightSaveBtn(OnClickListener listener) {
		try {
			rightContainer.setVisibility(View.VISIBLE);
			Button v = new Button(context);
			
			int rightMargin = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 13,    this.getResources().getDisplayMetrics()));
			
			v.setGravity(Gravity.CENTER);
			v.setBackgroundResource(R.drawable.btn_swhite_bg);
			v.setTextColor(0xff3c464c);
			//저장 텍스트 string값을 나오게 할려면 아래와 같이 쓰면 될것 같군요.... 
			v.setText(context.getString(R.string.save));
			v.setTextSize(14);
			
			v.setOnClickListener(listener);

			if (rightContainer.getChildCount() > 0) {
				rightContainer.removeAllViews();
			}
			
			ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, rightMargin, 0);
			rightContainer.addView(v, params);

		} catch (Exception e) {
			rightContainer.setVisibility(View.INVISIBLE);
			rightContainer.removeAllViews();
		}
	}
	
	/**
	 * Attached to the search bar's views by showSearchBar. Both branches of the activity check
	 * build the same intent, which is started from the stored context.
	 */
	OnClickListener searchClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent in;
			if(activity==null) {
				in = new Intent(context, ActSearchPlace.class);
			}
			else {
				in = new Intent(context, ActSearchPlace.class);
			}
			context.startActivity(in);
		}
	};
}
