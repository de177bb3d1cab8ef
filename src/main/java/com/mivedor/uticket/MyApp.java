/*
 * Process-wide application object that holds shared services and device facts for the rest of the
 * app. onCreate stores the singleton read by getInstance, sets up Firebase and picks the server
 * mode. initWithContext or initWithActivity then builds the API, preference and database helpers
 * and fills in screen size and package version. The initialized flag makes only the first
 * successful init call do this work. It also keeps at most one DialogWindow and one PopupDialog
 * open, and can ask the user to turn on location.
 */
package com.mivedor.uticket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.CorpBrief;
import app.common.AppStarter;
import app.common.PointFormatter;
import app.common.DbHelper;
import app.common.DialogWindow;
import app.common.LocalDbHelper;
import app.common.PopupDialog;
import app.common.PreferenceStore;
import app.common.SelectionCache;

import java.util.ArrayList;

public class MyApp extends Application {
	public static Boolean debugFlag = false;

	/**
	 * Set in onCreate and cleared in onTerminate; volatile, so a reader on another thread sees the
	 * latest value.
	 */
	private static volatile MyApp instance = null;

	/**
	 * Application context stored by the first init call; it is the fallback for initScreenSize and
	 * the source for loadPackageInfo.
	 */
	public Context context = null;
	public Activity activity = null;
	public ApiRequest appDataManager = null;
	public PreferenceStore settingsStore = null;
	/**
	 * Created and opened at most once, because both init methods skip it when it is already set.
	 */
	public DbHelper networkClient = null;
	public LocalDbHelper localDbHelper = null;

	public String versionName = "";
	public String packageName = "";
	public int versionCode = 0;

	public String serverName = "";
	public String serverUrl = "";
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int screenDensity = 0;

	public long firstTimestamp = 0;

	public long lastTimestamp = 0;

	/**
	 * Becomes true at the end of a successful init; after that, both init methods do nothing.
	 */
	public boolean initialized = false;

	private PopupDialog popupDialog = null;
	public DialogWindow dialogWindow = null;

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Shared selection state is cleared before the singleton is dropped.
        SelectionCache.clear();

