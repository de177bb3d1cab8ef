/*
 * Runs the launch sequence. onCreate reads any push extras, stores a default WebView user agent if
 * none is saved, and calls requestAppInfo. That response saves server settings, handles any
 * pending return code, records the notice timestamp, and then either prompts for an update or goes
 * on. A logged-in session then passes through validateAuthKeys and, if the key is valid,
 * refreshAuthKeys, which opens ActMain with the push data; the other outcomes end on ActLogin or
 * an error message. A failed app-info request reveals a layout that offers an offline QR code
 * through ActOfflineQrcode.
 */
package com.mivedor.uticket.ui.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.login.ActLogin;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActVersion;

import app.common.ApiRequest;
import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.Models;
import app.common.ResponseParser;
import app.common.SessionHelper;
import app.common.StringKeys;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActIntro extends BaseActivity {
	/**
	 * Set to this in onCreate; requestAppInfo skips saving the last version while it is still
	 * null.
	 */
	private Context context = null;

	/**
	 * Built in onCreate only when the launch intent has extras; otherwise it stays null and is
	 * passed to ActMain as is.
	 */
	private Models.Token pushMessage;
	/**
	 * True when the launch extras contain collapse_key; forwarded to ActMain as EXTRA_IS_PUSH.
	 */
	private boolean isPushLaunch = false;
	private Activity activity;

	/**
	 * Holds the most recent error dialog so its OK button can dismiss it; each new error dialog
	 * replaces the previous reference.
	 */
	AlertDialog dialog = null;
	/**
	 * Made visible only when requestAppInfo fails at the transport level, letting the user open an
	 * offline QR code instead.
	 */
	private LinearLayout offlineQrcodeLayout = null;
	private Handler handler;
	/**
	 * Decremented on each transport failure of refreshAuthKeys and never reset: starting from 5,
	 * the first four failures retry and the fifth shows the final dialog.
	 */
	private int retryCount = 5;		//서버로 재시도 횟수 : 5회

	//////////////////////////////////////////////////////////////////////////
	// 서버 api requestAppInfo
	//////////////////////////////////////////////////////////////////////////
	public void requestAppInfo(String method, boolean loading) {
		// Any exception thrown while building or sending the request falls to the catch below,
		// which logs an analytics event under intro and shows an error dialog with the message.
		try {
			ApiRequest request = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
					// Only the offline QR entry is shown here; no retry, dialog or navigation
					// follows this failure.
					offlineQrcodeLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onResponse(Response response) {
					try {
						String body = response.body().string();

						JSONObject json = new JSONObject(body);

						// 서버 에러
						if (!json.isNull("code")) {
							int code = (json.isNull("code") == false) ? json.getInt("code") : 0;
							String codeMsg = (json.isNull("codeMsg") == false) ? json.getString("codeMsg") : "";
							ApiRequest.showError(code, codeMsg, ActIntro.this);
							// Code 10007 additionally passes return code 4 to SessionHelper after
							// the error is shown.
							if (code == 10007) {
								SessionHelper.handleReturnCode(ActIntro.this, 4);
							}

							// 서버에 성공적으로 연결된 상태
						} else {
							AppInfo appInfo = new AppInfo(json);		// 앱정보 상세 정보 객체로 생성
							// Saved on every successful response before the return-code check, so
							// the settings persist even when the flow stops at handleReturnCode.
							SessionHelper.saveServerSettings(appInfo.serverSettings, appInfo.serverOptions);

							// 처리할 반환 코드가 있는 경우 해당 처리
							int returnParamReturned = SessionHelper.getReturnCode(ActIntro.this);
							// -1 means no stored return code; any other value is handled and ends
							// this flow without the version check or navigation.
							if (returnParamReturned != -1) {
								SessionHelper.handleReturnCode(ActIntro.this, returnParamReturned);
							// 반환 코드가 없는 경우 최신버전 체크로 넘어감
							} else {
								String lastVersion = appInfo.lastVersion;		// 최신버전 버전명
								String forceAt = appInfo.forceUpdate;			// "1"이면 업데이트 취소 허용
								long notiTs = appInfo.notiTs;			// 공지사항 Timestamp

								// -------------------------------------------
								// 최신 버전명 저장
								// -------------------------------------------
								if (context != null && lastVersion != null) {
									AppPrefs.saveLastVersion(context, lastVersion);
								}

								// -------------------------------------------
								// 공지사항 확인 처리 (noti Timestamp)
								// -------------------------------------------

								if (notiTs > 0) {
									// Stores the server timestamp and marks the notice unread when
									// it was never checked or the server value is newer, e.g.
									// stored 100 and server 200 resets the flag, while server 100
									// leaves it; a timestamp of 0 or less skips this entirely.
									if ( (AppPrefs.isNotiChecked(activity) == false) || (AppPrefs.getNotiTs(activity) < notiTs ) ) {
										// Noti Timestamp를 서버로 부터 얻은 값으로 갱신
										AppPrefs.saveNotiTs(activity, notiTs);
										// 공지사항 보기 아직 안함 설정
										AppPrefs.saveNotiChecked(activity, false);
									}
								}

								// 현재 설치된 버전명
								String packageName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

								// 업데이트
								// Version strings are compared part by part as integers, for example "1.2.10"
								// is below "1.3.0". A non-numeric part throws NumberFormatException, which the
								// generic catch below reports.
								if (lastVersion != null && ActVersion.compareVersions(packageName, lastVersion) < 0) {
									// The update dialog always has OK, which calls killAppProcess,
									// finishes, then opens the store listing, in that order.
									AlertDialog.Builder builder = new AlertDialog.Builder(ActIntro.this);
									builder.setTitle(R.string.notification);
									builder.setMessage(R.string.plz_update);
									builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											PointFormatter.killAppProcess(ActIntro.this);
											ActIntro.this.finish();
											PointFormatter.openOwnPlayStore(ActIntro.this);
										}
									});

									// Only forceUpdate equal to "1" adds Cancel, which continues
									// with the same login branch as the no-update path; null or
									// any other value leaves OK as the only button.
									if (forceAt != null) {
										if (forceAt.equals("1")) {
											builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (AppPrefs.getUserSession(ActIntro.this).isLoggedIn()) {
														// 자동 로그인 요청
														validateAuthKeys();
													} else {
														Intent intent = new Intent(ActIntro.this, ActLogin.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
														startActivity(intent);
														ActIntro.this.finish();
													}
												}
											});
										}
									}
									Dialog updateDialog = builder.create();
									Window window = updateDialog.getWindow();
									// Transparent window background with 0.8 dim, the same styling
									// every dialog in this activity uses.
									window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									window.setDimAmount(0.8F);
									updateDialog.show();
									PointFormatter.tintDialogDivider(ActIntro.this, updateDialog);
								} else {
									// No update needed: a stored login goes to key validation,
									// otherwise straight to ActLogin with a cleared task.
									if (AppPrefs.getUserSession(ActIntro.this).isLoggedIn()) {
										// 자동 로그인 요청
										validateAuthKeys();
									} else {
										Intent intent = new Intent(ActIntro.this, ActLogin.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										ActIntro.this.finish();
									}
								}
							}
						}
					} catch (JSONException e) {
						// An unparseable body only shows a toast; the intro screen stays and
						// nothing further is requested.
						Toast.makeText(ActIntro.this, "서버와의 연결이 원활하지 않습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						// Any other failure, including getPackageInfo or a non-numeric version
						// part, is logged to analytics under intro and shown with its exception
						// message.
						Bundle params = new Bundle();
						params.putString("content", "api_requestAppInfo1= version: sdk" + Build.VERSION.SDK_INT + "_ error message: " + e.getMessage());
						params.putString("content_type", "error");

						analytics.logEvent("intro", params);

						String message = getString(R.string.error_send_to_server) + "\n" + e.getMessage();

						AlertDialog.Builder builder = new AlertDialog.Builder(ActIntro.this);
						builder.setTitle(R.string.notification);
						builder.setMessage(message);
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dismisses through the field, which holds this dialog because it
								// is assigned just below before show.
								ActIntro.this.dialog.dismiss();
							}
						});
						dialog = builder.create();
						Window window = dialog.getWindow();
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						window.setDimAmount(0.8F);
						dialog.show();
					}
				}
			});

			// hashKey is URL-encoded as UTF-8 before it is added, alongside the fixed appType.
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("hashKey", URLEncoder.encode(SessionHelper.getHashKey(this), "UTF-8")));

			request.method = method;
			request.send(1004, null, params, null, null);
			request.execute();
		} catch (Exception e) {
			Bundle params = new Bundle();
			params.putString("content", "api_requestAppInfo2= version: sdk" + Build.VERSION.SDK_INT + "_ error message: " + e.getMessage());
			params.putString("content_type", "error");

			analytics.logEvent("intro", params);

			String message = getString(R.string.error_send_to_server) + "\n" + e.getMessage();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notification);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActIntro.this.dialog.dismiss();
				}
			});
			dialog = builder.create();
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0.8F);
			dialog.show();
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// 서버 api refreshAuthKeys
	//////////////////////////////////////////////////////////////////////////
	public void refreshAuthKeys(String method, boolean loading) {
		// Refreshes the session key; a dueDt in the response opens ActMain, other responses end on
		// ActLogin. Transport failures call this method again with the same method and loading
		// until retryCount reaches 0.
		try {
			ApiRequest request = new ApiRequest(this, loading, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
					Bundle params = new Bundle();
					params.putString("content", "api_refreshAuthKeys1= version: sdk" + Build.VERSION.SDK_INT + "_ error message: " + error.getMessage());
					params.putString("content_type", "error");

					analytics.logEvent("intro", params);
					retryCount--;
					// Retries are sent at once with no delay between attempts.
					if(retryCount <= 0) {
						String message = getString(R.string.error_default_msg) + "\n" + getString(R.string.error_send_to_server);
						AlertDialog.Builder builder = new AlertDialog.Builder(ActIntro.this);
						builder.setTitle(R.string.notification);
						builder.setMessage(message);
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK on the final failure dialog ends the app instead of sending
								// the user to login.
								PointFormatter.killAppProcess(ActIntro.this);
								ActIntro.this.finish();
							}
						});
						dialog = builder.create();
						Window window = dialog.getWindow();
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						window.setDimAmount(0.8F);
						dialog.show();
					} else {
						refreshAuthKeys(method, loading);
					}
				}

				@Override
				public void onResponse(Response response) {
					JSONObject json = null;

					try {
						String body = response.body().string();

						json = new JSONObject(body);

						// 성공
						if (!json.isNull("dueDt")) {
							Intent intent = new Intent(ActIntro.this, ActMain.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("EXTRA_IS_PUSH", isPushLaunch);
							intent.putExtra("data", pushMessage);
							startActivity(intent);
							ActIntro.this.finish();
							return;

							// 서버 에러
						} else if (!json.isNull("code")) {
							// An error code clears stored user data before showing the error and
							// passes removeFlag to ActLogin.
							AppPrefs.getUserSession(ActIntro.this).clearUserData();

							int code = (json.isNull("code") == false) ? json.getInt("code") : 0;
							String codeMsg = (json.isNull("codeMsg") == false) ? json.getString("codeMsg") : "";
							ApiRequest.showError(code, codeMsg, ActIntro.this);

							Intent intent = new Intent(ActIntro.this, ActLogin.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("removeFlag", true);
							startActivity(intent);
						// 로그인 화면으로...
						} else {
							Intent intent = new Intent(ActIntro.this, ActLogin.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
						// Reached by both the error and fallback branches, so this screen does not
						// remain under ActLogin.
						ActIntro.this.finish();
					} catch (Exception e) {
						// Any exception while reading or parsing the body also falls back to
						// login.
						Intent intent = new Intent(ActIntro.this, ActLogin.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						ActIntro.this.finish();
					}
				}
			});

			request.method = method;
			// Sends an empty form body and no params.
			request.send(1001, null, null,
					new FormBody.Builder().build(), null);
			request.execute();
		} catch (Exception e) {
			Bundle params = new Bundle();
			params.putString("content", "api_refreshAuthKeys2= version: sdk" + Build.VERSION.SDK_INT + "_ error message: " + e.getMessage());
			params.putString("content_type", "error");

			analytics.logEvent("intro", params);

			String message = getString(R.string.error_send_to_server) + "\n" + e.getMessage();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notification);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActIntro.this.dialog.dismiss();
				}
			});
			dialog = builder.create();
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0.8F);
			dialog.show();
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// 서버 api validateAuthKeys
	//////////////////////////////////////////////////////////////////////////
	public void validateAuthKeys() {
		// Asks the server whether the stored auth key is valid, always as PUT with the loading
		// indicator. A valid result chains to refreshAuthKeys("PUT", true); an invalid result
		// clears the key, and server errors, parse failures and transport failures all open
		// ActLogin.
		try {
			ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException error) {
					// The transport-failure path uses CLEAR_TOP instead of the NEW_TASK and
					// CLEAR_TASK flags the other login routes use.
					Intent intent = new Intent(ActIntro.this, ActLogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					ActIntro.this.finish();
				}

				@Override
				public void onResponse(Response response) {
					try {
						String body = response.body().string();

						JSONObject json = new JSONObject(body);

						// 서버 에러
						if (!json.isNull("code")) {
							int code = (json.isNull("code") == false) ? json.getInt("code") : 0;
							String codeMsg = (json.isNull("codeMsg") == false) ? json.getString("codeMsg") : "";
							ApiRequest.showError(code, codeMsg, ActIntro.this);

							// 에러 발생시 로그인 화면으로 이동
							Intent intent = new Intent(ActIntro.this, ActLogin.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							ActIntro.this.finish();
						} else {
							StringKeys.readKey("requestAuthKeysValidate onResponse, json: " + json.toString());

							String validateYn = ResponseParser.getString2(json, "validateYn");		// 유효한 토큰값 Y/N

							// Any value other than "N" counts as valid, e.g. "Y"; a null result is
							// treated the same as "N".
							if (validateYn != null && !validateYn.equals("N")) {
								// 토큰값 갱신 요청
								refreshAuthKeys("PUT", true);
							} else {
								// 토큰 초기화
								AppPrefs.getUserSession(ActIntro.this).setAuthKey("");
								// The key is blanked and the user state set to -1 before login
								// opens.
								AppPrefs.getUserSession(ActIntro.this).setUserState(-1);

								Intent intent = new Intent(ActIntro.this, ActLogin.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								ActIntro.this.finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Intent intent = new Intent(ActIntro.this, ActLogin.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						ActIntro.this.finish();
					}
				}
			});

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			// The uuid param is added only when ANDROID_ID is non-null and non-empty.
			String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
			if (androidId != null && androidId.length() > 0) {
				params.add(new BasicNameValuePair("uuid", androidId));
			}

			request.method = "PUT";
			request.send(1002, null, params, new FormBody.Builder().build(), null);
			request.execute();
		} catch (Exception e) {
			Bundle params = new Bundle();
			params.putString("content", "api_requestAuthKeys3= version: sdk" + Build.VERSION.SDK_INT + "_ error message: " + e.getMessage());
			params.putString("content_type", "error");

			analytics.logEvent("intro", params);

			String message = getString(R.string.error_send_to_server) + "\n" + e.getMessage();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notification);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActIntro.this.dialog.dismiss();
				}
			});
			dialog = builder.create();
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0.8F);
			dialog.show();
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_view);

		// Confirming the offline dialog opens ActOfflineQrcode; either answer finishes this
		// activity.
		offlineQrcodeLayout = findViewById(R.id.llOfflineQrcode);
		offlineQrcodeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmDialog(ActIntro.this, getString(R.string.create_offline_qrcode_desc),
						getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm(Dialog dialog, Boolean result) {
						if(result) {
							Intent intent = new Intent(ActIntro.this, ActOfflineQrcode.class);
							startActivity(intent);
						}
						// Runs for Yes and No alike, so declining also closes the intro.
						ActIntro.this.finish();
					}
				}).show();
			}
		});

		handler = new Handler(Looper.getMainLooper());
		context = this;
		activity = this;
		// Extras are read before requestAppInfo starts, so pushMessage and isPushLaunch are set by
		// the time refreshAuthKeys opens ActMain.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// collapse_key marks a push launch; the other extras fill pushMessage even when each
			// is null.
			isPushLaunch = (extras.getString("collapse_key") != null) ? true : false;
			pushMessage = new Models.Token();
			pushMessage.alert = extras.getString("alert");
			pushMessage.mesgCode = extras.getString("mesgCode");
			pushMessage.param = extras.getString("param");
		}

		// User-Agent 가 저장되어 있지 않으면 WebView 기본값 저장
		if (AppPrefs.getUserSession(activity).hasUserAgent() == false) {
			// A throwaway WebView supplies the default user agent string, which is stored once and
			// reused on later launches.
			AppPrefs.getUserSession(activity).setUserAgent(new WebView(this).getSettings().getUserAgentString());
		}

		// 서버 api requestAppInfo
		requestAppInfo("GET", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
