/*
 * Shows one point or ticket transfer request, named by the cashTrReqNo intent extra, and lets the
 * user approve or reject it. Loading runs as a chain of callbacks. onCreate calls loadSummary,
 * whose reply fills cashList and runs setupViews. setupViews ends in refreshAll, which calls
 * loadUserInfo; that reply stores the balance in the session and calls loadCashList to fill the
 * payment list. Approval runs checkAmount, a confirm dialog and approveRequest, while rejection
 * runs a dialog and rejectRequest; on success both start ActMain and finish this screen. Most
 * labels switch between point and ticket wording depending on whether the session's cash unit code
 * equals "00000".
 */
package com.mivedor.uticket.ui.act.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.MyTopTitle;
import com.mivedor.uticket.ui.frag.point.UserCashListView2;

import app.common.ScreenTracker;
import app.common.ApiRequest;
import app.common.ResponseParser;
import app.common.PointFragment;
import app.common.SessionHelper;
import app.common.PayMethodAdapter;
import app.common.AppPrefs;
import app.common.ParamBuilder;
import app.common.Models.CheckedCash;
import app.common.Models.CashTransfer;
import app.common.Models.SvCash;
import app.common.Models.UserInfo;
import app.common.PointFormatter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActPointGivingTakingApproval extends Activity {

	// 사용자 정보
	private UserInfo userInfo = null;

	// 잔액 리스트
	private UserCashListView2 cashListView = null;

	/**
	 * Starts empty and is replaced by the parsed loadSummary reply; every later read uses only
	 * element 0, the request being shown.
	 */
	private ArrayList<CashTransfer> cashList = new ArrayList<CashTransfer>();

	// 현재 잔액
	private String formattedCash = null;

	// pointText
	private TextView priceText;

	// 현재 잔액 표시
	private TextView curCashText;

	// 버튼
	private Button confirmButton;

	private Button refuseButton;

	/**
	 * Toggled as a pair with paymentLayout by setPaymentVisible, which makes one of the two
	 * VISIBLE and the other GONE on each call.
	 */
	private RelativeLayout noneLayout;
	// 코인이 없을 경우에 표시

	private LinearLayout paymentLayout;
	// 코인이 있을 경우에 표시
	private ArrayList paymentCashList = null;
	// 결재 리스트로 사용될 리스트

	private ScrollView scrollView = null;
	// 메인 스크롤 뷰

	private PayMethodAdapter paymentAdapter = null;

	private ListView giftList;
	// 선물 목록이 출력되는 리스트

	private int requestNo = 0;
	private TextView reqNameText;

	private Intent intent = null;

	/**
	 * Kept as fields so each dialog's cancel button can dismiss the dialog that was assigned from
	 * builder.create just before show.
	 */
	AlertDialog confirmDialog, refuseDialog;
	/**
	 * Read from the cashTrReqCode extra. "00002" switches setupViews and loadCashList to the
	 * gift-list layout and a request-specific query; any other value, null included, takes the
	 * checked-balance path.
	 */
	private String cashReqCode;

	/**
	 * Tag values stored on expandButton; toggleExpand reads them to learn the list's current state
	 * and changes the list height and button image together with the tag.
	 */
	public static String TAG_EXPAND = "STATUS_EXPAND";
	public static String TAG_COLLAPSE = "STATUS_COLLAPSE";
	/**
	 * Lowest checked list position, recomputed by toggleExpand and kept between calls; it stays 0
	 * until a row is checked.
	 */
	int minChecked = 0;
	private ImageButton expandButton = null;
	// 상세 내역 토글 버튼
	private TextView tableTitleText;
	private TextView senderText;
	private TextView sendingPointText;

	/*******************************************************************************
	 * 관리자가 선택한 주문 코인의 개수가 요청한 주문 코인의 개수보다 부족할때 확인
	 * 
	 * @return
	 */
    public boolean checkAmount() {
        // Sums amount over the rows cashListView reports as checked and compares the sum with the
        // requested total parsed from priceText. When the selection falls short it shows a toast
        // and returns false. For priceText "1,500", checked amounts 1000 and 500 give 1500 and
        // return true; checking only 1000 shows the message and returns false.
        ArrayList<SvCash> sizeList = new ArrayList<SvCash>();

        ArrayList<CheckedCash> checkedList = cashListView.getCheckedCashList();
        CheckedCash counter;

        // 선택된 금액
        int checkedTotal = 0;

        // 요청한 금액
        int requestTotal = 0;

        // Commas are stripped before parsing. An empty field counts as a request of 0, which any
        // selection, even none, satisfies through the second branch.
        String requestTotalStr = priceText.getText().toString().replace(",", "");

        if (requestTotalStr.equals("") || requestTotalStr.length() == 0) {
            requestTotal = 0;
        } else {
            requestTotal = Integer.parseInt(requestTotalStr.replaceAll(",", ""));
        }

        for (int i = 0; i < checkedList.size(); i++) {
            counter = checkedList.get(i);

            checkedTotal += counter.amount;

            sizeList.add(new SvCash(counter.cashNo, counter.amount));
        }

        // The message defaults to the ticket wording and becomes the point wording only when the
        // session cash unit code is "00000"; both failing branches show the same toast.
        int checkedTotalAppend = R.string.str_msg_8_sheet;
        Resources checkedTotalRes;

        // An amount was requested but no row is checked.
        if (requestTotal > 0 && checkedTotal == 0) {
            checkedTotalRes = getResources();
            if (AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                checkedTotalAppend = R.string.str_msg_8;
            }
            Toast.makeText(this, checkedTotalRes.getString(checkedTotalAppend), Toast.LENGTH_SHORT).show();
            return false;
        } else if (requestTotal <= checkedTotal) {
            return true;

        } else {
            checkedTotalRes = getResources();
            if (AppPrefs.getUserSession(this).getCashUtCode().equals("00000")) {
                checkedTotalAppend = R.string.str_msg_8;
            }
            Toast.makeText(this, checkedTotalRes.getString(checkedTotalAppend), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

	/*******************************************************************************
	 * 처리할 결재 섹션을 보여준다.
	 * 
	 * @param visible
	 */
	public void setPaymentVisible(boolean visible) {
		// The balance after payment is userInfo.curCash minus the request's reqCash, so userInfo
		// and a non-empty cashList must already be loaded. For example, "5000" and 1200 give 3800,
		// formatted by formatNumberWithCommas.
		if (visible) {
			formattedCash = PointFormatter
					.formatNumberWithCommas(""
							+ (Integer.parseInt(userInfo.curCash) - cashList
									.get(0).reqCash));
			// 코인이 충분한 경우 처리 구간 표시

			paymentLayout.setVisibility(View.VISIBLE);
			noneLayout.setVisibility(View.GONE);

			curCashText.setText(formattedCash);
		} else {
			// 코인이 충분하지 않을 경우

			paymentLayout.setVisibility(View.GONE);
			// Besides swapping the layouts, this hides the approve button and the table title. The
			// true branch does not show them again.
			noneLayout.setVisibility(View.VISIBLE);

			confirmButton.setVisibility(View.GONE);
			tableTitleText.setVisibility(View.GONE);
		}
	}

	/**
	 * 요청한 결재 요약을 출력한다.
	 * 
	 * @param action
	 * @param manualRefresh
	 */
	public void loadSummary(final String action, final boolean manualRefresh) {
		// Fetches the request itself through id 1218, with the user number and requestNo as args
		// and limit 1, offset 0. A reply without a code field is parsed into cashList and drawn
		// through setupViews. A reply that carries a code goes to ApiRequest.showError and nothing
		// is drawn. Network failures and parse errors are only printed, so the screen then stays
		// unfilled.
		try {
			/** API 콜백 **/
			ApiRequest request = new ApiRequest(this, manualRefresh,
					new ApiRequest.ApiCallback() {
						@Override
						public void onFailure(IOException e) {
						}

						@Override
						public void onResponse(Response response) throws Exception {

							try {
								String responseBody = response.body().string();

								JSONObject obj = new JSONObject(responseBody);

								// Every callback in this class treats a non-null code field as a
								// server error and acts only on replies that lack one.
								if (!obj.isNull("code")) {
									// 데이터 호출에 성공하셨으나 에러코드가 있는경우
									int errCode = obj.getInt("code");
									String errCodeMsg = "";
									if (!obj.isNull("codeMsg")) {
										errCodeMsg = obj.getString("codeMsg");
									}

									ApiRequest.showError(errCode, errCodeMsg,
											ActPointGivingTakingApproval.this);

								} else {
									cashList = ResponseParser
											.parseCashTransferList(
													getResources(), obj);
									// Runs after each successful summary load. It rebinds all
									// views and listeners and then starts the refreshAll chain.
									setupViews(); // 결과값을 파싱한 후 뷰를
													// 그린다.
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appType",
					"ETSUS"));
			nameValuePairs.add(new BasicNameValuePair("authKey",
					AppPrefs.getUserSession(this).getAuthKey()));
			nameValuePairs.add(new BasicNameValuePair("limit", 1 + ""));
			nameValuePairs.add(new BasicNameValuePair("offset", 0 + ""));

			// 사용자 세션 번호
			String[] args = new String[] {
					String.valueOf(AppPrefs.getUserSession(this).getUserNo()),
					String.valueOf(requestNo) };

			request.method = action;

			request.send(1218, args, nameValuePairs, null, null);
			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 요청한 사용자의 정보를 출력한다.
	 * 
	 * @param action
	 * @param manualRefresh
	 */
	public void loadCashList(final String action, final boolean manualRefresh) {
	    // Fetches the user's cash list through id 1013 and decides what the lower half of the
	    // screen shows. For "00002" the list feeds the gift ListView. Otherwise, an empty list or
	    // a request larger than the session balance leads to setPaymentVisible(false). A request
	    // within the balance fills cashListView, with the requested total as its pay target.
	    try {
	        ApiRequest request = new ApiRequest(this, manualRefresh, new ApiRequest.ApiCallback() {
	            public void onFailure(IOException e) {
	            }

	            public void onResponse(Response response) throws Exception {
	                try {
	                    String responseBody = response.body().string();
	                    JSONObject obj = new JSONObject(responseBody);

	                    if (!obj.isNull("code")) {
	                        int errCode = obj.getInt("code");
	                        String errCodeMsg = "";
	                        if (!obj.isNull("codeMsg")) {
	                            errCodeMsg = obj.getString("codeMsg");
	                        }
	                        ApiRequest.showError(errCode, errCodeMsg, ActPointGivingTakingApproval.this);

	                        return;
	                    }

	                    paymentCashList = ResponseParser.parseCashList(ActPointGivingTakingApproval.this, obj);
	                    // The "00002" case is tested first, so it uses the adapter even when the
	                    // parsed list is null or empty.
	                    if ("00002".equals(cashReqCode)) {
	                        // 정액구매
	                        paymentAdapter = new PayMethodAdapter(
	                                ActPointGivingTakingApproval.this, paymentCashList, R.layout.pay_method_list_item3);
	                        giftList.setAdapter(paymentAdapter);

	                    } else if ((paymentCashList == null) || (paymentCashList.size() <= 0)) {
	                        setPaymentVisible(false);
	                        return;

	                    } else if (Integer.parseInt(priceText.getText().toString().replaceAll(",", "")) <= AppPrefs.getUserSession(ActPointGivingTakingApproval.this).getCurCash()) {
	                        setPaymentVisible(true);
	                        cashListView.setTotalPay(Integer.parseInt(priceText.getText().toString().replaceAll(",", "")));
	                        cashListView.addCashList(paymentCashList);
	                        cashListView.refresh();

	                        // Posted to run after the current message, once the list has been
	                        // filled. Setting the tag to TAG_EXPAND and clicking makes
	                        // toggleExpand take its collapse path, so the list opens shrunk to the
	                        // first checked row.
	                        new Handler().post(new Runnable() {
	                            public void run() {
	                                if (expandButton != null) {
	                                    expandButton.setTag(TAG_EXPAND);
	                                    expandButton.performClick();
	                                }
	                            }
	                        });

	                        return;

	                    } else {
	                        setPaymentVisible(false);
	                    }

	                } catch (JSONException e) {
	                    e.printStackTrace();

	                } catch (IOException e2) {
	                    e2.printStackTrace();
	                }
	            }
	        });

	        ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
	        nvp.add(new BasicNameValuePair("appType", "ETSUS"));
	        nvp.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
	        nvp.add(new BasicNameValuePair("offset", 0 + ""));

	        // The q value differs by request type. For "00002" it asks for this request's rows, so
	        // requestNo 42 gives "&cashTrReqNo=42"; other types send "trAble=Y". URLEncoder turns
	        // & and = into %26 and %3D.
	        String t = "";
	        if ("00002".equals(cashReqCode)) {
	            t += "&cashTrReqNo=" + requestNo;

	        } else {
	            t += "trAble=Y";
	        }
	        
	        nvp.add(new BasicNameValuePair("q", URLEncoder.encode(t, "UTF-8")));

	        String[] args = new String[] {
	                String.valueOf(AppPrefs.getUserSession(this).getUserNo())
	        };

	        request.method = action;

	        request.send(1013, args, nvp, null, null);
	        request.execute();

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Fetches the user record through id 1012 into userInfo. The field is replaced before the code
	 * check, so an error reply also overwrites it.
	 */
	public void loadUserInfo(final String action, final boolean manualRefresh) {
		/** API 콜백 **/
		ApiRequest request = new ApiRequest(this, manualRefresh,
				new ApiRequest.ApiCallback() {
					@Override
					public void onFailure(IOException e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(Response response) throws Exception {

						try {
							String responseBody = response.body().string();

							JSONObject obj = new JSONObject(responseBody);

							userInfo = ResponseParser.parseUserInfo(obj);

							if (!obj.isNull("code")) {
								// 데이터 호출에 성공하셨으나 에러코드가 있는경우
								int errCode = obj.getInt("code");
								String errCodeMsg = "";
								if (!obj.isNull("codeMsg")) {
									errCodeMsg = obj.getString("codeMsg");
								}

								ApiRequest.showError(errCode, errCodeMsg,
										ActPointGivingTakingApproval.this);

							} else {
								/** 포인트를 갱신해준다. **/
								AppPrefs
										.getUserSession(
												ActPointGivingTakingApproval.this)
										.setCurCash(Integer.parseInt(userInfo.curCash));
								// The session balance is set from userInfo.curCash before
								// loadCashList runs, because loadCashList compares the requested
								// amount against that session value.
								loadCashList("GET", true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

		String args[] = new String[] { String.valueOf(AppPrefs
				.getUserSession(this).getUserNo()) };

		request.method = action;
		// 회원 정보

		request.send(1012, args, null, null, null);
		request.execute();
	}

	/**
	 * 모든 화면을 업데이트 한다.
	 */
	public void refreshAll() {
		// Empties the list view and drops the cached payment list and formatted balance, then
		// restarts the loadUserInfo and loadCashList chain so the balance and choices are read
		// again. The null check matters only before setupViews has bound cashListView.
		if (cashListView != null) {
			cashListView.clear();
		}

		/** pointList 초기화 **/
		paymentCashList = null;
		formattedCash = null;

		loadUserInfo("GET", true);

	}

	public void approveRequest(final String action, final boolean manualRefresh) {
		// Sends the approval through id 1215. The checked rows become SvCash pairs of cashNo and
		// amount, and ParamBuilder.buildCashTrReqJson combines them with requestNo into the JSON
		// body. When reached from the approve dialog, checkAmount has already passed.
		try {
			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
			ArrayList<SvCash> sizeList = new ArrayList<SvCash>();

			ArrayList<CheckedCash> checkLv = cashListView.getCheckedCashList();
			CheckedCash counter3;

			for (int i = 0; i < checkLv.size(); i++) {
				counter3 = checkLv.get(i);

				sizeList.add(new SvCash(counter3.cashNo, counter3.amount));
			}

			ApiRequest request = new ApiRequest(this, manualRefresh,
					new ApiRequest.ApiCallback() {
						@Override
						public void onFailure(IOException e) {
						}

						@Override
						public void onResponse(Response response) throws Exception {

							try {
								String responseBody = response.body().string();

								JSONObject obj = new JSONObject(responseBody);

								if (!obj.isNull("code")) {
									// 데이터 호출에 성공하셨으나 에러코드가 있는경우
									int errCode = obj.getInt("code");
									String errCodeMsg = "";
									if (!obj.isNull("codeMsg")) {
										errCodeMsg = obj.getString("codeMsg");
									}

									ApiRequest.showError(errCode, errCodeMsg,
											ActPointGivingTakingApproval.this);

								} else {
									// Marks PointFragment for a reload, then brings up ActMain
									// with FLAG_ACTIVITY_SINGLE_TOP and extras asking it to move
									// to tab 1 and show "point".
									PointFragment.needReload = true;
									Intent intent = new Intent(ActPointGivingTakingApproval.this, ActMain.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

									intent.putExtra("isMoveTab", true);
									intent.putExtra("tabIdx", 1);
									intent.putExtra("show", "point");

									startActivity(intent);

									// The toast quotes priceText as displayed, for example
									// "(-1,200" followed by the unit and ")". Ticket wording is
									// used unless the cash unit code is "00000".
									String toastTitle = "";
									String toastUnit = "";

									if (!AppPrefs.getUserSession(
											ActPointGivingTakingApproval.this)
											.getCashUtCode()
											.equals("00000")) {
										toastTitle = getString(R.string.ticket);
										toastUnit = getString(R.string.sheet2);
									} else {
										toastTitle = getString(R.string.point);
										toastUnit = getString(R.string.point);
									}

									Toast.makeText(
											ActPointGivingTakingApproval.this,
											toastTitle
													+ " 요청을 승인하셨습니다."
													+ " (-"
													+ priceText.getText()
															.toString()
													+ toastUnit + ")",
											Toast.LENGTH_SHORT).show();

									// Finishing after startActivity leaves ActMain in front once
									// this screen closes.
									ActPointGivingTakingApproval.this.finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});

			nvp.add(new BasicNameValuePair("appType", "ETSUS"));

			nvp.add(new BasicNameValuePair("authKey", AppPrefs
					.getUserSession(this).getAuthKey()));
			String[] args = new String[] {
					String.valueOf(AppPrefs.getUserSession(this).getUserNo()) };

			request.method = action;

			request.send(1215, args, nvp, RequestBody
					.create(
							ApiRequest.JSON_MEDIA_TYPE,
							ParamBuilder.buildCashTrReqJson(requestNo,
									sizeList).toString()), null);
			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rejectRequest(final String action, final boolean manualRefresh) {
		// Sends the rejection through id 1219, with the user number and requestNo as args and an
		// empty form body. On success it follows the same return path as approveRequest, with a
		// rejection toast.
		try {
			FormBody.Builder body = new FormBody.Builder();

			ApiRequest request = new ApiRequest(this, manualRefresh,
					new ApiRequest.ApiCallback() {
						@Override
						public void onFailure(IOException e) {
						}

						@Override
						public void onResponse(Response response) throws Exception {

							try {
								String responseBody = response.body().string();

								JSONObject obj = new JSONObject(responseBody);

								if (!obj.isNull("code")) {
									// 데이터 호출에 성공하셨으나 에러코드가 있는경우
									int errCode = obj.getInt("code");
									String errCodeMsg = "";

									if (!obj.isNull("codeMsg")) {
										errCodeMsg = obj.getString("codeMsg");
									}

									ApiRequest.showError(errCode, errCodeMsg,
											ActPointGivingTakingApproval.this);

								} else {
									PointFragment.needReload = true;
									Intent intent = new Intent(ActPointGivingTakingApproval.this, ActMain.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

									intent.putExtra("isMoveTab", true);
									intent.putExtra("tabIdx", 1);
									intent.putExtra("show", "point");

									startActivity(intent);

									Toast.makeText(
											ActPointGivingTakingApproval.this,
											!AppPrefs.getUserSession(
													ActPointGivingTakingApproval.this)
													.getCashUtCode()
													.equals("00000") ? "식권 요청을 거절하셨습니다."
													: "포인트 요청을 거절하셨습니다.",
											Toast.LENGTH_SHORT).show();

									ActPointGivingTakingApproval.this.finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});

			ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("appType", "ETSUS"));
			nvp.add(new BasicNameValuePair("authKey", AppPrefs
					.getUserSession(this).getAuthKey()));
			String[] args = new String[] {
					String.valueOf(AppPrefs.getUserSession(this).getUserNo()),
					String.valueOf(requestNo), };

			request.method = action;

			request.send(1219, args, nvp, body.build(), null);

			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************************************************
	 * 뷰 셋팅
	 */
	public void setupViews() {
		// Binds every view, then fills the labels by request type. "00002" shows the gift list and
		// hides both action buttons; other types hide the gift list and wire up the expandable
		// checked list. It needs tableTitleText from onCreate and a non-empty cashList, and it
		// ends by calling refreshAll.
		MyTopTitle t = ((MyTopTitle) findViewById(R.id.ly_Top));
		t.setLeftButton(R.drawable.t_back_new,
				new View.OnClickListener() {
					public void onClick(View v) {
						ActPointGivingTakingApproval.this.finish();
					}
				});

		cashListView = (UserCashListView2) findViewById(R.id.listView);
		expandButton = ((ImageButton) findViewById(R.id.iBtn_Expand));
		priceText = ((TextView) findViewById(R.id.tv_Price));
		scrollView = ((ScrollView) findViewById(R.id.sv_main));
		reqNameText = ((TextView) findViewById(R.id.tv_reqNm));
		curCashText = ((TextView) findViewById(R.id.tv_CurCash));

		confirmButton = ((Button) findViewById(R.id.btnConfirm));
		refuseButton = ((Button) findViewById(R.id.btnRefuse));

		noneLayout = ((RelativeLayout) findViewById(R.id.ry_none));
		paymentLayout = ((LinearLayout) findViewById(R.id.ly_payment));
		senderText = (TextView) findViewById(R.id.tv_Sender);
		sendingPointText = (TextView) findViewById(R.id.tv_Sending_Point);

		giftList = ((ListView) findViewById(R.id.m_GiftList));

		// A single listener serves both action buttons; buttonClickListener tells approve and
		// reject apart by view id.
		expandButton.setOnClickListener(this.expandClickListener);

		confirmButton.setOnClickListener(this.buttonClickListener);
		refuseButton.setOnClickListener(this.buttonClickListener);

		if (cashReqCode != null && cashReqCode.equals("00002")) {
			// 코드값이 정액권 구매일경우

			if (!AppPrefs.getUserSession(this).getCashUtCode()
					.equals("00000")) {
				t.setTitleName(getString(R.string.str_msg_21_sheet));
				senderText.setText(getString(R.string.sender2));
				sendingPointText.setText(getString(R.string.sending_sheet));
				tableTitleText.setText(getString(R.string.str_msg_23_sheet));
				((TextView) findViewById(R.id.tvUnit))
						.setText(getString(R.string.sheet2));
			} else {
				t.setTitleName(getString(R.string.str_msg_21));
				senderText.setText(getString(R.string.sender2));
				sendingPointText.setText(getString(R.string.sending_point));
				tableTitleText.setText(getString(R.string.str_msg_23));
			}

			/** 정액권 구매일 경우 리스트를 보여준다. **/
			giftList.setVisibility(View.VISIBLE);

			// The requester line is usrNm followed by hpNum in parentheses. " / " plus usrPart
			// plus " 님" is appended only when usrPart is non-empty.
			if (cashList != null) {
				// 아이템 정보
				String itemInfo = cashList.get(0).reqUsr.usrNm + " ("
						+ cashList.get(0).reqUsr.hpNum + ")";

				if (cashList.get(0).reqUsr.usrPart != null
						&& !cashList.get(0).reqUsr.usrPart.equals("")) {
					itemInfo += " / " + cashList.get(0).reqUsr.usrPart + " 님";
				}
				reqNameText.setText(itemInfo);
				priceText.setText(PointFormatter.formatNumberWithCommas("" + cashList.get(0).reqCash));
			}

			/** 승인하기, 거절하기 버튼을 보이지 않게 한다. **/
			confirmButton.setVisibility(View.GONE);
			refuseButton.setVisibility(View.GONE);

		} else {
			// 코드값이 포인트 구매일경우

			if (!AppPrefs.getUserSession(this).getCashUtCode()
					.equals("00000")) {
				((TextView) findViewById(R.id.tvUnit))
						.setText(getString(R.string.sheet2));
				t.setTitleName(getString(R.string.str_msg_24_sheet));
				sendingPointText.setText("요청한 식권");
				tableTitleText.setText("식권 선택");
				((TextView) findViewById(R.id.tvTitleCurCash))
						.setText(getString(R.string.total_remain_ticket));
				((TextView) findViewById(R.id.tvCurCashUnit))
						.setText(getString(R.string.sheet2));
			} else {
				t.setTitleName(getString(R.string.str_msg_24));
			}

			/** 포인트 구매일 경우 상세정보 리스트를 보여주지 않는다. **/
			giftList.setVisibility(View.GONE);

			/** 상세 리스트 클릭 이벤트 처리 **/
			cashListView
					.setContentViewClickListener(new UserCashListView2.ContentClickListener() {

						// Tapping row content calls toggleExpand with isButtonClick false. That
						// recomputes the collapsed height from the checked rows while keeping the
						// current expand state.
						@Override
						public void onContentClick() {
							toggleExpand(expandButton, false);
						}
					});

			/** 펼치지 않고 시작 **/
			expandButton.setTag(TAG_COLLAPSE);

			if (cashList != null) {
				// 아이템 정보

				String itemInfo = cashList.get(0).reqUsr.usrNm + " ("
						+ cashList.get(0).reqUsr.hpNum + ")";

				if (cashList.get(0).reqUsr.usrPart != null
						&& !cashList.get(0).reqUsr.usrPart.equals("")) {
					itemInfo += " / " + cashList.get(0).reqUsr.usrPart + " 님";
				}

				reqNameText.setText(itemInfo);
				priceText.setText(PointFormatter.formatNumberWithCommas("" + cashList.get(0).reqCash));
			}
			// Shows the session balance minus the request before loadCashList runs;
			// setPaymentVisible(true) later overwrites it with a value computed from userInfo.
			curCashText.setText(PointFormatter.formatNumberWithCommas(""
					+ (AppPrefs.getUserSession(this).getCurCash() - cashList.get(0).reqCash)));
		}

		refreshAll();

	}

	/*****************************************************************************************************************************************************************************************
	 * More 버튼을 눌렀을때 일어날 상세 정보 Animation 에 대한 처리
	 * 
	 * @param v
	 * @param isButtonClick
	 */
	public void toggleExpand(final View v, final boolean isButtonClick) {
		// Resizes cashListView between one row tall and up to three rows tall. The collapsed
		// height is the height of the row at minChecked, the first checked position. The expanded
		// height covers up to three rows from the first visible one, minus 3. A button click flips
		// the state through the tag; otherwise the current state is only applied again.
		final int selectedPos;
		final int originalMin = minChecked;

		final int collapsedHeight;
		final int expandedHeight;

		// At most three rows. With 2 rows in the list, for example, the expanded height covers 2.
		int currentHeightTimes = 3;

		if (v == null) {
			return;
		}

		if (cashListView.getCount() < 3) {
			currentHeightTimes = cashListView.getCount();
		}

		String curTag = (String) v.getTag();

		// Finds the lowest position among checked rows; checked positions 4 and 2 give minChecked
		// 2. With nothing checked, the previous value is kept.
		if (cashListView.getCheckedCashList() != null
				&& cashListView.getCheckedCashList().size() > 0) {
			minChecked = cashListView.getCheckedCashList().get(0).position;

			for (int i = 0; i < cashListView.getCheckedCashList().size(); i++) {
				if (cashListView.getCheckedCashList().get(i).position < minChecked) {
					minChecked = cashListView.getCheckedCashList().get(i).position;
				}
			}
		}

		collapsedHeight = cashListView.getHeightOf(minChecked,
				1);
		int h = cashListView.getHeightOf(
				cashListView.getFirstVisiblePosition(), currentHeightTimes);

		expandedHeight = h - 3;

		selectedPos = minChecked;

		if (isButtonClick == true) {
			if (curTag.equals(TAG_EXPAND)) {
				// 닫기

				((ImageButton) v).setImageResource(R.drawable.b_down2);

				android.view.ViewGroup.LayoutParams params = cashListView
						.getLayoutParams();

				params.height = collapsedHeight;

				cashListView.setLayoutParams(params);
				cashListView.requestLayout();

				cashListView.setVerticalScrollBarEnabled(false);

			} else {
				((ImageButton) v).setImageResource(R.drawable.b_up2);

				android.view.ViewGroup.LayoutParams params = cashListView
						.getLayoutParams();

				params.height = expandedHeight;
				cashListView.setLayoutParams(params);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(true);

			}

			// On collapse, the selection jump, the disabling and the tag change are posted to run
			// after the current message. The list stays disabled while collapsed and is enabled
			// again on expand.
			if (curTag.equals(TAG_EXPAND)) {
				(new Handler()).post(new Runnable() {
					public void run() {
						cashListView.setSelection(selectedPos);
						cashListView.setEnabled(false);

						v.setTag(TAG_COLLAPSE);
					}
				});

			} else {
				cashListView.setEnabled(true);

				v.setTag(TAG_EXPAND);
			}

		} else {
			// 버튼을 누르지 않았을때 동작

			if (curTag.equals(TAG_COLLAPSE)) {

				((ImageButton) v).setImageResource(R.drawable.b_down2);

				android.view.ViewGroup.LayoutParams params = cashListView
						.getLayoutParams();

				params.height = collapsedHeight;
				cashListView.setLayoutParams(params);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(false);

				(new Handler()).post(new Runnable() {
					public void run() {

						// When the first checked position is above 1, minChecked keeps its new
						// value; at 0 or 1 it goes back to the value it had on entry.
						if (selectedPos > 1) {

						} else {
							if (minChecked != originalMin) {
								minChecked = originalMin;
							}
						}

						cashListView.setSelection(selectedPos);
						cashListView.setEnabled(false);
						v.setTag(TAG_COLLAPSE);

					}
				});

			} else {
				((ImageButton) v).setImageResource(R.drawable.b_up2);

				android.view.ViewGroup.LayoutParams params = cashListView
						.getLayoutParams();
				params.height = expandedHeight;
				cashListView.setLayoutParams(params);
				cashListView.requestLayout();
				cashListView.setVerticalScrollBarEnabled(true);

			}

		}

	}

	/**
	 * Asks for confirmation before calling rejectRequest with "PUT"; cancel only dismisses. The
	 * message uses ticket wording unless the cash unit code is "00000".
	 */
	public void showRejectDialog() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notification);
		builder.setMessage(!AppPrefs.getUserSession(this).getCashUtCode()
				.equals("00000") ? R.string.str_msg_34_sheet
				: R.string.str_msg_34);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rejectRequest("PUT", true);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refuseDialog.dismiss();
					}
				});
		refuseDialog = builder.create();

		// Gives the window a transparent background and 0.8 dim. getWindow is called after create
		// and before show.
		refuseDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		refuseDialog.getWindow().setDimAmount(0.8f);

		refuseDialog.show();
	}

	/**
	 * 결재승인 다이얼로그
	 */
	public void showApproveDialog() {
		// Built the same way as showRejectDialog, except that OK calls approveRequest with "POST".
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.notification);
		builder.setMessage(!AppPrefs.getUserSession(this).getCashUtCode()
				.equals("00000") ? R.string.str_msg_33_sheet
				: R.string.str_msg_33);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						approveRequest("POST", true);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmDialog.dismiss();
					}
				});
		confirmDialog = builder.create();

		confirmDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		confirmDialog.getWindow().setDimAmount(0.8f);
		confirmDialog.show();
	}

	View.OnClickListener expandClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleExpand(v, true);
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnRefuse:
				showRejectDialog();
				break;

			// Approval is gated by checkAmount, so the confirm dialog opens only when the checked
			// rows cover the requested amount. Rejection has no such check.
			case R.id.btnConfirm:
				if (checkAmount()) {
					// 포인트가 부족하지 않을 경우에만 표기
					showApproveDialog();
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_point_giving_taking_approval);

		intent = getIntent();

		// requestNo defaults to 0 when the extra is missing. It goes out with the summary,
		// approval and rejection calls, and with the list query for "00002".
		requestNo = intent.getIntExtra("cashTrReqNo", 0);
		cashReqCode = intent.getStringExtra("cashTrReqCode");

		// Looked up here because setupViews, which runs later from the summary callback, writes to
		// it without looking it up.
		tableTitleText = (TextView) findViewById(R.id.tv_TableTitle);

		// 화면을 보여줌
		loadSummary("GET", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker
		        .trackScreen(this, R.string.screen_point_request_approval);

		// A return code other than -1 from SessionHelper is passed back to it on each resume.
		int flag = SessionHelper.getReturnCode(this);
		if (flag != -1) {
			SessionHelper
				.handleReturnCode(this, flag);
		}
	}

}
