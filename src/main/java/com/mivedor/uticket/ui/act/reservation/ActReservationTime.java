/*
 * Lets the user pick a reservation time from the TIME_ARR list received in the intent, then opens
 * ActPayment with the store, cart, total, date and chosen time. Each time string has the hour in
 * its first two characters and the minutes in the next two. buildAmPmOptions derives the AM/PM
 * labels from the first and last entries, and setupPickers fills the time picker and keeps the
 * AM/PM picker in step with selectedTime. A successful payment result under request 1111 is passed
 * back to the caller.
 */
package com.mivedor.uticket.ui.act.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.NumberPicker;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;

import app.common.BaseActivity2;
import app.common.Models;

import java.util.ArrayList;

public class ActReservationTime extends BaseActivity2 implements OnClickListener
{

	private Models.StoreSummary	store;
	private ArrayList			cartItems;
	private String				totalPrice;
	private String				selectedTime;
	private ArrayList timeList = new ArrayList();
	private String selectedDate;

	/**
	 * Only the hours of the first and last entries matter. For example, "0930" to "2100" gives
	 * both labels, "0900" to "1130" gives only AM, and a list starting at "1300" gives only PM. A
	 * null or empty list keeps both labels.
	 */
	private String[] buildAmPmOptions()
	{
		String amPmOptions[] =
		{
			"오전", "오후"
		};

		if (timeList != null && timeList.size() > 0)
		{
			String beginTime = (String) timeList.get(0);
			String endTime = (String) timeList.get(timeList.size() - 1);

			int beginHour = Integer.parseInt(beginTime.substring(0, 2));

			if (0 <= beginHour && beginHour < 12) // 오전 시작
			{
				int endHour = Integer.parseInt(endTime.substring(0, 2));

				if (12 <= endHour && endHour < 24) // 하루 종일
				{
					amPmOptions = new String[]
					{
						"오전", "오후"
					};
				}
				else
				// 오전 영업
				{
					amPmOptions = new String[]
					{
						"오전"
					};
				}
			}
			else
			// 오후 영업
			{
				amPmOptions = new String[]
				{
					"오후"
				};
			}
		}

		return amPmOptions;
	}

	private void setupPickers()
	{
		final String amPmOptions[] = buildAmPmOptions();
		// Defaults the selection to the first entry, so timeList must be non-empty or get(0)
		// throws.
		selectedTime = (String) timeList.get(0);

		final NumberPicker amPmPicker = (NumberPicker) findViewById(R.id.picker_am_pm);

		amPmPicker.setMinValue(0);
		amPmPicker.setMaxValue(amPmOptions.length - 1);
		amPmPicker.setWrapSelectorWheel(false);
		amPmPicker.setDisplayedValues(amPmOptions);
		amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				// When both labels are shown, this snaps the AM/PM picker back to match
				// selectedTime's hour, so it cannot be moved on its own. Hour 00 fails 0 < hour
				// and selects index 1.
				int selectedHour = Integer.parseInt(selectedTime.substring(0, 2));
				if (amPmOptions.length == 2)
				{
					if (0 < selectedHour && selectedHour < 12)
						amPmPicker.setValue(0); // 오전
					else
						amPmPicker.setValue(1); // 오후
				}
			}
		});

		// 예약 시간 피커 설정
		final String[] timeOptions = new String[timeList.size()];

		for (int i = 0; i < timeList.size(); i++)
		{
			String time = (String) timeList.get(i);
			// Formats each entry for display, for example "0930" becomes "09 : 30". The time
			// listener strips the " : " again to get back the four-digit form.
			timeOptions[i] = time.substring(0, 2) + " : " + time.substring(2, 4);
		}

		final NumberPicker timePicker = (NumberPicker) findViewById(R.id.picker_time);
		timePicker.setMinValue(0);
		timePicker.setMaxValue(timeOptions.length - 1);
		timePicker.setWrapSelectorWheel(false);
		timePicker.setDisplayedValues(timeOptions);
		timePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				int newPos = timePicker.getValue();
				String selectedItem = timeOptions[newPos];
				selectedTime = selectedItem.replace(" : ", "");

				int selectedHour = Integer.parseInt(selectedTime.substring(0, 2));
				if (0 < selectedHour && selectedHour < 12)
					amPmPicker.setValue(0); // 오전
				else
					amPmPicker.setValue(1); // 오후
			}
		});

		findViewById(R.id.bt_ok).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	/**
	 * Copies the payment's posSettNo, resrvNo and is_ucns (defaults -1, -1 and false) into this
	 * activity's result and finishes, so the result can pass back through the screens that started
	 * this one.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1111 && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				Intent intent = new Intent();
				intent.putExtra("posSettNo", data.getIntExtra("posSettNo", -1));
				intent.putExtra("resrvNo", data.getIntExtra("resrvNo", -1));
				intent.putExtra("is_ucns", data.getBooleanExtra("is_ucns", false));

				setResult(RESULT_OK, intent);
			}
			else
			{
				setResult(RESULT_OK);
			}

			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reservation_time);

		store = (Models.StoreSummary) getIntent().getSerializableExtra("STORE_INFO");
		cartItems = (ArrayList) getIntent().getSerializableExtra("CART_ARR");
		totalPrice = getIntent().getStringExtra("TOTAL_PRICE");
		selectedDate = getIntent().getStringExtra("SELECTED_DATE");

		// TIME_ARR must be present and non-empty, because setupPickers reads its first entry.
		timeList = (ArrayList) getIntent().getSerializableExtra("TIME_ARR");
		setupPickers();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bt_cancel:
				finish();
				break;

			// SELECTED_TIME carries selectedTime in its four-digit form, either the first entry or
			// the one last chosen on the time picker.
			case R.id.bt_ok:
				Intent intent = new Intent(this, ActPayment.class);
				intent.putExtra(ActPayment.extraPid, store.strNo);
				intent.putExtra(ActPayment.extraPname, store.strNm);
				intent.putExtra("CART_ARR", cartItems);
				intent.putExtra("TOTAL_PRICE", totalPrice);
				intent.putExtra("SELECTED_DATE", selectedDate);
				intent.putExtra("SELECTED_TIME", selectedTime);
				startActivityForResult(intent, 1111);
				break;
		}
	}
}
