/*
 * Runs an NFC payment screen that shows whether the device's NFC is missing, off or on, waits for
 * a tag, and turns its UID into a payment. A tag arriving through onNewIntent is read by
 * readNfcTag, hex-encoded by bytesToHex and looked up by requestTagInfo. Depending on the returned
 * settCode, the lookup continues with either requestSimplePay or requestNfcPayList. On success
 * these finish the activity, set its result and broadcast the settlement number through
 * finishAndBroadcastPay. Each step shares the requestInFlight flag, which blocks new tags until
 * the chain ends, plus a SoundPool that plays a success, member or fail buzzer.
 */
package com.mivedor.uticket.ui.act.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.SikconModels;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActNFCScan extends BaseActivity implements View.OnClickListener {
	
	private TextView nfcStatusView;
	private Button onButton;
	private Button offButton;
	
	/**
	 * Filled once in onCreate from the clock at screen start; they are not refreshed later.
	 */
	private int dayOfWeek;
	private int timeHHmm = 0;
	private Handler handler;
	private int dateMMdd = 0;
	
	/**
	 * Set when a tag read starts. Every failure or completion branch of the three request methods
	 * clears it again, so a second tag tapped mid-request is ignored by onNewIntent.
	 */
	private boolean requestInFlight = false;
	
    private SoundPool soundPool;
    private int memberBuzzerId;
    private int successBuzzerId;
    private int failBuzzerId;
    /**
     * Becomes true on the first load-complete callback, whatever sample or status it reports;
     * playSound checks only this flag.
     */
    private boolean soundLoaded = false;
    
    /**
     * Raises the music stream to its maximum so the buzzers are audible. FLAG_PLAY_SOUND makes the
     * system play its own volume-change sound as well.
     */
    public void setMaxVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentLevel = (1 * maxStreamVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentLevel, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        
        handler = new Handler(Looper.getMainLooper());
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The time is stored as digits packed into an int. For example, 14:05 formats to "1405"
        // and parses to 1405, while March 7 gives "0307", which parses to 307 because the leading
        // zero is lost.
        Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String timeStr = new SimpleDateFormat("HHmm").format(calendar.getTime());
        timeHHmm = Integer.parseInt(timeStr);
        String dateStr = new SimpleDateFormat("MMdd").format(calendar.getTime());
        dateMMdd = Integer.parseInt(dateStr);
        
        // Allows up to 10 simultaneous streams on the music stream, matching
        // setVolumeControlStream above so hardware keys adjust the same volume.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundLoaded = true;
			}
		});
        
        // Each load returns the sample id that playSound later receives; loading is asynchronous,
        // so early calls may play nothing.
        memberBuzzerId = soundPool.load(this, R.raw.member_buzzer, 1);
        failBuzzerId = soundPool.load(this, R.raw.fail_buzzer, 1);
        successBuzzerId = soundPool.load(this, R.raw.success_buzzer, 1);
        
        nfcStatusView = (TextView) findViewById(R.id.tvNfcStatus);
        
        nfcStatusImage = (ImageView) findViewById(R.id.ivNfcStatus);
        
        onButton = (Button) findViewById(R.id.btnOn);
        offButton = (Button) findViewById(R.id.btnOff);
        
        onButton.setOnClickListener(this);
        offButton.setOnClickListener(this);
        
        ((ImageView) findViewById(R.id.btn_exit)).setOnClickListener(btnBackListener);
    }
    
    /**
     * Attached to the exit image; closes the screen with the same exit animation as the back key.
     */
    View.OnClickListener btnBackListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		finish();
    		overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    	}
    };
    
    @Override
    public void onClick(View view) {
    	// Shared by both the on and off buttons, so either one opens the system NFC settings;
    	// onResume then calls updateNfcStatus to show the new state on return.
    	startActivity(new Intent("android.settings.NFC_SETTINGS"));
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    	overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    	super.onBackPressed();
    }
    
    /**
     * Forces maximum volume before every play, then plays the sample once at full left and right
     * gain, normal rate and no loop. It does nothing until some sample has finished loading.
     */
    public void playSound(int soundId) {
        setMaxVolume();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (soundLoaded) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	soundPool = null;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
    	ScreenTracker.trackScreen(this, R.string.screen_nfc_pay);
        updateNfcStatus();
    }
    
    private ImageView nfcStatusImage;
  
    /**
     * Chooses one of three displays. With an enabled adapter the on button is highlighted and the
     * tag prompt is shown. With a disabled adapter the off button is highlighted and the user is
     * asked to turn NFC on. With no adapter at all, the button row is hidden.
     */
    public void updateNfcStatus() {
    	NfcAdapter nfcAdapter = getNfcAdapter();
    	
    	if (nfcAdapter != null) {
    		if (getNfcAdapter().isEnabled()) {
    			nfcStatusView.setText(R.string.plz_tag_to_nfc);
    			
    			onButton.setBackgroundColor(0xffffc000);
    			onButton.setTextColor(Color.WHITE);
    			
    			offButton.setBackgroundColor(0xFFf2f2f2);
    			offButton.setTextColor(0xffa9a9a9);
    			
    			nfcStatusImage.setImageResource(R.drawable.nfc_on);
    		} else {
    			nfcStatusView.setText(R.string.plz_turn_on_nfc);
    			
    			onButton.setBackgroundColor(0xFFf2f2f2);
    			onButton.setTextColor(0xffa9a9a9);
    			
    			offButton.setBackgroundColor(0xff929292);
    			offButton.setTextColor(Color.WHITE);
    			
    			nfcStatusImage.setImageResource(R.drawable.nfc_off);
    		}
    	} else {
    		// getNfcAdapter returned null, so the on and off buttons are useless and their
    		// container is removed from the layout.
    		nfcStatusView.setText(R.string.not_alble_use_nfc);
    		nfcStatusImage.setImageResource(R.drawable.nfc_off);
    		
    		findViewById(R.id.setLayout).setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	// Drops the intent while a payment chain is running, so only one tag is handled at a time.
    	if (intent == null || requestInFlight) {
    		return;
    	}
    	
    	readNfcTag(intent);
    }
    
    private void readNfcTag(Intent intent) {
    	// Set before any work so that a tag intent arriving during the network calls is rejected;
    	// each early exit below clears it again.
    	requestInFlight = true;
    	
    	try {
    		Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        	// An intent without EXTRA_TAG is not a tag read; the flag is cleared so the next tap
        	// still works.
        	if (myTag == null) {
				requestInFlight = false;
        		return;
        	}
        	
        	// The tag's raw ID bytes become the lowercase hex UID sent to the server.
        	String tmpSerial = bytesToHex(myTag.getId());
        	
        	requestTagInfo(tmpSerial);
    	} catch (Exception ex) {
    		ex.printStackTrace();
			requestInFlight = false;
    	}
    }
    
    /**
     * Encodes each byte as two lowercase hex digits, high nibble first. For example, the bytes
     * 0x04 and 0xA3 give "04a3". A null or empty array returns null instead of "".
     */
    private String bytesToHex(byte[] bytes) {
    	StringBuilder buffer = new StringBuilder();
    	
    	if (bytes == null || bytes.length <= 0) {
    		return null;
    	}
    	
    	char[] hexChars = new char[2];
    	
    	for (int i = 0; i < bytes.length; i++) {
            // The byte is widened to int with sign extension, so the mask is needed. For 0xA3
            // (value -93), -93 >>> 4 keeps the extended one bits, and & 0x0F trims the result to
            // 10, giving 'a'.
            hexChars[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
            hexChars[1] = Character.forDigit(bytes[i] & 0x0F, 16);
            
            System.out.println(hexChars);
            
            buffer.append(hexChars);
        }
    	
        return buffer.toString();
    }
    
    public void requestTagInfo(String uid) {
    	ApiRequest request = null;
    	
    	try {
    		request = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
    			@Override
    			public void onFailure(IOException e) {
    				requestInFlight = false;
    				
    			}
    			
    			@Override
    			public void onResponse(Response response) throws Exception {
    				try {
    					// Reads the whole body as one JSON object; a malformed body lands in the
    					// catch below and ends the chain.
    					JSONObject joTemp = new JSONObject(response.body().string());
    					
    					// Any non-null "code" means the server reported an error. The else-if
    					// below repeats the same test and so never runs.
    					if (!joTemp.isNull("code")) {
    						ApiRequest.showError(joTemp.getInt("code"), joTemp.isNull("codeMsg") ? "" : joTemp.getString("codeMsg"), ActNFCScan.this);
    						requestInFlight = false;
    						return;
    					} else if (!joTemp.isNull("code")) {
    						requestInFlight = false;
    						return;
    					}
    					
    					int strNo = ResponseParser.getIntOrMinus(joTemp, "strNo");
    					int outPut = ResponseParser.getIntOrMinus(joTemp, "price");
    					
    					int settCode = ResponseParser.getIntOrMinus(joTemp, "settCode");
    					
    					// A settCode of 2 sends the user down the member path, which lists
    					// payments for this user and store. Any other value, including a missing
    					// one, goes straight to a simple payment of the returned price at the
    					// returned store.
    					if (settCode == 2) {
    						requestNfcPayList("POST", true, strNo, AppPrefs.getUserSession(ActNFCScan.this).getUserNo() + "", settCode);
    					}
    					else {
	    					requestSimplePay(strNo, outPut);
    					}
    				} catch (JSONException | IOException e) {
    					requestInFlight = false;
    					e.printStackTrace();
    				}
    			}
    		});
    		
			request.method = "GET";
			// Request 1032 is a GET that carries the tag UID as its only argument; the flag stays
			// set until one of the follow-up requests clears it.
			request.send(1032, new String[] { uid }, null, null, null);
			
			request.execute();
    	} catch (Exception e) {
    		requestInFlight = false;
    	}
    }
    
    /**
     * Sets the activity result and closes the screen first, then posts the pay broadcast 100 ms
     * later on a new Handler. The broadcast carries the settlement number and the open, NFC, UCNS
     * and monthly flags under requestType 2222.
     */
    public void finishAndBroadcastPay(int respCode, final int settNo, final boolean isOpen, final boolean isNfc, final boolean isUcns, final boolean isMonthly) {
		setResult(respCode);
		finish();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent payIntent = new Intent("ACTION_NFC_PAY");
				// Limits delivery to receivers inside this app's own package.
				payIntent.setPackage(getPackageName());
				payIntent.putExtra("requestType", 2222);
				payIntent.putExtra("posSettNo", settNo);
				payIntent.putExtra("isOpen", isOpen);
				payIntent.putExtra("isNfc", isNfc);
				payIntent.putExtra("isUcns", isUcns);
				payIntent.putExtra("isMonthly", isMonthly);
				sendBroadcast(payIntent);
			}
		}, 100);
	}
    
    public void requestSimplePay(final int strNo, final int outPut) {
    	ApiRequest request = null;
    	
    	try {
    		request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
    			@Override
    			public void onFailure(IOException e) {
    				requestInFlight = false;
    			}
    			
    			@Override
    			public void onResponse(Response response) throws Exception {
    				try {
    					JSONObject joTemp = new JSONObject(response.body().string());
    					
    					// A non-null code is a payment error. The fail buzzer plays, a payment
    					// event is logged with success false, and the server's code and message
    					// are shown.
    					if (!joTemp.isNull("code")) {
    						requestInFlight = false;
    						
    						Bundle params = new Bundle();
    	                	params.putString("content", AppPrefs.getUserSession(ActNFCScan.this).getMealYn() != null && AppPrefs.getUserSession(ActNFCScan.this).getMealYn().equals("Y") ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
    	                	params.putString("content_type", "지원유형");
    	                	params.putString("success", "false");
    	                	params.putString("method", getString(R.string.nfc_simple_pay));
    	                	
    	                	analytics.logEvent("payment", params);
    						playSound(failBuzzerId);
    						ApiRequest.showError(joTemp.getInt("code"), joTemp.isNull("codeMsg") ? "" : joTemp.getString("codeMsg"), ActNFCScan.this);
    						return;
    					} 
						
						// No error code means the payment went through: the event is logged with
						// success true. Its content reflects whether the session's meal flag
						// equals "Y".
						Bundle params = new Bundle();
		            	params.putString("content", AppPrefs.getUserSession(ActNFCScan.this).getMealYn() != null && AppPrefs.getUserSession(ActNFCScan.this).getMealYn().equals("Y") ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
		            	params.putString("content_type", "지원유형");
		            	params.putString("success", "true");
		            	params.putString("method", getString(R.string.nfc_simple_pay));
		            	
		            	analytics.logEvent("payment", params);
    					
    					int settNo = ResponseParser.getIntOrMinus(joTemp, "settNo");
						
						// A result code of -1 equals Activity.RESULT_OK. The call passes open and
						// NFC as true and monthly as false, which sets this simple payment apart
						// from the member path's broadcast.
						finishAndBroadcastPay(-1, settNo,  true, true, false, false);
						
						playSound(successBuzzerId);
    					
						requestInFlight = false;
    				} catch (JSONException e) {
    					// A body that is not JSON counts as a failed payment: it is logged and
    					// gets the fail buzzer. An IOException while reading the body only clears
    					// the flag, with no sound or event.
    					requestInFlight = false;
		            	
    					Bundle params = new Bundle();
    	            	params.putString("content", AppPrefs.getUserSession(ActNFCScan.this).getMealYn() != null && AppPrefs.getUserSession(ActNFCScan.this).getMealYn().equals("Y") ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
    	            	params.putString("content_type", "지원유형");
    	            	params.putString("success", "false");
    	            	params.putString("method", getString(R.string.nfc_simple_pay));
    	            	
    	            	analytics.logEvent("payment", params);
    	            	
    					playSound(failBuzzerId);
    					e.printStackTrace();
    				} catch (IOException e) {
    					requestInFlight = false;
    					e.printStackTrace();
    				}
    			}
    		});
    		
    		// The user number comes from the stored session and is sent both inside the JSON
    		// ticket body and as the request's path argument.
    		String usrNo = AppPrefs.getUserSession(this).getUserNo() + "";
			String strNoStr = strNo + "";
			
			// Builds the ticket body from the user, the store and the price returned by the tag
			// lookup, together with the client type and the fixed values "0" and "Y".
			JSONObject jobject = ParamBuilder.buildTicketJson(this, usrNo, strNoStr, outPut, "0", null, SikconModels.clientType, "Y");
			
			String paramsStr = jobject.toString();
			
			request.method = "POST";
			request.send(1014, new String[] { AppPrefs.getUserSession(this).getUserNo() + "" }, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, paramsStr), null);
			
			request.execute();
    	} catch (Exception e) {
    		requestInFlight = false;
    	}
    }
    
    public void requestNfcPayList(String method, boolean simplePay, int strNo, String usrNo, final int memberCode) {
    	ApiRequest request = null;
    	
    	try {
    		request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
    			@Override
    			public void onFailure(IOException e) {
    				requestInFlight = false;
    			}
    			
    			@Override
    			public void onResponse(Response response) throws Exception {
    				try {
    					JSONObject joTemp = new JSONObject(response.body().string());
    					
    					// Error handling here mirrors requestSimplePay: the flag is cleared, the
    					// failure is logged, the fail buzzer plays and the server error is shown.
    					if (!joTemp.isNull("code")) {
    						requestInFlight = false;
    						
    						Bundle params = new Bundle();
    	                	params.putString("content", AppPrefs.getUserSession(ActNFCScan.this).getMealYn() != null && AppPrefs.getUserSession(ActNFCScan.this).getMealYn().equals("Y") ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
    	                	params.putString("content_type", "지원유형");
    	                	params.putString("success", "false");
    	                	params.putString("method", getString(R.string.nfc_simple_pay));
    	                	
    	                	analytics.logEvent("payment", params);
    	                	
    						playSound(failBuzzerId);
    						ApiRequest.showError(joTemp.getInt("code"), joTemp.isNull("codeMsg") ? "" : joTemp.getString("codeMsg"), ActNFCScan.this);
    						
    						return;
    					} 
						
						Bundle params = new Bundle();
		            	params.putString("content", AppPrefs.getUserSession(ActNFCScan.this).getMealYn() != null && AppPrefs.getUserSession(ActNFCScan.this).getMealYn().equals("Y") ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
		            	params.putString("content_type", "지원유형");
		            	params.putString("success", "true");
		            	params.putString("method", getString(R.string.nfc_simple_pay));
		            	
		            	analytics.logEvent("payment", params);
    					
    					int settNo = ResponseParser.getIntOrMinus(joTemp, "settNo");
						
    					// Unlike the simple path, the member buzzer plays, and it plays before the
    					// screen finishes.
    					playSound(memberBuzzerId);
    					
						// Same broadcast as a simple payment, except monthly is true.
						finishAndBroadcastPay(-1, settNo,  true, true, false, true);
    					
						requestInFlight = false;
    				} catch (JSONException e) {
    					requestInFlight = false;
    					
    					Bundle params = new Bundle();
    	            	params.putString("content", AppPrefs.getUserSession(ActNFCScan.this).getMealYn() != null && AppPrefs.getUserSession(ActNFCScan.this).getMealYn().equals("Y") ? getString(R.string.meal_y) : getString(R.string.meal_n_dircash_y));
    	            	params.putString("content_type", "지원유형");
    	            	params.putString("success", "false");
    	            	params.putString("method", getString(R.string.nfc_simple_pay));
    	            	
    	            	analytics.logEvent("payment", params);
    	            	
    					playSound(failBuzzerId);
    					e.printStackTrace();
    				} catch (IOException e) {
    					requestInFlight = false;
    					e.printStackTrace();
    				}
    			}
    		});
    		
			// The query parameters ask for the first page of up to 10 rows (offset 0, limit 10)
			// for this app type and the session's auth key.
			List<BasicNameValuePair> nvPairs = new ArrayList<>(0);
			
			nvPairs.add(new BasicNameValuePair("appType", "ETSUS"));
            nvPairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
    		nvPairs.add(new BasicNameValuePair("offset", "0"));
			nvPairs.add(new BasicNameValuePair("limit", "10"));
			
			// The two filters are joined with "&", e.g. usrNo 12 and strNo 5 give
			// "usrNo=12&strNo=5", and the whole string is URL-encoded into the single "q" value.
			String targetUrl = "";
			targetUrl += "usrNo=" + usrNo;
			targetUrl += "&strNo=" + strNo;
			
			nvPairs.add(new BasicNameValuePair("q", URLEncoder.encode(targetUrl, "UTF-8")));

			request.method = "POST";
			// Request 1025 is sent as a POST with an empty form body, so all filters travel in the
			// name-value pairs.
			request.send(1025, null, nvPairs, new FormBody.Builder().build(), null);
			
			request.execute();
    	} catch (Exception e) {
    		requestInFlight = false;
    	}
    }
}
