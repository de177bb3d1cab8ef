/*
 * Lists payment sources as Cash items in a BaseAdapter. Each row shows a title, the available
 * amount, an expiry date, the allowed weekdays with holiday use, and an allowed time range.
 * getView reuses rows through a ViewHolder kept in the view's tag and resets it with clear()
 * before filling it again.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

import app.common.Models.Cash;

public class PayMethodAdapter  extends BaseAdapter
{

	Context context;
	ArrayList items = new ArrayList();
	int selectedIndex;

	private LayoutInflater inflater = null;
	/**
	 * A single holder field is reassigned on every getView call, so it refers to whichever row was
	 * bound last.
	 */
	ViewHolder holder;
	class ViewHolder {
		LinearLayout contentLayout;
		TextView title;
		TextView cash;
		TextView minusCash;
		TextView date;
		TextView enableDay;
		TextView enableTime;

		TextView won;
		TextView enablePoint;
		LinearLayout enableDayLayout;
		LinearLayout enableTimeLayout;

		/**
		 * Resets a recycled row: empties its main texts, hides the day and time sections and
		 * deselects the content layout, so values from a previous item do not carry over.
		 */
		public void clear() {
			title.setText(null);
			cash.setText(null);
			date.setText(null);
			enableDay.setText(null);
			enableTime.setText(null);

			enableDayLayout.setVisibility(View.GONE);
			enableTimeLayout.setVisibility(View.GONE);

			contentLayout.setSelected(false);
		}
	}



	/**
	 * The adapter keeps and reads the caller's list itself, replacing the empty default list,
	 * rather than a copy.
	 */
	public PayMethodAdapter(Context context, ArrayList items, int selectedIndex)
	{
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public Cash getItem(int position) {
		return (Cash)items.get(position);
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids match items only while the list order stays the
		// same.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated and its holder attached as the tag only when no view is recycled;
		// otherwise the holder is taken from the tag and cleared.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.pay_method_list_item3, null);
			holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.cash = (TextView)convertView.findViewById(R.id.tvCash);
			holder.minusCash = (TextView)convertView.findViewById(R.id.tvMinusCash);
			holder.date = (TextView)convertView.findViewById(R.id.tvDate);
			holder.enableDayLayout = (LinearLayout) convertView.findViewById(R.id.lay_Enable_day);
			holder.enableDay = (TextView)convertView.findViewById(R.id.tvEnable_day);

			holder.enableTimeLayout = (LinearLayout) convertView.findViewById(R.id.lay_Enable_time);
			holder.won = (TextView)convertView.findViewById(R.id.txtWon1);
			holder.enablePoint = (TextView)convertView.findViewById(R.id.txtEnablePoint);

			holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content);
			holder.enableTime = (TextView)convertView.findViewById(R.id.tvEnable_time);


			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			holder.clear();
		}

		// When the session's cash code is anything other than "00000", the point labels switch to
		// the gift meal ticket wording.
		if (!AppPrefs.getUserSession(context).getCashUtCode().equals("00000")) {
			holder.enablePoint.setText("선물 식권");
			holder.won.setText(context.getString(R.string.sheet2));
		}

		
		holder.title.setText(((Cash) items.get(position)).cashPuNm);
		holder.cash.setText(PointFormatter.formatNumberWithCommas(((Cash) items.get(position)).avCash));

		// An endDay that is null or "0" shows the empty string resource instead of a date.
		if (((Cash) items.get(position)).endDay != null && !((Cash) items.get(position)).endDay.equals("0"))
			holder.date.setText(((Cash) items.get(position)).endDay);
		else
			holder.date.setText(R.string.empty);

		// Collects the allowed-day list first, then the holiday-use text, for the enableDay view.
		String strTimes = "";

		if (((Cash) items.get(position)).useDay != null) {
			// If every weekday is allowed ("1111111") and holidays are allowed too, the day
			// section is hidden. The holiday text is still appended to strTimes below.
			if (((Cash) items.get(position)).useDay.equals("1111111") && ((Cash) items.get(position)).hdayYn) {
				holder.enableDayLayout.setVisibility(View.GONE);
			} else {
				holder.enableDayLayout.setVisibility(View.VISIBLE);
				// 일요일부터 토요일까지 각 자리가 0보다 크면 사용 가능한 요일
				for (int j = 0; j< ((Cash) items.get(position)).useDay.length(); j++) {

					// Each character is parsed as a single digit, so "0111110" yields 월,화,수,목,금. A
					// non-digit character makes parseInt throw a NumberFormatException.
					int k = Integer.parseInt(""+((Cash) items.get(position)).useDay.charAt(j));

					if (k > 0) {

						// A comma with no space goes before every day after the first.
						if (strTimes.length() > 0) {
							strTimes += ",";
						}

						switch (j) {

							case 0:
								strTimes += "일";
								break;

							case 1:
								strTimes += "월";
								break;

							case 2:
								strTimes += "화";
								break;

							case 3:
								strTimes += "수";
								break;

							case 4:
								strTimes += "목";
								break;

							case 5:
								strTimes += "금";
								break;

							case 6:
								strTimes += "토";
								break;
						}
					}
				}

			}

		} else {
			// With no useDay, all seven days are listed unless holidays are allowed, in which case
			// the day section is hidden.
			if (!((Cash) items.get(position)).hdayYn) {
				holder.enableDayLayout.setVisibility(View.VISIBLE);
				strTimes += "일, 월, 화, 수, 목, 금, 토";
			} else {
				holder.enableDayLayout.setVisibility(View.GONE);
			}
		}


		// The holiday text is added directly after the last day with no separator. It is also
		// added when the day section is hidden.
		strTimes += context.getString(((Cash) items.get(position)).hdayYn ? R.string.hday_useable : R.string.hday_no_useable)    ;



		holder.enableDay.setText(strTimes);


		// The first two characters of each time are taken as the hour, so "0930" and "1800" give
		// "09:30 ~ 18:00". A time shorter than two characters makes insert throw.
		if (((Cash) items.get(position)).startHi != null && ((Cash) items.get(position)).endHi != null) {

			StringBuffer startTime = new StringBuffer();
			startTime.append(((Cash) items.get(position)).startHi);
			startTime.insert(2, ":");


			StringBuffer endTime = new StringBuffer();
			endTime.append(((Cash) items.get(position)).endHi);
			endTime.insert(2, ":");


			holder.enableTimeLayout.setVisibility(View.VISIBLE);
			holder.enableTime.setText(startTime+" ~ "+endTime);
		} else {
			// Both times are needed; if either one is missing, the time text is cleared and its
			// section hidden.
			holder.enableTime.setText("");
			holder.enableTimeLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
