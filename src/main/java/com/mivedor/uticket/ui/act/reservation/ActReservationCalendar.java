/*
 * Shows a month calendar for picking a reservation date at one store, then passes the choice on to
 * ActReservationTime. onCreate reads the store, cart and price extras and draws an unmarked
 * calendar, then requests server time (API 1026). That response sets todayDate and the current
 * hour and minute, then requests the store's dates and times (API 2110). If either list is empty
 * the screen closes; otherwise initCalendarView redraws it with the available days marked. A tap
 * on an available day opens the time screen with request code 1111, and an OK result from it is
 * passed back to this screen's caller.
 */
package com.mivedor.uticket.ui.act.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.BaseActivity2;
import app.common.Models;
import app.common.ParamParser;
import app.common.ResponseParser;
import app.common.AppPrefs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActReservationCalendar extends BaseActivity2 implements View.OnClickListener {
	private Models.StoreSummary storeInfo;
	private ArrayList cartList;
	private int year;
	private int month;
	private String totalPrice;
	private TextView monthText;
	private View prevButton;
	private View nextButton;
	private ArrayList dayCells = new ArrayList();
	private String selectedDate;
	private String todayDate;
	/**
	 * Holds "yyyyMMdd" strings, compared for exact equality with day-cell tags.
	 */
	private ArrayList availableDates = new ArrayList(); // 선택된 가게의 예약 가능한 날짜들
	/**
	 * "HHmm" strings, passed to the time screen whole or filtered for today.
	 */
	private ArrayList availableTimes = new ArrayList();
	/**
	 * Taken from server time and used only to filter today's times.
	 */
	private int currentHour;
	private int currentMinute;

	/**
	 * Linear scan with exact string match; returns false while the list is empty.
	 */
	private boolean isAvailableDate(String dateStr) {
		boolean isAvailable = false;
		for (int i = 0; i < availableDates.size(); i++) {
			String availDate = (String) availableDates.get(i);
			if (dateStr.equals(availDate)) {
				isAvailable = true;
				break;
			}
		}

		return isAvailable;
	}

	/**
	 * today is read from the device date before cal is moved, so in each displayed month the cell
	 * with that day number becomes the table's tag.
	 */
	private void drawCalendar() {
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_MONTH);

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		monthText.setText(String.format("%04d년 %02d월", year, month));

		int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Offset of day 1 with Sunday as column 0: a month starting on Wednesday gives DAY_OF_WEEK
		// 4 and p 3, so a 31-day month fills cells 3 to 33; dayCells needs at least p + max cells.
		int p = cal.get(Calendar.DAY_OF_WEEK) - 1;

		// Hides every cell first so cells from a longer or differently aligned month do not stay
		// visible.
		for (int i = 0; i < dayCells.size(); i++) {
			((View) dayCells.get(i)).setVisibility(View.INVISIBLE);
		}

		String calstr = ParamParser.formatDate(cal.getTimeInMillis(),
				"yyyyMM");
		for (int i = p, count = 0; i < p + max; i++) {
			View view = (View) dayCells.get(i);
			view.setVisibility(View.VISIBLE);

			TextView dayView = (TextView) view.findViewById(R.id.tvDay);
			TextView infoText = (TextView) view.findViewById(R.id.tvInfo);
			dayView.setText(String.valueOf(count + 1));

			if (today == (count + 1)) {
				TableLayout layout = (TableLayout) findViewById(R.id.tlCalendar);
				layout.setTag(view);
			}

			// The "yyyyMMdd" tag is what onClick reads and what the availability check matches.
			view.setTag(String.format("%s%02d", calstr, count + 1));
			if(isAvailableDate(String.format("%s%02d", calstr, count + 1))==true){
				infoText.setVisibility(View.VISIBLE);
			}
			else {
				infoText.setVisibility(View.INVISIBLE);
			}
			count++;
		}

	}
	/**
	 * Keeps only times strictly after the server's current minute; at 12:30, "1230" is dropped and
	 * "1240" and "1300" are kept. Each entry needs at least four digits.
	 */
	private ArrayList filterFutureTimes(ArrayList pTimeArr) {
		ArrayList returnArr = new ArrayList();
		//시간 포맷은 hhmm
		for (int a = 0; a < pTimeArr.size(); a++) {
			int hour = Integer.parseInt(((String)pTimeArr.get(a)).substring(0,2));
			int minute =  Integer.parseInt(((String)pTimeArr.get(a)).substring(2,4));

			if (hour > currentHour || (hour == currentHour && minute > currentMinute)) {
				returnArr.add((String)pTimeArr.get(a));
			}
		}
		return returnArr;
	}

	/**
	 * Resets to the device's current month, then collects every cell from each table row after the
	 * first into dayCells, with this activity as their click listener.
	 */
	private void initCalendarView() {
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});

		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		monthText = (TextView) findViewById(R.id.tv_month);
		monthText.setText(String.format("%04d년 %02d월", year, month));

		TableLayout layout = (TableLayout) findViewById(R.id.tlCalendar);

		TableRow row;
		View items;

		for (int i = 1; i < layout.getChildCount(); i++) {
			row = (TableRow) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				items = row.getChildAt(j);
				items.setVisibility(View.INVISIBLE);
				items.setOnClickListener(this);
				this.dayCells.add(items);
			}
		}

		drawCalendar();
		prevButton = findViewById(R.id.bt_prev);
		nextButton = findViewById(R.id.bt_next);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

	}
	/**
	 * Sends API 2110 with the store number. A non-null "code" in the reply is treated as an error
	 * and shown; otherwise the parser returns dates at index 0 and times at index 1.
	 */
	private void requestAvailableDates() {
		try {

			ApiRequest request = new ApiRequest(
					ActReservationCalendar.this,
					true, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
					Toast.makeText(ActReservationCalendar.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) {
					try {
						JSONObject json = new JSONObject(response.body().string());
						int code = 0;
						String codeMsg = "";

						if (!json.isNull("code")) {
							code = json.getInt("code");
							codeMsg = json.isNull("codeMsg") == false?json.getString("codeMsg"):"";

							ApiRequest.showError(code,codeMsg, ActReservationCalendar.this);

						}
						else {
							ArrayList<ArrayList<String>> result = ResponseParser.parseReservationDays(json);
							availableDates = result.get(0); // 예약 가능일
							availableTimes = result.get(1); // 예약 가능 시간
							// 예약 가능일이나 예약 가능 시간이 없으면 에러메세지 뜬 후 종료
							if((availableDates != null && availableDates.size() < 1) || (availableTimes != null && availableTimes.size() < 1)){
								Toast.makeText(ActReservationCalendar.this, R.string.valid_reservation_impossible_date1, Toast.LENGTH_SHORT).show();
								finish();
							}else {
								initCalendarView();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("appType", "ETSUS"));
			postParams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			String[] placeholderValues = {"" + storeInfo.strNo};
			request.method = "GET";
			request.send(2110, placeholderValues, postParams, null, null);
			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Sends API 1026 without a progress dialog, formats the timestamp in the device time zone as
	 * "yyyyMMdd HH:mm", and splits it, so "… 09:05" gives hour 9 and minute 5. It must finish
	 * before the dates request so today's filter has values.
	 */
	private void requestServerTime() {
		try {
			ApiRequest request = new ApiRequest(
					ActReservationCalendar.this,
					false, new ApiRequest.ApiCallback() {
				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
					Toast.makeText(ActReservationCalendar.this, getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(Response response) {
					try {
						JSONObject json = new JSONObject(response.body().string());
						long milliseconds = json.getLong("timestamp");//Gets unixtime in seconds
						// The timestamp is in seconds, so it is multiplied by 1000 for Date.
						Date currentDate = new Date(milliseconds*1000L);
						SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
						String formattedDate = serverDateFormat.format(currentDate);

						String[] arr1 = formattedDate.split(" ");
						todayDate = arr1[0];

						String[] arr2 = arr1[1].split(":");
						currentHour = Integer.parseInt(arr2[0]);
						currentMinute = Integer.parseInt(arr2[1]);

						requestAvailableDates();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("appType", "ETSUS"));
			postParams.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			request.method = "GET";
			request.send(1026, null, postParams, null, null);
			request.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * On an OK result from the time screen, posSettNo and resrvNo (default -1) and is_ucns are
	 * copied into this screen's result and it closes; any other result leaves the calendar open.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1111 && resultCode == RESULT_OK) {
			if (data!= null) {
				Intent i = new Intent();
				i.putExtra("posSettNo", data.getIntExtra("posSettNo", -1));
				i.putExtra("resrvNo", data.getIntExtra("resrvNo", -1));
				i.putExtra("is_ucns", data.getBooleanExtra("is_ucns", false));
				setResult(RESULT_OK,i);
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
	}


	/**
	 * Next and previous wrap the year, e.g. next from month 12 gives month 1 of the following
	 * year.
	 */
	public void onClick(View v) {
		boolean isAvailable = false;

		switch (v.getId()) {
			case R.id.bt_next:
				month++;
				if (month > 12) {
					year++;
					month = 1;
				}
				drawCalendar();
				break;
			case R.id.bt_prev:
				month--;
				if (month < 1) {
					year--;
					month = 12;
				}
				drawCalendar();
				break;
			// Every day cell is handled here; its tag comes from drawCalendar.
			case R.id.llDay:
				selectedDate = (String) v.getTag();
				String tag = (String) v.getTag();
				for (int i = 0; i < availableDates.size(); i++) {
					String availDate = (String) availableDates.get(i);
					if (tag.equals(availDate)) {
						isAvailable = true;
						break;
					}
				}

				if (isAvailable == true) {
					Intent theIntent = new Intent(this,
							ActReservationTime.class);
					theIntent.putExtra("STORE_INFO", storeInfo);
					theIntent.putExtra("CART_ARR", cartList);
					theIntent.putExtra("TOTAL_PRICE", totalPrice);
					theIntent.putExtra("SELECTED_DATE", selectedDate);
					// Only the server-derived today gets its past slots removed; other dates get
					// the full list.
					if(selectedDate.equals(todayDate)) {
						theIntent.putExtra("TIME_ARR", filterFutureTimes(availableTimes)); // 요청하는 사람의 시간에 따라 이전시간 배제
					}else{
						theIntent.putExtra("TIME_ARR", availableTimes);
					}
					// 1111 must match the check in onActivityResult.
					startActivityForResult(theIntent,1111);
				}
				else
					Toast.makeText(getApplicationContext(),
							getString(R.string.valid_reservation_impossible_date2), Toast.LENGTH_SHORT).show();

				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reservation_calendar);

		Intent intent = getIntent();
		if (intent != null) {
			storeInfo = (Models.StoreSummary) intent.getSerializableExtra("STORE_INFO");
			cartList = (ArrayList) intent.getSerializableExtra("CART_ARR");
			totalPrice = intent.getStringExtra("TOTAL_PRICE");
		}

		// Drawn before server data arrives, so the month shows at once without markers until the
		// dates response redraws it.
		initCalendarView();
		requestServerTime();
	}
}
