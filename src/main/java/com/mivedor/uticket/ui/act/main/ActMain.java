/*
 * Runs the app's main tabbed screen. It builds a pager whose store, sikcon, point, ticket, coupon
 * or store-point fragments are chosen from the signed-in session's company flags, and it routes
 * incoming events to one of those tabs. For a signed-in user, onCreate restores saved flags and
 * then either applies the stored session at once or calls loadMemberInfo. That call writes the
 * profile into the session and then drives applyUserInfo, loadCashInfo and initViews (or the
 * settlement list) in that order. Push data, PaymentReceiver broadcasts and activity results
 * resolve to a tab index from MainPagerAdapter, often after a pending detail is set on
 * TicketFragment. Side requests fill the notification badge, banner slider, NFC and barcode
 * buttons, gift popup and push-token registration.
 */
package com.mivedor.uticket.ui.act.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.coupon.ActServeCouponManage;
import com.mivedor.uticket.ui.act.coupongiftbox.ActCouponGiftBox;
import com.mivedor.uticket.ui.act.evaluation.ActMyEvaluation;
import com.mivedor.uticket.ui.act.login.ActLogin;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.payment.together.ActAlarmPay;
import com.mivedor.uticket.ui.act.payment.together.ActTogetherPayStep2;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingApproval;
import com.mivedor.uticket.ui.act.scan.ActBarCodeScan;
import com.mivedor.uticket.ui.act.scan.ActNFCScan;
import com.mivedor.uticket.ui.act.search.ActSearchPlace;
import com.mivedor.uticket.ui.act.settings.ActGiftList;
import com.mivedor.uticket.ui.act.settings.ActSetting;
import com.mivedor.uticket.ui.act.suggestion.ActMySuggestion;
import com.mivedor.uticket.ui.custom.MainActionBar;
import com.mivedor.uticket.ui.custom.PagerSlidingTabStrip;
import com.mivedor.uticket.ui.custom.SwipeViewPager;
import com.mivedor.uticket.ui.custom.TouchBlackHoleView;

import app.common.PointFormatter;
import app.common.BannerSliderAdapter;
import app.common.BaseActivity2;
import app.common.ApiRequest;
import app.common.ConfirmDialog;
import app.common.CouponFragment;
import app.common.CustomDialog;
import app.common.DisplayUtil;
import app.common.FragmentPagerBase;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import app.common.NetworkChecker;
import app.common.NoticePopup;
import app.common.ParamBuilder;
import app.common.ParamParser;
import app.common.PointFragment;
import app.common.PopupChecker;
import app.common.PreferenceStore;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.SelectionCache;
import app.common.SessionHelper;
import app.common.SikconFragment;
import app.common.Models;
import app.common.StoreActions;
import app.common.StoreListFragment;
import app.common.StorePointFragment;
import app.common.TicketFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.common.UrlConfig;
import app.common.UserPreferences;
import app.common.AppPrefs;
import app.common.BaseFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.event.OnSlideClickListener;

public class ActMain extends BaseActivity2{
	/**
	 * Key
	 */
	public static String KEY_INITED = "KEY_INITED";
	/**
	 * Bundle keys, together with KEY_INITED above, under which onSaveInstanceState stores the
	 * screen flags. onCreate reads each key back into the same field it was written from, so a
	 * key's name need not match the field it holds.
	 */
	public static String KEY_BTICKETYN = "KEY_BTICKETYN";
	public static String KEY_BSIKCON = "KEY_BSIKCON";
	public static String KEY_COUPON = "KEY_COUPON";
	public static String KEY_BMEALMODE = "KEY_BMEALMODE";
	public static String KEY_CRPNO = "KEY_CRPNO";
	public static String KEY_ALARMCNT = "KEY_ALARMCNT";
	public static String KEY_BPOINTMODE = "KEY_BPOINTMODE";
	public static String KEY_BMEALYN = "KEY_BMEALYN";
	public static String KEY_ISNFCABLE = "KEY_ISNFCABLE";
	public static String KEY_ISBARCODEABLE = "KEY_ISBARCODEABLE";
	/**
	 * Member
	 */
	private static ArrayList tabViews;
	/**
	 * Set to the activity at the start of onCreate and read through getInstance. initViews also
	 * passes it to DisplayUtil.dpToPx, so initViews depends on onCreate having run first.
	 */
	public static ActMain instance;
	// logo
	private ImageView logoImage;
	/**
	 * Receives the border background once Glide has loaded the company logo in loadCashInfo.
	 */
	private RelativeLayout logoBackground;
	private MainActionBar actionBar;
	private SwipeViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Registered in onResume only while null and unregistered in onDestroy. One receiver therefore
	 * stays live from the first resume until destruction, including while the activity is paused.
	 */
	private PaymentReceiver receiver = null;
	/**
	 * Unread notification count from requestNotiCount. It is saved in instance state and given to
	 * the action bar when initViews builds it.
	 */
	private int notiCount;
	/**
	 * Company number, -1 until loadMemberInfo or saved state sets it. loadCashInfo passes it to
	 * the barcode and NFC queries, and initViews shows the logo and plays the sound only when it
	 * equals 15.
	 */
	private int crpNo = -1;
	/**
	 * Packed ARGB int given to the tab strip's setIndicatorColor.
	 */
	private int indicatorColor = -14735568;
	/**
	 * Parsed from mealYn in loadMemberInfo; applyUserInfo combines it with pointMode to set
	 * ticketMode.
	 */
	private boolean mealYn = false;
	private NoticePopup dialog;
	/**
	 * pointMode comes from dirCashYn in loadMemberInfo. ticketMode turns true in applyUserInfo
	 * when pointMode and mealYn are both true, and hasCharge turns true there when cashUtCode
	 * parses above zero. Apart from state restore, ticketMode and hasCharge are only ever assigned
	 * true.
	 */
	private boolean pointMode = false, ticketMode = false, hasCharge = false;
	/**
	 * Set in applyUserInfo from scYn and couponYn, each false when the value is null.
	 * setPagingEnabled tests hasMealMode together with hasCharge.
	 */
	private boolean hasMealMode = false, hasSpay = false;
	/**
	 * Last results of the NFC and barcode availability checks. onPageSelected uses them to restore
	 * the buttons when the store tab is selected again.
	 */
	private boolean nfcVisible = false, barcodeVisible = false;
	/**
	 * Fragments that receive onPageShown, appended by addPageListener from
	 * MainPagerAdapter.getItem. onCreate creates the list only if it is still null.
	 */
	private ArrayList pageListeners;
	/**
	 * True when the launching intent carries EXTRA_IS_PUSH. initViews then routes that push once
	 * the pager exists, and onCreate skips the notice popups.
	 */
	private boolean isPushIntent = false;
	/**
	 * Set at the end of initViews and kept across recreation. A restored activity therefore
	 * rebuilds from the stored session through applyUserInfo instead of calling loadMemberInfo
	 * again.
	 */
	private boolean inited = false;
	/**
	 * True once requestBanners has shown at least one banner. onPageSelected shows the slider on
	 * the store tab only while this is set.
	 */
	private boolean hasBanner = false;
	private PreferenceStore prefStore = null;
	private Slider bannerSlider;
	/**
	 * Created only on the crpNo 15 path in initViews; playSound skips playback while it is null.
	 */
	private SoundPool soundPool;
	/**
	 * Sample id returned by SoundPool.load. The load-complete listener plays this field rather
	 * than the sampleId it receives.
	 */
	private int soundId;
	private final int maxSoundStreams = 15;
	/**
	 * 간편결제 버튼
	 */
	private LinearLayout nfcButton, barcodeButton;

	/**
	 * Returns the most recently created ActMain, or null before any onCreate has run.
	 */
	public static ActMain getInstance() {
		return instance;
	}

	//---------------------------------------------------------------------
	// Interface
	//---------------------------------------------------------------------
	public interface TabClickListener {
		/**
		 * Callbacks the tab strip raises on tab clicks. initViews wires primary to
		 * TicketFragment.scrollToTop and secondary to PointFragment.scrollListToTop, and gives
		 * tertiary an empty body.
		 */
		public void onPrimaryTabClick();
		public void onSecondaryTabClick();
		public void onTertiaryTabClick();
	}

	public interface PageShownListener {
		/**
		 * onPageSelected casts the fragment at the selected position to this type and calls it
		 * with that position. A fragment that does not implement it raises a ClassCastException
		 * there, which is caught and printed.
		 */
		public void onPageShown(int position);
	}

	/**
	 * 회사 설정에 따라 메인 탭 구성 타입을 결정한다
	 */
	private int getMainTabType() {
		// Maps session flags to a layout number read by createFragments and createTitles. mealYn Y
		// is tested first: with scYn Y it gives 8 or 0, otherwise 4 or 1, the first of each pair
		// when couponYn is Y. Without meals, dirCashYn Y with a cashUtCode other than "00001"
		// (null included) gives 4/1 if pointHideYn is Y, else 7/3 with scYn Y or 6/-1 without.
		// Example: meal N, dirCash Y, code "00002", pointHide N, sc N, coupon N gives -1, which
		// both builders treat as the default three-tab layout.
		UserPreferences session = AppPrefs.getUserSession(this);
		if (session.getMealYn().equals("Y")) {
			if (session.getScYn().equals("Y")) {
				return session.getCouponYn().equals("Y") ? 8 : 0;
			}
			return session.getCouponYn().equals("Y") ? 4 : 1;
		}
		if (session.getDirCashYn().equals("Y")) {
			if (session.getCashUtCode() == null || !session.getCashUtCode().equals("00001")) {
				if (session.getPointHideYn().equals("Y")) {
					return session.getCouponYn().equals("Y") ? 4 : 1;
				}
				return session.getScYn().equals("Y") ? (session.getCouponYn().equals("Y") ? 7 : 3)
						: (session.getCouponYn().equals("Y") ? 6 : -1);
			}
		}
		// Reached when dirCashYn is not Y, or when it is Y and cashUtCode is exactly "00001".
		if (session.getPointHideYn().equals("Y")) {
			return session.getCouponYn().equals("Y") ? 4 : 1;
		}
		return session.getCouponYn().equals("Y") ? 5 : 2;
	}

	//---------------------------------------------------------------------
	// Inner Class
	//---------------------------------------------------------------------
	public class MainPagerAdapter extends FragmentPagerBase implements PagerSlidingTabStrip.TabViewProvider {
		// Index 설정
		private int storeIndex = -1, sikconIndex = -1, couponIndex = -1, pointIndex = -1, ticketIndex = -1, storePointIndex = -1;

