/*
 * Shows the installed app version beside the last version saved in AppPrefs, with an update button
 * when the saved one is newer, and hides a server switch behind a tap sequence. initVersionViews
 * fills the views and, on qualifying builds, makes the header and both version texts report to
 * onClick. onClick drives the shared counters below and opens the server dialog once the sequence
 * is complete. A pick there sends a logout request through the API; on success switchServer stores
 * the new server index and restarts the app process.
 */
package com.mivedor.uticket.ui.act.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.CorpBrief;
import app.common.PointFormatter;
import app.common.PopupDialog;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version screen with a hidden server switch, reachable only on builds where
 * PointFormatter.isVersionNameEven holds; the taps are counted in onClick.
 */
public class ActVersion extends BaseActivity implements OnClickListener {

	/**
	 * Dotless integer forms of the installed and saved version names, e.g. "1.2.10" becomes 1210;
	 * set in initVersionViews.
	 */
	private int curVersionCode;
	private int recVersionCode;
	/**
	 * Kept as a field because onClick recolours it as feedback during the tap sequence.
	 */
	TextView recVersionView;
    /**
     * Set by a header tap and cleared by a current-version tap made before five
     * recommended-version taps are counted.
     */
    private boolean secretUnlocked = false;
    private int curVersionTapCount = 0;
    private int recVersionTapCount = 0;
    /**
     * Starts at 3 rather than 0, so the first recommended-version tap after the header falls into
     * the reset branch of onClick. That branch zeroes all three counters before any counting
     * begins.
     */
    private int unlockStage = 3;
    
    private void switchServer(Context context, String key) {
        
        // Matches the chosen value against the three label strings, not the numeric ids in the
        // dialog items. A value that matches none leaves the stored server unchanged but still
        // restarts.
        if (getString(R.string.dev_server).equals(key)) {
            AppPrefs.saveCurrentServer(this, 2);
        } else if (getString(R.string.sta_server).equals(key)) {
            AppPrefs.saveCurrentServer(this, 1);
        } else if (getString(R.string.rel_server).equals(key)) {
            AppPrefs.saveCurrentServer(this, 0);
        }
        
        // Starts the package's launch activity and then ends the process, so the whole app comes
        // back up and reads the server choice from AppPrefs afresh.
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(mStartActivity);
        System.exit(0);
        
    }
    
    private void showServerDialog() {
        ArrayList<CorpBrief> data = new ArrayList<>();
        // The ids 2, 1 and 0 beside the dev_server, sta_server and rel_server labels are the same
        // indices switchServer saves for those labels.
        data.add(new CorpBrief("2", getString(R.string.dev_server)));
        data.add(new CorpBrief("1", getString(R.string.sta_server)));
        data.add(new CorpBrief("0", getString(R.string.rel_server)));
        new PopupDialog(this, MyApp.getInstance(), getString(R.string.select_server), null, data, new PopupDialog.PopupListener() {
            @Override
            public void onItemSelected(Dialog dialog, CorpBrief itemSelected) {
                // The selected item's crpNm is handed on as the key that switchServer compares
                // with the label strings.
                logoutThenSwitch(itemSelected.crpNm);
            }
            @Override
            public boolean onCancelRequested(Dialog dialog) {
                return false;
            }
        }).show();
    }
    
