/*
 * Runs the approval screen for a shared payment request, where the payer covers the requested
 * amount with checked cash items or a meal ticket. The requester's details arrive as two
 * serializable intent extras. Loading is a chain of server calls, each started only from the
 * previous success callback: ticket list, pay mode, holidays, pay info, limit check and then the
 * cash list, with showLimits laying out the limits once the limit check answers. The mode flags
 * and totals set along this chain are shared fields that showLimits and requestPay read later, so
 * the chain's order matters. Pressing the pay button starts a second chain of request status,
 * payment check and then the payment POST, which closes the screen with RESULT_OK and the new
 * settlement number.
 */
package com.mivedor.uticket.ui.act.payment.together;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.custom.UserCashListView;

import app.common.ApiRequest;
import app.common.ApiRequest.ApiCallback;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models.CheckedCash;
import app.common.Models.Holiday;
import app.common.Models.UserInfo;
import app.common.Models.UcnDetail;
import app.common.Models.UserCash;
import app.common.Models.MealCash;
import app.common.Models.MealPo;
import app.common.Models.SvCash;
import app.common.Models.MealPoLimit;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.StringKeys;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both intent extras are required: initViews dereferences paymentInfo and payInfo straight away.
 */
public class ActAlarmPay extends BaseActivity {

	/**
	 * Intent extra key for the UserInfo that supplies the requested amount (reqCash) and the
	 * ticket price (stCash).
	 */
	public static String extraUserDataKey = "EXTRA_PAR_USER_DATA";
	/**
	 * Intent extra key for the UcnDetail of the request, which gives the store, requester, request
	 * time and ucnNo.
	 */
	public static String extraUcnsDataKey = "EXTRA_PAR_UCNS_DATA";

	private int storeNo;
	private String productName;

	TextView totalPayView;

	private UserCashListView cashListView;
	private LinearLayout settingLayout,pointModeLayout;
	private LinearLayout noLimitLayout, totalPayLayout;
	private TextView noLimitText;
	private ImageButton expandButton;
	private Button requestPayButton;

	private ScrollView scrollView;

	/**
	 * Same value that requestLimitCheck puts into ticketMax when the server reports a validCash of
	 * -1.
	 */
	private final int unlimitedCount = 9999999;
	AlertDialog alertDialog = null;

	private int ticketCount = 0;
	private int maxCount = 0;
	/**
	 * Per-payment limit parsed from stCash in showLimits; at zero or below, the one-time row shows
	 * the no-limit text.
	 */
	private int limitAmount = 0;
	/**
	 * Daily limit from dayCash; a value of zero or less, or a missing one, sets noLimit.
	 */
	private int totalLimit = 0;
	private int usedAmount = 0;
	private int ticketPrice = 0;
	private int ticketLimit = 0;
	/**
	 * totalLimit minus usedAmount, floored at 0, so a daily limit of 10000 with 12000 already
	 * spent gives 0 rather than -2000.
	 */
	private int remainingLimit = 0;
	private boolean noLimit = false;
	/**
	 * Set in showLimits when the session's cashUtCode is not "00000" and both cashYn and dirCashYn
	 * are "Y"; unit labels and the no-balance message then use the sheet strings instead of the
	 * point strings.
	 */
	private boolean ticketMode = false;
	/**
	 * True when the session's pointHideYn is "Y". It makes showLimits hide the point limit area,
	 * and it makes requestCashList refresh the total instead of scrolling to the top.
	 */
	private boolean loaded = false;

	/**
	 * Requested amount parsed from the intent's reqCash by updateTotalPay; outside meal limit
	 * mode, requestPay requires the checked cash to add up to exactly this.
	 */
	int totalPay = 0;

	private int currentTime = 0;
	/**
	 * Today's month and day as the number MMdd, so March 7 gives "0307", parsed to 307;
	 * requestHolyDays compares it with each holiday's hday.
	 */
	private int currentDate = 0;
	/**
	 * Calendar.DAY_OF_WEEK taken once in initViews, from 1 for Sunday to 7 for Saturday.
	 */
	private int dayOfWeek;

	private ArrayList itemList = new ArrayList<MealPoLimit>();
	/**
	 * Filled by requestTicketList; in meal limit mode, requestPay uses only the first entry's
	 * crpMealPoNo.
	 */
	private ArrayList ticketList = new ArrayList<MealPo>();
	/**
	 * validCash of the first limit-check entry, with -1 replaced by 9999999; in meal limit mode,
	 * showLimits blocks payment when totalPay exceeds it.
	 */
	private int ticketMax = 0;

	private ArrayList holyDayList = new ArrayList<Holiday>();
	private MealPoLimit selectedItem = null;

