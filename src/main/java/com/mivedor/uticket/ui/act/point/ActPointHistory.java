/*
 * Loads one stored-value record and shows its details as a ListView header, with that record's
 * usage history paged in below. onCreate calls initViews, which takes cashSvNo from the intent and
 * calls requestDetail (API 1208). That response fills pointInfo and calls bindHeader, which builds
 * the header, attaches the adapter and scroll listener, and sends the first requestHistory (API
 * 1207). Each history response sets totalCount and appends rows to items. The scroll listener asks
 * for the next page with items.size() as the offset, so bindHeader must run only after pointInfo
 * and topTitle are set.
 */
package com.mivedor.uticket.ui.act.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.Models;
import app.common.PointFormatter;
import app.common.TicketHistoryAdapter;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActPointHistory extends BaseActivity {
	private Models.Cash pointInfo;
	/**
	 * Shared by the adapter and requestHistory; its size is the offset sent for the next page.
	 */
	public ArrayList items = new ArrayList();
	public TicketHistoryAdapter adapter;
	private ListView historyList;
	private RelativeLayout noneLayout;
	private MyTopTitle topTitle;
	private TextView chargeTypeText;
	private TextView chargePointText;
	private TextView enablePointText;
	private TextView regDateText;
	private TextView expiryDateText;
	private TextView enableTimeText;
	private TextView enableDayText;
	private TextView enableShopText;
	private LinearLayout enableShopLayout;
	private LinearLayout enableDayLayout;
	private LinearLayout enableTimeLayout;
	/**
	 * The lastItem value that last triggered a page request, kept so the same scroll position does
	 * not send it twice; starts at 0.
	 */
	private int lastRequestedOffset;
	/**
	 * Server total from the latest history response; paging stops once items.size() reaches it.
	 */
	private int totalCount;

	/**
	 * Read from the intent in initViews, then overwritten from pointInfo in bindHeader; both
	 * requests send it as the second placeholder value.
	 */
	private int cashSvNo = 0;
	/**
	 * Runs from requestDetail's response after pointInfo is parsed and uses topTitle, so initViews
	 * must already have run; the header is inflated with no parent because the ListView adopts it
	 * as a header.
	 */
	void bindHeader() {

		cashSvNo = pointInfo.cashSvNo;

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.header_item_point_history, null, false);
		chargeTypeText = (TextView) view.findViewById(R.id.tvChargeType);
		chargePointText = (TextView) view.findViewById(R.id.tvChargePoint);
		enablePointText = (TextView) view.findViewById(R.id.tvEnablePoint);
		expiryDateText = (TextView) view.findViewById(R.id.tvExpiryDate);
		regDateText = (TextView) view.findViewById(R.id.tvRegDate);
		enableTimeText = (TextView) view.findViewById(R.id.tvEnable_time);
		enableDayText = (TextView) view.findViewById(R.id.tvEnable_day);
		enableShopText = (TextView) view.findViewById(R.id.tvEnable_shop);
		enableDayLayout = (LinearLayout) view.findViewById(R.id.lay_Enable_day);
		enableTimeLayout = (LinearLayout) view.findViewById(R.id.lay_Enable_time);
		enableShopLayout = (LinearLayout) view.findViewById(R.id.lay_Enable_shop);
		TextView txtTitleChargePoint = (TextView) view.findViewById(R.id.txtTitleChargePoint);
		TextView txtChargeDateTitle = (TextView) view.findViewById(R.id.txtChargeDateTitle);

		// When the session's cash code differs from "00000" and both cash flags are "Y", the
		// header labels and screen title switch to the ticket/sheet wording.
		if(AppPrefs.getUserSession(ActPointHistory.this).getCashUtCode().equals("00000")==false
				&&AppPrefs.getUserSession(ActPointHistory.this).getCashYn().equals("Y")
				&&AppPrefs.getUserSession(ActPointHistory.this).getDirCashYn().equals("Y")) {
			TextView txt_won1 = (TextView) view.findViewById(R.id.txt_won1);
			TextView txt_won2 = (TextView) view.findViewById(R.id.txt_won2);
			TextView txtTitleEnablePoint = (TextView) view.findViewById(R.id.txtTitleEnablePoint);
			txt_won1.setText(getString(R.string.sheet2));
			txt_won2.setText(getString(R.string.sheet2));
			txtTitleChargePoint.setText(getString(R.string.charge_ticket));
			txtTitleEnablePoint.setText(getString(R.string.enable_ticket));
			txtChargeDateTitle.setText(getString(R.string.charge_date_sheet));
			topTitle.setTitleName(getString(R.string.ticket_details_of_usage));
		}

		// A positive cashTrReqNo marks a gifted record: the sender row shows "name (phone)", plus
		// " / part" when usrPart is non-empty, along with the gift icon; otherwise that row is
		// hidden.
		if(pointInfo.cashTrReqNo>0)
		{
			txtTitleChargePoint.setText("선물 식권");
			txtChargeDateTitle.setText(getString(R.string.str_msg_20));

			TextView tv_DearName = (TextView) view.findViewById(R.id.tv_DearName);
			String dearName = pointInfo.reqUsr.usrNm + " ("+pointInfo.reqUsr.hpNum+")";
			String deaMemo = pointInfo.reqUsr.usrPart;
			if(deaMemo!=null&&!deaMemo.equals("")) {
				dearName += " / "+pointInfo.reqUsr.usrPart;
			}
			tv_DearName.setText(dearName);
			tv_DearName.setVisibility(View.VISIBLE);
			LinearLayout ly = (LinearLayout) view.findViewById(R.id.ly_DearName);
			ly.setVisibility(View.VISIBLE);
			ImageView img_gift = (ImageView) view.findViewById(R.id.img_gift);
			img_gift.setVisibility(View.VISIBLE);

		} else {
			LinearLayout ly = (LinearLayout) view.findViewById(R.id.ly_DearName);
			ly.setVisibility(View.GONE);
		}


		chargeTypeText.setText(pointInfo.cashPuNm);
		chargePointText.setText(PointFormatter.formatNumberWithCommas(pointInfo.svCash));
		enablePointText.setText(PointFormatter.formatNumberWithCommas(pointInfo.avCash));
		String days="";
		if(pointInfo.useDay!=null) {
			// Every day allowed plus holidays allowed means no restriction, so the day row is
			// hidden.
			if (pointInfo.useDay.equals("1111111") && pointInfo.hdayYn==true) {
				enableDayLayout.setVisibility(View.GONE);
			}
			else {
				enableDayLayout.setVisibility(View.VISIBLE);
				// Each digit above 0 adds that day's name in Sunday-first order, e.g. "0111110"
				// gives "월, 화, 수, 목, 금".
				for (int i = 0; i< pointInfo.useDay.length(); i++) {
					// 각 자리는 일요일부터 차례로 요일 하나의 사용 가능 여부를 뜻한다
					if (Integer.parseInt("" + pointInfo.useDay.charAt(i)) > 0) {
						if (days.length() > 0) {
							days+= ", ";
						}
						switch (i) {
							case 0:
								days+= "일";
								break;
							case 1:
								days+= "월";
								break;
							case 2:
								days+= "화";
								break;
							case 3:
								days+= "수";
								break;
							case 4:
								days+= "목";
								break;
							case 5:
								days+= "금";
								break;
							case 6:
								days+= "토";
								break;
						}
					}
				}
			}
		}
		else if(pointInfo.hdayYn==false){
			days = "일, 월, 화, 수, 목, 금, 토";
		}
		else{
			enableDayLayout.setVisibility(View.GONE);
		}

		String enableDays = days;
		// The holiday usable/not usable text is appended even when days is empty.
		enableDays = enableDays + " " + getString(pointInfo.hdayYn ? R.string.hday_useable : R.string.hday_no_useable) ;

		enableDayText.setText(enableDays);

		// Compares the formatted string, so a zero balance shows red and any other balance orange.
		if (PointFormatter.formatNumberWithCommas(pointInfo.avCash).equals("0"))
			enablePointText.setTextColor(getResources().getColor(R.color.p_red2));
		else
			enablePointText.setTextColor(getResources().getColor(R.color.p_orange3));

		// Both times must have at least two characters; a colon goes after the hour, e.g. "0930"
		// and "1800" become "09:30 ~ 18:00".
		if (pointInfo.startHi != null && pointInfo.endHi != null) {
			enableTimeLayout.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer(pointInfo.startHi);
			sb.insert(2, ":");
			StringBuffer sb2 = new StringBuffer(pointInfo.endHi);
			sb2.insert(2, ":");
			enableTimeText.setText(sb  + " ~ " + sb2);
		}
		else {
			enableTimeLayout.setVisibility(View.GONE);
		}

		String validData ="";
		// A start value that is null, empty or "0" shows only the empty-string resource; the end
		// is tested the same way and, when missing, is replaced by that resource after "~".
		if (pointInfo.startDay != null && pointInfo.startDay.length() > 0 && !pointInfo.startDay.equals("0")) {
			if (pointInfo.endDay != null && pointInfo.endDay.length() > 0 && !pointInfo.endDay.equals("0"))
				validData = pointInfo.startDay + " ~ " + pointInfo.endDay;
			else
				validData = pointInfo.startDay + " ~ " + getString(R.string.empty);
		}
		else
			validData =  getString(R.string.empty);
		expiryDateText.setText(validData);

		regDateText.setText(pointInfo.svDt);

		// A positive store count shows "N" plus the unit, zero hides the row, and a negative count
		// shows the "all" text.
		if (pointInfo.strCnt > 0) {
			enableShopLayout.setVisibility(View.VISIBLE);
			enableShopText.setText("" + pointInfo.strCnt + getResources().getString(R.string.ea));
		} else if (pointInfo.strCnt >= 0){
			enableShopLayout.setVisibility(View.GONE);
		}
		else{
			enableShopLayout.setVisibility(View.VISIBLE);
			enableShopText.setText( getResources().getString(R.string.all));
		}

		// These views come from the activity layout, not from the header.
		historyList = (ListView) findViewById(R.id.listHistory);
		noneLayout = (RelativeLayout) findViewById(R.id.none_layout);
		adapter = new TicketHistoryAdapter(ActPointHistory.this, items, R.layout.item_point_history);
		// 페이징 기능을 위해 상단에 상세 내용을 보여줄 뷰를 헤더로 설정한다
		historyList.addHeaderView(view);
		historyList.setAdapter(adapter);
		historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getId() == R.id.listHistory) {
					// 저장된 전체 카운트와 현재 등록된 카운트가 같으면 더 이상 처리하지 않는다
					if (totalCount == items.size())
						return;

					final int lastItem = firstVisibleItem + visibleItemCount;
					// 스크롤이 발생할때 마지막 데이터가 포함되었을 경우를 체크하여 데이터를 불러온다
					if (lastItem == totalItemCount) {
							// 마지막에 요청한 데이터의 시작위치와 같으면
							// 동일한 데이터를 한번더 요청하므로 처리하지 않는다
							if (lastRequestedOffset == lastItem)
								return;

							lastRequestedOffset = lastItem;
							// 다음 데이터를 불러온다
							requestHistory("GET", true);
					}
				}
			}
		});

		// The first page must be requested here, because the listener returns early while
		// totalCount and items.size() are both 0.
		requestHistory("GET", true);

	}
	/**
	 * Sends API 1207 with the user number and cashSvNo as placeholders and pages of 20 starting at
	 * items.size().
	 */
	public void requestHistory(String methodName, boolean showProgress) {
		ApiRequest request = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
			}
			@Override
			public void onResponse(Response response) throws Exception {
				try {
					JSONObject json = new JSONObject(response.body().string());

					// totalCount is replaced on every response and the empty view follows it; the
					// adapter is notified even when no rows arrive.
					int totalCountTemp1 = ResponseParser.getTotalCount(json);
					ArrayList addlist = ResponseParser.parseCashHistoryList(ActPointHistory.this.getResources(), json);
					totalCount = totalCountTemp1;
					updateEmptyView(totalCountTemp1);
					if (addlist.size() > 0)
						items.addAll(addlist);
					adapter.notifyDataSetChanged();

				} catch (org.json.JSONException | IOException e) {
					e.printStackTrace();
				}
			}
		});

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("appType", "ETSUS"));
		params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
		// Offsets run 0, 20, 40 as pages are appended.
		params.add(new BasicNameValuePair("offset", "" + items.size())); // 마지막 등록된 카운트를 파라미터로 입력한다
		params.add(new BasicNameValuePair("limit", "20"));

		String[] placeholderValues = {AppPrefs.getUserSession(this).getUserNo()+"",cashSvNo+""};
		request.method = methodName;
		request.send(1207,placeholderValues, params, null, null);

		request.execute();
	}
	/**
	 * Sets the title and back button, then reads cashSvNo (0 when the extra is missing) and starts
	 * the detail request that leads to bindHeader.
	 */
	void initViews() {
		topTitle = (MyTopTitle) findViewById(R.id.header);
		topTitle.setTitleName(getString(R.string.point_details_of_usage));

		topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		cashSvNo = intent.getIntExtra("cashSvNo",0);
		requestDetail("GET", true);
	}
	/**
	 * Sends API 1208 with the same placeholders and no paging; if the body or JSON fails, the
	 * error is only printed and the header and list are never built.
	 */
	public void requestDetail(String methodName, boolean showProgress) {
		ApiRequest request = new ApiRequest(this, showProgress, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
			}
			@Override
			public void onResponse(Response response) throws Exception {

				try {
					JSONObject json = new JSONObject(response.body().string());

					pointInfo = ResponseParser.parseCash(ActPointHistory.this, json);
					bindHeader();


				} catch (org.json.JSONException | IOException e) {
					e.printStackTrace();
				}
			}
		});

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("appType", "ETSUS"));
		params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

		String[] placeholderValues = {AppPrefs.getUserSession(this).getUserNo()+"",cashSvNo+""};
		request.method = methodName;
		request.send(1208,placeholderValues, params, null, null);

		request.execute();

	}


	/**
	 * The placeholder layout shows only when the server total is 0.
	 */
	void updateEmptyView(int totalCount) {
		noneLayout.setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_history);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recorded on every resume, not just on creation.
		ScreenTracker.trackScreen(this, R.string.screen_point_use_history);
	}

}