	/**
	 * Missing or empty parts count as 0, so "2" and "2.0" compare equal. For "1.10" against "1.9",
	 * 10 is compared with 9 and the result is 1. A part that is not a number throws
	 * NumberFormatException.
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Version strings are compared part by part as integers, e.g. "1.2.10" is below "1.3.0".
	 */
	public void initVersionViews(){
	    TextView tvCurVersion;
		Button btnUpdate;
		try {
			// If either name is not a whole number once its dots are removed, the catch skips the
			// rest of this try, so the texts, listeners and update button keep their layout state.
			// The header setup after the try still runs.
			curVersionCode = Integer.parseInt(getPackageManager().getPackageInfo(getPackageName(), 0).versionName.replace(".", ""));
			recVersionCode = Integer.parseInt(AppPrefs.getLastVersion(this).replace(".", ""));
			tvCurVersion = (TextView)findViewById(R.id.tvCurVersion);
			recVersionView = (TextView)findViewById(R.id.tvRecVersion);
			// Only qualifying builds make the version texts clickable; on other builds onClick
			// never receives their ids.
			if(PointFormatter.isVersionNameEven(this)){
			    tvCurVersion.setOnClickListener(this);
			    recVersionView.setOnClickListener(this);
			}
			// When the installed version is the same as or newer than the saved one, both texts
			// show the installed version. Otherwise the saved version is shown and the update
			// button is revealed and wired to onClick. For example, installed "2.1" against saved
			// "2.3" returns -1 and takes the else branch.
			if(compareVersions(getPackageManager().getPackageInfo(getPackageName(), 0).versionName, AppPrefs.getLastVersion(this)) >= 0){
				tvCurVersion.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				recVersionView.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} else {
				tvCurVersion.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				recVersionView.setText(AppPrefs.getLastVersion(this));
				btnUpdate = (Button)findViewById(R.id.btnUpdate);
				btnUpdate.setVisibility(View.VISIBLE);
				btnUpdate.setOnClickListener(this);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Placed after the try, so the title and back button are set even when version parsing
		// failed.
		MyTopTitle header = (MyTopTitle)findViewById(R.id.header);
		header.setTitleName(getString(R.string.version_info));
		header.setLeftButton(R.drawable.t_back_new , new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A header tap is the first step of the tap sequence, so the header is only wired on the
		// same qualifying builds.
		if(PointFormatter.isVersionNameEven(this)){
		    header.setOnClickListener(this);
        }
	}

	public void logoutThenSwitch(final String serverFlavor) {
        
        try {
            ApiRequest logoutReq = new ApiRequest(this, false, 
                    new ApiRequest.ApiCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(ActVersion.this, R.string.fail_logout, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Response response) throws Exception {

                            try {
                                // A JSON body with a non-null "code" counts as a failed logout. A
                                // body without it, or one that is not JSON at all, goes on to the
                                // server switch.
                                JSONObject jobject = new JSONObject(response.body().string());

                                if (jobject.isNull("code") == false) {
                                    jobject.getInt("code");
                                    Toast.makeText(ActVersion.this, R.string.fail_logout, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    switchServer(ActVersion.this, serverFlavor);
                                }
                            } catch (JSONException e) {
                                switchServer(ActVersion.this, serverFlavor);
                            } catch (IOException e) {
                                Toast.makeText(ActVersion.this, R.string.fail_logout, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            // The method is set before send is called, and execute follows send; the callback
            // above handles the result.
            logoutReq.method = "DELETE";
            logoutReq.send(1001, null, null, null, null); //logout
            logoutReq.execute();
        } catch (final Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	    
	}
	
	@Override
	public void onClick(final View v) {
	    switch(v.getId()){
	    case R.id.btnUpdate:
	        PointFormatter.openOwnPlayStore(this);
	        break;
	    // Arms the sequence without touching the counters, so a later header tap resumes from the
	    // current counts.
	    case R.id.header:
	        if(PointFormatter.isVersionNameEven(this)){
	            secretUnlocked = true;
	        }
	        break;
	    // Counts a current-version tap only after exactly five recommended-version taps. An
	    // earlier tap disarms the sequence until the next header tap, but keeps the counts.
	    case R.id.tvCurVersion:
	        if(secretUnlocked && recVersionTapCount == 5){
	            curVersionTapCount++;
	        } else {
	            secretUnlocked = false;
	        }
	        break;
	    // From a fresh screen the full sequence is: a header tap, then six recommended-version
	    // taps (the first resets, the next five count to 5), then two current-version taps, then
	    // three recommended-version taps. The last three move the stage from 0 to 3 and open the
	    // dialog. Later taps push the stage past 3 without reopening it. A recommended-version tap
	    // in any other state zeroes all counters and the stage.
	    case R.id.tvRecVersion:
	        if(secretUnlocked && curVersionTapCount == 2 && recVersionTapCount == 5){
	            unlockStage++;
	            if(unlockStage == 3){
	                showServerDialog();
	            }
	        } else if(secretUnlocked && curVersionTapCount == 0 && unlockStage == 0){
	            recVersionTapCount++;
	        } else {
	            curVersionTapCount = 0;
	            recVersionTapCount = 0;
	            unlockStage = 0;
	        }
	        break;
	    }
	    
	    // While armed, the recommended text turns near-black once five taps are in, red once the
	    // two current-version taps follow, and orange in every other state, including once the
	    // stage has moved past 0. Unarmed taps leave the colour alone.
	    if(secretUnlocked){
	        if(curVersionTapCount == 0 && recVersionTapCount == 5 && unlockStage == 0){
	            recVersionView.setTextColor(getResources().getColor(R.color.p_black10));
	        } else if(curVersionTapCount == 2 && recVersionTapCount == 5 && unlockStage == 0){
	            recVersionView.setTextColor(getResources().getColor(R.color.p_red));
	        } else {
	            recVersionView.setTextColor(getResources().getColor(R.color.p_org));
	        }
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_activity);
		
		// The views are filled 50 ms later on this thread's looper, after onCreate has returned.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initVersionViews();
            }
        }, 50);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reports this screen each time it comes to the foreground, not only on first creation.
        ScreenTracker.trackScreen(this, R.string.screen_version_info);
    }
}
