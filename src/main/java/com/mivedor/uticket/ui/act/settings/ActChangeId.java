/*
 * Lets the signed-in user replace their login id. Both buttons run the same local checks on the
 * trimmed input. The duplicate-check button then asks the server whether the id exists; a free
 * answer sets idAvailable and records the id in checkedId. The save button sends the change only
 * when the current text equals that recorded id, so editing after a check forces a new check. A
 * successful change writes the new id into the stored session and closes the screen, and every
 * result is shown through the one message view.
 */
package com.mivedor.uticket.ui.act.settings;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to change user id on settings
 *
 */
public class ActChangeId extends BaseActivity {
	
	private Handler handler;
	private Context context;
	private TextView messageView;
	private String authKey = null;
	private EditText editId;
	
	/**
	 * Set only by the duplicate-check reply: true when the server reports the id as free, false
	 * when it reports it taken. Save reads it together with checkedId.
	 */
	Boolean idAvailable = false;
	/**
	 * The exact id that last passed the duplicate check. Save compares the current input with it,
	 * so an id typed after the check cannot be submitted unchecked.
	 */
	private String checkedId = null;
	
	/**
	 * Wires the back, save and duplicate-check buttons and looks up the message and input views.
	 * It must run after setContentView, because every lookup uses the act_change_id layout.
	 */
	public void bindViews() {
		ImageView back = (ImageView)this.findViewById(R.id.ivBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnSave = (Button)this.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The input is trimmed, so leading or trailing spaces never count toward the
				// length rule and never reach the server.
				String loginId = editId.getText().toString().trim();
				
				// The empty test comes first because the next rule takes substring(0, 1), which
				// would throw on an empty string.
				if(PointFormatter.isNullOrEmpty(loginId)) {
					messageView.setText(getString(R.string.plz_empty_id));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				} 
				// 로그인 아이디 첫글자는 숫자 사용 불가
				else if (loginId.substring(0, 1).matches(".*[0-9].*")) {
					// Only the first character is tested, and later digits are allowed: "a1234567"
					// passes this rule while "1abcdefg" stops here.
					messageView.setText(getString(R.string.plz_id_first_char_not_number));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				}
				// @|. 사용 불가
				else if (loginId.matches(".*[@|.].*")) {
					// The character class rejects any id containing '@', '|' or '.' anywhere, e.g.
					// "user.name1".
					messageView.setText(getString(R.string.plz_id_include_ex_char));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				}
				else if (loginId.length() < 8) {
					// Length is counted after trimming: seven characters such as "abcdefg" fail,
					// and eight pass.
					messageView.setText(getString(R.string.plz_wrong_id_size));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				} else if(!idAvailable || !loginId.equals(checkedId)) {
					// Reached when the local rules pass but there is no successful duplicate
					// check, or the input differs from checkedId. For example, checking "abcdefgh"
					// and then typing "abcdefgi" lands here.
					messageView.setText(getString(R.string.plz_check_id));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				} else if(idAvailable) {
					// The change request is sent only from this branch. The message view keeps the
					// text the duplicate check last set, now shown in black.
					messageView.setVisibility(View.VISIBLE);
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.black));
			        changeId(loginId);
				}
			}
		});
		
		// Assigned after the listeners are created, which works because the listeners only read it
		// on a later click.
		messageView = (TextView) ActChangeId.this.findViewById(R.id.txtMessage);
		
		editId = (EditText)this.findViewById(R.id.editLoginId);
		// Prefills the field with the login id from the stored session, so a save without edits
		// still needs a duplicate check first.
		editId.setText(AppPrefs.getUserSession(this).getLoginId());
		
		Button btnCheckIdDup = (Button)this.findViewById(R.id.btnCheckIdDup);
		// Runs the same local rules as save, but on success asks the server instead of changing
		// anything.
		btnCheckIdDup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String loginId = editId.getText().toString().trim();
				
				if(PointFormatter.isNullOrEmpty(loginId)) {
					messageView.setText(getString(R.string.plz_empty_id));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				}

				// 로그인 아이디 첫글자는 숫자 사용 불가
				else if (loginId.substring(0, 1).matches(".*[0-9].*")) {
					messageView.setText(getString(R.string.plz_id_first_char_not_number));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				}

				// @|. 사용 불가
				else if (loginId.matches(".*[@|.].*")) {
					messageView.setText(getString(R.string.plz_id_include_ex_char));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				}
				else if (loginId.length() < 8) {
					messageView.setText(getString(R.string.plz_wrong_id_size));
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
					messageView.setVisibility(View.VISIBLE);
				} else {
					// Shows the message view in black before the asynchronous check answers; the
					// callback later sets its text and colour.
					messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.black));
					messageView.setVisibility(View.VISIBLE);
					checkIdDuplicate(loginId);
				}
			}
		});
	}
	
	/**
	 * Sends the new login id for the session's user number as a JSON body, with the session auth
	 * key in the query. Success means a positive dueDt field in the reply. Any other value, a
	 * missing field, an unreadable body or a failed call shows the failure toast, and an error
	 * thrown while building the request is caught and shown the same way.
	 */
	public void changeId(final String id) {
		try {
			
			
			// The session's user number is the only path value for request 1012.
			String[] uriParams = new String[] {
					String.valueOf(AppPrefs.getUserSession(ActChangeId.this).getUserNo())
			};
			

            List<BasicNameValuePair> queries = new ArrayList<BasicNameValuePair>();
			queries.add(new BasicNameValuePair("appType", "ETSUS"));
			queries.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActChangeId.this).getAuthKey()));
			
			// The body is the JSON that ParamBuilder builds for the id, sent with the JSON media
			// type from ApiRequest.
			okhttp3.RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
					ParamBuilder.buildLoginIdJson(id).toString());
			
			ApiRequest.ApiCallback cb = new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
					Toast.makeText(ActChangeId.this, R.string.failed_change_loginid, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject obj = new JSONObject(response.body().string());
						// getLong throws JSONException when dueDt is absent, which lands in the
						// catch below as a failure.
						long dueDt = Long.valueOf(obj.getLong("dueDt"));
						if(dueDt > 0) {
							// Stores the new id in the session before closing, so screens that
							// read the session's login id see it.
							AppPrefs.getUserSession(ActChangeId.this).setLoginId(id);
							Toast.makeText(ActChangeId.this, R.string.successed_change_loginid, Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(ActChangeId.this, R.string.failed_change_loginid, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(ActChangeId.this, R.string.failed_change_loginid, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(ActChangeId.this, R.string.failed_change_loginid, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			};
			
			ApiRequest request = new ApiRequest(ActChangeId.this, true, cb);
			request.method = "PUT";
			// Request 1012 goes out as PUT with path values, queries and body. execute is called
			// after send, the same order every request in these screens uses.
			request.send(1012, uriParams, queries, body, null);
			
			request.execute();
			
		} catch (Exception e) {
			Toast.makeText(this, R.string.failed_change_loginid, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 로그인 아이디 중복 확인
	 * @param id
	 */
	void checkIdDuplicate(final String id) {
		// Asks the server whether the id already exists and updates idAvailable, checkedId and the
		// message to match. Failed calls and unreadable replies change nothing, so the previous
		// check result stays in force.
		try {
			
			// URI 케릭터셋을 위한 인코딩
			String uriId = URLEncoder.encode(id);
			// The encoded id is sent as the path value, while checkedId later keeps the raw id,
			// which is what save compares against.
			String[] uriParams = new String[] {
					uriId
			};
            List<BasicNameValuePair> queries = new ArrayList<BasicNameValuePair>();
			queries.add(new BasicNameValuePair("appType", "ETSUS"));
			
			ApiRequest.ApiCallback cb = new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
				}

				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject obj = new JSONObject(response.body().string());
						// A non-null code field marks an error reply. ApiRequest.showError
						// presents it, and the check state is left as it was.
						if (!obj.isNull("code")) {
							final int errorCode = obj.getInt("code");
							final String errorMsg = obj.isNull("codeMsg") ? "" : obj.getString("codeMsg");
							ApiRequest.showError(errorCode, errorMsg, ActChangeId.this);
						} else {
							final String existsYN = ResponseParser.getString2(obj, "existsYn");

							// Only an exact "Y" means taken; "N", any other value, or an empty or
							// absent field counts as free.
							if(!PointFormatter.isNullOrEmpty(existsYN) && existsYN.equals("Y")) {
								idAvailable = false;
								messageView.setText(getString(R.string.is_duplicated_id));
								messageView.setVisibility(View.VISIBLE);
								messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.p_red2));
							}else {
								// checkedId is set only on this free branch. A taken answer keeps
								// the earlier checkedId but clears idAvailable, which blocks save.
								idAvailable = true;
								checkedId = id;
								messageView.setVisibility(View.VISIBLE);
								messageView.setText(getString(R.string.use_unique_id));
								messageView.setTextColor(ContextCompat.getColor(ActChangeId.this, R.color.black));
							}

						}
					} catch (JSONException e) {
					} catch (IOException e) {
					} catch(NullPointerException e) {
					}
				}
			};
			
			ApiRequest request = new ApiRequest(ActChangeId.this, true, cb);
			request.method = "GET";
			// Request 1400 is sent as GET with no body and only the appType query.
			request.send(1400, uriParams, queries, null, null);
			
			request.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_change_id);

		if(getIntent() != null) {
			// The authKey extra is read when present, but the requests on this screen take their
			// key from the stored session.
			authKey = getIntent().getStringExtra("authKey");
		}

		handler = new Handler(Looper.getMainLooper());

		// bindViews runs after the layout is set, because every view lookup depends on it.
		bindViews();
	}
			
	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.screen_change_id);
	}

}
