/*
 * Shows the organizer's side of a group payment: the caller's limits, each participant's requested
 * amount and payment state, and the running total, and lets the organizer complete or cancel the
 * request. onCreate reads the launch extras in initViews and calls loadSettlement, whose success
 * binds the limit panel and then chains into loadUsers, which rebuilds the participant rows and
 * totalPay. Completing or cancelling goes through updateUcnStatus with requestType2 or
 * requestType3; completion opens ActTogetherCompletePay and relays its result to this activity's
 * caller. The retry button runs checkUcnStatus, then requestPayment, then ActAlarmPay, and a
 * successful return reloads everything. A broadcast receiver, registered only while the screen is
 * visible, reloads the participant list when a broadcast carries the requestType3 code.
 */
package com.mivedor.uticket.ui.act.payment.together;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.DisplayUtil;
import app.common.ScreenTracker;
import app.common.ApiRequest;
import app.common.ResponseParser;
import app.common.BaseActivity;
import app.common.AppPrefs;
import app.common.ParamBuilder;
import app.common.Models.UcnDetail;
import app.common.Models.UcnSummary;
import app.common.Models.UserInfo;
import app.common.PointFormatter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActTogetherPayStep2 extends BaseActivity {
	private final String requestType1 = "00001";
	/**
	 * requestType2 and requestType3 are passed to updateUcnStatus, which sends them to the server
	 * and branches on them; requestType3 is also compared by value with the requestType extra of
	 * incoming broadcasts.
	 */
	private final String requestType2 = "00002";//결제완료
	private final String requestType3 = "00003";//결제요청 취소
	private final String requestType4 = "00004";
	private int settleCount = 0;
	String payName;
	private int oneTimeLimit = 0;
	private int dayLimit = 0;
	private int usedAmount = 0;
	/**
	 * Daily limit minus the amount used today, computed in bindLimit and clamped at zero.
	 */
	private int remainLimit = 0;
	private int reservedCount = 0;
	private int ticketPrice = 0;
	/**
	 * Set to true by bindLimit when the day limit is missing or not positive; it switches the day
	 * and remaining fields to the no-limit text.
	 */
	private boolean noLimit = false;
	private boolean isLimitExempt = false;// 한도 제외 대상 여부, true - 한도 제외
	// mode
	private boolean pointMode = false;
	private boolean ticketMode = false;
	//layout
	LinearLayout peopleLayout;
	private ScrollView scrollView;
	TextView totalPayView;
	/**
	 * Recomputed from zero by each loadUsers response; the request button refuses to proceed while
	 * it is zero or less.
	 */
	int totalPay = 0;
	String settlementCode;
	/**
	 * Group payment number from the launch intent; it is the path argument for endpoints 1028 and
	 * 1029 and is put into paymentInfo.
	 */
	int ucnNo = 0;
	/**
	 * When false, bindMyState may show the retry button for the caller's own payment.
	 */
	boolean mySuccess = false;
	private int payCount;
	// etc
	int validCash = 0;
	UserInfo settlement;
	private ArrayList selectedUsers;
	/**
	 * Filled only by a successful loadUsers response, so it stays null until the first list
	 * arrives.
	 */
	ArrayList<UserInfo> users;
	/**
	 * Filled in bindMyState with the group number and the caller's own number, name and part.
	 */
	UcnSummary paymentInfo = new UcnSummary();
	private boolean mealMode = false;
	private Handler mainHandler;
	/**
	 * Non-null exactly while the receiver is registered; onResume and onStop use it as the
	 * registration flag.
	 */
	private PaymentStateReceiver paymentReceiver = null;

	/**
	 * Reads the launch extras into fields and wires the header, the shop-info row and the buttons;
	 * it must run after setContentView because every view is looked up by id.
	 */
	private void initViews() {
		Intent i = getIntent();
		// Defaults to -1 when the extra is absent; it is later sent as EXTRA_KEY_PID to the shop
		// info screen.
		payCount = i.getIntExtra(ActPayment.extraPid, -1);
		payName = i.getStringExtra(ActPayment.extraPname);
		selectedUsers = i.getParcelableArrayListExtra(ActPayment.extraParTime);
		validCash = i.getIntExtra("validCash", 0);
		ucnNo = i.getIntExtra("ucn_no", 0);
		mySuccess = i.getBooleanExtra("my_pay_success", false);
		pointMode = i.getBooleanExtra("is_point_mode", false);
		ticketMode = i.getBooleanExtra("is_ticket_mode", false);
		// The caller counts as limit-exempt only when the session's point-hide flag is exactly
		// "Y".
		isLimitExempt = AppPrefs.getUserSession(this).getPointHideYn().equals("Y") ? true : false;
		mealMode = i.getBooleanExtra("EXTRA_MEAL_MODE", false);
		// 식권 모드가 아니고 한도 제외 대상이 아닐 때만 한도 정보를 보여준다
		if(!mealMode && !isLimitExempt){
			findViewById(R.id.layoutLimitInfo2).setVisibility(View.VISIBLE);
		}

		MyTopTitle p = findViewById(R.id.header);
		p.setTitleName(getString(R.string.together_payment));
		// The back arrow only returns RESULT_CANCELED locally; unlike the right-hand cancel
		// button, it sends nothing to the server.
		p.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
		p.setRightTextButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(ActTogetherPayStep2.this)
						.setMessage(getString(R.string.try_canel))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Asks the server to cancel the request; the screen closes only
								// after the response arrives, inside updateUcnStatus.
								updateUcnStatus(requestType3);
							}
						})
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).create().show();
			}
		});

		this.scrollView = (ScrollView) findViewById(R.id.scrollView1);

		((TextView) findViewById(R.id.tvPname)).setText(payName);

		LinearLayout ibPname = (LinearLayout) findViewById(R.id.layoutPname);
		ibPname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActTogetherPayStep2.this, FrHotPlaceShopInfo.class);
				intent.putExtra("EXTRA_KEY_PID", payCount);
				startActivity(intent);
			}
		});

		findViewById(R.id.layoutCheckState).setOnClickListener(clickListener);
		findViewById(R.id.btnRequestPay).setOnClickListener(clickListener);
		this.peopleLayout = findViewById(R.id.layout_people);
		this.totalPayView = findViewById(R.id.tvTotalPay);
	}

	/**
	 * Handles both the request button and the refresh-state row; each action proceeds only when
	 * PointFormatter.shouldAllowClick() returns true.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int vId = view.getId();
			switch (vId) {
				case R.id.btnRequestPay:
					if(PointFormatter.shouldAllowClick()){
						// This guard also keeps the loop below from reading users before any list
						// has loaded, because only a loaded list can make totalPay positive.
						if(totalPay <= 0){
							Toast.makeText(getApplicationContext(), getString(R.string.plz_input_price2), Toast.LENGTH_SHORT).show();
							return;
						}

						// Any participant with settStrYn set or a negative posSettNo makes the
						// dialog warn about unpaid users; answering yes still completes the
						// request either way.
						boolean isPayAll = true;
						for(int i=0;i<users.size();i++){
							if(users.get(i).settStrYn || users.get(i).posSettNo < 0){
								isPayAll = false;
							}
						}

						String msg = getString(R.string.try_pay_complete);
						if(!isPayAll){
							msg = getString(R.string.exist_none_pay_user);
						}

						new AlertDialog.Builder(ActTogetherPayStep2.this)
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										updateUcnStatus(requestType2);
									}
								})
								.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {

									}
								}).create().show();
					}
					break;
				case R.id.layoutCheckState:
					if(PointFormatter.shouldAllowClick()){
						// Refreshes only the participant list and total, not the limit panel.
						loadUsers();
					}
					break;
			}
		}
	};

	/**
	 * Fills the fixed "my" section from the caller's own row; loadUsers calls it each time it
	 * finds that row.
	 */
	private void bindMyState(UserInfo me) {
		TextView tvName = (TextView) findViewById(R.id.tvMyName);
		TextView tvPrice = (TextView) findViewById(R.id.tvMyPrice);
		TextView tvWon = (TextView) findViewById(R.id.tvMyWon);
		TextView tvStatePayComplate = (TextView) findViewById(R.id.tvStatePayComplate);
		TextView tvStatePayReady = (TextView) findViewById(R.id.tvStatePayReady);
		TextView tvStatePayCancel = (TextView) findViewById(R.id.tvStatePayCancel);
		TextView tvUseComplete = (TextView) findViewById(R.id.tvStateUseComplete);
		// All four state labels are hidden first, so that rebinding after a reload cannot leave an
		// earlier state label showing.
		tvStatePayComplate.setVisibility(View.GONE);
		tvStatePayReady.setVisibility(View.GONE);
		tvStatePayCancel.setVisibility(View.GONE);
		tvUseComplete.setVisibility(View.GONE);

		String name = me.usrNm;
		String price = me.reqCash;

		paymentInfo.ucnNo = String.valueOf(ucnNo);
		paymentInfo.usrNo = String.valueOf(me.usrNo);
		paymentInfo.usrNm = me.usrNm;
		paymentInfo.usrPart = me.usrPart;
		tvName.setText(getString(R.string.my_name, name));
		// In ticket mode the unit labels show the sheet text instead of the currency text.
		if (ticketMode) {
			TextView txtTotalPay = (TextView) findViewById(R.id.txtTotalPay);
			TextView txtWon2 = (TextView) findViewById(R.id.txtWon2);
			txtTotalPay.setText(getString(R.string.total_pay_sheet));
			tvWon.setText(getString(R.string.sheet2));
			txtWon2.setText(getString(R.string.sheet2));
		}
		// A null or non-positive reqCash blanks the price and hides the unit, and no state label
		// is shown.
		if (price != null && Integer.parseInt(price) > 0) {
			tvPrice.setText(PointFormatter.formatNumberWithCommas(price));
			tvWon.setVisibility(View.VISIBLE);
			// 결제유무
			if (me.posSettNo > 0) {
				// 결제 상태
				if (me.posSettStCode != null) {
					// State selection: a posSettNo of 0 or less, or a null state code, shows the
					// ready label; "C0001" shows the cancel label; "A0001" shows the use-complete
					// label; any other code shows the pay-complete label.
					if (me.posSettStCode.equals("C0001")) {
						tvStatePayCancel.setVisibility(View.VISIBLE);
					} else {
						if (!me.posSettStCode.equals("A0001")) {
							tvStatePayComplate.setVisibility(View.VISIBLE);
						} else {
							tvUseComplete.setVisibility(View.VISIBLE);
						}
					}
				} else {
					tvStatePayReady.setVisibility(View.VISIBLE);
				}
			} else {
				tvStatePayReady.setVisibility(View.VISIBLE);
			}
		} else {
			tvPrice.setText(getString(R.string.empty));
			tvWon.setVisibility(View.GONE);
		}

		// 결제결과가 성공이 아닐때만 다시하기 버튼을 만들어 준다.
		if (!mySuccess) {
			Button btnAgain = (Button) findViewById(R.id.btnAgainPayment);
			// Once the caller has a settNo, the retry button is hidden; otherwise it runs
			// checkUcnStatus for this group number.
			if(me.settNo != null){
				btnAgain.setVisibility(View.GONE);
			}else{
				btnAgain.setVisibility(View.VISIBLE);

				btnAgain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkUcnStatus("GET", false, String.valueOf(ucnNo));
					}
				});
			}
		}
	}

	/**
	 * Fills the limit panel from the settlement response and stores the parsed limits in fields.
	 */
	private void bindLimit(UserInfo settlement) {
		TextView tvLimitRemain = (TextView) findViewById(R.id.tvLimitRemain); // 잔여
		TextView tvLimitRemainWon = (TextView) findViewById(R.id.tvLimitRemainWon);
		TextView tvDayLimit = (TextView) findViewById(R.id.tvLimitDay); // 원 티켓일별
		TextView tvDayLimitWon = (TextView) findViewById(R.id.tvLimitDayWon);
		// 1회금액
		LinearLayout layoutOneTimeLimit2 = (LinearLayout) findViewById(R.id.layoutOneTimeLimit2);
		TextView tvOneTimeTitle = (TextView) findViewById(R.id.tvOneTimeTitle);
		TextView tvOneTimePrice = (TextView) findViewById(R.id.tvOne_time_limit);
		TextView tvOneTimePriceWon = (TextView) findViewById(R.id.tvOne_time_limit_won);

		// The unit labels switch to sheet text only when point mode and ticket mode are both on;
		// outside point mode the first row is titled as the ticket price.
		if (pointMode) {
			if (ticketMode) {
				tvOneTimePriceWon.setText(getString(R.string.sheet2));
				tvDayLimitWon.setText(getString(R.string.sheet2));
				tvLimitRemainWon.setText(getString(R.string.sheet2));
			}
			tvOneTimeTitle.setText(getString(R.string.one_time_limit));
		} else {
			tvOneTimeTitle.setText(getString(R.string.ticket_price));
		}
		tvOneTimePrice.setText(PointFormatter.formatNumberWithCommas(settlement.stCash));

		// stCash feeds both oneTimeLimit and ticketPrice; when it is null, both keep their earlier
		// values, which start at 0.
		if (settlement.stCash != null) {
			oneTimeLimit = Integer.parseInt(settlement.stCash);
		}
		if (settlement.stCash != null) {
			ticketPrice = Integer.parseInt(settlement.stCash);
		}

		if (settlement.dayCash != null) {
			dayLimit = Integer.parseInt(settlement.dayCash);
			if (dayLimit <= 0) {
				this.noLimit = true;
			}
		} else {
			this.dayLimit = 0;
			this.noLimit = true;
		}

		if (settlement.daySpCash != null) {
			usedAmount = Integer.parseInt(settlement.daySpCash);
		}
		// For example, with dayCash "10000" and daySpCash "12000", the result is -2000, and it is
		// clamped to 0 so that no negative remaining amount is shown.
		this.remainLimit = this.dayLimit - this.usedAmount;
		if (this.remainLimit < 0)
			this.remainLimit = 0;

		// 1회 한도 0원 -> 제한 없음
		if (this.oneTimeLimit <= 0) {
			// With a one-time limit of 0, the unit field shows the no-limit text in place of the
			// amount.
			tvOneTimePriceWon.setText(R.string.no_limit);
			tvOneTimePrice.setVisibility(View.GONE);
		}

		// When there is no day limit, both the day field and the remaining field show the no-limit
		// text and their numbers are blanked.
		if (this.noLimit) {
			tvLimitRemainWon.setText(R.string.no_limit);
			tvDayLimitWon.setText(R.string.no_limit);
			tvLimitRemain.setText("");
			tvDayLimit.setText("");
		} else {
			tvLimitRemain.setText(PointFormatter.formatNumberWithCommas(this.remainLimit + ""));
			tvDayLimit.setText(PointFormatter.formatNumberWithCommas(this.dayLimit + ""));
		}
	}

	/**
	 * Only RESULT_OK returns are handled; a cancelled child screen leaves this screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Return from ActAlarmPay: a positive sett_no means a payment was made, so the
			// settlement and, through it, the user list are reloaded.
			if (requestCode == 12345) {
				int ticketNo = 0;
				if (data != null) {
					ticketNo = data.getIntExtra("sett_no", 0);
					if (ticketNo > 0) {
						loadSettlement(true);
					}
				}

			} else if(requestCode == 1111){
				if (data != null) {
					int posSettNo = data.getIntExtra("posSettNo", -1);
					boolean isUcns = data.getBooleanExtra("is_ucns", false);
					Intent i = new Intent();
					i.putExtra("posSettNo", posSettNo);
					i.putExtra("is_ucns", isUcns);
					setResult(RESULT_OK, i);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			}
		}
	}

	public ActTogetherPayStep2() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_together_pay_step2);
		mainHandler = new Handler(Looper.getMainLooper());
		initViews();
		// The first load shows progress and chains into loadUsers.
		loadSettlement(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this, R.string.screen_together_pay_check);
		// The receiver is registered on resume unless it still is (a pause without a stop) and
		// removed in onStop, so it only reacts while the screen is at least visible and is never
		// registered twice.
		if (paymentReceiver == null) {
			paymentReceiver = new PaymentStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getString(R.string.receiver_intent_ticket_payment_success));
			registerReceiver(paymentReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (paymentReceiver != null) {
			unregisterReceiver(paymentReceiver);
			paymentReceiver = null;
		}
	}

	/**
	 * Reacts only to broadcasts whose requestType extra equals requestType3; it clears every
	 * notification this app has posted and reloads the participant list.
	 */
	public class PaymentStateReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        final String requestType = intent.getStringExtra("requestType");

	        if (requestType == null) {
	            return;
	        }
			if (requestType.equals(requestType3)) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
				loadUsers();
			}
	    }
    }

	/**
	 * Sends a GET to endpoint 1028 with the group number; ucnStCode 1 moves on to requestPayment
	 * with the parsed UcnDetail, 2 and 3 show their own error toasts, and other values fall
	 * through to the default branch.
	 */
	public void checkUcnStatus(String method, boolean isShowProgress, final String ucnNo) {
		try {
			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {

				}
				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject json = new JSONObject(response.body().string());
						if (!json.isNull("code")) {
							int errorCode = json.getInt("code");
							String errorMessage = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
							// A response that carries a code field is treated as an error and is
							// shown through ApiRequest.showError, without reading the status.
							ApiRequest.showError(errorCode, errorMessage, ActTogetherPayStep2.this);
						} else {
							int checkResult = ResponseParser.getIntOrMinus(json, "ucnStCode");
							UcnDetail u = ResponseParser.parseUcnDetail(json);
							switch (checkResult) {
								case 1:
									requestPayment("GET", false, ucnNo, u);
									break;
								case 2:
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.alarm_settlements_error2), Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.alarm_settlements_error), Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
									break;
							}
						}
					} catch (JSONException | IOException e) {
						e.printStackTrace();
					}
				}
			});

			String[] arguments = new String[]{String.valueOf(ucnNo)};
			req.method = "GET";
			req.send(1028, arguments, null, null, null);
			req.execute();
		} catch (Exception ignored) {}
	}

	/**
	 * 1:N 결제 친구 결제창 재접속
	 */
	public void requestPayment(String method, boolean isShowProgress, final String ucnNo, UcnDetail u) {
		try {
			// Asks endpoint 1030 for the caller's own payment in this group and opens ActAlarmPay
			// only when the caller has neither a settNo nor settStrYn set; either of those shows
			// an error toast instead.
			ApiRequest req = new ApiRequest(this, isShowProgress, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {

				}
				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject json = new JSONObject(response.body().string());
						if (!json.isNull("code")) {
							int errorCode = json.getInt("code");
							String errorMessage = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
							ApiRequest.showError(errorCode, errorMessage, ActTogetherPayStep2.this);
						} else {
							UserInfo result = ResponseParser.parseUserInfo(json);
							if (result.settNo != null) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.alarm_settlements_error3), Toast.LENGTH_SHORT).show();
							} else {
								if (!result.settStrYn) {
									Intent intent = new Intent(ActTogetherPayStep2.this, ActAlarmPay.class);
									intent.putExtra(ActAlarmPay.extraUcnsDataKey, u);
									intent.putExtra(ActAlarmPay.extraUserDataKey, result);
									// Request code 12345 routes the result back to
									// onActivityResult, which reloads the settlement when a
									// sett_no comes back.
									startActivityForResult(intent, 12345);
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.alarm_settlements_error4), Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException | IOException e) {
						e.printStackTrace();
					}
				}
			});
			// The path arguments are the group number and then the session's user number, in that
			// order.
			String[] arguments = new String[]{String.valueOf(ucnNo), String.valueOf(AppPrefs.getUserSession(this).getUserNo())};
			req.method = method;
			req.send(1030, arguments, null, null, null);
			req.execute();
		} catch (Exception e) {}
	}

	/**
	 * 단체결제 내역 가져오기
	 */
	public void loadSettlement(boolean isShowProgress) {
		try {
			// Loads the caller's settlement and limits from endpoint 1012; only a response without
			// an error code goes on to bind the limit panel and then loadUsers, so an error leaves
			// the participant list unloaded.
			ApiRequest req = new ApiRequest(this, isShowProgress, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {

				}
				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject json = new JSONObject(response.body().string());
						if (!json.isNull("code")) {
							int CODE = json.getInt("code");
							String MSG = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
							ApiRequest.showError(CODE, MSG, ActTogetherPayStep2.this);
						} else {
							settlement = ResponseParser.parseUserInfo(json);
							// The settlement's state code is kept in a field apart from the parsed
							// object.
							settlementCode = settlement.posSettStCode;
							bindLimit(settlement);

							loadUsers();
						}
					} catch (JSONException | IOException e) {
						e.printStackTrace();
					}
				}
			});
			String[] arguments = new String[]{String.valueOf(AppPrefs.getUserSession(this).getUserNo())};
			req.method = "GET";
			req.send(1012, arguments, null, null, null);
			req.execute();
		} catch (Exception ignored) {}
	}

	/**
	 * 단체결제 친구리스트 가져오기
	 */
	public void loadUsers() {
		try {
			// Loads the participants of this group from endpoint 1029 and rebuilds every row; an
			// error response returns before the old rows or the total are touched.
			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {

				}
				@Override
				public void onResponse(Response response) throws Exception {
					try {
						JSONObject json = new JSONObject(response.body().string());
						if (!json.isNull("code")) {
							int CODE = json.getInt("code");
							String MSG = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
							ApiRequest.showError(CODE, MSG, ActTogetherPayStep2.this);
							return;
						}
						users = ResponseParser.parseUserInfoList(json);

						// Old rows are removed before adding new ones, so repeated refreshes
						// replace the rows rather than appending to them.
						peopleLayout.removeAllViews();

						totalPay = 0;
						for (int i = 0; i < users.size(); i++) {
							UserInfo user = users.get(i);
							// Only participants with a positive posSettNo who are neither
							// settStrYn nor settCancelYn count toward the total; a reqCash that
							// cannot be parsed adds 0. For example, rows of 5000 (posSettNo 3) and
							// 7000 (posSettNo 0) give a total of 5000.
							if(user.posSettNo > 0 && !user.settStrYn && !user.settCancelYn){
								int price = 0;
								try{
									price = Integer.parseInt(user.reqCash);
								}catch(NumberFormatException e){
									e.printStackTrace();
								}
								totalPay += price;
							}

							// 의제번호로 자신의 결제정보를 포함해서 bind한다
							if (user.usrNo == AppPrefs.getUserSession(ActTogetherPayStep2.this).getUserNo()) {
								// 내 정보 박기
								bindMyState(user);
							} else {
								// 친구 정보 박기
								View layout = View.inflate(ActTogetherPayStep2.this, R.layout.user_state_row, null);
								// Friend rows get an 11 dp right padding through
								// DisplayUtil.dpToPx.
								layout.findViewById(R.id.layoutUser).setPadding(0, 0, DisplayUtil.dpToPx(getApplicationContext(), 11, true), 0);

								TextView tvName = (TextView) layout.findViewById(R.id.tvName);
								TextView tvPart = (TextView) layout.findViewById(R.id.tvPart);
								TextView tvPrice = (TextView) layout.findViewById(R.id.tvPrice);
								TextView tvWon = (TextView) layout.findViewById(R.id.txtWon);
								TextView tvStatePayComplate = (TextView) layout.findViewById(R.id.tvStatePayComplate);
								TextView tvStatePayReady = (TextView) layout.findViewById(R.id.tvStatePayReady);
								TextView tvStatePayCancel = (TextView) layout.findViewById(R.id.tvStatePayCancel);
								TextView tvStateUseComplete = (TextView) layout.findViewById(R.id.tvStateUseComplete);
								View vNotComplete = layout.findViewById(R.id.vNotComplete);

								String name = user.usrNm;
								String partName = user.usrPart;
								String nickntm = user.positionNm;
								String price = user.reqCash;

								if (ticketMode) {
									tvWon.setText(getString(R.string.sheet2));
								}
								if(nickntm != null && nickntm.length() > 0){
									// A non-empty positionNm is appended in parentheses, so a name
									// "N" with position "P" is shown as "N(P)".
									name += "("+nickntm+")";
								}
								tvName.setText(name);

								if(partName != null && partName.length() > 0) {
									tvPart.setText(partName);
								} else {
									tvPart.setVisibility(View.GONE);
								}
								tvPrice.setText(PointFormatter.formatNumberWithCommas(price));
								// 결제유무
								if(user.posSettNo > 0){
									// 결제 상태
									if(user.posSettStCode != null){
										// Uses the same state selection as bindMyState, and the
										// vNotComplete marker is shown for every state except
										// pay-complete.
										if(user.posSettStCode.equals("C0001")){
											tvStatePayCancel.setVisibility(View.VISIBLE);
											vNotComplete.setVisibility(View.VISIBLE);
										}else{
											if(!user.posSettStCode.equals("A0001")){
												tvStatePayComplate.setVisibility(View.VISIBLE);
											}else{
												tvStateUseComplete.setVisibility(View.VISIBLE);
												vNotComplete.setVisibility(View.VISIBLE);
											}
										}
									} else{
										tvStatePayReady.setVisibility(View.VISIBLE);
										vNotComplete.setVisibility(View.VISIBLE);
									}
								} else {
									tvStatePayReady.setVisibility(View.VISIBLE);
									vNotComplete.setVisibility(View.VISIBLE);
								}
								peopleLayout.addView(layout);
							}
						}

						// The total is written only after the loop, so it reflects every counted
						// row of this response.
						totalPayView.setText(PointFormatter.formatNumberWithCommas(String.valueOf(totalPay)));
					} catch (JSONException | IOException e) {
						e.printStackTrace();
					}
				}
			});

			// Requests the first page, offset 0 and limit 30, together with the session auth key
			// as query parameters.
			ArrayList<BasicNameValuePair> add = new ArrayList<BasicNameValuePair>();
			add.add(new BasicNameValuePair("appType", "ETSUS"));
			add.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			add.add(new BasicNameValuePair("offset", "0"));
			add.add(new BasicNameValuePair("limit", "30"));

			String[] arguments = new String[]{String.valueOf(ucnNo)};
			req.method = "GET";
			req.send(1029, arguments, add, null, null);
			req.execute();
		} catch (Exception ignored) {}
	}

	/**
	 * 요청상태바꾸기.
	 * @param requestType 상태값
	 */
	public void updateUcnStatus(final String requestType) {
		// Sends a PUT to endpoint 1028 with a JSON body built from the request type; an error code
		// in the response leaves the screen as it is.
		try {
			ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
				}
				@Override
				public void onResponse(Response response) {
					try {
						JSONObject json = new JSONObject(response.body().string());
						if (!json.isNull("code")) {
							int CODE = json.getInt("code");
							String MSG = !json.isNull("codeMsg") ? json.getString("codeMsg") : "";
							ApiRequest.showError(CODE, MSG, ActTogetherPayStep2.this);
						} else {
							// Cancel closes the screen with RESULT_CANCELED; completion opens
							// ActTogetherCompletePay with request code 1111, whose result
							// onActivityResult relays.
							if(requestType.equals(requestType3)){
								setResult(RESULT_CANCELED);
								finish();
							} else {
								if(requestType.equals(requestType2)){
									// The group number sent on is the one in the response: a
									// missing ucnNo gives an empty string, which fails to parse
									// and sends 0.
									String ucnNoStr = !json.isNull("ucnNo") ? json.getString("ucnNo") : "";
									int ucnNo = 0;
									try{
										ucnNo = Integer.parseInt(ucnNoStr);
									}catch(NumberFormatException e){
										e.printStackTrace();
									}
									Intent i = new Intent(ActTogetherPayStep2.this, ActTogetherCompletePay.class);
									i.putExtra("ucn_no", ucnNo);
									startActivityForResult(i, 1111);
								}
							}
						}
					} catch (Exception e) {
						// If reading the response throws, the same navigation still happens, but
						// the completion screen then gets the group number from the launch intent.
						if(requestType.equals(requestType3)){
							setResult(RESULT_CANCELED);
							finish();
						} else {
							if(requestType.equals(requestType2)){
								Intent i = new Intent(ActTogetherPayStep2.this, ActTogetherCompletePay.class);
								i.putExtra("ucn_no", ucnNo);
								startActivityForResult(i, 1111);
							}
						}
					}
				}
			});
			String[] arguments = new String[]{String.valueOf(ucnNo)};
			req.method = "PUT";
			// ParamBuilder.buildUcnStateJson turns the request type into the JSON body, sent with
			// ApiRequest.JSON_MEDIA_TYPE.
			req.send(1028, arguments, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildUcnStateJson(this, requestType).toString()), null);
			req.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
