/*
 * Shows a list of cash balances and lets the user choose which ones pay toward a total, either by
 * tapping rows or through a greedy automatic fill. The outer list stores the amount due and
 * forwards setup calls to the inner adapter. The adapter owns the rows and a list of chosen rows,
 * each with the amount taken from it. A tap toggles one row, redraws the list, then calls the
 * ContentClickListener. Call setTotalPay before choosing, because every remaining amount is
 * derived from it.
 */
package com.mivedor.uticket.ui.frag.point;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.Models.Cash;
import app.common.Models.CheckedCash;
import app.common.PointFormatter;
import app.common.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserCashListView2 extends ListView{
	/**
	 * Used by the adapter to inflate rows and to read strings and session preferences.
	 */
	public Context context;

	/**
	 * Assigned in initView. The wrappers below check it for null, so calls made before then return
	 * 0 or null instead of failing.
	 */
	private CashAdapter adapter;
	/**
	 * Must be set before any tap completes, because ACTION_UP calls it without a null check.
	 */
	private ContentClickListener listener;

	/**
	 * Amount due. getRemainingPoints subtracts every chosen amount from it.
	 */
	private int totalPay = 0;
	private int stCash = 0;
	/**
	 * Parsed from "HHmm", so 09:30 becomes 930 and the leading zero is lost.
	 */
	private int currentTime = 0;        //24시간 형식
	private int currentDate = 0;
	private boolean pointMode = false;
	private int dayOfWeek;

	/**
	 * Called after the choice has changed and the data has been renotified.
	 */
	public interface ContentClickListener {
		public void onContentClick();
	}

	public void initView() {
		setDivider(new ColorDrawable(Color.WHITE));
		setDividerHeight(2);
		setEnabled(false);
		setVerticalScrollBarEnabled(false);
		// On press the parent is asked not to intercept, so an enclosing scroller keeps out of the
		// gesture, and on release control is handed back. The event is always consumed after being
		// passed on.
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				v.onTouchEvent(event);
				return true;
			}
		});
		adapter = new CashAdapter();
		setAdapter(adapter);
		Calendar calendar = Calendar.getInstance();
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
		Date dt = calendar.getTime();
		currentTime = Integer.parseInt(formatter.format(dt));

		formatter = new SimpleDateFormat("yyyyMMdd");
		dt = calendar.getTime();
		// Gives an eight-digit int equal to year*10000 + month*100 + day.
		currentDate = Integer.parseInt(formatter.format(dt));
	}

	/**
	 * Discards the current choice and refills it greedily. autoCheck notifies only before filling,
	 * so call refresh afterwards to show the result.
	 */
	public void refreshChecked() {
		if(adapter != null) {
			adapter.autoCheck();
		}
	}

	public void refresh() {
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	// 목록과 선택을 비운다.
	public void clear() {
		if(adapter != null) {
			// The rows are cleared together with the choice, so no chosen index points at a row
			// that no longer exists.
			adapter.cashList.clear();
			adapter.clearChecked();
			adapter.notifyDataSetChanged();
		}
	}

	public UserCashListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public void setPointMode(boolean pointMode) {
		this.pointMode = pointMode;
	}

	public void setTotalPay(int total) {
		this.totalPay = total;
	}

	public void setIntStCash(int stCash) {
		this.stCash = stCash;
	}

	public void setHolyDayCheck(boolean holyDay) { if(adapter != null) adapter.holyDay = holyDay; }

	/**
	 * Appends to the existing rows without notifying, so call refresh to redraw.
	 */
	public void addCashList(ArrayList<Cash> cashList) {
		if(adapter != null) adapter.addCashList(cashList);
	}

	/**
	 * Returns the adapter's live list, so later taps change it; it is null only when no adapter
	 * exists yet.
	 */
	public ArrayList<CheckedCash> getCheckedCashList() {
		ArrayList<CheckedCash> checkedList = null;
		if(adapter != null) checkedList = adapter.getCheckedList();
		return checkedList;
	}

	/**
	 * Reports the adapter's row count in place of the ListView's own.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(adapter != null) count = adapter.getCount();
		return count;
	}

	//지정한 줄들의 높이 합을 직접 측정한다.
	public int getHeightOf(int firstPosition, int number) {
		int height = 0;
		if(adapter != null) height = adapter.measureHeight(firstPosition,number);
		return height;
	}

	public void setContentViewClickListener(ContentClickListener listener) {
		this.listener = listener;
	}

	class CashAdapter extends BaseAdapter {
		/**
		 * Holds the holder bound by the latest getView call; it is reassigned on every call.
		 */
		ViewHolder holder;

		/**
		 * Describe a single gesture and are shared by all rows.
		 */
		float touchX, touchY;
		boolean moved = false;
		boolean holyDay = false;
		/**
		 * Each entry holds a row index into cashList, the amount taken and the balance number.
		 * Both the tap path and the auto path add at most one entry per index.
		 */
		ArrayList<CheckedCash> checkedList;

		ArrayList<Cash> cashList = new ArrayList<Cash>();

		/**
		 * Copies the items one at a time; a null argument throws.
		 */
		public void addCashList(ArrayList<Cash> cashList) {
			for(int i=0; i<cashList.size(); i++) {
				this.cashList.add(cashList.get(i));
			}
		}

		public ArrayList<CheckedCash> getCheckedList() {
			return checkedList;
		}

		@Override
		public Cash getItem(int position) {
			return this.cashList.get(position);
		}

		//firstPosition부터 number개 줄의 높이를 더하고, 모자라면 앞쪽 줄로 채운다.
		public int measureHeight(int firstPosition, int number) {
			// Bounded by the list's current width, so before layout rows are measured against zero
			// width.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(UserCashListView2.this.getWidth(), View.MeasureSpec.AT_MOST);
			int i = 0;
			int measured = 0;
			int height = 0;
			try {
				for (; i < number; i++) {
					int position = firstPosition + i;
					if (position >= 0 && position < adapter.getCount()) {
						View view = adapter.getView(position, null, UserCashListView2.this);
						view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
						// A spec of 0 means UNSPECIFIED with size 0, so rows take their natural
						// height.
						view.measure(widthSpec, 0);
						measured++;
						// Forward rows count 3 px less each, while back-filled rows count in full.
						// With 10 rows, firstPosition 8, number 3 and rows of 50 px, rows 8 and 9
						// give 47 + 47, then row 7 adds 50, for a total of 144.
						height = height + view.getMeasuredHeight() - 3;
					}
				}
				if (measured < number) {
					for (int j = 1; j <= number - measured; j++) {
						int position = firstPosition - j;
						if (position >= 0 && position < adapter.getCount()) {
							View view = adapter.getView(position, null, UserCashListView2.this);
							view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
							view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							height += view.getMeasuredHeight();
						}
					}
				}
			} catch (Exception e) {
				// On error the partial sum is still returned.
				e.printStackTrace();
			}
			return height;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			CheckBox chkPay;
			TextView tvTitle;
			TextView tvCash;
			TextView tvMinusCash;
			TextView tvDate;
			TextView tvEnableDay;
			TextView tvEnableTime;
			TextView txtWon1;
			TextView txtWon2;
			TextView txtSelectedPoint;
			TextView txtEnablePoint;
			LinearLayout layEnableDay;
			LinearLayout layEnableTime;
			LinearLayout layWillPay;
			LinearLayout content;

			/**
			 * Resets a recycled row. The checkbox and the minus text are set again by getView.
			 */
			public void clear() {
				tvTitle.setText(null);
				tvCash.setText(null);
				tvDate.setText(null);
				tvEnableDay.setText(null);
				tvEnableTime.setText(null);
				layEnableDay.setVisibility(View.GONE);
				layEnableTime.setVisibility(View.GONE);
				layWillPay.setVisibility(View.GONE);
				content.setSelected(false);
			}
		}

		//총 결제 금액에서 선택된 금액을 뺀 남은 금액
		public int getRemainingPoints() {
			int sumPoint = totalPay;
			for (int i = 0; i<checkedList.size(); i++) {
				sumPoint -= checkedList.get(i).amount;
			}
			return sumPoint;
		}

		public void clearChecked() {
			checkedList = new ArrayList<CheckedCash>();
		}

		/**
		 * Greedy fill that runs one row per pass. If totalPay is 10000 and the usable rows hold
		 * 4000 and 8000, the first pass takes 4000, the second takes min(6000, 8000) = 6000, and
		 * then the remaining amount is 0.
		 */
		public void autoCheck() {
			//1. 선택박스 다 지우고 리프레쉬 한다.
			clearChecked();
			this.notifyDataSetChanged();
			//2. 금액을 저장한다.
			int totalPoint = getRemainingPoints();
			//3. 구매 가능 리스트가 있으면 반복한다.
			if(cashList.size() > 0) {
				// Ends when nothing remains, when every row is chosen, or when a pass adds
				// nothing.
				while (totalPoint > 0) {
					String z = "";
					int before = checkedList.size();
					//4. 이미 선택했던 목록인지 찾는다.
					if (checkedList.size() == cashList.size()) {
						break;
					}
					// Takes the first usable row not yet chosen and breaks, so each pass adds at
					// most one entry.
					for (int i = 0; i < cashList.size(); i++) {
						boolean find = false;
						for (int j = 0; j < checkedList.size(); j++) {
							z += "(" + checkedList.get(j).index + "): " + checkedList.get(j).amount + ", ";
							if (checkedList.get(j).index == i) {
								find = true;
								break;
							}
						}
						if (!find && cashList.get(i).usableYn) {
							//5. 기존 선택했던 금액과 목록에서 얻은 금액을 비교한다.
							if (totalPoint > 0) {
								CheckedCash c3 = new CheckedCash();
								c3.index = i;
								// Parses the balance as a decimal int, so a non-numeric balance
								// throws NumberFormatException out of autoCheck. As on the tap
								// path, only payable rows are taken.
								if (totalPoint > Integer.parseInt(cashList.get(i).avCash)) {
									totalPoint = Integer.parseInt(cashList.get(i).avCash);
								}
								c3.amount = totalPoint;
								c3.cashNo = cashList.get(i).cashSvNo;
								checkedList.add(c3);
								break;
							}
						}
					}
					// Stops here when only unusable rows remain; without this check the loop would
					// never end.
					if (checkedList.size() == before) {
						break;
					}
					totalPoint = getRemainingPoints();
					for (int i = 0; i < checkedList.size(); i++) {
						z += "("+checkedList.get(i).index + "): " + checkedList.get(i).amount+", ";
					}
				}
			}
		}

		public CashAdapter(){
			// Starting with an empty list lets getRemainingPoints and getView iterate without null
			// checks.
			clearChecked();
		}

		@Override
		public int getCount() {
			return cashList.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.pay_method_list_item2, null);
				holder.chkPay = convertView.findViewById(R.id.chkPay);
				holder.tvTitle = convertView.findViewById(R.id.tvTitle);
				holder.tvCash = convertView.findViewById(R.id.tvCash);
				holder.tvMinusCash = convertView.findViewById(R.id.tvMinusCash);
				holder.tvDate = convertView.findViewById(R.id.tvDate);
				holder.layEnableDay = convertView.findViewById(R.id.lay_Enable_day);
				holder.tvEnableDay = convertView.findViewById(R.id.tvEnable_day);
				holder.layEnableTime = convertView.findViewById(R.id.lay_Enable_time);
				holder.txtWon1 = convertView.findViewById(R.id.txtWon1);
				holder.txtWon2 = convertView.findViewById(R.id.txtWon2);
				holder.txtSelectedPoint = convertView.findViewById(R.id.txtselectedPoint);
				holder.txtEnablePoint = convertView.findViewById(R.id.txtEnablePoint);
				holder.layWillPay = convertView.findViewById(R.id.lay_will_pay);
				holder.content = convertView.findViewById(R.id.content);
				holder.tvEnableTime = convertView.findViewById(R.id.tvEnable_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.clear();
			}


			// Only when the session code is set and is not "00000", and both flags equal "Y", are
			// the unit and caption labels switched to the ticket strings.
			if(AppPrefs.getUserSession(context).getCashUtCode() != null
						&& !AppPrefs.getUserSession(context).getCashUtCode().equals("00000")
						&& AppPrefs.getUserSession(context).getCashYn().equals("Y")
						&& AppPrefs.getUserSession(context).getDirCashYn().equals("Y")
			) {
				holder.txtWon1.setText(context.getString(R.string.sheet2));
				holder.txtWon2.setText(context.getString(R.string.sheet2));
				holder.txtSelectedPoint.setText(context.getString(R.string.selected_ticket));
				holder.txtEnablePoint.setText(context.getString(R.string.enable_ticket));
			}

			holder.tvTitle.setText(((Cash) cashList.get(position)).cashPuNm);
			holder.tvCash.setText(PointFormatter.formatNumberWithCommas(((Cash) cashList.get(position)).avCash));

			// A null or "0" end day shows the empty string resource.
			if(((Cash) cashList.get(position)).endDay != null && !((Cash) cashList.get(position)).endDay.equals("0")) holder.tvDate.setText(((Cash) cashList.get(position)).endDay);
			else holder.tvDate.setText(R.string.empty);
			boolean checked = false;
			// A row is shown as chosen, with a minus amount and a selected background, only if its
			// position appears in checkedList.
			for(int i = 0; i < checkedList.size(); i++) {
				if(checkedList.get(i).index == position) {
					checked = true;
					holder.layWillPay.setVisibility(View.VISIBLE);
					holder.tvMinusCash.setText("-"+PointFormatter.formatNumberWithCommas(String.valueOf(checkedList.get(i).amount)));
					holder.content.setSelected(true);
					break;
				}
			}
			holder.chkPay.setTag(position);
			holder.chkPay.setChecked(checked);

			//사용가능 요일
			String str_enable_day = "";
			if (((Cash) cashList.get(position)).useDay != null) {
				// useDay is read as seven digit characters, from Sunday at index 0 to Saturday at
				// index 6, and any digit above 0 marks a usable day. For example "0111110" lists 월
				// through 금. The panel is hidden only when all seven are "1" and holidays are
				// allowed; a non-digit character throws.
				if (!((Cash) cashList.get(position)).useDay.equals("1111111") || !((Cash) cashList.get(position)).hdayYn) {
					holder.layEnableDay.setVisibility(View.VISIBLE);
					for (int i = 0; i < ((Cash) cashList.get(position)).useDay.length(); i++) {
						int c = Integer.parseInt("" + ((Cash) cashList.get(position)).useDay.charAt(i));
						if (c > 0) {
							if (str_enable_day.length() > 0) str_enable_day += ",";
							switch (i) {
								case 0:
									str_enable_day += "일";
									break;
								case 1:
									str_enable_day += "월";
									break;
								case 2:
									str_enable_day += "화";
									break;
								case 3:
									str_enable_day += "수";
									break;
								case 4:
									str_enable_day += "목";
									break;
								case 5:
									str_enable_day += "금";
									break;
								case 6:
									str_enable_day += "토";
									break;
							}
						}
					}
				}
				else {
					holder.layEnableDay.setVisibility(View.GONE);//"모든 요일" -> 아무것도 저장하지 않음
				}
			}
			else {
				// With no useDay, all seven days are listed only when holidays are not usable.
				if(!((Cash) cashList.get(position)).hdayYn) { holder.layEnableDay.setVisibility(View.VISIBLE); str_enable_day += "일, 월, 화, 수, 목, 금, 토"; }
				else holder.layEnableDay.setVisibility(View.GONE);//"모든 요일" -> 아무것도 저장하지 않음
			}
			// The holiday text is appended in every case, even when the panel is hidden.
			str_enable_day += context.getString((((Cash) cashList.get(position)).hdayYn) ? R.string.hday_useable : R.string.hday_no_useable);
			holder.tvEnableDay.setText(str_enable_day);


			//사용가능 시간 node 확인
			if(((Cash) cashList.get(position)).startHi != null && ((Cash) cashList.get(position)).endHi != null) {
				// A colon is inserted after two characters, so "0900" becomes "09:00"; a value
				// shorter than two characters throws.
				StringBuffer s = new StringBuffer(((Cash) cashList.get(position)).startHi).insert(2, ":");
				StringBuffer t = new StringBuffer(((Cash) cashList.get(position)).endHi).insert(2, ":");
				holder.layEnableTime.setVisibility(View.VISIBLE);
				holder.tvEnableTime.setText(s + " ~ " + t);
			}
			else {
				holder.tvEnableTime.setText("");
				holder.layEnableTime.setVisibility(View.GONE);
			}

			// A fresh listener is made on every bind, so the captured position always matches the
			// row being drawn.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							v.getParent().requestDisallowInterceptTouchEvent(true);
							touchX = event.getX();
							touchY = event.getY();
							moved = false;
							break;
						}
						case MotionEvent.ACTION_UP:
							// A tap toggles the row. A checked row loses its entry. An unchecked
							// usable row takes min(remaining, avCash), so a remaining 2000 against
							// 5000 takes 2000. Nothing is added when nothing remains.
							if (!moved) {
								CheckBox mCheckBox = v.findViewById(R.id.chkPay);
								if (mCheckBox.isChecked()) {
									for (int i = 0; i < checkedList.size(); i++) {
										if (checkedList.get(i).index == position) {
											checkedList.remove(i);
											break;
										}
									}
								} else {
									//결제 가능 금액으로 자동 선택하는 부분
									int totalPoint = getRemainingPoints();
									//클릭한 줄이 결제 가능한 상태일때
									if (((Cash) cashList.get(position)).usableYn) {
										//결제 가능 금액 만큼 있으면 전체 금액 적용할것, 없으면 결제 금액만큼만 적용할것
										if (totalPoint > 0) {
											CheckedCash c3 = new CheckedCash();
											c3.index = position;
											if (totalPoint > Integer.parseInt(((Cash) cashList.get(c3.index)).avCash))
												totalPoint = Integer.parseInt(((Cash) cashList.get(position)).avCash);
											c3.amount = totalPoint;
											c3.cashNo = ((Cash) cashList.get(position)).cashSvNo;
											checkedList.add(c3);
										}
									}
								}
							}
							// Runs on every release, even after a move, before the parent is
							// released and the listener is called.
							notifyDataSetChanged();
							v.getParent().requestDisallowInterceptTouchEvent(false);
							listener.onContentClick();
							break;
						case MotionEvent.ACTION_MOVE:
							// Moving more than 20 px on either axis marks the gesture as a move,
							// so the release does not toggle.
							if (Math.abs(event.getX() - touchX) > 20 || Math.abs(event.getY() - touchY) > 20) {
								moved = true;
								notifyDataSetChanged();
							}
							break;
						case MotionEvent.ACTION_CANCEL:
							break;
					}
					// The row's own touch handling still runs and the event is always consumed.
					v.onTouchEvent(event);
					return true;
				}
			});
			return convertView;
		}
	}
}
