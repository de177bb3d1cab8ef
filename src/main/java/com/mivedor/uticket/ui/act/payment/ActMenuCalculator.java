/*
 * Shows a menu list passed in by the caller and lets the user set a count for each item, either
 * with minus/plus buttons or by typing, while a running total is shown. Items appear in a grouped
 * expandable list when any item has a positive cateNo, and in a flat list otherwise. Both adapters
 * draw rows through bindRow, and each count change goes through totalListener to updateTotal.
 * Scrolling to the end fetches further pages into the same menus list. Confirming checks the total
 * against the cash limits from the intent before returning the total and the list.
 */
package com.mivedor.uticket.ui.act.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.AnimatedExpandableListView;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models.MenuSimple;
import app.common.ApiRequest;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActMenuCalculator extends BaseActivity {

	public static String TOTAL_CASH_EXTRA = "EXTRA_TOTAL_CASH";
	public static String STORES_MENU_LIST_EXTRA = "EXTRA_STORES_MENU_LIST";
	public static String STORES_STR_NO_EXTRA = "EXTRA_STORES_STR_NO";
	public static String IS_LIMIT_CHECK_EXTRA = "EXTRA_IS_LIMIT_CHECK";

	private PullToRefreshListView listView;
	private AnimatedExpandableListView expandableListView;
	/**
	 * Whichever adapter setupList installed; loadMenus and the reset button call it without
	 * knowing which kind it is.
	 */
	Refreshable adapter;

	/**
	 * Shared by both adapters, by calcTotal and by the paging code, which appends to it; it holds
	 * MenuSimple items.
	 */
	private ArrayList menus = new ArrayList();

	private int storesStrNo = 0;

	private int totalPrice = 0;
	/**
	 * Stays -1 when the caller passes no validCash, which turns off the validCash checks on
	 * confirm.
	 */
	private int validCash = -1;

	private int intStCash = 0;
	private int avCash = 0;
	private int limitRemain = 0;

	private boolean mealMode = false;
	private boolean unLimited = false;
	private boolean limitCheck = true;

	private TextView tvTotalPay = null;

	/**
	 * While true, count-box text changes are ignored so rows redrawn during exit do not touch
	 * counts or the total; refresh sets it back to false.
	 */
	private boolean finishing = false;

	// Loads the next page of menus once the list is scrolled to its end
	private AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires each time the last row is fully in view; loadingMore stops a second
				// request while one is running, and the request clears it when done.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
					if (!loadingMore) {
						loadingMore = true;
						loadMenus();
					}
				}
			}
		};
	};

	/**
	 * Sums price times cnt over every item in int arithmetic; formatInput refuses typed counts
	 * that would push this sum past Integer.MAX_VALUE.
	 */
	private int calcTotal() {
		int total = 0;

		for (MenuSimple i : (ArrayList<MenuSimple>) menus) {
			total += (i.price * i.cnt);
		}

		return total;
	}

	/**
	 * Decides the list layout: true as soon as any item has cateNo above zero, so items with no
	 * category alone give the flat list.
	 */
	private boolean hasAnyCount() {
		boolean hasAnyCount = false;
		for (int i = 0; i < menus.size(); i++) {
			if (((MenuSimple) menus.get(i)).cateNo > 0) {
				hasAnyCount = true;
				break;
			}
		}
		return hasAnyCount;
	}

	/**
	 * Server-reported total number of menus; it is reset to 0 here, so the first scroll to the end
	 * always sends a request even when menus is already filled.
	 */
	private int totalCount = 0;

	private void setupList() {
		totalCount = 0;

		expandableListView = (AnimatedExpandableListView) findViewById(R.id.expandableListView);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// 메뉴리스트 구분 있는 경우 / 없는 경우
		if (hasAnyCount()) {
			listView.setVisibility(View.GONE);
			listView.setEnabled(false);
			expandableListView.setVisibility(View.VISIBLE);
			SectionListAdapter adapter = new SectionListAdapter(this);
			adapter.setTotalListener(totalListener);
			expandableListView.setAdapter(adapter);
			expandableListView.setClickable(true);

			expandableListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							// Consuming the click (return true) stops the default instant expand,
							// so only the animated expand or collapse runs.
							if (expandableListView.isGroupExpanded(groupPosition)) {
								expandableListView.collapseGroupWithAnimation(groupPosition);
							} else {
								expandableListView.expandGroupWithAnimation(groupPosition);
							}
							return true;
						}
					});
			this.adapter = adapter;
			expandableListView.setDividerHeight(0);
			// Builds the sections from the menus already passed in; with an empty list there is
			// nothing to group.
			if (menus.size() > 0)
				adapter.refresh();
			expandableListView.setOnScrollListener(createScrollListener());
		} else {

			expandableListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setEnabled(true);
			FlatListAdapter adapter = new FlatListAdapter(this);
			adapter.setTotalListener(totalListener);
			listView.getRefreshableView()
					.setHeaderDividersEnabled(false);
			listView.getRefreshableView()
					.setFooterDividersEnabled(false);
			listView.getRefreshableView().setDivider(null);
			// Pull-to-refresh is turned off; the widget is used only as a plain list with
			// end-of-scroll paging.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);

			listView.setAdapter(adapter);
			this.adapter = adapter;
			if (menus.size() > 0)
				adapter.refresh();
			listView.setOnScrollListener(createScrollListener());
		}

	}

	private void loadMenus() {
		// Once menus holds as many items as the server reports, paging stops and the guard flag is
		// released.
		if (totalCount == menus.size()) {
			loadingMore = false;
			return;
		}
		ApiRequest request = new ApiRequest(this, true, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				// Clears the flag so the next scroll to the end can retry.
				loadingMore = false;
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject json = new JSONObject(response.body().string());

					// A non-null code marks an error reply; its message is shown and nothing is
					// appended.
					if (!json.isNull("code")) {
						ApiRequest.showError(json.getInt("code"),
								!json.isNull("codeMsg")
										? json.getString("codeMsg")
										: "", ActMenuCalculator.this);
					} else {
						ArrayList list = ResponseParser.parseMenuList(json,
								"menus");
						totalCount = ResponseParser.getTotalCount(json);
						if (list != null && list.size() > 0) {
							// New items are appended and the adapter rebuilds its view; an empty
							// page leaves the list unchanged.
							menus.addAll(list);
							adapter.refresh();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success, error reply and parse failure alike, so paging can never
					// stay blocked after a reply.
					loadingMore = false;
				}
			}
		});

		if (menus != null) {
			ArrayList params = new ArrayList();

			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey",
					AppPrefs.getUserSession(this).getAuthKey()));
			// The offset is the count already held, so pages follow on without gaps; for example
			// with 50 items loaded the next request asks for offset 50, limit 50.
			params.add(new BasicNameValuePair("offset", menus.size() + ""));
			params.add(new BasicNameValuePair("limit", "50"));

			// The store number goes in as the only path argument of the request.
			String[] args = new String[] { storesStrNo + "" };
			request.method = "GET";
			request.send(1023, args, params, null, null);
			request.execute();
		}
	}

	private boolean loadingMore = false;

	public interface Refreshable {
		public void refresh();

		public void reset();
	}

	public class SectionListAdapter extends AnimatedExpandableListView.AnimatedAdapter
			implements Refreshable {

		/**
		 * One group in the expandable list: the items sharing one cateNo, in the order they first
		 * appear in menus.
		 */
		private class Section {
			public final String title;
			public final int id;
			public List items;

			public Section(int id, String title) {
				this.title = title;
				this.id = id;
				items = new ArrayList();
			}
		}

		private List sections = new ArrayList();

		private LayoutInflater inflater;
		TotalListener totalListener;

		public void setTotalListener(TotalListener listener) {
			totalListener = listener;
		}

		/**
		 * Linear search by category number; returns null when no section exists for it yet.
		 */
		private Section findSection(int id) {
			for (Section s : (List<Section>) sections) {
				if (s.id == id)
					return s;
			}
			return null;

		}

		/**
		 * Matches on strMenuNo so an item is never added twice to a section.
		 */
		private MenuSimple findItem(Section s, int id) {
			for (MenuSimple i : (List<MenuSimple>) s.items) {
				if (i.strMenuNo == id)
					return i;
			}
			return null;
		}

		@Override
		public void refresh() {
			// Walks the whole menus list every time, not just the new page; findSection and
			// findItem make a repeat call add only items not yet grouped. Items with cateNo of
			// zero or below share one section titled with str_etc.
			for (MenuSimple i : (ArrayList<MenuSimple>) menus) {
				Section s;
				if ((s = findSection(i.cateNo)) == null) {
					s = new Section(i.cateNo,
							i.cateNo > 0 ? i.cateNm : getString(R.string.str_etc));
					sections.add(s);
				}
				if (findItem(s, i.strMenuNo) == null) {
					s.items.add(i);
				}
			}

			// Every group is expanded after each refresh, including groups added by a later page.
			if (getGroupCount() > 0) {
				for (int i = 0; i < getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
			}
			// Lets the count watchers act again after a refresh.
			finishing = false;
			notifyDataSetChanged();
		}

		public SectionListAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public void reset() {
			notifyDataSetChanged();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getGroupCount() {
			return sections.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Section section = (Section) getGroup(groupPosition);

			SectionHolder holder;
			if (convertView == null) {

				holder = new SectionHolder();
				convertView = inflater.inflate(
						R.layout.row_menu_section_calculator, parent, false);

				holder.tvSection = (TextView) convertView
						.findViewById(R.id.tvSection);
				holder.btnSection = (ImageView) convertView
						.findViewById(R.id.tvSectionBtn);

				convertView.setTag(holder);
			} else {
				holder = (SectionHolder) convertView.getTag();
			}
			holder.tvSection.setText(section.title);
			// The arrow icon follows the expanded state given by the list.
			holder.btnSection
					.setBackground(isExpanded ? getResources().getDrawable(
							R.drawable.icon_cate_arrow) : getResources()
							.getDrawable(R.drawable.icon_cate_arrow2));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows use the same binding as the flat list, so count handling and totals
			// behave the same in both layouts.
			return bindRow((MenuSimple) this.getChild(groupPosition,
					childPosition), totalListener, convertView, inflater,
					parent);
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return ((Section) this.getGroup(groupPosition)).items.size();
		}

		@Override
		public MenuSimple getChild(int groupPosition, int childPosition) {
			return (MenuSimple) this.getGroup(groupPosition).items.get(childPosition);
		}

		@Override
		public Section getGroup(int groupPosition) {
			return (Section) sections.get(groupPosition);
		}
	}

	/**
	 * Reads menus directly, so refresh only needs to tell the list that the data changed.
	 */
	public class FlatListAdapter extends BaseAdapter implements Refreshable {

		TotalListener totalListener;

		public void setTotalListener(TotalListener listener) {
			totalListener = listener;
		}

		private LayoutInflater inflater;

		@Override
		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public void reset() {
			notifyDataSetChanged();
		}

		public FlatListAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bindRow((MenuSimple) this.getItem(position), totalListener,
					convertView, inflater, parent);
		}
	}

	/**
	 * Fills a recycled or new row for one item and wires its buttons and count box; a change to
	 * the count writes item.cnt and then calls listener.onChanged so the total is recomputed.
	 */
	public View bindRow(MenuSimple item, final TotalListener listener,
			View convertView, LayoutInflater inflater, ViewGroup parent) {
		ViewHolder holder;
		View v;
		if (convertView == null) {

			holder = new ViewHolder();
			v = inflater.inflate(R.layout.row_menu_calculator, parent, false);

			holder.tvMenu = (TextView) v.findViewById(R.id.tvMenu);
			holder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);

			holder.ibMinus = (ImageButton) v.findViewById(R.id.ibMinus);
			holder.ibPlus = (ImageButton) v.findViewById(R.id.ibPlus);
			holder.etCount = (EditText) v.findViewById(R.id.editBuyEa);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			v = convertView;
			// Clears the old item and font size before the row is bound to a new item.
			holder.reset();
		}

		// 변경사항 업데이트
		holder.item = item;
		holder.tvMenu.setText(item.name);
		holder.tvPrice.setText(PointFormatter.formatNumberWithCommas(String
				.valueOf(item.price)));
		// Setting the text here also triggers any count watchers already on this box; those left
		// from earlier binds hold another item and do nothing.
		holder.etCount.setText(String.valueOf(item.cnt));
		holder.etCount.clearFocus();
		PointFormatter.hideKeyboard(this, holder.etCount);

		// EditText 박스 입력 리스너
		final ViewHolder current = holder;

		holder.ibMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PointFormatter.hideKeyboard(ActMenuCalculator.this, current.etCount);

				// The box always holds digits, since the watcher rewrites any input to a plain
				// number. Lowering it to at least 0 is done by setting the text, which runs the
				// watcher that updates item.cnt and the total.
				int curCnt = Integer.parseInt(current.etCount.getText()
						.toString());
				if (curCnt > 0) {
					curCnt--;
					current.etCount.setText("" + curCnt);
				}
			}
		});

		holder.ibPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PointFormatter.hideKeyboard(ActMenuCalculator.this, current.etCount);
				int curCnt = Integer.parseInt(current.etCount.getText()
						.toString());
				// Counts stop at 999, the same cap the watcher applies to typed input.
				if (curCnt < 999) {
					curCnt++;
					current.etCount.setText("" + curCnt);
				}
			}
		});

		holder.etCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 텍스트 입력후 처리
			@Override
			public void afterTextChanged(Editable editable) {
				if (finishing)
					return;
				// Recycled rows collect one watcher per bind, and each keeps the item it was bound
				// with; only the watcher whose item matches the row's current item acts.
				if (current.item.equals(item)) {

					String editStr = formatInput(editable.toString());
					// More than three digits are capped, so typing 1234 becomes 999.
					if (editStr != null && editStr.length() > 3) {
						editStr = "999";
					}
					// Writes the cleaned text back only when it differs, which runs this watcher
					// once more with text that is already clean, so it does not loop.
					if (editStr != null && !editable.toString().equals(editStr)) {
						current.etCount.setText(editStr);
						current.etCount.setSelection(editStr.length());
					}

					if (editStr != null && editStr.length() > 0) {
						// Three-digit counts use the smaller 15dp font so they fit; shorter ones
						// use 21dp.
						if (editStr.length() > 2) {
							current.etCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						} else {
							current.etCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
						}
						item.cnt = Integer.parseInt(editStr);
						listener.onChanged();
					} else {
						current.etCount.setSelection(editStr.length());
						item.cnt = 0;
						listener.onChanged();
						current.etCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
					}
				}
			}

			// Keeps only digits, turns empty input into "0" and drops leading zeros one at a time,
			// so "007" becomes "07" and then "7".
			private String formatInput(String in) {
				if (in != null) {
					String afterFomated = in.replaceAll("[^0-9]", "").trim();
					if (afterFomated.isEmpty())
						return "0";
					if (afterFomated.length() > 1
							&& afterFomated.startsWith("0")) {
						return formatInput(afterFomated.substring(1));
					} else {
						int temp = calcTotal();

						// Works out the new total in long before accepting the count: the current
						// total plus the change in count times the price. For example, a total of
						// 2,147,000,000 and a price of 10,000 with a count going from 0 to 100
						// gives 2,148,000,000, which is above Integer.MAX_VALUE, so the old count
						// is kept and a toast is shown.
						long newVal = (long) temp
								+ (long) (Integer.parseInt(afterFomated) - item.cnt)
								* item.price;

						if (newVal < 0L || newVal > 2147483647) {
							// total would overflow: keep the previous count
							afterFomated = item.cnt + "";
							Toast.makeText(getApplicationContext(),
									getString(R.string.over_point),
									Toast.LENGTH_SHORT).show();
						}

						return afterFomated;

					}
				}

				return "0";
			}
		});

		return v;
	}

	public interface TotalListener {
		public void onChanged();
	}

	public TotalListener totalListener = new TotalListener() {

		@Override
		public void onChanged() {

			updateTotal();
		}
	};

	/**
	 * Always sums again from the full list rather than adding the change, so it stays right after
	 * paging, reset or a rejected input.
	 */
	private void updateTotal() {
		totalPrice = 0;
		totalPrice = calcTotal();

		if (tvTotalPay != null) {
			tvTotalPay.setText(PointFormatter
					.formatNumberWithCommas(totalPrice + ""));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_calculator);

		Intent intent = getIntent();

		// The other extras are read through the intent variable; this one reads through
		// getIntent() with no other difference.
		validCash = getIntent().getIntExtra("validCash", -1);

		menus = (ArrayList) intent
				.getSerializableExtra(STORES_MENU_LIST_EXTRA);
		storesStrNo = intent.getIntExtra(STORES_STR_NO_EXTRA, 0);
		limitCheck = intent.getBooleanExtra(IS_LIMIT_CHECK_EXTRA, true);
		mealMode = intent.getBooleanExtra("EXTRA_MEAL_MODE", false);

		// intStCash, avCash and limitRemain are compared with the total on confirm; a missing
		// extra gives 0.
		intStCash = (int) intent.getIntExtra("intStCash", 0);
		avCash = (int) intent.getIntExtra("avCash", 0);
		unLimited = intent.getBooleanExtra("isUnLimit", false);
		// 잔여할도금액
		limitRemain = (int) intent.getIntExtra("limitRemain", 0);

		MyTopTitle topTitle = (MyTopTitle) findViewById(R.id.header);
		topTitle.setTitleName(getString(R.string.menu_calculator));
		topTitle.setRightButton(R.drawable.t_reset, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					// Reset sets every count to zero and redraws the rows. Rebinding writes "0"
					// into each visible box, and the total is recomputed here as well.
					for (Object m : menus) {
						((MenuSimple) m).cnt = 0;
					}
					adapter.reset();
					updateTotal();
				}
			}
		});

		topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishing = true;
				// Back from the header returns RESULT_OK with no data, so the caller receives
				// neither a total nor a list.
				setResult(RESULT_OK);
				finish();
			}
		});

		tvTotalPay = (TextView) findViewById(R.id.tvTotalPay);

		findViewById(R.id.layoutTotalPay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A zero total is never returned; the user is asked to pick a count first.
						if (totalPrice > 0) {
							// With limitCheck off, every limit check is skipped and the total is
							// returned as is.
							if (limitCheck) {
								if (!mealMode) {
									// Each flag marks the total being over one limit; for example
									// a total of 12,000 with intStCash of 10,000 sets isUseOver.
									boolean isUseOver = (intStCash < (int) totalPrice) ? true : false;
									boolean isAvOver = (totalPrice > avCash) ? true : false;
									boolean isLmtOver = (totalPrice > limitRemain) ? true : false;

									// Order matters: the validCash check comes first, then the
									// intStCash check (only when it is above 0), then avCash, then
									// limitRemain unless unLimited is set, and only the first
									// failing check shows its toast.
									if (validCash > -1
											&& totalPrice > validCash) {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.over_available_point),
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										if (intStCash > 0 && isUseOver) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.over_usage_limit_one),
													Toast.LENGTH_SHORT).show();
											return;
										} else if (isAvOver) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.over_available_point),
													Toast.LENGTH_SHORT).show();
											return;
										} else if (!unLimited && isLmtOver) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.over_usage_limit_one_day),
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} else {
									// In meal mode only validCash is checked, and its failure
									// shows the support-price message.
									if (validCash > -1
											&& totalPrice > validCash) {
										Toast.makeText(
												getApplicationContext(),
												R.string.over_support_price_desc,
												Toast.LENGTH_SHORT).show();
										return;
									}
								}

							}
							// Stops count watchers from acting while the activity closes.
							finishing = true;
							Intent intent = new Intent();
							intent.putExtra(TOTAL_CASH_EXTRA, totalPrice);
							// Returns the whole list with the counts edited in place, so the
							// caller can read each item's cnt.
							intent.putExtra(STORES_MENU_LIST_EXTRA, menus);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.plz_select_number_of_menu),
									Toast.LENGTH_SHORT).show();

						}
					}
				});

		// Must run after menus is read from the intent, since hasAnyCount decides the layout from
		// it.
		setupList();

		// An empty list closes the screen at once; otherwise the opening total is shown from the
		// counts the items already hold.
		if (menus.size() > 0) {
			updateTotal();
		} else {
			finish();
		}

	}

	class SectionHolder {
		public TextView tvSection;
		public ImageView btnSection;
	}

	class ViewHolder {
		public TextView tvMenu;
		public TextView tvPrice;

		public ImageButton ibMinus;
		public ImageButton ibPlus;

		public EditText etCount;

		public MenuSimple item;

		public void reset() {
			this.item = null;
			etCount.clearFocus();
			// Back to the 21dp font used for counts under three digits, so a recycled row does not
			// keep the smaller font.
			etCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenTracker.trackScreen(this,
				R.string.screen_menu_calculator);
	}

	@Override
	public void onBackPressed() {
		// Same result as the header back button: the flag is raised and the screen closes with
		// RESULT_OK and no data.
		finishing = true;
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

}