        instance = null;
    }

    public static MyApp getInstance() {
        // Throws if called before onCreate has set the instance or after onTerminate has cleared
        // it.
        if (instance == null)
            throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
        return instance;
    }

	private boolean loadPackageInfo() {
		PackageInfo packageInfo;

		if (context == null)
			return false;

		// The version fields are reset first, so a lookup failure leaves them at 0 and "".
		// packageName is not reset.
		versionCode = 0;
		versionName = "";
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				packageName = packageInfo.packageName;
				versionCode = packageInfo.versionCode;
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
			return	false;
		}

		return true;
	}

	public boolean initScreenSize(Context context) {
		// Computed once: a positive density means an earlier call already filled the fields, so
		// the method returns true at once.
		if (screenDensity > 0)
			return true;

		// A null argument falls back to the stored context; with neither, nothing is measured and
		// false is returned.
		if (context == null) {
			if (this.context == null)
				return	false;
			context = this.context;
		}

		DisplayMetrics displayMetrics;

		displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		screenDensity = displayMetrics.densityDpi;

		// The result depends only on width and height; the density is stored either way.
		return	(screenWidth > 0 && screenHeight > 0) ? true : false;
	}
	
	public void showDialogWindow(Context context, MyApp app, String title, String mesg, ArrayList<String> arrayList, DialogWindow.DialogListener okListener) {
		// Only one DialogWindow is kept: an open one is dismissed and dropped before the new one
		// is built.
		if (dialogWindow != null) {
			dialogWindow.dismiss();
			dialogWindow = null;
		}

		dialogWindow = new DialogWindow(context, app, title, mesg, arrayList, okListener);
		dialogWindow.show();
	}
	
	public void showPopupDialog(Context context, MyApp app, String title, String mesg, ArrayList<CorpBrief> arrayList, PopupDialog.PopupListener listener) {
		// Same single-instance rule as showDialogWindow, applied to PopupDialog.
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}

		popupDialog = new PopupDialog(context, app, title, mesg, arrayList,listener);
		popupDialog.show();
	}

	public boolean isLocationEnabled(Context context) {
		
		 if(context == null) return false;
		 LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
		 boolean gps_enabled = false;
		 boolean network_enabled = false;

		 // Each provider is checked in its own try block, so a failure on one still lets the other
		 // count; a failed check counts as disabled.
		 try {
			 gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 } catch(Exception ex) {}

		 try {
			 network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		 } catch(Exception ex) {}

		 // With both providers off, a dialog offers to open the system location settings. The
		 // method returns false at once, without waiting for the user's choice.
		 if (!gps_enabled && !network_enabled) {
			 // notify user
			 AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage(context.getResources().getString(R.string.str_plz_location))
				.setPositiveButton(context.getResources().getString(R.string.location_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(context.getResources().getString(R.string.location_no), null).show();
			 return false;
		 }
		
		return	true;
		
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public void initWithActivity(Activity activity) {
		if ( !initialized && activity != null ) {
			this.activity = activity;

			// Uses the stored context; if initWithContext never ran, the activity's application
			// context is stored first.
			if (context == null)
				context = activity.getApplicationContext();
			this.localDbHelper = new LocalDbHelper(context);

			appDataManager = new ApiRequest(this, context);

			settingsStore = new PreferenceStore();
			settingsStore.init(context);

			if (networkClient == null) {
				networkClient = new DbHelper();
				networkClient.open(context);
			}

			initScreenSize(context);
			
			loadPackageInfo();

			initialized = true;
		}
	}

	/**
	 * Same setup as initWithActivity but with no activity; whichever of the two runs first does
	 * the work.
	 */
	public void initWithContext(Context applicationContext) {
		if ( !initialized && applicationContext != null ) {
			this.context = applicationContext;
			this.localDbHelper = new LocalDbHelper(applicationContext);
			this.appDataManager = new ApiRequest(this, applicationContext);
			this.settingsStore = new PreferenceStore();
			this.settingsStore.init(this.context);

			if (this.networkClient == null) {
				this.networkClient = new DbHelper();
				this.networkClient.open(this.context);
			}

			this.initScreenSize(this.context);
			this.loadPackageInfo();

			this.initialized = true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Firebase is set up once per process, with the app id and API key from the resources.
		if (FirebaseApp.getApps(this).isEmpty()) {
			FirebaseApp.initializeApp(this,
					new FirebaseOptions.Builder()
							.setApplicationId(getString(R.string.google_app_id))
							.setApiKey(getString(R.string.google_api_key))
							.build());
		}
		AppStarter.start();

		// When the version name passes isVersionNameEven, server mode 2 is saved and a toast names
		// the current mode. Otherwise mode 0 is saved and then read back.
		if (PointFormatter.isVersionNameEven(this)) {
			// 현재 디버그 모드 상태 확인
			AppPrefs.loadCurrentServer(this);
			if (AppPrefs.currentServer == -1) {
				// 최초 실행이면 개발 서버 기본값
				AppPrefs.saveCurrentServer(this, 2);
			}

			// 항상 develop 서버로 강제 설정
			AppPrefs.saveCurrentServer(this, 2);

			// 현재 디버그 모드별 메시지
			int mode = AppPrefs.currentServer;
			// The three toast texts name modes 2, 1 and 0 as DEVELOP, STAGING and RELEASE; any
			// other value shows no toast.
			if (mode == 2) {
				Toast.makeText(this, "DEVELOP 서버 입니다.", Toast.LENGTH_SHORT).show();
			} else if (mode == 1) {
				Toast.makeText(this, "STAGING 서버 입니다.", Toast.LENGTH_SHORT).show();
			} else if (mode == 0) {
				Toast.makeText(this, "RELEASE 서버 입니다.", Toast.LENGTH_SHORT).show();
			}
		} else {
			AppPrefs.saveCurrentServer(this, 0);
			AppPrefs.loadCurrentServer(this);
		}

		SelectionCache.ensureList();
	}

	
}