	UcnDetail paymentInfo;
	String settlementInfo;
	String requestTimeText;
	/**
	 * The intent's UserInfo. The callbacks of requestPayInfo and requestPaymentCheck parse their
	 * own UserInfo into locals of the same name and leave this field as it is.
	 */
	UserInfo payInfo;

	/**
	 * The mode flags are set only by the requestPayMode response: pointMode follows dirCashYn,
	 * mealMode follows mealYn, and mealLimitMode is set when both are yes. All three stay false
	 * until that response arrives.
	 */
	private boolean pointMode = false;
	private boolean mealMode = false;
	private boolean mealLimitMode = false;
	/**
	 * Set once a holiday equal to today is found; it is passed to the cash list when found and
	 * again after every cash list load.
	 */
	private boolean holyDay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_pay);

		loaded = AppPrefs.getUserSession(this).getPointHideYn().equals("Y")?true:false;

		// Must run first, because it reads the extras into paymentInfo and payInfo and binds the
		// views that the request chain and updateTotalPay use.
		initViews();
		// Starts the loading chain; every later loading request is fired from a callback, not from
		// here.
		requestTicketList(true);
		// Runs before any response arrives, so totalPay is already set when showLimits compares it
		// with ticketMax.
		updateTotalPay();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ScreenTracker.trackScreen(ActAlarmPay.this,R.string.screen_together_pay_approval);
	}

	private void initViews() {
		Intent intent = getIntent();
		paymentInfo = (UcnDetail) intent.getSerializableExtra(ActAlarmPay.extraUcnsDataKey);
		payInfo = (UserInfo) intent.getSerializableExtra(ActAlarmPay.extraUserDataKey);

		storeNo = paymentInfo.strNo;
		productName = paymentInfo.strNm;
		requestTimeText = ResponseParser.formatYearMonthDayTime(getResources(), paymentInfo.regDt);

		// 요일 체크 하는 부분.
		Calendar calendar = Calendar.getInstance();
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Parsing HHmm as an int drops the leading zero, so 09:05 becomes 905.
		currentTime = Integer.parseInt(new SimpleDateFormat("HHmm").format(calendar.getTime()));
		currentDate = Integer.parseInt(new SimpleDateFormat("MMdd").format(calendar.getTime()));

		// header Btn action
		MyTopTitle title = (MyTopTitle) findViewById(R.id.header);

		title.setTitleName(getString(R.string.together_payment));
		title.setLeftButton(R.drawable.t_back_new, new OnClickListener() {

		    @Override
		    public void onClick(View arg0) {
		        finish();
		    }
		});

		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Stays hidden until requestPayInfo gets a good response.
		scrollView.setVisibility(View.GONE);
		
		TextView productNameText = (TextView) findViewById(com.mivedor.uticket.R.id.tvPname);
		productNameText.setText(productName);

		LinearLayout btnMenuLayout = (LinearLayout) findViewById(R.id.btnMenuLayout);
		btnMenuLayout.setVisibility(View.INVISIBLE);

		TextView requestTimeView = (TextView) findViewById(R.id.tvrequest_time);
		TextView requestUserPartView = (TextView) findViewById(R.id.tvrequest_usrPart);
		TextView requestUserNameView = (TextView) findViewById(R.id.tvrequest_usrNm);
		TextView requestPayView = (TextView) findViewById(R.id.tvrequest_pay);

		requestTimeView.setText(requestTimeText);
		requestUserPartView.setText(paymentInfo.usrPart);
		requestUserNameView.setText(paymentInfo.usrNm);
		requestPayView.setText(PointFormatter.formatNumberWithCommas(payInfo.reqCash));

		pointModeLayout = (LinearLayout) findViewById(R.id.layoutPointMode);
		pointModeLayout.setVisibility(View.GONE);

		settingLayout = (LinearLayout)findViewById(R.id.setLayout);
		noLimitLayout = (LinearLayout)findViewById(R.id.no_limit_layout);
		noLimitText = (TextView)findViewById(R.id.no_limit_text);
		totalPayLayout = (LinearLayout) findViewById(R.id.layoutTotalPay);

		requestPayButton = (Button) findViewById(R.id.btnRequestPay);
		requestPayButton.setOnClickListener(clickListener);

		expandButton = (ImageButton) findViewById(R.id.ibExpand);
		// The tag string records the list state: "false" means collapsed, and the click handler
		// flips it between "false" and "true".
		expandButton.setTag("false");
		expandButton.setOnClickListener(clickListener);

		cashListView = (UserCashListView) findViewById(R.id.lvPaymentList);

		totalPayView = (TextView) findViewById(R.id.tvTotalPay);
	}

	/**
	 * Shows reqCash, parses it into totalPay and hands that total to the cash list before
	 * refreshing it; Integer.parseInt throws on a null or non-numeric reqCash.
	 */
	private void updateTotalPay(){
		String text = String.valueOf(payInfo.reqCash);

		totalPayView.setText(PointFormatter.formatNumberWithCommas(text));
		totalPay = Integer.parseInt(payInfo.reqCash);
		cashListView.setTotalPay(totalPay);
		cashListView.refresh();
	}

	/**
	 * Runs once per limit-check response, after ticketMax has been set or the no-balance message
	 * shown. There are three paths. Meal limit mode only checks the total against ticketMax and
	 * returns. Loaded mode hides the point area and computes the limits without showing them.
	 * Every other case displays the one-time, daily and remaining limits.
	 */
	private void showLimits(UserInfo info){
		TextView remain = (TextView) findViewById(R.id.tvLimitRemain);
		TextView remainWon = (TextView) findViewById(R.id.tvLimitRemainWon);
		TextView dayLimit = (TextView) findViewById(R.id.tvLimitDay);
		TextView dayLimitWon = (TextView) findViewById(R.id.tvLimitDayWon);

		LinearLayout oneTimeLayout = (LinearLayout)findViewById(R.id.layoutOneTimeLimit);
		TextView 	 oneTimeTitle = (TextView)findViewById(R.id.tvOneTimeTitle);
		TextView     oneTimeLimit = (TextView)findViewById(R.id.tvOne_time_limit);
		TextView     oneTimeLimitWon = (TextView)findViewById(R.id.tvOne_time_limit_won);

		// All three session values must match for ticket mode, and this check comes first, so
		// ticketMode is already set by the time later code in this method runs.
		if(!AppPrefs.getUserSession(ActAlarmPay.this).getCashUtCode().equals("00000")
				&&AppPrefs.getUserSession(ActAlarmPay.this).getCashYn().equals("Y")
				&&AppPrefs.getUserSession(ActAlarmPay.this).getDirCashYn().equals("Y")){
			TextView won = (TextView) findViewById(R.id.txtWon);
			TextView won2 = (TextView) findViewById(R.id.txtWon2);
			TextView payText = (TextView) findViewById(R.id.txtTotalPayTitle);

			oneTimeLimitWon.setText(getString(R.string.sheet2));
			dayLimitWon.setText(getString(R.string.sheet2));
			remainWon.setText(getString(R.string.sheet2));
			won.setText(getString(R.string.sheet2));
			won2.setText(getString(R.string.sheet2));
			payText.setText(getString(R.string.total_pay_sheet));

			ticketMode = true;
		}

		// In either mode the point limit area and the setting layout are hidden.
		if(mealLimitMode||loaded){
			hidePointLayout();

			if(mealLimitMode){
				// For example, a request of 15000 against a ticketMax of 10000 hides the setting
				// layout and the pay button and shows the over-usage message; a ticketMax of
				// 9999999 (from -1) lets any smaller total pass.
				if(totalPay > ticketMax){
					settingLayout.setVisibility(View.GONE);
					noLimitLayout.setVisibility(View.VISIBLE);
					noLimitText.setText(getString(R.string.over_usage_meal_max));
					requestPayButton.setVisibility(View.GONE);
				}

				// Returns here in meal limit mode whatever the comparison gave, so the
				// updateTotalPay at the end of the method is skipped on this path.
				return;
			}else{
				if(info.stCash != null){
					limitAmount = Integer.parseInt(info.stCash);
				}

				if(info.ticketLimit != null){
					ticketLimit = Integer.parseInt(info.ticketLimit);
				}

				if(info.dayCash != null){
					totalLimit = Integer.parseInt(info.dayCash);

					// A daily limit of zero or below counts as no daily limit, and so does a
					// missing dayCash below.
					if(totalLimit <= 0){
						noLimit = true;
					}
				}else{
					totalLimit = 0;
					noLimit = true;
				}

				if(info.daySpCash != null){
					usedAmount = Integer.parseInt(info.daySpCash);
				}

				remainingLimit = totalLimit - usedAmount;

				if(remainingLimit < 0)	remainingLimit = 0;
			}

		}else{
			String limitText;

			// Point mode labels the row as a one-time limit and shows it. Otherwise the row is
			// labelled as the ticket price, and ticketPrice comes from the intent's payInfo rather
			// than from info; requestPay later sends that price.
			if(pointMode){
				limitText = getString(R.string.one_time_limit);
				oneTimeLayout.setVisibility(View.VISIBLE);
			}
			else{
				limitText = getString(R.string.ticket_price);

				ticketPrice = Integer.parseInt(payInfo.stCash);
			}
			// 일회 또는 회당
			oneTimeTitle.setText(limitText);

			oneTimeLimit.setText(PointFormatter.formatNumberWithCommas(info.stCash));

			if(info.stCash != null){
				limitAmount = Integer.parseInt(info.stCash);
			}

			if(info.ticketLimit != null){
				ticketLimit = Integer.parseInt(info.ticketLimit);
			}

			if(info.dayCash != null){
				totalLimit = Integer.parseInt(info.dayCash);

				if(totalLimit <= 0){
					noLimit = true;
				}
			}else{
				totalLimit = 0;
				noLimit = true;
			}

			if(info.daySpCash != null){
				usedAmount = Integer.parseInt(info.daySpCash);
			}

			remainingLimit = totalLimit - usedAmount;

			if(remainingLimit < 0)	remainingLimit = 0;

			// A limit of zero or below puts the no-limit text in the unit label and hides the
			// number.
			if(limitAmount <= 0){
				oneTimeLimitWon.setText(R.string.no_limit);
				oneTimeLimit.setVisibility(View.GONE);
			}

			// With no daily limit, both unit labels carry the no-limit text and the number fields
			// are emptied.
			if(noLimit){
				remainWon.setText(R.string.no_limit);
				dayLimitWon.setText(R.string.no_limit);
				remain.setText("");
				dayLimit.setText("");
			}else{
				remain.setText(PointFormatter.formatNumberWithCommas(remainingLimit+""));
				dayLimit.setText(PointFormatter.formatNumberWithCommas(totalLimit+""));
			}
		}

		// Reached on the loaded and display paths only; it refreshes the total and the cash list
		// once the limits are known.
		updateTotalPay();
	}

	/**
	 * Hides the point limit area, which requestPayMode may have made visible, and the setting
	 * layout with it.
	 */
	private void hidePointLayout(){
		LinearLayout limitLayout = (LinearLayout) findViewById(R.id.pointLayoutLimitArea);

		limitLayout.setVisibility(View.GONE);
		settingLayout.setVisibility(View.GONE);
	}

	/**
	 * Sends a GET with request id 1037 for the company's holidays and asks for the first 50
	 * entries. On success it marks today as a holiday if any entry matches, then continues the
	 * chain with requestPayInfo. An error code shows the server message, and the chain stops
	 * there; a failure or a dropped exception also ends it silently.
	 */
	public void requestHolyDays(int crpNo, final boolean showProgress) {
		try {
			ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
						@Override
						public void onResponse(Response response) throws Exception {
							try {
								JSONObject jsonObject = new JSONObject(response.body().string());

								if(jsonObject.isNull("code")) {
									holyDayList = ResponseParser.parseHolidayList(
											getResources(),
											jsonObject);

									for(int i=0;i<holyDayList.size();i++){
										// Matches only when hday parses to the same number as
										// MMdd, so both "0307" and "307" match March 7.
										if(currentDate==Integer.valueOf(((Holiday)holyDayList.get(i)).hday).intValue()){
											holyDay = true;
											cashListView.setHolyDayCheck(holyDay);
											break;
										}
									}

									// Called after the holiday check, so holyDay is set before the
									// cash list that loads later reads it.
									requestPayInfo(true);
								} else {
                                    String message = "";

									if(!jsonObject.isNull("codeMsg")){
										message = jsonObject.getString("codeMsg");
									}

									ApiRequest.showError(jsonObject.getInt("code"),message,ActAlarmPay.this);
								}
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(IOException e) {
						}
					});

			ArrayList<BasicNameValuePair> data = new ArrayList<>();
			data.add(new BasicNameValuePair("appType", "ETSUS"));
			data.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			data.add(new BasicNameValuePair("offset", "0"));
			// Only the first 50 holidays are requested, so a match beyond them is not seen.
			data.add(new BasicNameValuePair("limit", "50"));

			String[] pathParam = new String[] { String.valueOf(crpNo) };
			request.method = "GET";
			request.send(1037, pathParam, data,
					null, null);
			request.execute();
		} catch (Exception e) {}
	}

	/**
	 * Fetches the current status of the shared request; the path always uses paymentInfo.ucnNo,
	 * and posSettNo is only passed on to requestPaymentCheck. Status 1 continues to the payment
	 * check. Statuses 2, 3 and 4 each close the screen with RESULT_OK and their own message. Any
	 * other status shows an empty toast and leaves the screen open.
	 */
	public void requestUcnStatus(String method, boolean showProgress, final String posSettNo) {
		try {
			ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
						@Override
						public void onResponse(Response response) throws Exception {
							try {
								JSONObject jsonObject = new JSONObject(response.body().string());

								if (jsonObject.isNull("code")) {
									int status = ResponseParser.getIntOrMinus(jsonObject, "ucnStCode");
									UcnDetail item = ResponseParser.parseUcnDetail(jsonObject);

									switch (status) {
										case 1:
											requestPaymentCheck("GET", false, posSettNo, item);
											break;
										case 2:
											String message = getResources().getString(R.string.alarm_settlements_error2);
											// setResult must come before finish so the caller
											// receives RESULT_OK.
											setResult(Activity.RESULT_OK);
											finish();
											Toast.makeText(ActAlarmPay.this, message, Toast.LENGTH_SHORT).show();
											break;
										case 3:
											message = getResources().getString(R.string.alarm_settlements_error);
											setResult(Activity.RESULT_OK);
											finish();
											Toast.makeText(ActAlarmPay.this, message, Toast.LENGTH_SHORT).show();
											break;
                                        case 4:
                                            message = getResources().getString(R.string
                                                    .alarm_settlements_error3);
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                            Toast.makeText(ActAlarmPay.this, message,
                                                    Toast.LENGTH_SHORT).show();
                                            break;
										default:
											Toast.makeText(ActAlarmPay.this, "", Toast.LENGTH_SHORT).show();
											break;
									}
								}else{
                                    String message = "";

                                    if(!jsonObject.isNull("codeMsg")){
                                        message = jsonObject.getString("codeMsg");
                                    }

									ApiRequest.showError(jsonObject.getInt("code"),message,ActAlarmPay.this);
								}
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(IOException e) {
						}
					});

			String[] pathParam = new String[] { String.valueOf(paymentInfo.ucnNo) };
			request.method = method;
			request.send(1028, pathParam, null, null, null);
			request.execute();
		} catch (Exception e) {}
	}

	/**
	 * Guards against paying twice. A non-null settNo closes the screen with one message, a true
	 * settStrYn closes it with another, and only when neither holds does requestPay run. The path
	 * parameters are posSettNo and the session's user number.
	 */
	public void requestPaymentCheck(String method, boolean showProgress,
			final String posSettNo, final UcnDetail item) {
		try {
			ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
						@Override
						public void onResponse(Response response) throws Exception {
							try {
								JSONObject jsonObject = new JSONObject(response.body().string());

								// The raw response text goes to StringKeys.readKey before the code
								// check; a line naming the store and the request follows below,
								// just before paying.
								StringKeys.readKey(jsonObject.toString());

								if (jsonObject.isNull("code")) {
									// Local UserInfo for this check only; the payInfo field from
									// the intent keeps its value.
									UserInfo payInfo = ResponseParser.parseUserInfo(jsonObject);

                                    if (payInfo.settNo != null) {
                                        String errorMessage = getResources().getString(R.string
                                                .alarm_settlements_error3);
                                        Toast.makeText(ActAlarmPay.this, errorMessage, Toast
                                                .LENGTH_SHORT).show();
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    } else {
                                        if (!payInfo.settStrYn) {
                                            StringKeys.readKey("AlarmPayActivity : " +
                                                    item.strNm + "/" + item.strNo + "/" +
                                                            item.ucnNo);
                                            requestPay();
                                        } else {
                                            String message = getResources().getString(R.string
                                                    .alarm_settlements_error4);
                                            Toast.makeText(ActAlarmPay.this, message,
                                                    Toast.LENGTH_SHORT).show();
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    }
								} else {
                                    String message = "";

                                    if (!jsonObject.isNull("codeMsg")) {
                                        message = jsonObject.getString("codeMsg");
                                    }

                                    ApiRequest.showError(jsonObject.getInt("code"),
                                            message, ActAlarmPay.this);
                                }
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(IOException e) {}
					});

			String[] pathParam = new String[] {
					String.valueOf(posSettNo),
					String.valueOf(AppPrefs.getUserSession(this).getUserNo()) };
			request.method = method;
			request.send(1030, pathParam, null, null, null);
			request.execute();
		} catch (Exception e) {}
	}

	/**
	 * Loads the user's usable cash items for this store. On success it replaces the list items,
	 * applies the holiday flag again and clears any selection. It then either recomputes the total
	 * (loaded mode) or scrolls back to the top.
	 */
	public void requestCashList(String method, boolean showProgress) {
		try {
			ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
						@Override
						public void onResponse(Response response) throws Exception {
							try {
                                JSONObject jsonObject = new JSONObject(response.body().string());

								if(jsonObject.isNull("code")) {
									ArrayList cash = ResponseParser.parseCashList(ActAlarmPay.this, jsonObject);
									cashListView.setItems(cash);
									cashListView.setHolyDayCheck(holyDay);
									cashListView.resetSelection();

									if(loaded){
										updateTotalPay();
									}else{
										Handler handler = new Handler();

										// Posted to the Handler of the current thread's looper, so
										// the scroll runs after this callback returns and not
										// inside it.
										handler.post(new Runnable() {
											@Override
											public void run() {
												if(scrollView != null)
													scrollView.smoothScrollTo(0,0);
											}
										});
									}
								}
								else{
                                    String message = "";

                                    if(!jsonObject.isNull("codeMsg")){
                                        message = jsonObject.getString("codeMsg");
                                    }

                                    ApiRequest.showError(jsonObject.getInt("code"),message, ActAlarmPay.this);
								}
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(IOException e) {
						}
					});

			ArrayList<BasicNameValuePair> data = new ArrayList<>();
			data.add(new BasicNameValuePair("appType", "ETSUS"));
			data.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			data.add(new BasicNameValuePair("offset", "0"));

			String searchCondition = "";

			searchCondition += "usableYn=Y";
			searchCondition += "&strNo="+storeNo;

			// The whole condition goes URL-encoded into one q value; for store 12 it becomes
			// "usableYn%3DY%26strNo%3D12".
			data.add(new BasicNameValuePair("q",URLEncoder.encode(searchCondition, "UTF-8")));

			String[] pathParam = new String[] {
					String.valueOf(AppPrefs.getUserSession(this).getUserNo()) };
			request.method = method;
			request.send(1013, pathParam, data, null, null);
			request.execute();
		} catch (Exception e) {}
	}

	/**
	 * Reads the user's payment settings, which set the mode flags before any limit is shown, then
	 * continues the chain with requestHolyDays using the crpNo from this response.
	 */
	public void requestPayMode(boolean showProgress) {
        ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
            @Override
            public void onFailure(IOException e) {}

            @Override
            public void onResponse(Response response) throws Exception {
                try {
					JSONObject jsonObject = new JSONObject(response.body().string());

					if(jsonObject.isNull("code")) {
						// 정상적으로 정보를 받아 온경우.
						pointMode = ResponseParser.isYes(ResponseParser.getString2(jsonObject, "dirCashYn"));
						cashListView.setPointMode(pointMode);

						mealMode = ResponseParser.isYes(ResponseParser.getString2(jsonObject, "mealYn"));
						// Stores ucnYn in the session exactly as received.
						AppPrefs.getUserSession(ActAlarmPay.this).setUcnYn(ResponseParser.getString2(jsonObject, "ucnYn"));
						if(pointMode&&mealMode)	mealLimitMode = true;
						// The point limit area is shown only outside meal limit mode; showLimits
						// hides it again when loaded is true.
						if(!mealLimitMode)	findViewById(R.id.pointLayoutLimitArea).setVisibility(View.VISIBLE);

						int crpNo = ResponseParser.getIntOrMinus(jsonObject, "crpNo");
						requestHolyDays(crpNo, true);
					}
					else {
                        String message = "";

                        if (!jsonObject.isNull("codeMsg")) {
                            message = jsonObject.getString("codeMsg");
                        }

                        ApiRequest.showError(jsonObject.getInt("code"), message, ActAlarmPay.this);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        String[] pathParam = new String[] {
                String.valueOf(String.valueOf(AppPrefs.getUserSession(this).getUserNo())) };
        request.method = "GET";
        request.send(1231, pathParam, null, null, null);
        request.execute();
    }

	/**
	 * Sends a GET with request id 1012 for the user's pay information. On success it keeps settNo,
	 * starts the limit check with the parsed UserInfo and reveals the scroll area at once, before
	 * the limit check answers.
	 */
	public void requestPayInfo(boolean showProgress) {
        ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
            @Override
            public void onFailure(IOException e) {}

            @Override
            public void onResponse(Response response) throws Exception {
                try {
					JSONObject jsonObject = new JSONObject(response.body().string());

					if(jsonObject.isNull("code")) {
						// 정상적으로 정보를 받아 온경우.

						UserInfo payInfo = ResponseParser.parseUserInfo(jsonObject);
						settlementInfo = payInfo.settNo;

						requestLimitCheck(payInfo, false);

						scrollView.setVisibility(View.VISIBLE);
					}
					else {
                        String message = "";

                        if (!jsonObject.isNull("codeMsg")) {
                            message = jsonObject.getString("codeMsg");
                        }

                        ApiRequest.showError(jsonObject.getInt("code"), message, ActAlarmPay.this);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        String[] pathParam = new String[] {
                String.valueOf(String.valueOf(AppPrefs.getUserSession(this).getUserNo())) };
        request.method = "GET";
        request.send(1012, pathParam, null, null, null);
        request.execute();
    }

	/**
	 * Asks for the first meal ticket entry that is in use at this store. On success it stores that
	 * entry in ticketList and moves on to requestPayMode; this is the first link of the loading
	 * chain.
	 */
	public void requestTicketList(boolean showProgress) {
		try {
			ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
						@Override
						public void onResponse(Response response) throws Exception {
							try {
								JSONObject jsonObject = new JSONObject(response.body().string());

								if (jsonObject.isNull("code")) {
									int totalCount = ResponseParser.getIntOrMinus(jsonObject, "totalCount");

									ticketList = ResponseParser.parseMealList(getResources(), jsonObject);

									requestPayMode(true);
								} else {
                                    String message = "";

                                    if (!jsonObject.isNull("codeMsg")) {
                                        message = jsonObject.getString("codeMsg");
                                    }

                                    ApiRequest.showError(jsonObject.getInt("code"), message, ActAlarmPay.this);
                                }
							} catch (JSONException je) {
									je.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure (IOException e){
						}
					});

			ArrayList<BasicNameValuePair> data = new ArrayList<>();
			data.add(new BasicNameValuePair("appType", "ETSUS"));
			data.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			data.add(new BasicNameValuePair("offset", "0"));

			// Only one entry is requested, matching requestPay's use of the first entry alone.
			data.add(new BasicNameValuePair("limit", "1"));

			String[] pathParam = new String[] {
					String.valueOf(AppPrefs.getUserSession(this).getUserNo()) };

			String searchCondition = "";
			searchCondition += "strNo="+storeNo;
			searchCondition += "&useYn=Y";

			data.add(new BasicNameValuePair("q",URLEncoder.encode(searchCondition, "UTF-8")));

			request.method = "GET";
			request.send(1038, pathParam, data, null,null);
			request.execute();
		} catch (Exception e) {}
	}

	/**
	 * Asks for the user's cash at this store under the session's company, then either continues to
	 * the cash list or blocks payment. showLimits runs afterwards in both cases. JSON and IO
	 * errors inside the callback are swallowed, and the chain ends there.
	 */
	public void requestLimitCheck(final UserInfo info, boolean showProgress) {
		try {
			ApiRequest request = new ApiRequest(this, showProgress, new ApiCallback() {
				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject jsonObject = new JSONObject(response.body().string());
						ArrayList list = ResponseParser.parseUserCashList(ActAlarmPay.this, jsonObject);

						// Only the first entry counts: a validCash of 5 sets ticketMax to 5, -1
						// sets it to 9999999, and 0, any other negative or an empty list takes the
						// blocking branch.
						if(list != null && list.size() > 0 && (((UserCash)list.get(0)).validCash > 0 || ((UserCash)list.get(0)).validCash == -1)){
							ticketMax = ((UserCash)list.get(0)).validCash;
							if(ticketMax == -1)	ticketMax = 9999999;

							requestCashList("GET", true);
						}
						else{
							settingLayout.setVisibility(View.GONE);
							noLimitLayout.setVisibility(View.VISIBLE);
							noLimitText.setText(ticketMode?getString(R.string.unable_buy_no_ticket):getString(R.string.unable_buy_no_point));

							requestPayButton.setVisibility(View.GONE);
							totalPayLayout.setVisibility(View.GONE);
						}

						showLimits(info);

					} catch (JSONException je) {}
					  catch(IOException e) {}
				}

				@Override
				public void onFailure (IOException e){
					e.printStackTrace();
				}
			});

			ArrayList<BasicNameValuePair> data = new ArrayList<>();
			data.add(new BasicNameValuePair("appType", "ETSUS"));
			data.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			data.add(new BasicNameValuePair("strNo",storeNo+""));

			data.add(new BasicNameValuePair("uid", AppPrefs.getUserSession(this).getUserNo()+""));

			String[] pathParam = new String[] {
					String.valueOf(AppPrefs.getUserSession(this).getCrpNo()) };
			request.method = "GET";
			request.send(1204, pathParam, data, null,null);
			request.execute();
		} catch ( Exception e) {}
	}

	/**
	 * Builds and posts the payment. In meal limit mode it pays totalPay with the first meal ticket
	 * and an empty cash list; userTicket stays null if ticketList is empty. Otherwise every
	 * checked cash item becomes an SvCash entry. On success it returns posSettNo to the caller
	 * with RESULT_OK and finishes.
	 */
	public void requestPay() {
		ArrayList priceList = new ArrayList<SvCash>();
		MealCash userTicket = null;

		if(mealLimitMode){
			if(ticketList.size() > 0){
				userTicket = new MealCash(((MealPo)ticketList.get(0)).crpMealPoNo, totalPay);
			}
		}
		else{
			priceList = new ArrayList<SvCash>();
			ArrayList<CheckedCash> list = cashListView.getCheckedCashList();
			int paymentCash = 0;

			for(int i=0;i<list.size();i++){
				paymentCash += ((CheckedCash)list.get(i)).amount;
				priceList.add(new SvCash(((CheckedCash)list.get(i)).cashNo, ((CheckedCash)list.get(i)).amount));
			}

			// 포인트로 금액을 입력한경우 숫자값을 비교한다.
			if(paymentCash != totalPay){
				// For example, checked amounts of 5000 and 3000 against a total of 10000 give
				// 8000, so the message shows and nothing is sent; 5000 and 5000 pass.
				String text = ticketMode?getString(R.string.plz_more_select_ticket):getString(R.string.plz_more_select_point);

				Toast.makeText(
						this,
						text,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

        try {
            ApiRequest request = new ApiRequest(this, true,
                    new ApiCallback() {
                        @Override
                        public void onResponse(Response response) throws Exception {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());

                                if (jsonObject.isNull("code")) {
                                    String message = getResources().getString(R.string.alarm_settlements_ok);
                                    Toast.makeText(ActAlarmPay.this, message, Toast.LENGTH_SHORT).show();

                                    int posSettNo = ResponseParser.getIntOrMinus(jsonObject, "posSettNo");
                                    Intent intent = new Intent();
                                    intent.putExtra("posSettNo", posSettNo);
                                    setResult(RESULT_OK, intent);

                                    finish();
                                } else {
                                    String message = "";

                                    if (!jsonObject.isNull("codeMsg")) {
                                        message = jsonObject.getString("codeMsg");
                                    }

                                    ApiRequest.showError(jsonObject.getInt("code"), message, ActAlarmPay.this);
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(IOException e) {
                        }
                    });

            request.method = "POST";
            // ticketPrice stays 0 unless showLimits took the display path outside point mode, and
            // ucnNo identifies which shared request this payment approves.
            request.send(1014,
                    null, null,
                    RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
                            ParamBuilder.buildMealPaymentJson(this, storeNo + "",
                                    userTicket,
                                    priceList,
                                    ticketPrice + "",
                                    paymentInfo.ucnNo + "",
                                    0, 0, 0, null, 0, null).toString()),
                    null);
            request.execute();
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putString("content", e.getMessage());
            params.putString("content_type", "error");
            params.putString("success", "false");
            params.putString("method", "같이결제 승인하기");
            // Only exceptions thrown while building or sending the request reach this point;
            // server error codes go through showError in the callback instead.
            analytics.logEvent("payment", params);
        }
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnRequestPay:
					// When shouldAllowClick permits it, starts the status, check and pay chain
					// with the request's ucnNo.
					if(PointFormatter.shouldAllowClick()){
						requestUcnStatus("GET", false, String.valueOf(paymentInfo.ucnNo));
					}
					break;
				case R.id.ibExpand:
					int visibleCount = 3;
					int checkCount = 0;
					int cashHeight = 0;

					// Caps the expanded window at three rows: 5 items give 3, and 2 items give 2.
					visibleCount = cashListView.getCount() < visibleCount?cashListView.getCount():visibleCount;

					// Finds the earliest checked position: checked positions 4 and 2 give 2, and
					// with nothing checked it stays 0.
					if(cashListView.getCheckedCashList() != null && cashListView.getCheckedCashList().size() > 0){
						checkCount = ((CheckedCash)cashListView.getCheckedCashList().get(0)).position;

						for(int i=0;i<cashListView.getCheckedCashList().size();i++){
							if(((CheckedCash)cashListView.getCheckedCashList().get(i)).position < checkCount)
								checkCount = ((CheckedCash)cashListView.getCheckedCashList().get(i)).position;
						}
					}

					// The collapsed height is measured for one row from the earliest checked
					// position; the expanded height covers visibleCount rows from the first
					// visible position.
					final int collapsedHeight = cashListView.measureHeight(checkCount, 1);
					int expandedHeight = cashListView.measureHeight(cashListView.getFirstVisiblePosition(), visibleCount);

					int position = checkCount;
					// Tag "true" means the list is expanded now, so this branch shrinks it to one
					// row; the else branch grows it.
					boolean toExpand = v.getTag().toString().equals("true");

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cashListView.getLayoutParams();

					if (toExpand) {
						((ImageButton) v).setImageResource(R.drawable.b_down2);
						// Shrinks the list to the single measured row and turns off its scrollbar.
						layoutParams.height = collapsedHeight;
						cashListView.setVerticalScrollBarEnabled(false);

					} else {
						((ImageButton) v).setImageResource(R.drawable.b_up2);
						layoutParams.height = expandedHeight;
						cashListView.setVerticalScrollBarEnabled(true);
					}

					cashListView.setLayoutParams(layoutParams);
					cashListView.invalidate();

					// After shrinking, the selection, the disabling and the tag flip are posted so
					// they run after this click handler returns. Selecting the earliest checked
					// row keeps it in view in the one-row window.
					if(toExpand) {
						Handler handler = new Handler();
						final View view = v;
						final int paramPosition = position;

						handler.post(new Runnable() {
							@Override
							public void run() {
								cashListView.setSelection(paramPosition);
								cashListView.setEnabled(false);
								view.setTag("false");
							}
						});
					}
					else{
						// Re-enables the list and sets the tag to "true", so the next click
						// shrinks it again.
						cashListView.setEnabled(true);
						v.setTag("true");
					}


					break;
			}
		}
	};
}
