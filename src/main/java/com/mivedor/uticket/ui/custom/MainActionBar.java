/*
 * Inflates activity_main_action_bar into this LinearLayout and offers setters that attach click
 * listeners to its search, setting and notice buttons and update the notice count badge. The
 * constructor runs initViews, which looks up the search and setting button fields once; the other
 * methods look up their views by id on each call. Whether the notice button is shown depends on
 * the login state read from AppPrefs at the time setAlarmLayout is called.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.search.ActSearchPlace;

import app.common.AppPrefs;

public class MainActionBar extends LinearLayout {

	View actionBarView;
	private Context context;

	RelativeLayout searchButton;
	RelativeLayout settingButton;


	private void initViews() {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below and in later methods search them.
		actionBarView = vi.inflate(R.layout.activity_main_action_bar, this);
		searchButton	= (RelativeLayout) findViewById(R.id.btn_search);
		settingButton	= (RelativeLayout) findViewById(R.id.btn_setting);
	}

	public void hideAlarmCount() {
		TextView tvAlarmCnt = (TextView) findViewById(R.id.tvAlarmCnt);
		// The null check lets this run even when the inflated layout has no count view.
		if(tvAlarmCnt != null) tvAlarmCnt.setVisibility(View.GONE);
	}

	public void showLogo() {
		ImageView logoImg = (ImageView) findViewById(R.id.img_logo);
		logoImg.setImageResource(R.drawable.logo_doosan);
	}

	public MainActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * The notice button is shown and wired only while the user is logged in. Otherwise
	 * only the count view is hidden and the listener is never attached.
	 */
	public void setAlarmLayout(OnClickListener listener){
		// The session is read on each call, so the method has to be called again after the login
		// state changes.
		if(AppPrefs.getUserSession(context).isLoggedIn()) {
			findViewById(R.id.btn_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_notice).setOnClickListener(listener);
		}else {
			hideAlarmCount();
		}
	}

	/**
	 * A positive cnt is shown as text over the highlighted background; zero or a negative value
	 * clears the text and uses the plain one. For example, 3 shows "3" with arrim_on, and 0 shows
	 * no text with arrim.
	 */
	public void setNotiCnt(int cnt){
		TextView alarm = (TextView) findViewById(R.id.btn_notice);
		alarm.setIncludeFontPadding(false);
		if(cnt > 0){
			alarm.setText(cnt+"");
			alarm.setBackgroundResource(R.drawable.arrim_on);
		}else {
			alarm.setText(null);
			alarm.setBackgroundResource(R.drawable.arrim);
		}

	}
	//상세 Actionbar listener
	public void setSearchBtn(OnClickListener onClickListener){
		// Any exception thrown here is caught and ignored, so this method never throws to its
		// caller.
		try{
			searchButton.setOnClickListener(onClickListener);
		}catch(Exception e){

		}
	}
	public void setSettingBtn(OnClickListener onClickListener){
		try{
			settingButton.setOnClickListener(onClickListener);
		}catch(Exception e){

		}
	}

	/**
	 * Starts ActSearchPlace from the context given to the constructor.
	 */
	OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent searchPlaceIntent = context != null  
					? new Intent(context, ActSearchPlace.class) : new Intent(context, ActSearchPlace.class);
					context.startActivity(searchPlaceIntent);
		}
	};

}