		/**
		 * Titles and fragments are built from the same tabType, so position i in each array
		 * describes the same page. getCount uses titles.length while getItem indexes fragments, so
		 * the two arrays must always have equal length. The index fields above start at -1, and
		 * createFragments assigns only those its layout contains.
		 */
		private String[] titles = null;
		private BaseFragment[] fragments = null;
		/**
		 * Layout number from getMainTabType, fixed for this adapter's lifetime; a new adapter is
		 * needed to pick up session changes.
		 */
		private int tabType;
		/**
		 * Assigns the index fields as a side effect while building the array, each index equal to
		 * its fragment's slot. Store-point mode overrides the type with a two-page layout and
		 * leaves the other indexes at -1. The store list is always slot 0, while the ticket tab
		 * lands in slot 1, 2 or 3 depending on the layout. Example: type 7 gives store 0, sikcon
		 * 1, point 2, ticket 3 and coupon 4, the widest layout at five pages.
		 */
		private BaseFragment[] createFragments(int type) {

			if(AppPrefs.getUserSession(ActMain.this).isStorePointMode()){
				storeIndex = 0;
				storePointIndex = 1;
				return new BaseFragment[]{
						StoreListFragment.newInstance(storeIndex),
						StorePointFragment.newInstance(storePointIndex)
				};

			}
			storeIndex = 0;
			switch(type){
				case 0:
					sikconIndex = 1;
					ticketIndex = 2;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							SikconFragment.newInstance(sikconIndex),
							TicketFragment.newInstance(ticketIndex)
					};
				case 1:
					ticketIndex = 1;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							TicketFragment.newInstance(ticketIndex)
					};
				case 2:
					// The Boolean passed to PointFragment is FALSE exactly in the layouts whose
					// title is point_ticket_y_n (types 2 and 5). It is TRUE where the title is
					// point (types 3, 6, 7 and the default).
					pointIndex = 1;
					ticketIndex = 2;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							PointFragment.newInstance(pointIndex, Boolean.FALSE),
							TicketFragment.newInstance(ticketIndex)
					};
				case 3:
					sikconIndex = 1;
					pointIndex = 2;
					ticketIndex = 3;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							SikconFragment.newInstance(sikconIndex),
							PointFragment.newInstance(pointIndex, Boolean.TRUE),
							TicketFragment.newInstance(ticketIndex)
					};
				case 4:
					ticketIndex = 1;
					couponIndex = 2;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							TicketFragment.newInstance(ticketIndex),
							CouponFragment.newInstance(couponIndex)
					};
				case 5:
					pointIndex = 1;
					ticketIndex = 2;
					couponIndex = 3;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							PointFragment.newInstance(pointIndex, Boolean.FALSE),
							TicketFragment.newInstance(ticketIndex),
							CouponFragment.newInstance(couponIndex)
					};
				case 6:
					pointIndex = 1;
					ticketIndex = 2;
					couponIndex = 3;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							PointFragment.newInstance(pointIndex, Boolean.TRUE),
							TicketFragment.newInstance(ticketIndex),
							CouponFragment.newInstance(couponIndex)
					};
				case 7:
					sikconIndex = 1;
					pointIndex = 2;
					ticketIndex = 3;
					couponIndex = 4;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							SikconFragment.newInstance(sikconIndex),
							PointFragment.newInstance(pointIndex, Boolean.TRUE),
							TicketFragment.newInstance(ticketIndex),
							CouponFragment.newInstance(couponIndex)
					};
				case 8:
					sikconIndex = 1;
					ticketIndex = 2;
					couponIndex = 3;
					return new BaseFragment[]{
							StoreListFragment.newInstance(storeIndex),
							SikconFragment.newInstance(sikconIndex),
							TicketFragment.newInstance(ticketIndex),
							CouponFragment.newInstance(couponIndex)
					};
			}

			// Default layout, reached by type -1 or any other unlisted number: store, point with
			// TRUE, then ticket.
			pointIndex = 1;
			ticketIndex = 2;
			return new BaseFragment[]{
					StoreListFragment.newInstance(storeIndex),
					PointFragment.newInstance(pointIndex, Boolean.TRUE),
					TicketFragment.newInstance(ticketIndex)
			};
		}
		/**
		 * Must mirror createFragments case by case, including the store-point override, or
		 * getCount and getItem fall out of step. The coupon tab's title is the session's crpCoupNm
		 * rather than a string resource, so it shows whatever loadMemberInfo stored.
		 */
		private String[] createTitles(int type) {
			if(AppPrefs.getUserSession(ActMain.this).isStorePointMode()){
				return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.store_point_tab)
				};
			}
			String tabTitle = AppPrefs.getUserSession(ActMain.this).getCrpCoupNm();

			switch(type){
				case 0:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.str_fr_sikcon_title),
						getResources().getString(R.string.ticket)
					};
				case 1:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.ticket)
					};
				case 2:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.point_ticket_y_n),
						getResources().getString(R.string.ticket)
					};
				case 3:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.str_fr_sikcon_title),
						getResources().getString(R.string.point),
						getResources().getString(R.string.ticket)
					};
				case 4:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.ticket),
						tabTitle
					};
				case 5:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.point_ticket_y_n),
						getResources().getString(R.string.ticket),
						tabTitle
					};
				case 6:
					return new String[] {
						getResources().getString(R.string.aplace),
						getResources().getString(R.string.point),
						getResources().getString(R.string.ticket),
						tabTitle
					};
				case 7:
					return new String[] {
							getResources().getString(R.string.aplace),
							getResources().getString(R.string.str_fr_sikcon_title),
							getResources().getString(R.string.point),
							getResources().getString(R.string.ticket),
							tabTitle
					};
				case 8:
					return new String[] {
							getResources().getString(R.string.aplace),
							getResources().getString(R.string.str_fr_sikcon_title),
							getResources().getString(R.string.ticket),
							tabTitle
					};
			}

			return new String[] {
					getResources().getString(R.string.aplace),
					getResources().getString(R.string.point),
					getResources().getString(R.string.ticket)
			};
		}
		//---------------------------------------------------------------------
		// Override
		//---------------------------------------------------------------------
		public MainPagerAdapter(FragmentManager fm, boolean pMode, boolean sMode, boolean cMode) {
			super(fm);
			// The type is computed once so that titles and fragments agree. createFragments also
			// fills the index fields, so the index getters return meaningful values only after
			// this constructor has returned.
			tabType = getMainTabType();
			titles = createTitles(tabType);
			fragments = createFragments(tabType);
		}

		@Override
		public View getTabView(int position) {
			// Inflates one tab label, colours it with the selector state list and records the view
			// at the same position in the static tabViews list. List.add(position, view) requires
			// each position to be no greater than the list's current size.
			View dv = View.inflate(ActMain.this, R.layout.tab_child_view, null);
			TextView title = (TextView)dv.findViewById(R.id.tvTitle);
			title.setTextColor(getResources().getColorStateList(R.drawable.tab_child_txt_selector));
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setText(titles[position]);
			tabViews.add(position, dv);
			return dv;
		}

		/**
		 * With an empty body, the superclass destroyItem does not run, so pages leaving the
		 * offscreen window are not removed through this adapter.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Returns the prebuilt fragment instead of creating one, and appends it to the activity's
		 * page listeners on every call with no duplicate check. onPageSelected also calls this
		 * method, so the same fragment can appear in pageListeners more than once.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment f = fragments[position];
			ActMain.this.addPageListener(f);
			return f;
		}

		/**
		 * Each index getter returns -1 when the current layout has no such tab.
		 */
		public int getStoreIndex(){
			return storeIndex;
		}
		public int getSikconIndex(){
			return sikconIndex;
		}
		public int getCouponIndex(){
			return couponIndex;
		}
		public int getPointIndex(){
			return pointIndex;
		}
		public int getTicketIndex(){
			return ticketIndex;
		}
		public int getStorePointIndex() {return storePointIndex;}
	}

	/**
	 * Notification broadcast receiver
	 */
	public class PaymentReceiver extends BroadcastReceiver {
		/**
		 * Handles the three actions onResume registers: NFC payment results, ticket payment
		 * success events and push-token refreshes. Each payment path sets a pending detail on
		 * TicketFragment where it has a number, selects the ticket tab and calls the fragment's
		 * onPageShown(0).
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only requestType 2222 is handled, the same number nfcButton uses as its request code
			// for ActNFCScan. The isUcns extra chooses UCNS or normal tab mode.
			if (action.equals("ACTION_NFC_PAY")) {
				int requestType = intent.getIntExtra("requestType", -1);
				if (requestType == 2222) {
					TicketFragment.setPendingDetail(intent.getIntExtra("posSettNo", -1), -1, intent.getBooleanExtra("isOpen",false), intent.getBooleanExtra("isNfc",false), false, null , intent.getBooleanExtra("isUcns", false)?TicketFragment.TabMode.TAB_UCNS:TicketFragment.TabMode.TAB_NORMAL);
					viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
					TicketFragment.getInstance().onPageShown(0);
				}
			}else if (action.equals(getString(R.string.receiver_intent_ticket_payment_success))) {
				String requestType = intent.getStringExtra("requestType");

				// A missing or empty requestType returns before the rebroadcast at the end of this
				// branch.
				if(TextUtils.isEmpty(requestType)){
					return;
				}
				if (requestType.equals("00007")) {

					// 정산자료 < PUSH(00007)
					String param = intent.getStringExtra("param");
					param = ParamParser.defaultIfNull(param, "");
					// posSettNo is read from the param string with "0" as the fallback. A value of
					// 0 or below sets no pending detail, but the ticket tab is still selected.
					int seq = Integer.parseInt(ParamParser.getValue(param, "posSettNo", "0"));

					if (seq > 0) {
						TicketFragment.setPendingDetail(seq,-1, true, false, false, null, TicketFragment.TabMode.TAB_NORMAL);
					}

					viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
					TicketFragment.getInstance().onPageShown(0);
				}else if(requestType.equals("00017")){

					// 정산모임 최종 정산
					String apprType = intent.getStringExtra("apprType");
					String seqStr = intent.getStringExtra("seq");
					// seq stays 0 when the seq extra is absent or empty, which skips the pending
					// detail.
					int seq = 0;
					if(!TextUtils.isEmpty(seqStr)){
						seq = Integer.parseInt(seqStr);
					}

					boolean together = intent.getBooleanExtra("isTogether", false);

					if(seq > 0){
						// Unlike the other branches, this passes true in the fifth slot along with
						// apprType; isTogether chooses UCNS instead of normal mode.
						TicketFragment.setPendingDetail(seq, -1, true, false, true, apprType, together?TicketFragment.TabMode.TAB_UCNS:TicketFragment.TabMode.TAB_NORMAL);
					}

					viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
					TicketFragment.getInstance().onPageShown(0);
				}else if(requestType.equals("00018")){

					// 구매식권 사용 < push(00018)
					String param = intent.getStringExtra("param");
					param = ParamParser.defaultIfNull(param, "");
					// Reads ucnNo instead of posSettNo and always opens in UCNS mode.
					int seq = Integer.parseInt(ParamParser.getValue(param, "ucnNo", "0"));

					if (seq > 0) {
						TicketFragment.setPendingDetail(seq, -1, true, false, false, null, TicketFragment.TabMode.TAB_UCNS);
					}

					viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
					TicketFragment.getInstance().onPageShown(0);
				}else if(requestType.equals("00026")){

					// 취소정산(예약) < push(00026)
					String resrvNoText = intent.getStringExtra("param");
					// Expects param in key=value form and takes the text after the first '='. For
					// "resrvNo=57" that is 57, which goes in the second slot, with -1 in the first
					// slot and reservation mode.
					int resrvNo = Integer.parseInt(resrvNoText.split("=")[1]);

					if(resrvNo > 0){
						TicketFragment.setPendingDetail(-1, resrvNo, true, false, false, null, TicketFragment.TabMode.TAB_RESERVATION);
					}

					viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
					TicketFragment.getInstance().onPageShown(0);
				}

				// Runs for every non-empty requestType, recognised or not, and re-announces the
				// event under the barcode success action. setPackage limits delivery to this app,
				// and param is replaced by an empty string when null.
				Intent posSettIntent = new Intent(getString(R.string.receiver_intent_barcode_payment_success));
				posSettIntent.setPackage(getPackageName());
				posSettIntent.putExtra("posSettNo", intent.getIntExtra("posSettNo", -1));
				posSettIntent.putExtra("param", ParamParser.defaultIfNull(intent.getStringExtra("param"), ""));
				posSettIntent.putExtra("requestType", requestType);
				ActMain.this.sendBroadcast(posSettIntent);
			} else if(action.equals(getString(R.string.receiver_intent_refresh_push_token))) {
				// onCreate sends this action after FCM returns a token different from the stored
				// one, so the session already holds the new token when it is read here.
				sendPushToken(AppPrefs.getUserSession(ActMain.this).getPushToken());
			}
		}
	}

	/**
	 * UI 초기화
	 * 탭 화면으로 전환
	 */
	public void initViews(){
		// Each run rebinds the views and listeners, builds a new MainPagerAdapter from the current
		// session and sets it on the pager, then marks the screen as inited.
		logoImage = (ImageView)findViewById(R.id.img_logo);
		logoBackground = (RelativeLayout)findViewById(R.id.img_logo_bg);
		bannerSlider = (Slider) findViewById(R.id.vBannerSlider);

		(findViewById(R.id.btnChargingPoint)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the charge page in the in-app web view with the auth key appended as a
				// query. Request code 7584 makes a successful return set PointFragment.needReload
				// in onActivityResult.
				Intent webIntent = new Intent(ActMain.this, ActSeeonWebView.class);
				webIntent.putExtra("url", UrlConfig.getInstance(ActMain.this).getUrl(11)+"?authKey="+AppPrefs.getUserSession(ActMain.this).getAuthKey());
				webIntent.putExtra("title", "포인트 충전 신청");
				webIntent.putExtra("EXTRA_TOPTITLE", false);
				webIntent.putExtra("EXTRA_CONTROLLER", false);
				webIntent.putExtra("EXTRA_IS_PAYMENT", true);
				startActivityForResult(webIntent, 7584);
				ScreenTracker.trackScreen(ActMain.this,R.string.screen_web_point_charge);
			}
		});

		barcodeButton = (LinearLayout)findViewById(R.id.btnBarcode);
		barcodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Request code 1111 sends an OK result into the general return handling in
				// onActivityResult.
				Intent intent = new Intent(ActMain.this, ActBarCodeScan.class);
				startActivityForResult(intent, 1111);
				overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);

				Bundle params = new Bundle();
				// The analytics content label depends only on whether the session's mealYn is Y; a
				// null mealYn takes the else label.
				if(AppPrefs.getUserSession(ActMain.this).getMealYn() != null && AppPrefs.getUserSession(ActMain.this).getMealYn().equals("Y")){
					params.putString("content", getString(R.string.meal_y));
				}else{
					params.putString("content", getString(R.string.meal_n_dircash_y));
				}
				params.putString("content_type", "지원유형");
				params.putString("method", getString(R.string.barcode_simple_pay));
				analytics.logEvent("payment", params);
			}
		});
		nfcButton = (LinearLayout)findViewById(R.id.btnNfc);
		nfcButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMain.this, ActNFCScan.class);
				// Request code 2222 is not one of the codes onActivityResult tests under
				// RESULT_OK; PaymentReceiver handles ACTION_NFC_PAY broadcasts that carry the same
				// number.
				startActivityForResult(intent, 2222);
				overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);

				Bundle params = new Bundle();
				if(AppPrefs.getUserSession(ActMain.this).getMealYn() != null && AppPrefs.getUserSession(ActMain.this).getMealYn().equals("Y")){
					params.putString("content", getString(R.string.meal_y));
				}else{
					params.putString("content", getString(R.string.meal_n_dircash_y));
				}
				params.putString("content_type", "지원유형");
				params.putString("method", getString(R.string.nfc_simple_pay));
				analytics.logEvent("payment", params);
			}
		});

		// 액션바
		actionBar = (MainActionBar)findViewById(R.id.header);
		// A count that came back before the views were built shows now.
		actionBar.setNotiCnt(notiCount);
		// When this check passes, the header names the server AppPrefs.currentServer selects.
		// Values other than 0, 1 or 2 leave the text unchanged.
		if(PointFormatter.isVersionNameEven(this)){
			TextView tv = (TextView) actionBar.findViewById(R.id.textView5);
			if(AppPrefs.currentServer == 0){
				tv.setText("["+ getString(R.string.rel_server)+"]");

			}else if(AppPrefs.currentServer == 1){
				tv.setText("["+ getString(R.string.sta_server)+"]");

			}else if(AppPrefs.currentServer == 2){
				tv.setText("["+ getString(R.string.dev_server)+"]");
			}

		}
		// Search, settings and the alarm list all start with request code 1111, so their OK
		// results share one path in onActivityResult.
		actionBar.setSearchBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMain.this, ActSearchPlace.class);
				startActivityForResult(intent, 1111);

			}
		});
		actionBar.setSettingBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMain.this, ActSetting.class);
				startActivityForResult(intent, 1111);
			}
		});

		actionBar.setAlarmLayout(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActMain.this, ActTogetherAlarmList.class);
				startActivityForResult(intent, 1111);

			}
		});

		// 탭 설정
		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		viewPager = (SwipeViewPager)findViewById(R.id.pager);

		// 탭 열람
		ScreenTracker.trackScreen(this, R.string.screen_tab_store);

		// 어댑터 생성
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), ticketMode, hasMealMode, hasSpay);

		// Store-point mode has two pages, and the other layouts have at most five. A limit of 5
		// pages on either side therefore keeps every page of the widest layout attached.
		viewPager.setOffscreenPageLimit(AppPrefs.getUserSession(this).isStorePointMode()?2:5);
		viewPager.setAdapter(pagerAdapter);

		// Page changes reach pageChangeListener through the tab strip's setter, not the pager's.
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(pageChangeListener);
		tabStrip.setOnTabClickListener(new TabClickListener() {

			@Override
			public void onPrimaryTabClick() {
				TicketFragment.scrollToTop();
			}

			@Override
			public void onSecondaryTabClick() {
				PointFragment.scrollListToTop();
			}

			@Override
			public void onTertiaryTabClick() {
			}
		});
		tabStrip.setIndicatorColor(indicatorColor);
		// Indicator height is 3 dp converted to pixels through the static instance that onCreate
		// set.
		tabStrip.setIndicatorHeight(
				DisplayUtil.dpToPx(instance, 3, true));

		tabStrip.setBackgroundColor(getResources().getColor(R.color.p_yell02));

		tabStrip.setUnderlinePaddingMode(ticketMode, false);

		// Company 15 gets the header logo and plays the raw sound resource. The SoundPool is
		// created on the UI thread, and playback starts from the load-complete callback, so the
		// sound plays once loading finishes.
		if ( crpNo == 15 ) {
			if(actionBar != null) {
				actionBar.showLogo();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Allows up to 10 simultaneous streams on the music stream; the third argument
					// is the sample-rate converter quality, given as 0.
					soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							playSound(soundId);
						}
					});

					soundId = soundPool.load(ActMain.this, R.raw.doosan_logo_song, 1);
				}
			});
		}

		// Runs last so that viewPager and pagerAdapter already exist, because handlePushIntent
		// selects tabs through both.
		if(isPushIntent){
			handlePushIntent(getIntent().getExtras());
		}

		inited = true;
	}

	//---------------------------------------------------------------------
	// Server API
	//---------------------------------------------------------------------
	/**
	 * 알림 읽음 처리
	 */
	public void markNotificationsRead(boolean loading, ArrayList usrNos){
		// Sends a PUT to endpoint 1100 for the signed-in user, with the given notification numbers
		// as a JSON array in a form field. The response is ignored, and failures are only logged
		// to analytics. Elements of usrNos are cast to String in the loop, so any other element
		// type throws there and the outer catch logs it without sending.
		try{
			ApiRequest api = new ApiRequest(ActMain.this, loading, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {

					Bundle params = new Bundle();
					params.putString("content", "api_requestUserNotices1= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
					params.putString("content_type", "error");
					analytics.logEvent("actmain", params);
				}

				@Override
				public void onResponse(Response response) {

				}
			});

			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			pairs.add(new BasicNameValuePair("offset", "-1"));
			pairs.add(new BasicNameValuePair("limit", "-1"));

			String[] urlParams =  new String[]{
					String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())
			};

			JSONArray array = new JSONArray();
			for(String usrNo : (ArrayList<String>)usrNos){
				array.put(usrNo);
			}

			RequestBody requestBody = new FormBody.Builder()
			.add("usrNotiNos", array.toString())
			.build();
			api.method = "PUT";
			api.send(1100, urlParams, pairs, requestBody, null);
			api.execute();
		}catch(Exception e){

			Bundle params = new Bundle();
			params.putString("content", "api_requestUserNotices2= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
			params.putString("content_type", "error");
			analytics.logEvent("actmain", params);
		}
	}


	/**
	 * 포인트충전 요청 확인
	 * @param method 메소드 정보
	 * @param loading 로딩여부
	 * @param cashTrReqNo 요청번호
	 */
	public void checkCashRequest(String method, boolean loading, final int cashTrReqNo){
		// Looks up one cash transfer request (limit 1, offset 0) by user number and request
		// number; method is the HTTP verb. If the first entry has no response date yet, the
		// approval screen opens with code "00001". If it has one, or the list is empty or null, a
		// toast reports it as already done.
		try{
			ApiRequest api = new ApiRequest(ActMain.this, loading, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {
					try{
						JSONObject obj = new JSONObject(response.body().string());

						 if(!obj.isNull("code")){
							// 응답 오류
							ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);

						}else{
							// 정상응답 처리

							ArrayList<Models.CashTransfer> list = ResponseParser.parseCashTransferList(getResources(), obj);
							// A null or empty respDt on the first entry counts as not yet
							// answered.
							if(list != null && list.size() > 0 && (list.get(0).respDt == null || list.get(0).respDt.equals(""))){
								Intent i = new Intent(ActMain.this, ActPointGivingTakingApproval.class);
								// SINGLE_TOP reuses an approval screen already on top instead of
								// stacking another one.
								i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								i.putExtra("cashTrReqNo", cashTrReqNo);
								i.putExtra("cashTrReqCode", "00001");
								startActivity(i);
							}else{
								Toast.makeText(ActMain.this, ActMain.this.getString(R.string.error_already_done_msg), Toast.LENGTH_SHORT).show();
							}
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			pairs.add(new BasicNameValuePair("limit", "1"));
			pairs.add(new BasicNameValuePair("offset", "0"));

			//   /cashTrReqs/:usrNo/:cashTrReqNo
			String[] urlParams = new String[]{
					 AppPrefs.getUserSession(ActMain.this).getUserNo() + "",
					 cashTrReqNo + ""

			};

			api.method = method;
			api.send(1218, urlParams, pairs, null, null);
			api.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 정산자료 상태 조회
	 * @param method GET
	 * @param loading 로딩 노출여부
	 * @param posSettNo 정산번호
	 * @param reqCode 푸시 요청코드
	 */
	public void checkAlarmStatus(String method, boolean loading, final String posSettNo, final String reqCode){
		// Fetches the status of the settlement identified by posSettNo from endpoint 1028 and
		// decides whether to continue to requestAlarmPayInfo, passing on the parsed detail and the
		// push code. handlePushIntent fills posSettNo from the push's ucnNo value.
		ApiRequest api = new ApiRequest(ActMain.this, loading, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) {
				try{
					String respponseString =  response.body().string();
					JSONObject obj = new JSONObject(respponseString);
					if(!obj.isNull("code")){
						// 응답 오류
						ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);

					}else {
						// 정상응답 처리
						int code = ResponseParser.getIntOrMinus(obj,"ucnStCode");
						String message = "";
						Models.UcnDetail info = ResponseParser.parseUcnDetail(obj);

						// Continues when the code is 00002 or 00006 with status 1, 00003 or 00004
						// with status 1, 00005 with any status, or, through the switch, any code
						// with status 6. Example: reqCode "00003" with status 2 reaches the switch
						// and toasts alarm_settlements_error2, while status 5 shows nothing.
						if((reqCode.equals("00002") || reqCode.equals("00006")) && code == 1){
							requestAlarmPayInfo("GET", false, posSettNo, info, reqCode);
						}else if((reqCode.equals("00003") || reqCode.equals("00004")) && code == 1){
							requestAlarmPayInfo("GET", false, posSettNo, info, reqCode);
						}else if(reqCode.equals("00005")){
							requestAlarmPayInfo("GET", false, posSettNo, info, reqCode);
						}else{
							switch (code) {
								case 2:
									message = getResources().getString(R.string.alarm_settlements_error2);
									break;
								case 3:
									message = getResources().getString(R.string.alarm_settlements_error);
									break;
								case 4:
									message = getResources().getString(R.string.alarm_settlements_error3);
									break;
								case 6:
									requestAlarmPayInfo("GET", false, posSettNo, info, reqCode);
									break;
								default:
									break;
							}
							// An empty message means status 6 or an unlisted status, neither of
							// which shows a toast.
							if(message.length() > 0) {
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		api.method = method;
		api.send(1028, new String[]{String.valueOf(posSettNo)}, null, null, null);
		api.execute();
	}

	/**
	 * 정산자료 상세정보 조회
	 * @param method GET
	 * @param loading 로딩 노출여부
	 * @param posSettNo 정산번호
	 */
	public void requestAlarmPayInfo(String method, final boolean loading, final String posSettNo, final Models.UcnDetail ucnDetail, final String reqCode){
		try{
			// Loads this user's view of settlement posSettNo from endpoint 1030 (path: settlement
			// number, then user number) and branches on reqCode. For 00002, an existing settNo or
			// the cancel flag ends in a toast; otherwise ActAlarmPay opens. For 00003 and 00004 a
			// settNo is required, and settStrYn or the cancel flag give toasts before
			// ActTogetherPayStep2 opens. 00005 with a settNo shows that detail on the ticket tab,
			// and 00006 opens ActAlarmPay with no checks.
			final ApiRequest api = new ApiRequest(ActMain.this, loading, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {
					Bundle params = new Bundle();
					params.putString("content", "api_requestUserInfo2= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
					params.putString("content_type", "error");
					analytics.logEvent("actmain", params);
				}

				@Override
				public void onResponse(Response response) {
					String respponseString;
					try{
						respponseString = response.body().string();

						JSONObject obj = new JSONObject(respponseString);

						if(!obj.isNull("code")){
							// 응답 오류
							ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);

						}else {
							// 정상응답 처리
							Models.UserInfo userInfo = ResponseParser.parseUserInfo(obj);
							if(reqCode.equals("00002")){
								if(userInfo.settNo != null){
									Toast.makeText(ActMain.this, ActMain.this.getResources().getString(R.string.alarm_settlements_error3), Toast.LENGTH_SHORT).show();
								}else if(userInfo.settCancelYn){
									Toast.makeText(ActMain.this, ActMain.this.getResources().getString(R.string.alarm_settlements_error4), Toast.LENGTH_SHORT).show();
								}else{
									Intent intent = new Intent(ActMain.this, ActAlarmPay.class);
									intent.putExtra(ActAlarmPay.extraUcnsDataKey, ucnDetail);
									intent.putExtra(ActAlarmPay.extraUserDataKey, userInfo);
									startActivity(intent);
								}
							}else if((reqCode.equals("00003") || reqCode.equals("00004")) && userInfo.settNo != null){
								if(userInfo.settStrYn){
									Toast.makeText(ActMain.this, ActMain.this.getResources().getString(R.string.alarm_settlements_error3), Toast.LENGTH_SHORT).show();
								}else if(userInfo.settCancelYn){
									Toast.makeText(ActMain.this, ActMain.this.getResources().getString(R.string.alarm_settlements_error4), Toast.LENGTH_SHORT).show();
								}else{
									Intent intent = new Intent(ActMain.this, ActTogetherPayStep2.class);
									intent.putExtra(ActPayment.extraPid, ucnDetail.strNo);
									intent.putExtra(ActPayment.extraPname, ucnDetail.strNm);
									intent.putExtra("ucn_no", ucnDetail.ucnNo);
									intent.putExtra("my_pay_success", true);
									intent.putExtra("is_point_mode", pointMode);

									// is_ticket_mode is added only when the cash unit code is not
									// "00000" and both cashYn and dirCashYn are Y. The same test
									// changes the charge button text in applyUserInfo and
									// onResume.
									if(!(AppPrefs.getUserSession(ActMain.this).getCashUtCode()).equals("00000")
											&&AppPrefs.getUserSession(ActMain.this).getCashYn().equals("Y")
											&&AppPrefs.getUserSession(ActMain.this).getDirCashYn().equals("Y")){
										intent.putExtra("is_ticket_mode", true);
									}
									startActivityForResult(intent, 1111);
								}
							}else if(reqCode.equals("00005") && userInfo.settNo != null){
								// settNo is a string in the model and is parsed here; a
								// non-numeric value throws into the catch below, which logs to
								// analytics.
								TicketFragment.setPendingDetail(Integer.parseInt(userInfo.settNo), -1, true, false, false, null, TicketFragment.TabMode.TAB_NORMAL);
								viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
								TicketFragment.getInstance().onPageShown(0);
							}else if(reqCode.equals("00006")){
								Intent intent = new Intent(ActMain.this, ActAlarmPay.class);
								intent.putExtra(ActAlarmPay.extraUcnsDataKey, ucnDetail);
								intent.putExtra(ActAlarmPay.extraUserDataKey, userInfo);
								startActivity(intent);
							}

						}
					}catch(Exception e){

						Bundle params = new Bundle();
						params.putString("content", "api_requestUserInfo1= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
						params.putString("content_type", "error");
						analytics.logEvent("actmain", params);
					}
				}
			});

			api.method = method;
			api.send(1030, new String[]{String.valueOf(posSettNo), String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())}, null, null, null);
			api.execute();
		}catch(Exception e){

			Bundle params = new Bundle();
			params.putString("content", "api_requestUserInfo3= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
			params.putString("content_type", "error");
			analytics.logEvent("actmain", params);
		}
	}

	/**
	 * 사용자 단말 회원정보 조회
	 * @param loading
	 * @param applyData
	 */
	public void loadMemberInfo(boolean loading, final boolean applyData){
		// Saves the member profile into the session and then applies it. On a failure or an
		// unreadable answer the default error shows, and what the session already holds is applied.
		try{
			ApiRequest api = new ApiRequest(this, loading, new ApiRequest.ApiCallback(){
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
					Toast.makeText(ActMain.this, R.string.error_default_msg, Toast.LENGTH_SHORT).show();
					applyUserInfo(applyData);
				}

				@Override
				public void onResponse(Response response) throws Exception {
					try{
						JSONObject obj=new JSONObject(response.body().string());
						// crpNo is kept in the field as well as the session because loadCashInfo,
						// called from applyUserInfo below, reads the field for the barcode and NFC
						// queries.
						crpNo = ResponseParser.getIntOrMinus(obj, "crpNo");

						String cashUtCode = ResponseParser.getString2(obj, "cashUtCode");

						// pointMode and mealYn are set before applyUserInfo runs, because it
						// combines them into ticketMode.
						pointMode = ResponseParser.isYes(ResponseParser.getUntaggedString(obj, "dirCashYn"));
						mealYn = ResponseParser.isYes(ResponseParser.getString2(obj, "mealYn"));

						AppPrefs.getUserSession(ActMain.this).setCrpNo(crpNo);
						AppPrefs.getUserSession(ActMain.this).setMealMaxViewYn(ResponseParser.getString2(obj, "mealMaxViewYn"));
						AppPrefs.getUserSession(ActMain.this).setMyinfoUseYn(ResponseParser.getString2(obj, "myinfoUseYn"));
						AppPrefs.getUserSession(ActMain.this).setLogoUrl(ResponseParser.getString2(obj, "logoUrl"));
						AppPrefs.getUserSession(ActMain.this).setMealYn(ResponseParser.getString2(obj, "mealYn"));
						AppPrefs.getUserSession(ActMain.this).setDirCashYn(ResponseParser.getString2(obj, "dirCashYn"));
						AppPrefs.getUserSession(ActMain.this).setCrpNo(ResponseParser.getIntOrMinus(obj, "crpNo"));
						AppPrefs.getUserSession(ActMain.this).setStCash(ResponseParser.getIntOrMinus(obj, "stCash"));
						AppPrefs.getUserSession(ActMain.this).setDayCash(ResponseParser.getIntOrMinus(obj, "dayCash"));
						AppPrefs.getUserSession(ActMain.this).setUcnYn(ResponseParser.getString2(obj, "ucnYn"));
						AppPrefs.getUserSession(ActMain.this).setUcnDgtYn(ResponseParser.getString2(obj, "ucnDgtYn"));

						AppPrefs.getUserSession(ActMain.this).setCashYn(ResponseParser.getString2(obj, "cashYn"));
						AppPrefs.getUserSession(ActMain.this).setAddr(ResponseParser.getString2(obj, "addr"));
						AppPrefs.getUserSession(ActMain.this).setCashUtCode(cashUtCode);
						AppPrefs.getUserSession(ActMain.this).setCashPktCode(ResponseParser.getString2(obj, "cashPktCode"));
						AppPrefs.getUserSession(ActMain.this).setCashUtPriceEpsYn(ResponseParser.getString2(obj, "cashUtPriceEpsYn"));
						AppPrefs.getUserSession(ActMain.this).setCashTrUseYn(ResponseParser.getString2(obj, "cashTrUseYn"));
						AppPrefs.getUserSession(ActMain.this).setScYn(ResponseParser.getString2(obj, "scYn"));
						AppPrefs.getUserSession(ActMain.this).setUcnMemoYn(ResponseParser.getString2(obj, "ucnMemoYn"));
						AppPrefs.getUserSession(ActMain.this).setEmpNo(ResponseParser.getIntOrMinus(obj, "empNo"));

						AppPrefs.getUserSession(ActMain.this).setSalaryDdtYn(ResponseParser.getString2(obj, "salaryDdtYn"));
						AppPrefs.getUserSession(ActMain.this).setSalaryDdtStartDay(ResponseParser.getString2(obj, "salaryDdtStartDay"));
						AppPrefs.getUserSession(ActMain.this).setSalaryDdtEndDay(ResponseParser.getString2(obj, "salaryDdtEndDay"));

						AppPrefs.getUserSession(ActMain.this).setMenuCkYn(ResponseParser.getString2(obj, "menuCkYn"));

						AppPrefs.getUserSession(ActMain.this).setPointHideYn(ResponseParser.getString2(obj, "pointHideYn"));

						AppPrefs.getUserSession(ActMain.this).setPullDownYn(ResponseParser.getString2(obj, "pullDownYn"));

						AppPrefs.getUserSession(ActMain.this).setCrpCoupNm(ResponseParser.getString2(obj, "crpCoupNm"));
						AppPrefs.getUserSession(ActMain.this).setCrpCoupYn(ResponseParser.getString2(obj, "crpCoupYn"));
						AppPrefs.getUserSession(ActMain.this).setCrpCoupSvYn(ResponseParser.getString2(obj, "crpCoupSvYn"));
						AppPrefs.getUserSession(ActMain.this).setNfcMngYn(ResponseParser.getString2(obj, "nfcMngYn"));
						// couponYn is filled from the crpCoupYn key, the same key setCrpCoupYn
						// uses above. getMainTabType and applyUserInfo read couponYn to decide on
						// the coupon tab.
						AppPrefs.getUserSession(ActMain.this).setCouponYn(ResponseParser.getString2(obj, "crpCoupYn"));
						AppPrefs.getUserSession(ActMain.this).setResrvUseYn(ResponseParser.getString2(obj, "resrvUseYn"));
						AppPrefs.getUserSession(ActMain.this).setPubYn(ResponseParser.getString2(obj, "pubYn"));

						AppPrefs.getUserSession(ActMain.this).setCateExpCode(ResponseParser.getString2(obj, "cateExpCode"));

						// Runs only after every value is stored, since applyUserInfo and the pager
						// it builds read the session.
						applyUserInfo(applyData);
					}catch(JSONException|IOException je){
						onFailure(new IOException(je));
					}
				}
			});
			String[] path = new String[]{
					String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())
			};
			api.method = "GET";
			api.send(1231, path, null, null, null);
			api.execute();
		}catch(Exception e){
		}
	}

	/**
	 * Fetches balances, limits and display names from endpoint 1012 into the session. It requests
	 * the S-pay status when spayYn is Y, then reloads the logo. The barcode and NFC checks after
	 * execute() start right away with the current crpNo field; they do not depend on this
	 * response.
	 */
	public void loadCashInfo(){
		try {
			ApiRequest api = new ApiRequest(ActMain.this, false, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {
					try {
						JSONObject object = new JSONObject(response.body().string());
						if (!object.isNull("code")) {
							// 응답 오류
							ApiRequest.showError(object.getInt("code"), !object.isNull("codeMsg") ? object.getString("codeMsg") : "", ActMain.this);

						} else {
							// 정상응답 처리
							AppPrefs.getUserSession(ActMain.this).setCurCash(ResponseParser.getIntOrMinus(object, "curCash"));
							AppPrefs.getUserSession(ActMain.this).setDaySpCash(ResponseParser.getIntOrMinus(object, "daySpCash"));
							AppPrefs.getUserSession(ActMain.this).setUsrNm(ResponseParser.getString2(object, "usrNm"));
							AppPrefs.getUserSession(ActMain.this).setCrpNm(ResponseParser.getString2(object, "crpNm"));
							AppPrefs.getUserSession(ActMain.this).setUsrPart(ResponseParser.getString2(object, "usrPart"));

							AppPrefs.getUserSession(ActMain.this).setDayLimitCnt(ResponseParser.getIntOrMinus(object, "dayLimitCnt"));
							AppPrefs.getUserSession(ActMain.this).setDaySpCnt(ResponseParser.getIntOrMinus(object, "daySpCnt"));
							AppPrefs.getUserSession(ActMain.this).setSugpYn(ResponseParser.isYes(ResponseParser.getString2(object, "sugpYn")));

							AppPrefs.getUserSession(ActMain.this).setMapNaviYn(ResponseParser.isYes(ResponseParser.getString2(object, "mapNaviYn")));
							AppPrefs.getUserSession(ActMain.this).setNfcMngYn(ResponseParser.getString2(object, "nfcMngYn"));
							AppPrefs.getUserSession(ActMain.this).setCouponYn(ResponseParser.getString2(object, "crpCoupYn"));

							// This local shadows the hasSpay field, which keeps the value
							// applyUserInfo derived from couponYn.
							Boolean hasSpay = ResponseParser.isYes(ResponseParser.getString2(object, "spayYn"));
							AppPrefs.getUserSession(ActMain.this).setSpayYn(hasSpay);
							if(hasSpay){
								requestSpayStatus();
							}
							// The logo bypasses both Glide caches, so a logoUrl that changed since
							// the last load is fetched again. The listener returns false, so Glide
							// still sets the image, and a successful load also adds the border
							// background.
							com.bumptech.glide.Glide.with(getApplicationContext())
									.load(AppPrefs.getUserSession(ActMain.this).getLogoUrl())
									.dontAnimate()
									.listener(new RequestListener<Drawable>() {
										@Override
										public boolean onLoadFailed(GlideException arg0,
														 Object arg1, Target<Drawable> arg2, boolean arg3) {
											return false;
										}

										@Override
										public boolean onResourceReady(Drawable arg0, Object arg1,
														 Target<Drawable> arg2, DataSource arg3, boolean arg4) {

											logoBackground.setBackground(getResources().getDrawable(R.drawable.logo_border_style));
											return false;
										}
									})
									.placeholder(R.drawable.img_logo)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.skipMemoryCache(true)
									.into(logoImage);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			String[] urlParams = {String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())};
			api.method = "GET";
			api.send(1012, urlParams, null, null, null);
			api.execute();
			updateBarcodeAvailability(crpNo);
			requestNfcAvailability(crpNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Push Notification Data 이용
	 * Notification Receiver 에서 할수 없는 이동처리
	 * API 에서 넘어온 pushData 의 요청 code 별로 이동처리
	 * @param pushData
	 */
	public void handlePushIntent(Bundle pushData) {
		// Reads EXTRA_IS_PUSH and a parcelable Models.Token under "data"; a null bundle or a
		// failed read counts as not a push and returns. The token's param string becomes a bundle
		// of decoded key/value strings, and mesgCode then picks the action. Cases that break
		// finish by selecting the ticket tab, while cases that return handle their own navigation.
		Bundle data = new Bundle();
		boolean isPush;
		Models.Token dto = null;

		try {
			isPush = pushData.getBoolean("EXTRA_IS_PUSH", false);
			dto = pushData.getParcelable("data");
		} catch (Exception e) {
			isPush = false;
		}

		if (!isPush || dto == null) {
			return;
		}

		String naviData = dto.param;
		// Only pieces with exactly one '=' are kept, and both sides are URL-decoded. Example:
		// "ucnNo=45&usrNotiNo=7&flag" gives ucnNo "45" and usrNotiNo "7". "flag" is dropped, and
		// so is "a=", because split discards the trailing empty string.
		String[] datas = naviData.split("&");
		for (String param : datas) {
			String[] forSplitParam = param.split("=");
			if (forSplitParam != null && forSplitParam.length == 2) {
				data.putString(URLDecoder.decode(forSplitParam[0]), URLDecoder.decode(forSplitParam[1]));
			}
		}

		switch(dto.mesgCode){

			// 정산자료 정보
			case "00002":
			case "00003":
			case "00004":
			case "00005":
			case "00006": {
				// Marks the triggering notification read, then checks the settlement status using
				// the ucnNo value. Either step is skipped when its key is missing or empty.
				String usrNotiNo = data.getString("usrNotiNo");
				if(!TextUtils.isEmpty(usrNotiNo)){
					ArrayList<String> usrNos = new ArrayList<String>();
					usrNos.add(usrNotiNo);
					markNotificationsRead(false, usrNos);
				}

				String posSettNoStr = data.getString("ucnNo");

				if(!TextUtils.isEmpty(posSettNoStr)){
					checkAlarmStatus("GET", false, posSettNoStr, dto.mesgCode);
				}
				return;
			}

			case "00007":
			case "00013": {
				// posSettNo takes priority over settNo. When neither is above 0 no detail is set,
				// but break still moves to the ticket tab.
				int posSettNo = Integer.parseInt(data.getString("posSettNo", "0"));
				int settNo = Integer.parseInt(data.getString("settNo", "0"));
				if(posSettNo > 0){
					TicketFragment.setPendingDetail(posSettNo, -1, true, false, false, null, TicketFragment.TabMode.TAB_NORMAL);
				}else if(settNo > 0){
					TicketFragment.setPendingDetail(settNo, -1, true, false, false, null, TicketFragment.TabMode.TAB_NORMAL);
				}
				break;
			}

			case "00008":
			case "00009":
			case "00011":
			case "00012":
				// pointIndex is -1 when the layout has no point tab, so the store tab is shown
				// instead.
				if (pagerAdapter.getPointIndex() > 0) {
					viewPager.setCurrentItem(pagerAdapter.getPointIndex());
				}else {
					viewPager.setCurrentItem(0);
				}
				return;

			case "00010": {
				Intent giftIntent = new Intent(ActMain.this, ActGiftList.class);
				startActivity(giftIntent);
				return;
			}

			case "00014": {
				Intent intent = new Intent(ActMain.this, ActPointGivingTakingApproval.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				try {

					// Works on the raw param rather than the decoded bundle and needs at least
					// three '&'-separated pieces; only their positions matter. Example:
					// "cashTrReqNo=12&cashTrReqCode=00002&x=y" opens the approval screen with 12
					// and "00002". Code "00001" goes through checkCashRequest first. Parse errors
					// land in the catch below.
					if(dto.param == null || !dto.param.contains("&")){
						return;
					}

					String tmp = dto.param;
					String[] pushParams = tmp.split("&");

					if(pushParams.length > 2){
						String cashReqCode = pushParams[1].split("=")[1];
						if(cashReqCode.equals("00001")){
							String cashTrReqNo = pushParams[0].split("=")[1];
							checkCashRequest("GET", false, Integer.parseInt(cashTrReqNo));
						}else{
							intent.putExtra("cashTrReqNo", Integer.parseInt(pushParams[0].split("=")[1]));
							intent.putExtra("cashTrReqCode", pushParams[1].split("=")[1]);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			case "00017": {
				int seq = data.getInt("seq", -1);
				String apprType = data.getString("apprType", "0");
				boolean together = data.getBoolean("isTogether", false);
				// A pending detail is set only when apprType equals one of the two Token types;
				// "0" is used when the key is absent.
				if(apprType.equals(Models.Token.TYPE_ONE) || apprType.equals(Models.Token.TYPE_TWO)){
					TicketFragment.setPendingDetail(seq, -1, true, false, false, apprType, together?TicketFragment.TabMode.TAB_UCNS:TicketFragment.TabMode.TAB_NORMAL);
				}
				break;
			}

			case "00018": {
				int ucnNo = Integer.parseInt(data.getString("ucnNo", "0"));
				if(ucnNo > 0){
					TicketFragment.setPendingDetail(ucnNo, -1, true, false, false, null, TicketFragment.TabMode.TAB_UCNS);
				}
				break;
			}

			case "00020":
				// getCrpCoupSvYn is compared without a null check.
				if(AppPrefs.getUserSession(ActMain.this).getCrpCoupSvYn().equals("Y")){
					Intent couponboxIntent = new Intent(ActMain.this, ActServeCouponManage.class);
					startActivity(couponboxIntent);
				}
				return;

			case "00021":
				// With coupons disabled, getCouponIndex() is -1, so this falls back to the store tab.
				if (AppPrefs.getUserSession(ActMain.this).getCouponYn().equals("Y")) {
					viewPager.setCurrentItem(pagerAdapter.getCouponIndex());
					CouponFragment.getInstance().selectTab(0);
				}else {
					viewPager.setCurrentItem(0);
				}
				return;

			// These codes only select the ticket tab through the shared ending, with no pending
			// detail.
			case "00023":
			case "00024":
			case "00025":
				break;

			case "00026": {
				int resrvNo = Integer.parseInt(data.getString("resrvNo", "0"));
				if(resrvNo > 0){
					TicketFragment.setPendingDetail(-1, resrvNo, true, false, false, null, TicketFragment.TabMode.TAB_RESERVATION);
				}
				break;
			}

			case "00030":
			case "00033": {
				// 쿠폰 지급
				Intent couponGiftBoxIntent = new Intent(ActMain.this, ActCouponGiftBox.class);
				// 00030 and 00033 pass position 0 to ActCouponGiftBox; 00031 and 00032 below pass
				// 1.
				couponGiftBoxIntent.putExtra("position", 0);
				startActivity(couponGiftBoxIntent);
				return;
			}

			case "00031":
			case "00032": {
				Intent couponGiftBoxIntent = new Intent(ActMain.this, ActCouponGiftBox.class);
				couponGiftBoxIntent.putExtra("position", 1);
				startActivity(couponGiftBoxIntent);
				return;
			}

			case "00042": {
				Intent evaluationIntent = new Intent(ActMain.this, ActMyEvaluation.class);
				startActivity(evaluationIntent);
				return;
			}

			case "00043": {
				Intent suIntent = new Intent(ActMain.this, ActMySuggestion.class);
				startActivity(suIntent);
				return;
			}

			// Unknown codes do nothing, not even a tab change.
			default:
				return;
		}

		// Shared ending for the cases that break: select the ticket tab and call onPageShown(0) on
		// TicketFragment's instance.
		viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
		TicketFragment.getInstance().onPageShown(0);
	}

	/**
	 * Plays the sample once at full left and right volume, priority 1, no loop, normal rate.
	 * Nothing plays until initViews has created the pool on the crpNo 15 path.
	 */
	public void playSound(int soundId) {

		adjustVolume();

		if (soundPool != null)
			soundPool.play(soundId, 1, 1, 1, 0, 1f);
	}


	/**
	 * 푸시 토큰 등록
	 * @param regId
	 */
	public void sendPushToken(String regId) {
		// Registers regId for the signed-in user with a POST to endpoint 1022, skipping the call
		// when the session's user number equals -99999. Any response that reaches onResponse sets
		// the joined flag that registerPushToken checks, whatever the response contains.
		AppPrefs.getUserSession(ActMain.this);
		if(AppPrefs.getUserSession(ActMain.this).getUserNo() == -99999){
			return;
		}
		try{
		ApiRequest api = new ApiRequest(ActMain.this, false, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}
			@Override
			public void onResponse(final Response response) {
				try {
					// This prefs file and key are the same pair registerPushToken reads to decide
					// on first registration.
					SharedPreferences prefs = getSharedPreferences("SeeonGetRegistrationIDService", Context.MODE_PRIVATE);
					if (prefs != null){
						prefs.edit().putBoolean("com.mivedor.c2dm.joined", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		String[] urlParams = {String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())};
		api.method = "POST";
		RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildKeyJson(ActMain.this, "ADGCM ", regId).toString());
		api.send(1022, urlParams, null, body, null);
		api.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// There are two groups. With RESULT_OK, requestCode decides: 1111 for the screens started
		// with it, 7584 for point charging. With any other result, resultCode alone decides,
		// whatever screen sent it. A plain cancel matches none of the custom codes and does
		// nothing.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if(requestCode == 1111){
				// isMoveTab asks for the point tab; when the layout has none (index -1), nothing
				// happens.
				if(data != null && data.getBooleanExtra("isMoveTab", false)) {
					int seq = pagerAdapter.getPointIndex();

					if (seq > 0) {
						viewPager.setCurrentItem(seq);
						PointFragment.getInstance().onPageShown(seq);
					}
				}else if(viewPager != null) {
					int posSettNo = -1;
					int resrvNo = -1;
					String tab = "";
					boolean isUcns = false;
					if (data != null) {
						posSettNo = data.getIntExtra("posSettNo", -1);
						resrvNo = data.getIntExtra("resrvNo", -1);
						isUcns = data.getBooleanExtra("is_ucns", false);
						tab = data.getStringExtra("tab");
					}

					// Every other 1111 result marks the point list for reload, whether or not a
					// detail follows.
					PointFragment.needReload = true;

					// A positive posSettNo blocks touches on the black-hole view for 2000 ms, then
					// opens the matching detail.
					if (posSettNo > 0) {

						// 지연을 발생시킬 TouchBlackHoleView 객체 생성
						final TouchBlackHoleView blackHole = (TouchBlackHoleView) findViewById(R.id.black_hole);

						// 터치 되지 않도록 TouchBlackHoleView 센트 처리
						blackHole.setBlocking(true);

						// 2초 후에 터치 가능하도록 원래대를 되돌림
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								blackHole.setBlocking(false);
							}
						}, 2000);

						// 사식콘 상세페이지로 넘어오는 부분
						if(!TextUtils.isEmpty(tab) && "coupon".equals(tab)) {
							// tab "coupon" goes to the coupon tab's first sub-tab instead and
							// returns before any ticket detail is set; the touch block still ends
							// on its timer.
							viewPager.setCurrentItem(pagerAdapter.getCouponIndex());
							CouponFragment.getInstance().selectTab(0);
							return;
						}

						// Reservation takes priority over UCNS, and UCNS over normal. Example:
						// posSettNo 88, resrvNo -1 and is_ucns true give TAB_UCNS; resrvNo 5 would
						// give TAB_RESERVATION regardless of is_ucns.
						TicketFragment.TabMode mode = resrvNo > 0 ? TicketFragment.TabMode.TAB_RESERVATION : (isUcns ? TicketFragment.TabMode.TAB_UCNS : TicketFragment.TabMode.TAB_NORMAL);
						TicketFragment.setPendingDetail(posSettNo, resrvNo, true, false, false, null, mode);
						viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
						TicketFragment.getInstance().onPageShown(0);
					} else {
						if(resrvNo > 0){
							// resrvNo is already above 0 here, so the mode is always
							// TAB_RESERVATION, and posSettNo, which is not above 0 on this path,
							// is passed unchanged.
							TicketFragment.TabMode mode = resrvNo > 0 ? TicketFragment.TabMode.TAB_RESERVATION : (isUcns ? TicketFragment.TabMode.TAB_UCNS : TicketFragment.TabMode.TAB_NORMAL);
							TicketFragment.setPendingDetail(posSettNo, resrvNo, true, false, false, null, mode);
							viewPager.setCurrentItem(pagerAdapter.getTicketIndex());
							TicketFragment.getInstance().onPageShown(0);
						}else{
							// With no detail to show, TicketFragment only gets its reload flag.
							TicketFragment.needsReload = true;
						}
					}
				}
			}else if(requestCode == 7584){
				PointFragment.needReload = true;
			}

		} else {
			// 1008 applies the menu and time filters to the store list and -1008 clears both. Both
			// refresh the list and return to tab 0.
			if(resultCode == 1008){
				String menu = data.getStringExtra("menuFilter");
				String time = data.getStringExtra("timeFilter");
				StoreListFragment.getInstance().menuFilter = menu;
				StoreListFragment.getInstance().useParts = time;
				StoreListFragment.getInstance().onPageShown(resultCode);
				viewPager.setCurrentItem(0);

			}else if(resultCode == -1008){
				StoreListFragment.getInstance().menuFilter = "";
				StoreListFragment.getInstance().useParts = "";

				StoreListFragment.getInstance().onPageShown(resultCode);
				viewPager.setCurrentItem(0);
			}else if(resultCode == 1009){
				// 1009 sets the ticket date range and refreshes. -1009 clears only the start or
				// end day named by isStartDay and does not refresh.
				TicketFragment.getInstance().startDay =data.getStringExtra("startDay");
				TicketFragment.getInstance().endDay =data.getStringExtra("endDay");

				TicketFragment.getInstance().onPageShown(resultCode);
			}else if(resultCode == -1009){
				boolean isStartDay =data.getBooleanExtra("isStartDay",true);
				if(isStartDay){
					TicketFragment.getInstance().startDay ="";
				}else{
					TicketFragment.getInstance().endDay ="";
				}
			}else if(resultCode == 1010){
				// 1010 sets the sort type; for "DIS" the coordinates are copied as well,
				// defaulting to 0 when absent.
				StoreListFragment.getInstance().sortType =data.getStringExtra("INTENT_DATA_SORT_TYPE");
				if(StoreListFragment.getInstance().sortType.equals("DIS")){
					StoreListFragment.getInstance().latitude = data.getDoubleExtra("INTENT_DATA_LAT", 0);
					StoreListFragment.getInstance().longitude = data.getDoubleExtra("INTENT_DATA_LNG", 0);
				}
				StoreListFragment.getInstance().onPageShown(resultCode);
				viewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first returns to the first tab; on the first tab it asks before killing the
		// process. super.onBackPressed is not called, so back does not finish the activity the
		// default way, and while viewPager is null nothing happens.
		if( viewPager != null ){
			if(viewPager.getCurrentItem() > 0){
				viewPager.setCurrentItem(0);
			}else{
				ConfirmDialog cd = new ConfirmDialog(ActMain.this, getString(R.string.app_exit_popup_title), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM,
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(Dialog dialog, Boolean isPositive) {
							if(isPositive){
								PointFormatter.killAppProcess(ActMain.this);
							}
						}
				});
				cd.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// instance must be set before initViews, which uses it for the indicator height.
		instance = this;
		setContentView(R.layout.activity_home2);

		// Fetches the FCM token; a failure or an empty token stops here. A token different from
		// the stored one is saved and announced with the refresh broadcast, which PaymentReceiver
		// turns into sendPushToken.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				String newToken = "";
				try {
					newToken = task.getResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(newToken)) {
					return;
				}
				String savedToken = AppPrefs.getUserSession(getApplicationContext()).getPushToken();
				if (TextUtils.isEmpty(savedToken) || !newToken.equals(savedToken)) {
					AppPrefs.getUserSession(getApplicationContext()).setPushToken(newToken);
					Intent intent = new Intent(getString(R.string.receiver_intent_refresh_push_token));
					sendBroadcast(intent);
				}
			}
		});

		// Restores each flag from the key onSaveInstanceState wrote it under. The key names do not
		// match the fields (hasSpay is stored under KEY_COUPON, ticketMode under KEY_BMEALMODE),
		// so both methods must change together.
		if(savedInstanceState != null){
			inited = savedInstanceState.getBoolean(KEY_INITED);
			hasCharge = savedInstanceState.getBoolean(KEY_BTICKETYN);
			hasMealMode = savedInstanceState.getBoolean(KEY_BSIKCON);
			hasSpay = savedInstanceState.getBoolean(KEY_COUPON);
			ticketMode = savedInstanceState.getBoolean(KEY_BMEALMODE);
			crpNo = savedInstanceState.getInt(KEY_CRPNO);
			notiCount = savedInstanceState.getInt(KEY_ALARMCNT);
			pointMode = savedInstanceState.getBoolean(KEY_BPOINTMODE);
			mealYn = savedInstanceState.getBoolean(KEY_BMEALYN);
			nfcVisible = savedInstanceState.getBoolean(KEY_ISNFCABLE);
			barcodeVisible = savedInstanceState.getBoolean(KEY_ISBARCODEABLE);
		}

		prefStore = new PreferenceStore();
		prefStore.init(this);

		isPushIntent = getIntent().getBooleanExtra("EXTRA_IS_PUSH", false);

		// tabViews is static, so a fresh list per activity keeps views from an earlier instance
		// out of getTabView's inserts.
		tabViews = new ArrayList();
		if(pageListeners == null){
			pageListeners = new ArrayList();
		}

		// A pending SessionHelper return code is handled and ends onCreate here, before NFC
		// dispatch, token registration, views and requests are set up.
		int actionCode = SessionHelper.getReturnCode(this);
		if(actionCode != -1){
			SessionHelper.handleReturnCode(this, actionCode);
			return;
		}
		enableNfcDispatch(new Intent(this, ActNFCScan.class));

		registerPushToken();

		// A restored screen that was already built is rebuilt from the stored session without a
		// network call. A fresh signed-in start loads the profile first. A signed-out start builds
		// the views at once, and onResume then sends the user to login.
		if(AppPrefs.getUserSession(this).isLoggedIn()){
			if(inited){
				applyUserInfo(false);
			}else{
				loadMemberInfo(false, false);
			}
		}else{
			initViews();
		}
		// Banners are requested on every path that gets this far, whatever the login state.
		requestBanners(false);

		// Launches from a push skip the notice popups.
		if(!isPushIntent) {
			PopupChecker pc = new PopupChecker(this);
			pc.check(new PopupChecker.PopupCallback() {

				@Override
				public void onLoaded(ArrayList popupInfos) {
					if (popupInfos != null && popupInfos.size() > 0) {
						dialog = new NoticePopup(ActMain.this);
						dialog.showPopups(popupInfos);
					}
				}
			});
		}
		// The gift popup request runs on every start that reaches the end of onCreate, push or
		// not.
		requestGiftList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the flags onCreate restores. inited in particular lets a recreated activity skip
		// loadMemberInfo.
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITED, inited);
		outState.putBoolean(KEY_BTICKETYN, hasCharge);
		outState.putBoolean(KEY_BSIKCON, hasMealMode);
		outState.putBoolean(KEY_COUPON, hasSpay);
		outState.putBoolean(KEY_BMEALMODE, ticketMode);
		outState.putInt(KEY_CRPNO, crpNo);
		outState.putInt(KEY_ALARMCNT, notiCount);
		outState.putBoolean(KEY_BPOINTMODE, pointMode);
		outState.putBoolean(KEY_BMEALYN, mealYn);
		outState.putBoolean(KEY_ISNFCABLE, nfcVisible);
		outState.putBoolean(KEY_ISBARCODEABLE, barcodeVisible);
	}

	/**
	 * Enables FCM auto-init, then, in a posted Runnable, compares a freshly fetched token with the
	 * stored one. It registers when there is no stored token or the joined flag written by
	 * sendPushToken is false; otherwise it registers only when the token has changed.
	 */
	public void registerPushToken(){
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				final SharedPreferences prefs = getSharedPreferences("SeeonGetRegistrationIDService", Context.MODE_PRIVATE);
				// savedToken is read when the Runnable runs, before the token task completes, so
				// the comparison uses the value stored at that moment.
				final String savedToken = AppPrefs.getUserSession(ActMain.this).getPushToken();

				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						String newtoken = "";
						try {
							newtoken = task.getResult();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (TextUtils.isEmpty(savedToken) || !prefs.getBoolean("com.mivedor.c2dm.joined", false)) {
							// 최초등록
							AppPrefs.getUserSession(ActMain.this).setPushToken(newtoken);
							sendPushToken(newtoken);
						} else {
							if (!newtoken.equals(savedToken)) {
								// 새로갱신
								AppPrefs.getUserSession(ActMain.this).setPushToken(newtoken);
								sendPushToken(newtoken);
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver set up in onResume and clears the field, so onResume's null
		// check would register a new one.
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}

	}

	@Override
	public void onNewIntent(Intent intent) {

		// Only signed-in users have the push handled, after all of the app's shown notifications
		// are cancelled. setIntent is not called, so getIntent() in onResume still returns the
		// intent that created the activity.
		if(AppPrefs.getUserSession(this).isLoggedIn()){
			// 대기알림 제거
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			Bundle pushData = intent.getExtras();
			handlePushIntent(pushData);
		}
		super.onNewIntent(intent);
	}

	//---------------------------------------------------------------------
	// Method
	//---------------------------------------------------------------------
	/**
	 * 한페이지가 선택되면, 리스너로 현재 포지션,타입을 통지한다
	 */
	public void addPageListener(PageShownListener pageListener){
		// Calls made before onCreate has created the list are ignored.
		if(pageListeners != null) pageListeners.add(pageListener);
	}

	/**
	 * 권한설정 체크
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 7 fills the phone number in the delivery dialog of TicketFragment's adapter
		// when the second requested permission was granted.
		if(requestCode == 7){
			if (grantResults.length>0&&grantResults[1]==PackageManager.PERMISSION_GRANTED) {
				TicketFragment.getInstance().getAdapter().getDeliveryDialog().fillPhoneNumber();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reports the current tab to ScreenTracker. Absent tabs have index -1 and the pager
		// position is never negative, so only a tab the layout contains can match.
		if(viewPager != null && pagerAdapter != null){
			int pos = viewPager.getCurrentItem();
			if(pagerAdapter.getStoreIndex() == pos){
				ScreenTracker.trackScreen(this, R.string.screen_tab_store);
			}else if(pagerAdapter.getSikconIndex() == pos){
				ScreenTracker.trackScreen(this, R.string.screen_tab_sikcon);
			}else if(pagerAdapter.getPointIndex() == pos){
				ScreenTracker.trackScreen(this, R.string.screen_tab_point);
			}else if(pagerAdapter.getTicketIndex() == pos){
				ScreenTracker.trackScreen(this, R.string.screen_tab_ticket);
			}else if(pagerAdapter.getCouponIndex() == pos){
				ScreenTracker.trackScreen(this, R.string.screen_tab_coupon);
			}else if(pagerAdapter.getStorePointIndex() == pos){
				ScreenTracker.trackScreen(this, R.string.screen_tab_store_point);
			}
		}

		// Same test as in applyUserInfo: with a cash unit code other than "00000" and both cashYn
		// and dirCashYn Y, the charge button loses its icon and shows the ticket-issue text.
		if((AppPrefs.getUserSession(this).getCashUtCode()) != null&&!(AppPrefs.getUserSession(this).getCashUtCode()).equals("00000")
				&&AppPrefs.getUserSession(this).getCashYn().equals("Y")
				&&AppPrefs.getUserSession(this).getDirCashYn().equals("Y")){
			(findViewById(R.id.ivChargingPoint)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvChargingPoint)).setText(getString(R.string.application_to_issue_ticket));
		}

		if(receiver == null){
			receiver = new PaymentReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("ACTION_NFC_PAY");
			iFilter.addAction(getString(R.string.receiver_intent_ticket_payment_success));
			iFilter.addAction(getString(R.string.receiver_intent_refresh_push_token));
			// From API 33, a receiver registered at runtime must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, iFilter);
			}
		}

		// A signed-out user is sent to login in a new, cleared task, the notice popup is
		// dismissed, and this activity finishes; otherwise the badge count is refreshed on each
		// resume.
		if(!AppPrefs.getUserSession(this).isLoggedIn()){
			Intent i = new Intent(this, ActLogin.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(i);
			if(dialog != null){
				dialog.dismiss();
			}

			finish();
		}else{
			requestNotiCount();
		}

		// show=point selects page 1 by fixed position, not through getPointIndex.
		if(getIntent().getStringExtra("show")!=null&&getIntent().getStringExtra("show").equals("point")){
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * 읽지 않은 알림 수 조회
	 */
	public void requestNotiCount(){
		// Asks endpoint 1100 for unread notices, with the filter packed into one encoded q
		// parameter, and keeps totalCount in notiCount. The badge is updated here only if the
		// action bar already exists.
		try{
			boolean loading = false;
			ApiRequest api = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {

					Bundle params = new Bundle();
					params.putString("content", "api_requestNotices2= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
					params.putString("content_type", "error");
					analytics.logEvent("actmain", params);
				}

				@Override
				public void onResponse(Response response) {
					try{
						String responseStr=response.body().string();
						JSONObject obj=new JSONObject(responseStr);
						if(!obj.isNull("code")){
							// 응답 오류
							ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);

						}else{
							// 정상응답 처리
							notiCount = ResponseParser.getIntOrMinus(obj, "totalCount");
							if(actionBar != null) {
								actionBar.setNotiCnt(notiCount);
							}
						}
					}catch(Exception ie){

						Bundle params = new Bundle();
						params.putString("content", "api_requestNotices1= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+ie.getMessage());
						params.putString("content_type", "error");
						analytics.logEvent("actmain", params);
					}
				}
			});

			// 노티메세지 조회
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

			String query = "";
			// The assembled query is "&readYn=N&offset=0&limit=0", including the leading '&', and
			// is URL-encoded as a single value.
			query += "&readYn=N";
			query += "&offset=" + 0;
			query += "&limit=" + 0;
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			pairs.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
			String[] paths = new String[]{
					String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())
			};

			api.method = "GET";
			api.send(1100, paths, pairs, null, null);
			api.execute();
		}catch(Exception e){

			Bundle params = new Bundle();
			params.putString("content", "api_requestNotices3= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
			params.putString("content_type", "error");
			analytics.logEvent("actmain", params);
		}
	}

	/**
	 * 간편결제용 NFC 단말가능 식당 수 조회
	 * @param crpNo 회사번호
	 */
	public void requestNfcAvailability(final int crpNo){
		// Counts NFC-capable stores for company crpNo at endpoint 1033. A positive nfcCnt shows
		// the NFC button; any other count hides it.
		try{
			ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {
					try{
						String res = response.body().string();
						JSONObject obj = new JSONObject(res);
						int total = ResponseParser.getIntOrMinus(obj, "nfcCnt");
						setNfcVisible(total > 0);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			String[] urlParams = new String[]{
					String.valueOf(crpNo)
			};
			api.method = "GET";
			api.send(1033, urlParams, pairs, null, null);
			api.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs the store search at endpoint 1008, filtered to barcode-capable stores of company crpNo
	 * for this user, and shows the barcode button when the total count is above zero. Example
	 * query before encoding: "usrNo=5&useParts=00000&crpNo=3&barcodeYn=Y".
	 */
	public void updateBarcodeAvailability(final int crpNo){
		try{
			ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}
				@Override
				public void onResponse(Response response) throws Exception  {
					try{
						String respponseString =  response.body().string();
						JSONObject obj = new JSONObject(respponseString);
						setBarcodeVisible (ResponseParser.getTotalCount(obj) > 0);
					}catch(JSONException|IOException je){
						je.printStackTrace();
					}
				}
			});
			String query = "";
			query += "usrNo=" + AppPrefs.getUserSession(ActMain.this).getUserNo();
			query += "&useParts=00000";
			query += "&crpNo=" + crpNo;
			query += "&barcodeYn=Y";
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			pairs.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
			api.method = "GET";
			api.send(1008, null, pairs, null, null);
			api.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Store-point mode always enables swiping, whatever the argument. Otherwise the argument
	 * applies only when hasMealMode is true and hasCharge is false; in every other case the pager
	 * is left unchanged.
	 */
	public void setPagingEnabled(boolean enabled){
		if(AppPrefs.getUserSession(ActMain.this).isStorePointMode()){
			viewPager.setPagingEnabled(true);
		}else if(hasMealMode && !hasCharge){
			viewPager.setPagingEnabled(enabled);
		}
	}

	/**
	 * 선물 판매 목록 조회
	 */
	public void requestGiftList(){
		// Asks endpoint 1200 for at most one gift sale with status code 00001 and shows it in a
		// CustomDialog when one comes back. Errors are only logged to analytics.
		try{
			boolean loading = false;
			ApiRequest api = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {

					Bundle params = new Bundle();
					params.putString("content", "api_requestGirtList2= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
					params.putString("content_type", "error");
					analytics.logEvent("actmain", params);
				}

				@Override
				public void onResponse(Response response) {
					try{
						String responseStr=response.body().string();
						JSONObject obj=new JSONObject(responseStr);
						ArrayList<Models.GiftSale> giftList = ResponseParser.parseGiftSaleList(getResources(), obj);
						if(giftList != null && giftList.size() > 0){
							CustomDialog cd = new CustomDialog(ActMain.this, R.style.couponDialog);
							cd.showGift(giftList.get(0));
						}
					}catch(Exception ie){

						Bundle params = new Bundle();
						params.putString("content", "api_requestGirtList1= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+ie.getMessage());
						params.putString("content_type", "error");
						analytics.logEvent("actmain", params);
					}
				}
			});

			// 조건 쿼리
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

			String query = "";

			query += "gftSaleStatCode=00001";

			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			pairs.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
			pairs.add(new BasicNameValuePair("offset", "0"));
			pairs.add(new BasicNameValuePair("limit", "1"));
			String[] paths = new String[]{
					String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())
			};

			api.method = "GET";
			api.send(1200, paths, pairs, null, null);
			api.execute();
		}catch(Exception e){

			Bundle params = new Bundle();
			params.putString("content", "api_requestGirtList3= version: sdk"+Build.VERSION.SDK_INT+"_ error message: "+e.getMessage());
			params.putString("content_type", "error");
			analytics.logEvent("actmain", params);
		}
	}

	/**
	 * 정산자료 목록 조회
	 * @param pointMode 포인트 모드 여부
	 */
	public void requestTogetherPayList(final boolean pointMode){
		// Finds up to ten settlements with status 1 for this user at endpoint 1041 and opens
		// ActTogetherPayStep2 for the first, carrying pointMode. Request code 1111 routes its
		// result into onActivityResult.
		try{
			boolean loading = false;

			ApiRequest api = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {

				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {
					try{
						String responseStr=response.body().string();

						JSONObject obj=new JSONObject(responseStr);
						// The list is parsed before the error check but used only when code is
						// null; an empty list opens nothing.
						ArrayList<Models.UcnDetail> list = ResponseParser.parseUcnDetailList(obj);
						if(!obj.isNull("code")){
							// 응답 오류
							ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);

						}else if(list != null && list.size() > 0){
							// 정상응답 처리
							Intent intent = new Intent(ActMain.this, ActTogetherPayStep2.class);
							intent.putExtra(ActPayment.extraPid, list.get(0).strNo);
							intent.putExtra(ActPayment.extraPname, list.get(0).strNm);
							intent.putExtra("ucn_no", list.get(0).ucnNo);
							intent.putExtra("my_pay_success", true);
							intent.putExtra("is_point_mode", pointMode);
							startActivityForResult(intent, 1111);
						}
					}catch(Exception ie){
						ie.printStackTrace();
					}
				}
			});

			String query = "";
			query += "usrNo=" + AppPrefs.getUserSession(ActMain.this).getUserNo();
			query += "&ucnStCode=1";
			query += "&offset=0";
			query += "&limit=10";

			// 조건 쿼리
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));
			pairs.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));

			api.method = "GET";
			api.send(1041, null, pairs, null, null);
			api.execute();
		}catch(Exception ie){
			ie.printStackTrace();
		}
	}

	public void adjustVolume() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC) * 1, AudioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * 회원정보를 화면 상태에 반영한다
	 * @param loading true 이면 정산자료 목록을 조회하고, 아니면 화면을 초기화한다
	 */
	private void applyUserInfo(boolean loading){

		// Turns the session into screen state in a fixed order: charge-button text, prefStore
		// values, hasCharge, the cash-info request, then hasMealMode, hasSpay and ticketMode, and
		// finally the settlement list or initViews. The flags must be set before initViews, which
		// passes ticketMode to the tab strip.
		if((AppPrefs.getUserSession(ActMain.this).getCashUtCode()) != null &&
				!(AppPrefs.getUserSession(ActMain.this).getCashUtCode()).equals("00000") && AppPrefs.getUserSession(ActMain.this).getCashYn().equals("Y") &&
					AppPrefs.getUserSession(ActMain.this).getDirCashYn().equals("Y")){
			(findViewById(R.id.ivChargingPoint)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tvChargingPoint)).setText(getString(R.string.application_to_issue_ticket));
		}

		prefStore.putValue("ucnYn", AppPrefs.getUserSession(this).getUcnYn());
		// ucnDgtYn defaults to "N" when the session has none.
		prefStore.setDefaultValue(ParamParser.defaultIfNull(AppPrefs.getUserSession(this).getUcnDgtYn(), "N"));
		String utCode = AppPrefs.getUserSession(this).getCashUtCode();

		// cashUtCode is parsed as a number: "00003" gives 3 and sets hasCharge, while "00000"
		// gives 0 and leaves it unchanged. A true value is not cleared here.
		if (utCode != null && Integer.parseInt(utCode) > 0) {
			hasCharge = true;
		}

		loadCashInfo();

		this.hasMealMode = (AppPrefs.getUserSession(this).getScYn() != null && AppPrefs.getUserSession(this).getScYn().equals("Y"));
		this.hasSpay = (AppPrefs.getUserSession(this).getCouponYn() != null && AppPrefs.getUserSession(this).getCouponYn().equals("Y"));

		if(pointMode && mealYn){
			ticketMode = true;
		}

		if(loading){
			requestTogetherPayList(pointMode);
		}else{
			initViews();
		}
	}

	/**
	 * 스마트페이(S-pay) 결제 가능상태 조회
	 */
	private void requestSpayStatus(){
		// Replaces the SelectionCache contents with the S-pay entries from endpoint 2100.
		// loadCashInfo calls this only when spayYn is Y.
		try{
			ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Response response) {
					try{
						String respponseString =  response.body().string();
						JSONObject obj = new JSONObject(respponseString);
						if(!obj.isNull("code")){
							// 응답 오류
							ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);

						}else{
							// 정상응답 처리
							SelectionCache.replaceAll(ResponseParser.parseSpayInfoList(obj));
						}

					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActMain.this).getAuthKey()));

			String[] urlParams = new String[]{
					String.valueOf(AppPrefs.getUserSession(ActMain.this).getUserNo())
			};
			api.method = "GET";
			api.send(2100, urlParams, pairs, null, null);
			api.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Logs to endpoint 21100 with a null callback, joining the four values into one path segment.
	 * Example: site 3, auth 7, banner 11 and "D0001" give "3/7/11/D0001". requestBanners passes
	 * bnrComSeq, bnrCtrSeq and bnrSeq in that order.
	 */
	private void sendBannerViewLog(int siteNo, int authNo, int ucnNo, String type) {
		try {
			ApiRequest api = new ApiRequest(this, false, null);
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			pairs.add(new BasicNameValuePair("usrNo", "" + AppPrefs.getUserSession(ActMain.this).getUserNo()));
			String[] params = new String[]{
					siteNo + "/" + authNo + "/" + ucnNo + "/" + type
			};

			api.method = "GET";
			api.send(21100, params, pairs, null, null);
			api.execute();
		}catch(Exception e){}
	}

	/**
	 * Uses the same endpoint as the view log, with two more segments. handleBannerAction passes
	 * the click type as type, the event code as clickType and the event number as bannerNo, giving
	 * for example "3/7/11/C0011/B0001/2".
	 */
	private void sendBannerClickLog(int siteNo, int authNo, int ucnNo, String type, String clickType, int bannerNo) {
		try {
			ApiRequest api = new ApiRequest(this, false, null);
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			pairs.add(new BasicNameValuePair("usrNo", "" + AppPrefs.getUserSession(ActMain.this).getUserNo()));
			String[] params = new String[]{
					siteNo + "/" + authNo + "/" + ucnNo + "/" + type + "/" + clickType + "/" + bannerNo
			};

			api.method = "GET";
			api.send(21100, params, pairs, null, null);
			api.execute();
		}catch(Exception e){}
	}

	/**
	 * 원타임 url 요청
	 */
	private void requestOneTimeUrl(int siteNo, int authNo) {
		// POSTs the site and auth numbers to endpoint 21101 with a loading indicator, then opens
		// the returned utOtkUrl in an external viewer when it is non-empty. A missing key throws
		// JSONException into the catch, and nothing opens.
		try{
			ApiRequest api = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {}

				@Override
				public void onResponse(Response response) {
					try{
						String respponseString =  response.body().string();
						JSONObject obj = new JSONObject(respponseString);
						String oneTimeUrl = obj.getString("utOtkUrl");
						if(!PointFormatter.isNullOrEmpty(oneTimeUrl)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(oneTimeUrl));
							startActivity(intent);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			String[] params = new String[]{
					"" + AppPrefs.getUserSession(ActMain.this).getUserNo()
			};
			api.method = "POST";
			api.send(21101, params, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildSiteAuthJson(ActMain.this, siteNo, authNo).toString()), null);
			api.execute();
		}catch(Exception e){}
	}

	private void handleBannerAction(final Models.Banner banner, Models.BannerEvent event) {
		// Logs the click first: type C0010 when the banner offers two or more actions, C0011
		// otherwise. The event code then chooses what randCt means: a store number, a URL or a
		// phone number. An unknown code is only logged.
		String clickType = banner.actions != null && banner.actions.size() >= 2 ? "C0010" : "C0011";
		sendBannerClickLog(banner.bnrComSeq, banner.bnrCtrSeq, banner.bnrSeq, clickType, event.bnrEvtCode, event.bnrEvtSeq);
		if ("A0001".equals(event.bnrEvtCode)) {
			requestHotPlaceShop(Integer.parseInt(event.randCt));
		} else if ("B0001".equals(event.bnrEvtCode)) {
			String url = event.randCt;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} else if ("T0001".equals(event.bnrEvtCode)) {
			String number = event.randCt;
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			startActivity(intent);
		} else if ("S0001".equals(event.bnrEvtCode)) {
			Models.SiteAuth siteAuth = event.sauth;
			if (siteAuth != null) {
				requestOneTimeUrl(siteAuth.siteNo, siteAuth.authNo);
			}
		}
	}

	/**
	 * Loads banners for placement C0001 from endpoint 21026 and configures the slider. The
	 * ApiRequest is created outside the try, which guards only the request building and sending.
	 */
	private void requestBanners(boolean isLoading) {
		ApiRequest api = new ApiRequest(this, isLoading, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject obj = new JSONObject(response.body().string());
					if (!obj.isNull("code")) {
						// 응답 오류
						ApiRequest.showError(obj.getInt("code"), !obj.isNull("codeMsg") ? obj.getString("codeMsg") : "", ActMain.this);
					} else {
						// 정상응답 처리
						final ArrayList<Models.Banner> banners = ResponseParser.parseBannerList(obj);
						// Slider.init installs the image loader before an adapter is set on the
						// slider.
						Slider.init(new BannerSliderAdapter.Loader(getApplicationContext()));
						bannerSlider = (Slider) findViewById(R.id.vBannerSlider);
						Display display = getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getRealSize(size);
						int displayWidth = size.x;
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Height is a seventh of the real screen width, using integer division; a
						// screen 1080 pixels wide gives 154 pixels.
						layoutParams.height = displayWidth / 7;
						bannerSlider.setLayoutParams(layoutParams);
						bannerSlider.setAdapter(new BannerSliderAdapter(banners));
						// A null or empty list hides the slider and leaves hasBanner false.
						// Otherwise each banner is logged as viewed with D0001.
						if (banners == null || banners.size() == 0) {
							bannerSlider.setVisibility(View.GONE);
						} else {
							for (Models.Banner banner : banners) {
								sendBannerViewLog(banner.bnrComSeq, banner.bnrCtrSeq, banner.bnrSeq, "D0001");
							}
							hasBanner = true;
							bannerSlider.setVisibility(View.VISIBLE);
							// Several banners rotate every 5000 ms in a loop; a single banner gets
							// interval 0 and no looping.
							if (banners.size() > 1) {
								bannerSlider.setInterval(5000);
								bannerSlider.setLoopSlides(true);
							} else {
								bannerSlider.setInterval(0);
								bannerSlider.setLoopSlides(false);
							}
							bannerSlider.setOnSlideClickListener(new OnSlideClickListener() {
								@Override
								public void onSlideClick(int position) {
									final Models.Banner banner = banners.get(position);
									final ArrayList<Models.BannerEvent> events = banner.actions;

									// One action runs directly. Several actions log a C0001 view
									// and open a list of event titles, each item running its own
									// action. A banner with no actions does nothing on click.
									if (events.size() == 1) {
										handleBannerAction(banner, events.get(0));
									} else if (events.size() > 1) {
										sendBannerViewLog(banner.bnrComSeq, banner.bnrCtrSeq, banner.bnrSeq, "C0001");
										List<String> dialogMessages = new ArrayList<>();
										for (int i = 0; i < events.size(); i++) {
											dialogMessages.add(events.get(i).evtTitle);
										}
										CharSequence[] eventMessages = dialogMessages.toArray(new String[dialogMessages.size()]);
										AlertDialog.Builder builder = new AlertDialog.Builder(ActMain.this);
										builder.setItems(eventMessages,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														handleBannerAction(banner, events.get(which));
													}
												});
										AlertDialog dialog = builder.create();
										dialog.show();
									}
								}
							});
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		try {
			ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			String query = "poCode=C0001" + "&uid=" + AppPrefs.getUserSession(this).getUserNo();
			pairs.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
			api.method = "GET";
			api.send(21026, null, pairs, null, null);
			api.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestHotPlaceShop(final int strNo) {
		try {
			// Looks up one store by number through the store search at endpoint 1008. With
			// directOpenYn Y and a Wi-Fi or mobile connection, StoreActions shows its detail;
			// otherwise FrHotPlaceShopInfo opens with the store number. An empty result does
			// nothing.
			ApiRequest api = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}
				@Override
				public void onResponse(Response response) {
					try {
						JSONObject obj = new JSONObject(response.body().string());
						ArrayList<Models.StoreSummary> stores = ResponseParser.parseStoreList(obj);
						if(stores.size() > 0){
							final Models.StoreSummary shop = stores.get(0);
							int networkType =  NetworkChecker.getType(ActMain.this);
							if(!PointFormatter.isNullOrEmpty(shop.directOpenYn) && shop.directOpenYn.equals("Y") && (networkType == NetworkChecker.TYPE_WIFI || networkType == NetworkChecker.TYPE_MOBILE)){
								StoreActions.showDetail(ActMain.this, shop);
							}else{
								Intent intent = new Intent(ActMain.this, FrHotPlaceShopInfo.class);
								intent.putExtra("EXTRA_KEY_PID", shop.strNo);
								startActivity(intent);
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("appType", "ETSUS"));
			pairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			String query = "usrNo=" + AppPrefs.getUserSession(this).getUserNo();
			query += "&strNo=" + strNo;
			pairs.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
			pairs.add(new BasicNameValuePair("offset", String.valueOf(0)));
			pairs.add(new BasicNameValuePair("limit", String.valueOf(1)));
			api.method = "GET";
			api.send(1008, null, pairs, null, null);
			api.execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the result for onPageSelected and shows or hides the barcode button. Showing also
	 * shows bottomLayout, while hiding leaves bottomLayout as it is.
	 */
	public void setBarcodeVisible(boolean visible) {
		LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		barcodeVisible = visible;
		if (visible) {
			barcodeButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			barcodeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern as setBarcodeVisible, for the NFC button and nfcVisible.
	 */
	public void setNfcVisible(boolean visible) {
		LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		nfcVisible = visible;
		if (visible) {
			nfcButton.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			nfcButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 페이지 변경에 따른 해당 탭 position 을 통지함
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		// Only onPageSelected does work; the two scroll callbacks are empty.
		@Override
		public void onPageScrolled(int pos, float offset, int offsetPx) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			// Returns early when a selection arrives before onCreate and initViews have created
			// the listener list and adapter.
			if(pageListeners == null || pagerAdapter == null){
				return;
			}

			if( position < 0 ) return;
			LinearLayout bottomLayout =(LinearLayout) findViewById(R.id.bottomLayout);
			LinearLayout chargingPoint = (LinearLayout)findViewById(R.id.btnChargingPoint);

			// Sets, per tab, the visibility of the bottom payment bar, the charge button and the
			// banner slider. On the store tab the NFC block runs before the barcode block, so
			// bottomLayout ends with whatever visibility the barcode block sets.
			if(pagerAdapter.getStoreIndex() == position){

				chargingPoint.setVisibility(View.GONE);

				if(nfcVisible){
					bottomLayout.setVisibility(View.VISIBLE);
					nfcButton.setVisibility(View.VISIBLE);
				}else{
					bottomLayout.setVisibility(View.GONE);
					nfcButton.setVisibility(View.GONE);
				}

				if(barcodeVisible){
					bottomLayout.setVisibility(View.VISIBLE);
					barcodeButton.setVisibility(View.VISIBLE);
				}else{
					bottomLayout.setVisibility(View.GONE);
					barcodeButton.setVisibility(View.GONE);
				}
				if (hasBanner) {
					bannerSlider.setVisibility(View.VISIBLE);
				} else {
					bannerSlider.setVisibility(View.GONE);
				}
			}else if(pagerAdapter.getSikconIndex() == position){

				bottomLayout.setVisibility(View.GONE);
				chargingPoint.setVisibility(View.GONE);
				bannerSlider.setVisibility(View.GONE);

			}else if(pagerAdapter.getPointIndex() == position){

				// The charge button is shown only on the point tab.
				bottomLayout.setVisibility(View.GONE);
				chargingPoint.setVisibility(View.VISIBLE);
				bannerSlider.setVisibility(View.GONE);

			}else if(pagerAdapter.getTicketIndex() == position || pagerAdapter.getStorePointIndex() == position || pagerAdapter.getCouponIndex() == position){

				bottomLayout.setVisibility(View.GONE);
				chargingPoint.setVisibility(View.GONE);
				bannerSlider.setVisibility(View.GONE);
			}

			try {
				// getItem returns the stored fragment and appends it to pageListeners again. The
				// cast fails for a fragment that is not a PageShownListener, and the catch prints
				// the exception.
				PageShownListener p = (PageShownListener) pagerAdapter.getItem(position);
				p.onPageShown(position);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	};
}
