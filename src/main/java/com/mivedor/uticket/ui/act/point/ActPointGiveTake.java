/*
 * Hosts a screen of three text tabs, each of which swaps a different fragment into one container,
 * with a title chosen by the session's cash unit code. onCreate initializes the application object
 * when needed and then builds the views; the tab shown first comes from the "tabPosition" extra.
 * Every tab click goes through selectTab, which restyles the tab labels and replaces the
 * container's fragment with a new instance. onResume records the screen and passes any pending
 * return code from SessionHelper on to its handler.
 */
package com.mivedor.uticket.ui.act.point;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.frag.point.SendPointFragment;

import app.common.PointFragment;
import app.common.PointListFragment;
import app.common.PointRequestFragment;
import app.common.ScreenTracker;
import app.common.SessionHelper;
import app.common.AppPrefs;

public class ActPointGiveTake extends FragmentActivity {


	/**
	 * Each listener only forwards a fixed tab index to selectTab: 0 here, then 1 and 2 below.
	 */
	View.OnClickListener sendClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			selectTab(0);
		}
	};

	View.OnClickListener requestClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			selectTab(1);
		}
	};

	View.OnClickListener listClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			selectTab(2);
		}
	};

	private MyApp app = null;
	private Context context = null;

	//====================================================================//
	//  data declarations
	//====================================================================//
	private FragmentManager fragmentManager = null;
	/**
	 * Both fields are overwritten by each transaction in selectTab and addFragment, so they carry
	 * nothing from one call to the next.
	 */
	private FragmentTransaction fragmentTransaction = null;

	//====================================================================//
	//  GUI object declarations
	//====================================================================//

	private TextView sendTab = null;
	private TextView requestTab = null;
	private TextView listTab = null;

	//====================================================================//
	//  initialization / destroy
	//====================================================================//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_point_givetake);
		context = this;

		app = (MyApp) getApplication();
		// Initializes the shared application object only if it has not been initialized yet.
		if(!app.initialized) {
			app.initWithContext(context);
		}

		initData();
		parseIntent();
		initViews();
	}

	protected void onResume() {
		super.onResume();

		ScreenTracker.trackScreen(this, R.string.screen_point_trade);

		// -1 means nothing is pending; any other value is handed back to
		// SessionHelper.handleReturnCode.
		int pendingTabPosition = SessionHelper.getReturnCode(this);
		if (pendingTabPosition != -1) {
			SessionHelper.handleReturnCode(this, pendingTabPosition);
		}
	}

	public void initData() { }

	public void parseIntent() {
		Intent recvIntent = getIntent();
	}

	private void initViews() {

		MyTopTitle topTitle = (MyTopTitle) findViewById(R.id.ly_Top);
		// A cash unit code of "00000" picks str_point_give_and_take for the title; any other code
		// picks str_ticket_give_and_take.
		topTitle.setTitleName(getString(AppPrefs.getUserSession(this).getCashUtCode().equals("00000") ?
				R.string.str_point_give_and_take : 
				R.string.str_ticket_give_and_take));
		
		topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sets the static reload flag on PointFragment, then closes this screen with
				// finish.
				PointFragment.needReload = true;
				Intent intent = new Intent(ActPointGiveTake.this, ActMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("isMoveTab", true);
				intent.putExtra("tabIdx", 1);
				finish();
			}
		});

		sendTab = (TextView) findViewById(R.id.tv_Send);
		requestTab = (TextView) findViewById(R.id.tv_Request);
		listTab = (TextView) findViewById(R.id.tv_List);

		sendTab.setOnClickListener(sendClickListener);
		requestTab.setOnClickListener(requestClickListener);
		listTab.setOnClickListener(listClickListener);

		showInitialTab();

	}

	/**
	 * A SendPointFragment is always added first, so the container is filled before any tab is
	 * chosen. A "tabPosition" of 0 to 2 then clicks that tab, whose selectTab replaces it. Any
	 * other value, including the default -1, keeps the added fragment and leaves the tab labels
	 * unstyled.
	 */
	private void showInitialTab() {
		addFragment(new SendPointFragment());
		Intent intent = getIntent();
		// With no intent at all, tab 0 is selected directly, which also styles the labels.
		if (intent != null) {
			int position = intent.getIntExtra("tabPosition", -1);
			switch (position) {
				case 0: sendTab.performClick();
					 break;
				case 1: requestTab.performClick();
					 break;
				case 2: listTab.performClick();
				 	 break;
			}
		} else {
			selectTab(0);
		}
	}

	/**
	 * The selected tab gets p_black1 and bold, and the other two get p_gray8 and normal; any
	 * position outside 0 to 2 turns all three gray and normal.
	 */
	public void updateTabColors(int position){

		switch (position) {
			case 0:
				sendTab.setTextColor(getResources().getColor(R.color.p_black1));
				requestTab.setTextColor(getResources().getColor(R.color.p_gray8));
				listTab.setTextColor(getResources().getColor(R.color.p_gray8));
				sendTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				requestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				listTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				break;
			case 1:
				sendTab.setTextColor(getResources().getColor(R.color.p_gray8));
				requestTab.setTextColor(getResources().getColor(R.color.p_black1));
				listTab.setTextColor(getResources().getColor(R.color.p_gray8));
				sendTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				requestTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				listTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				break;
			case 2:
				sendTab.setTextColor(getResources().getColor(R.color.p_gray8));
				requestTab.setTextColor(getResources().getColor(R.color.p_gray8));
				listTab.setTextColor(getResources().getColor(R.color.p_black1));
				sendTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				requestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				listTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				break;
			default:
				sendTab.setTextColor(getResources().getColor(R.color.p_gray8));
				requestTab.setTextColor(getResources().getColor(R.color.p_gray8));
				listTab.setTextColor(getResources().getColor(R.color.p_gray8));
				sendTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				requestTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				listTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				break;
		}

	}

	/**
	 * Colours are updated first, then a fresh fragment replaces whatever the container holds, so
	 * returning to a tab never reuses its earlier fragment instance. Only 0, 1 and 2 create a
	 * fragment, and the callers in this class pass no other value.
	 */
	public void selectTab(int position){

		updateTabColors(position);

		Fragment tabFragment = null;
		switch (position) {
			case 0: tabFragment = new SendPointFragment();
				break;
			case 1: tabFragment = new PointRequestFragment();
				break;
			case 2: tabFragment = new PointListFragment();
				break;
		}

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.ly_FrContainer, tabFragment);
		// commit schedules the transaction to run later on the main thread instead of applying it
		// at once.
		fragmentTransaction.commit();
	}

	/**
	 * Unlike selectTab, add puts the fragment into the container without removing existing ones;
	 * this class uses it only for the first fragment.
	 */
	public void addFragment(Fragment fragment){
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.ly_FrContainer, fragment);
		fragmentTransaction.commit();
	}

	//====================================================================//
	//  event listener
	//====================================================================//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
