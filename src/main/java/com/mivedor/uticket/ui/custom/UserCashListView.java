/*
 * Shows a user's cash balances (Models.Cash) as a list in which the user picks the balances that
 * pay toward a total set with setTotalPay. The outer view owns a CashAdapter that keeps the items,
 * the checked entries (Models.CheckedCash, each an index into items plus an amount) and the
 * holiday flag, and it forwards setItems, refresh, resetSelection and the totals queries to that
 * adapter. The current time, date and weekday are captured once in init, and every usability test
 * compares against those values. Each row's getView draws the row and can also mark its item
 * unusable. autoSelect and row taps read that flag, so whether an item can be checked depends on
 * the last time its row was built.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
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
import com.mivedor.uticket.ui.frag.point.UserCashListView2;

import app.common.Models;
import app.common.PointFormatter;
import app.common.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Built only from layout XML through the (Context, AttributeSet) constructor, which calls init, so
 * the adapter and the time snapshot exist before any setter runs.
 */
public class UserCashListView extends ListView {
    public Context context;
    private CashAdapter adapter;
    private int totalPay = 0; // 총 결제해야 할 금액
    private int stCash = 0;//총 사용가능 금액
    /**
     * Current time as HHmm parsed to an int, so 09:05 is stored as 905 and compares directly with
     * a parsed startHi or endHi such as "0900" (900).
     */
    private int currentTime = 0;
    /**
     * Today as a yyyyMMdd int; startDay and endDay values have their dashes stripped so they can
     * be compared with it as plain numbers.
     */
    private int currentDate = 0;
    /**
     * Calendar weekday, where Sunday is 1; dayOfWeek - 1 indexes the seven-character useDay
     * string, so index 0 is Sunday.
     */
    private int dayOfWeek;

    private boolean pointMode = false;

    /**
     * Called on every ACTION_UP on a row, whether or not the touch toggled a selection.
     */
    private UserCashListView2.ContentClickListener clickListener;

    /**
     * Appends to the existing items and does not clear checked entries; the adapter casts each
     * element to Models.Cash, so any other element type throws ClassCastException.
     */
    public void setItems(ArrayList items) {
        if (adapter != null)
            adapter.addItems(items);
    }

    /**
     * Returns the summed pixel height of count rows starting at index, or 0 before init has
     * created the adapter.
     */
    public int measureHeight(int index, int count) {

        if (adapter != null) {
            return adapter.measureHeight(index, count);
        }
        return 0;
    }


    /**
     * Sets up the divider, the touch handling, the adapter and the time snapshot. The snapshot is
     * taken only here, so a view that stays open past midnight or across a time window keeps
     * testing against the old values.
     */
    public void init() {
        setDivider(new ColorDrawable(0xFFFFFFFF));
        setDividerHeight(2);

        setEnabled(false);

        // you do not want any scroll bars
        setVerticalScrollBarEnabled(false);
        // The listener consumes every event (returns true) but still passes it to onTouchEvent, so
        // the list keeps its own scrolling while a parent ScrollView is kept from stealing the
        // gesture between DOWN and UP.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                int action = event.getAction();
                switch (action) {

                    // Only DOWN and UP change interception; MOVE and other actions leave the
                    // parent's state as DOWN set it.
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        arg0.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        arg0.getParent().requestDisallowInterceptTouchEvent(false);
                        break;


                }

                // Handle ListView touch events.
                arg0.onTouchEvent(event);
                // Returning true stops further listeners from seeing the event; the list's own
                // handling has already run through the call above.
                return true;
            }
        });

        adapter = new CashAdapter();
        setAdapter(adapter);

        // The weekday, time and date below all come from this single Calendar instance, so they
        // describe the same moment.
        Calendar cal = Calendar.getInstance();
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // HHmm drops its leading zero when parsed, so 00:30 becomes 30 and midnight becomes 0; the
        // time-window checks rely on that numeric ordering.
        currentTime = Integer.parseInt(new SimpleDateFormat("HHmm").format(cal.getTime()));
        currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
    }

    /**
     * Redraws the rows without changing the selection; rows rebuilt by getView may flip usableYn
     * to false.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Discards all checked entries and greedily re-selects usable items in list order until
     * totalPay is covered.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.autoSelect();
        }
    }


    public UserCashListView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    /**
     * Returns the adapter's live checked list itself, not a copy. autoSelect replaces that list
     * with a new one, so a reference obtained before resetSelection no longer reflects the
     * selection.
     */
    public ArrayList<Models.CheckedCash> getCheckedCashList() {
        if (adapter != null) {
            return adapter.getCheckedList();
        }
        return null;
    }

    /**
     * Overrides ListView.getCount so the count comes straight from the adapter's items, and is 0
     * when there is no adapter.
     */
    @Override
    public int getCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    /**
     * Sum of avCash over items that pass every usability rule right now; see getAvailableCash.
     */
    public int getTotalAvCash() {
        if (adapter != null) {
            return adapter.getAvailableCash();
        }
        return 0;
    }

    public void setContentViewClickListener(UserCashListView2.ContentClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Only stores the flag on the adapter. Rows and the available total use it the next time
     * getView or getAvailableCash runs, so callers need refresh or resetSelection to see the
     * change.
     */
    public void setHolyDayCheck(boolean holyDayCheck) {
        if (adapter != null)
            adapter.holyDayCheck = holyDayCheck;
    }

    public void setIntStCash(int stCash) {
        this.stCash = stCash;
    }

    public void setPointMode(boolean pointMode) {
        this.pointMode = pointMode;
    }

    /**
     * The amount the checked entries must cover; getRemainingCash subtracts the checked amounts
     * from it.
     */
    public void setTotalPay(int totalPay) {
        this.totalPay = totalPay;
    }

    /**
     * items holds only Models.Cash. checkedList holds Models.CheckedCash entries whose index
     * points into items, so items must not be reordered while entries are checked.
     */
    class CashAdapter extends BaseAdapter {
        /**
         * Touch-down coordinates shared by all rows, since the fields live on the adapter; each
         * DOWN overwrites them before its own UP reads them.
         */
        float downX, downY;
        /**
         * Set true once a drag passes 20 pixels on either axis; an UP with moved true does not
         * toggle the row.
         */
        boolean moved = false;
        /**
         * When true, the day rules use each item's hdayYn instead of today's digit in useDay.
         */
        boolean holyDayCheck = false;

        /**
         * Raw list holding only Models.Cash, and every read casts back to that type.
         */
        ArrayList items = new ArrayList();
        /**
         * Entries point into items by index; it starts as an empty list from the constructor and
         * is replaced, not cleared, by clearChecked.
         */
        ArrayList checkedList;

        /**
         * Casts as it copies, so a wrong element type fails on that element, after earlier
         * elements have already been appended.
         */
        public void addItems(ArrayList items) {
            for (int i = 0; i < items.size(); i++) {
                this.items.add((Models.Cash) items.get(i));
            }
        }

        /**
         * Returns hdayYn when holyDayCheck is on; otherwise true only when today's useDay digit is
         * exactly 1, so a digit of 2 counts as unusable here even though getView and
         * getAvailableCash accept any digit above 0.
         */
        public boolean isDayUsable(boolean isHdUsable, int avDay) {
            if (holyDayCheck) {
                if (isHdUsable) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (avDay == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * Gives out the adapter's own list, so callers that change it change the selection.
         */
        public ArrayList getCheckedList() {
            return this.checkedList;
        }

        @Override
        public Models.Cash getItem(int position) {
            return (Models.Cash) items.get(position);
        }


        /**
         * Measures rows by inflating fresh views through getView. Because getView also updates
         * usableYn, measuring can change which items autoSelect will pick.
         */
        public int measureHeight(int index, int count) {

            int cnt = 0;
            int height = 0;
            View item = null;

            // Rows moving forward are measured no wider than the list's current width. Before
            // layout that width is 0.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);

            try {
                // 현재 위치부터 count개 만큼의 height값 계산
                for (int i = 0; i < count; i++) {
                    // Indexes past the end are skipped and counted in cnt, so the upward pass
                    // below can fill the shortfall.
                    if (index + i >= 0 && index + i < adapter.getCount()) {
                        item = adapter.getView(index + i, null, UserCashListView.this);
                        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

                        // A height spec of 0 is UNSPECIFIED mode, so each row reports its natural
                        // height.
                        item.measure(widthMeasureSpec, 0);
                        cnt++;
                        height += item.getMeasuredHeight();
                    }
                }

                // 개수가 부족한 경우 위로 올라가면서 height값 계산
                if (cnt < count) {
                    // Walks upward to make up the missing rows. With 5 items, index 4 and count 3,
                    // the forward pass measures only row 4, so this pass adds rows 3 and 2.
                    for (int i = 1; i <= count - cnt; i++) {
                        if ((index - i) >= 0 && index - i < adapter.getCount()) {
                            item = adapter.getView(index - i, null, UserCashListView.this);
                            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                            // Rows above index are measured with both specs UNSPECIFIED, so their
                            // width is not limited to the list width as the forward rows' width
                            // is.
                            item.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
                            height += item.getMeasuredHeight();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while inflating or measuring is logged, and the height summed so far
                // is returned.
                e.printStackTrace();
            }

            return height;
        }

        /**
         * Can go negative when the checked amounts exceed totalPay. For example, totalPay 10000
         * with checks of 3000 and 5000 leaves 2000.
         */
        public int getRemainingCash() {
            int remainingCash = totalPay;
            for (int i = 0; i < checkedList.size(); i++) {
                remainingCash -= ((Models.CheckedCash) checkedList.get(i)).amount;
            }
            return remainingCash;
        }

        /**
         * Reads the user session on every item, so the session must be available whenever the
         * total is asked for.
         */
        public int getAvailableCash() {
            int cash = 0;
            for (int i = 0; i < items.size(); i++) {
                // An item counts when all of these hold: its store flag is set and avCash is above
                // 0. For the day, either holiday mode is on with hdayYn true, or useDay is null,
                // or today's useDay digit is above 0. For the time window, startHi or endHi is
                // null, or currentTime lies within it inclusively. When dirCashYn is "N", avCash
                // must reach the session's stCash. Finally, startDay is null or not after today.
                if (((Models.Cash) items.get(i)).strYn && Integer.parseInt(((Models.Cash) items.get(i)).avCash) > 0
                        && (holyDayCheck && ((Models.Cash) items.get(i)).hdayYn
                        || ((Models.Cash) items.get(i)).useDay == null
                        || ((Models.Cash) items.get(i)).useDay != null && Integer.parseInt("" + ((Models.Cash) items.get(i)).useDay.charAt(dayOfWeek - 1)) > 0)
                        && (((Models.Cash) items.get(i)).startHi == null
                        || ((Models.Cash) items.get(i)).endHi == null
                        || Integer.parseInt(((Models.Cash) items.get(i)).startHi) <= currentTime && currentTime <= Integer.parseInt(((Models.Cash) items.get(i)).endHi))
                        && (!AppPrefs.getUserSession(context).getDirCashYn().equals("N") || Integer.parseInt(((Models.Cash) items.get(i)).avCash) >= AppPrefs.getUserSession(context).getStCash())
                        && (((Models.Cash) items.get(i)).startDay == null
                        || currentDate >= Integer.parseInt(((Models.Cash) items.get(i)).startDay.replaceAll("-", "")))
                ) {
                    // avCash is parsed again here, so a non-numeric avCash throws before any total
                    // is returned.
                    cash += Integer.parseInt(((Models.Cash) items.get(i)).avCash);
                }
            }
            return cash;
        }

        /**
         * Swaps in a new list instead of emptying the old one, so references handed out earlier
         * keep the old entries.
         */
        public void clearChecked() {
            checkedList = new ArrayList();
        }

        /**
         * Greedy fill in list order. With totalPay 10000 and usable items holding 3000 and 20000,
         * the first is checked for 3000 and the second for the remaining 7000, and any later items
         * get nothing.
         */
        public void autoSelect() {
            clearChecked();
            notifyDataSetChanged();
            // The checked list was just cleared, so this starts at the full totalPay.
            int remainingCash = getRemainingCash();
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    boolean found = false;
                    for (int k = 0; k < checkedList.size(); k++) {
                        if (((Models.CheckedCash) checkedList.get(k)).index == i) {
                            found = true;
                            break;
                        }
                    }
                    // usableYn is read as getView last left it. getView only ever sets it to
                    // false, so an item turned unusable stays unusable for this adapter.
                    if (!found && ((Models.Cash) items.get(i)).usableYn) {
                        if (remainingCash > 0) {
                            Models.CheckedCash ch = new Models.CheckedCash();
                            ch.index = i;
                            // Takes the smaller of what is still owed and the item's balance. When
                            // the two are equal, the remaining amount is used, which is the same
                            // number.
                            ch.amount = remainingCash > Integer.parseInt(((Models.Cash) items.get(i)).avCash) ? Integer.parseInt(((Models.Cash) items.get(i)).avCash) : remainingCash;
                            ch.cashNo = ((Models.Cash) items.get(i)).cashSvNo;
                            checkedList.add(ch);
                        }
                    }

                    // Recomputed from the checked list after every item, so once the total is
                    // covered the remaining > 0 test skips the rest.
                    remainingCash = getRemainingCash();
                }
            }
        }

        /**
         * Starts with an empty checked list so getRemainingCash and getView can iterate it before
         * any selection exists.
         */
        public CashAdapter() {
            clearChecked();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Shared across calls and reassigned on each getView, so it only holds the holder of the
         * row currently being built.
         */
        ViewHolder holder;

        /**
         * Fills a row from items[position] and its checked entry, then decides whether the item is
         * usable today. Failing the store, day, start-date or time test sets usableYn to false and
         * shows the matching reason in noPointLayout. The row's touch listener toggles its checked
         * entry on a tap.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // A new row is inflated with findViewById lookups cached in a ViewHolder stored as the
            // view tag; recycled rows reuse that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.pay_method_list_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkPay);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.cash = (TextView) convertView.findViewById(R.id.tvCash);
                holder.minusCash = (TextView) convertView.findViewById(R.id.tvMinusCash);
                holder.date = (TextView) convertView.findViewById(R.id.tvDate);
                holder.enableDayLayout = (LinearLayout) convertView.findViewById(R.id.lay_Enable_day);
                holder.enableDayText = (TextView) convertView.findViewById(R.id.tvEnable_day);
                holder.enableTimeLayout = (LinearLayout) convertView.findViewById(R.id.lay_Enable_time);
                holder.won1 = (TextView) convertView.findViewById(R.id.txtWon1);
                holder.won2 = (TextView) convertView.findViewById(R.id.txtWon2);
                holder.selectedPointText = (TextView) convertView.findViewById(R.id.txtselectedPoint);
                holder.enablePointText = (TextView) convertView.findViewById(R.id.txtEnablePoint);
                holder.willPayLayout = (LinearLayout) convertView.findViewById(R.id.lay_will_pay);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
                holder.enableTimeText = (TextView) convertView.findViewById(R.id.tvEnable_time);
                holder.noPointLayout = (LinearLayout) convertView.findViewById(R.id.noPointLayout);
                holder.noPointText = (TextView) convertView.findViewById(R.id.textView1);

                convertView.setTag(holder);
            } else {
                // A recycled row still shows the previous item's state, so reset hides the
                // optional layouts and clears texts before this item is drawn.
                holder = (ViewHolder) convertView.getTag();
                // reset also hides noPointLayout, which the time check below relies on to tell
                // whether a reason is already shown.
                holder.reset();
            }

            // Company code "00000" and a missing code both keep the default labels. Otherwise,
            // with cashYn "Y" and dirCashYn "Y", the labels switch to the ticket strings.
            if (AppPrefs.getUserSession(context).getCashUtCode() != null && !AppPrefs.getUserSession(context).getCashUtCode().equals("00000")) {

                // display메시지 변경
                if (AppPrefs.getUserSession(context).getCashYn().equals("Y") && AppPrefs.getUserSession(context).getDirCashYn().equals("Y")) {
                    // The won and point labels are set only in this case and are not restored by
                    // reset, so a recycled row keeps whatever labels it last had.
                    holder.won1.setText(context.getString(R.string.sheet2));
                    holder.won2.setText(context.getString(R.string.sheet2));
                    holder.selectedPointText.setText(context.getString(R.string.selected_ticket));
                    holder.enablePointText.setText(context.getString(R.string.enable_ticket));
                }
            }


            // cashPuNm is shown as is; avCash goes through PointFormatter so large balances get
            // thousands separators.
            holder.title.setText(((Models.Cash) items.get(position)).cashPuNm);

            holder.cash.setText(PointFormatter.formatNumberWithCommas(((Models.Cash) items.get(position)).avCash));
            // An endDay of null or "0" shows the empty string resource instead of a date.
            if (((Models.Cash) items.get(position)).endDay != null && !((Models.Cash) items.get(position)).endDay.equals("0")) {
                holder.date.setText(((Models.Cash) items.get(position)).endDay);
            } else {
                holder.date.setText(R.string.empty);
            }

            // Linear search by index. Only the first entry matching this position is shown, with
            // its amount prefixed by a minus sign.
            boolean isChecked = false;
            for (int i = 0; i < checkedList.size(); i++) {
                if (((Models.CheckedCash) checkedList.get(i)).index == position) {
                    holder.willPayLayout.setVisibility(View.VISIBLE);
                    holder.minusCash.setText("-" + PointFormatter.formatNumberWithCommas(String.valueOf(((Models.CheckedCash) checkedList.get(i)).amount)));
                    isChecked = true;
                    holder.contentLayout.setSelected(true);
                    break;
                }
            }

            // The checkbox mirrors checkedList. The tap handler reads this displayed state, so the
            // two stay in step only while rows are redrawn after each change.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(isChecked);


            // Items whose strYn is false skip all day and time display and go straight to the
            // not_enable_shop reason.
            if (((Models.Cash) items.get(position)).strYn) {
                String dayUseMsg = "";
                if (((Models.Cash) items.get(position)).useDay != null) {
                    // A useDay that allows all seven days on an item also valid on holidays needs
                    // no day line, so the day layout is hidden.
                    if (((Models.Cash) items.get(position)).useDay.equals("1111111") && ((Models.Cash) items.get(position)).hdayYn) {
                        holder.enableDayLayout.setVisibility(View.GONE);
                    } else {
                        holder.enableDayLayout.setVisibility(View.VISIBLE);
                        // Builds the comma-separated day names from the useDay digits, Sunday
                        // first. For example, "0111110" gives the names Monday through Friday,
                        // without Sunday or Saturday.
                        for (int i = 0; i < ((Models.Cash) items.get(position)).useDay.length(); i++) {
                            // Each character is parsed as a number, so a non-digit in useDay
                            // throws here.
                            if (Integer.parseInt("" + ((Models.Cash) items.get(position)).useDay.charAt(i)) > 0) {
                                if (dayUseMsg.length() > 0) {
                                    dayUseMsg += ",";
                                }
                                switch (i) {
                                    case 0:
                                        dayUseMsg += "일";
                                        break;
                                    case 1:
                                        dayUseMsg += "월";
                                        break;
                                    case 2:
                                        dayUseMsg += "화";
                                        break;
                                    case 3:
                                        dayUseMsg += "수";
                                        break;
                                    case 4:
                                        dayUseMsg += "목";
                                        break;
                                    case 5:
                                        dayUseMsg += "금";
                                        break;
                                    case 6:
                                        dayUseMsg += "토";
                                        break;
                                }
                            }
                        }
                    }

                    // 사용 시작일 전이거나 사용할 수 없는 요일에는 layout을 바꿔준다.
                    if (((Models.Cash) items.get(position)).startDay != null && currentDate < Integer.parseInt(((Models.Cash) items.get(position)).startDay.replaceAll("-", "")) ||
                            (holyDayCheck ? !(((Models.Cash) items.get(position)).hdayYn) : Integer.parseInt("" + ((Models.Cash) items.get(position)).useDay.charAt(dayOfWeek - 1)) == 0)) {
                        ((Models.Cash) items.get(position)).usableYn = false;
                        // A start date still in the future, or today being unusable (by hdayYn in
                        // holiday mode, or by a 0 digit for today otherwise), shows the
                        // not_enable_day reason.
                        holder.noPointLayout.setVisibility(View.VISIBLE);
                        holder.noPointText.setText(getResources().getString(R.string.not_enable_day));
                    }

                } else {
                    // With no useDay every weekday is allowed, so only items not valid on holidays
                    // show a day line, listing all seven days.
                    if (((Models.Cash) items.get(position)).hdayYn) {
                        holder.enableDayLayout.setVisibility(View.GONE);
                    } else {
                        holder.enableDayLayout.setVisibility(View.VISIBLE);
                        dayUseMsg += "일, 월, 화, 수, 목, 금, 토"; //전체 사용가능 요일인 경우는 이걸로 표시
                    }

                }

                // The holiday rule is always appended, including when the day layout is hidden.
                dayUseMsg += context.getString(((Models.Cash) items.get(position)).hdayYn ? R.string.hday_useable : R.string.hday_no_useable);

                holder.enableDayText.setText(dayUseMsg);
                // A missing start or end time means no time limit, so the time line is hidden.
                if (((Models.Cash) items.get(position)).startHi == null || ((Models.Cash) items.get(position)).endHi == null) {
                    holder.enableTimeText.setText("");
                    holder.enableTimeLayout.setVisibility(View.GONE);
                } else {

                    // The time reason is set only when no day reason is already showing, so a day
                    // failure takes precedence on screen while both still set usableYn to false.
                    if ((holder.noPointLayout.getVisibility() == View.GONE) && (Integer.parseInt(((Models.Cash) items.get(position)).startHi) > currentTime || currentTime > Integer.parseInt(((Models.Cash) items.get(position)).endHi))) {
                        ((Models.Cash) items.get(position)).usableYn = false;
                        holder.noPointLayout.setVisibility(View.VISIBLE);
                        holder.noPointText.setText(getResources().getString(R.string.not_enable_time));
                    }

                    // Inserts a colon after the hour digits, so "0900" and "1830" display as 09:00
                    // ~ 18:30; the values need at least two characters.
                    StringBuffer sttime = new StringBuffer(((Models.Cash) items.get(position)).startHi).insert(2, ":");
                    StringBuffer edtime = new StringBuffer(((Models.Cash) items.get(position)).endHi).insert(2, ":");
                    holder.enableTimeLayout.setVisibility(View.VISIBLE);
                    holder.enableTimeText.setText(sttime + " ~ " + edtime);
                }

            } else {

                ((Models.Cash) items.get(position)).usableYn = false;

                // Shows the not_enable_shop reason for an item whose strYn is false; that item has
                // already been marked unusable.
                holder.noPointLayout.setVisibility(View.VISIBLE);
                holder.noPointText.setText(getResources().getString(R.string.not_enable_shop));

            }


            // A new listener is attached on every getView and captures this position, replacing
            // any listener from the row's previous use.
            convertView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {

                    int action = event.getAction();
                    switch (action) {
                        // A fresh gesture clears moved, so only a drag within this gesture blocks
                        // the toggle.
                        case MotionEvent.ACTION_DOWN:

                            // Disallow ScrollView to intercept touch events.
                            arg0.getParent().requestDisallowInterceptTouchEvent(true);
                            // The coordinates are relative to the row, and MOVE measures the drag
                            // from them.
                            downX = event.getX();
                            downY = event.getY();
                            moved = false;
                            break;

                        // On UP without a drag the row toggles. A checked row loses its entry, and
                        // an unchecked usable row gains one if anything is still owed.
                        case MotionEvent.ACTION_UP:
                            if (!moved) {
                                // The checkbox is found inside the touched row, so its drawn state
                                // decides whether this tap removes or adds.
                                if (((CheckBox) arg0.findViewById(R.id.chkPay)).isChecked()) {
                                    for (int i = 0; i < checkedList.size(); i++) {
                                        if (((Models.CheckedCash) checkedList.get(i)).index == position) {
                                            checkedList.remove(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // Taken before this item is added, so the new amount covers
                                    // only what the other checked items leave.
                                    int remainingCash = getRemainingCash();

                                    // An unusable item or a fully covered total makes the tap
                                    // change nothing, but the listener and redraw below still run.
                                    if (((Models.Cash) items.get(position)).usableYn) {
                                        if (remainingCash > 0) {
                                            Models.CheckedCash ch = new Models.CheckedCash();
                                            ch.index = position;
                                            // 남은 결제 금액이 보유 금액보다 크면 보유 금액만큼만 사용
                                            if (remainingCash > Integer.parseInt(((Models.Cash) items.get(ch.index)).avCash)) {
                                                // Caps the amount at the item's balance. For
                                                // example, with 2000 owed and avCash 5000 the entry
                                                // takes 2000, and with 8000 owed it takes 5000.
                                                remainingCash = Integer.parseInt(((Models.Cash) items.get(ch.index)).avCash);
                                            }
                                            // The entry is appended at the end of checkedList,
                                            // whatever the row's position.
                                            ch.amount = remainingCash;
                                            ch.cashNo = ((Models.Cash) items.get(position)).cashSvNo;

                                            checkedList.add(ch);
                                        }
                                    }

                                }
                            }

                            // Runs before the redraw, so the listener sees the updated checkedList
                            // but rows still showing the old state.
                            if (clickListener != null) {
                                clickListener.onContentClick();
                            }
                            // Redraws all rows so the checkbox, the minus amount and the selected
                            // state match checkedList.
                            notifyDataSetChanged();

                            arg0.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        // Movement of more than 20 pixels on either axis counts as a drag and
                        // cancels the pending toggle.
                        case MotionEvent.ACTION_MOVE:

                            float dx = (float) Math.abs(event.getX() - downX);
                            float dy = (float) Math.abs(event.getY() - downY);

                            // The redraw runs on every MOVE event past the threshold, not only the
                            // first.
                            if (dx > 20.0f || dy > 20.0f) {
                                moved = true;
                                notifyDataSetChanged();

                            }
                            break;
                    }

                    // Handle ListView touch events.
                    arg0.onTouchEvent(event);
                    // The event was also handed to the row's own onTouchEvent above, so its
                    // pressed and selected drawing still runs.
                    return true;
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views; the won labels, selectedPointText and enablePointText are
         * left out of reset.
         */
        class ViewHolder {
            CheckBox checkBox;
            TextView title, minusCash, date, cash, enableDayText, enableTimeText, won1, won2, enablePointText, selectedPointText;
            TextView noPointText;
            LinearLayout enableTimeLayout, enableDayLayout, willPayLayout, noPointLayout;
            LinearLayout contentLayout;

            /**
             * Clears everything getView sets only conditionally, so a recycled row does not show
             * the previous item's reason, day or time lines, or checked state.
             */
            public void reset() {
                title.setText(null);
                cash.setText(null);
                date.setText(null);

                noPointLayout.setVisibility(View.GONE);
                noPointText.setText(null);

                enableDayText.setText(null);
                enableTimeText.setText(null);
                enableDayLayout.setVisibility(View.GONE);
                enableTimeLayout.setVisibility(View.GONE);
                willPayLayout.setVisibility(View.GONE);
                contentLayout.setSelected(false);
            }
        }

        /**
         * Builds a comparator that ranks cash items before the normal redraw. The ranking depends
         * on currentDate, currentTime, dayOfWeek and holyDayCheck, so it is tied to the same
         * snapshot as getView.
         */
        @Override
        public void notifyDataSetChanged() {

            // The comparator only casts its arguments and delegates to compareCash.
            new Comparator() {
                // Returns -1 when f1 ranks first. Items usable now rank by expiry, earliest first;
                // items with no expiry rank after them at 999999998; unusable items rank last at
                // 999999999.
                public int compareCash(Models.Cash f1, Models.Cash f2) {
                    // An endDay of null or empty becomes 0, and any other value has its dashes
                    // stripped and is parsed as a yyyyMMdd number.
                    int sDate1 = (f1.endDay != null && !f1.endDay.equals("")) ? Integer.parseInt(f1.endDay.replaceAll("-", "")) : 0;
                    int sDate2 = (f2.endDay != null && !f2.endDay.equals("")) ? Integer.parseInt(f2.endDay.replaceAll("-", "")) : 0;
                    // Each avCash is parsed up front for the final tie-break, so a non-numeric
                    // avCash throws even when the dates already decide the order.
                    int f1Fee = Integer.parseInt(f1.avCash);
                    int f2Fee = Integer.parseInt(f2.avCash);


                    //유효기간
                    if (sDate1 == 0)
                        sDate1 = 999999998;
                    // 0 here means no expiry, placed just below the 999999999 used for items that
                    // cannot be used now.
                    if (sDate2 == 0)
                        sDate2 = 999999998;

                    // A start date after today makes f1 unusable now and moves it to the end.
                    if (!(f1.startDay == null || currentDate >= Integer.parseInt(f1.startDay.replaceAll("-", "")))) {
                        sDate1 = 999999999;
                    }

                    //사용가능 요일
                    if (!(f1.useDay == null || f1.useDay.equals("1111111")
                            || isDayUsable(f1.hdayYn, Integer.parseInt("" + f1.useDay.charAt(dayOfWeek-1)))
                    )) {
                        // A useDay of "1111111" always passes. Otherwise isDayUsable decides, so
                        // in holiday mode only hdayYn matters.
                        sDate1 = 999999999;
                    }

                    //사용가능 시간
                    if (!(f1.startHi == null || f1.endHi == null || Integer.parseInt(f1.startHi) <= currentTime && currentTime <= Integer.parseInt(f1.endHi) )) {
                        sDate1 = 999999999;
                    }

                    //사용가능 매장
                    if (!(f1.strYn))
                        sDate1 = 999999999;

                    //유효기간
                    if (!(f2.startDay == null || currentDate >= Integer.parseInt(f2.startDay.replaceAll("-", "")))) {
                        sDate2 = 999999999;
                    }

                    //사용가능 요일
                    if (!(f2.useDay == null || f2.useDay.equals("1111111")
                            || isDayUsable(f2.hdayYn, Integer.parseInt("" + f2.useDay.charAt(dayOfWeek-1))))) {
                        sDate2 = 999999999;
                    }

                    //사용가능 시간
                    if (!(f2.startHi == null || f2.endHi == null || Integer.parseInt(f2.startHi) <= currentTime && currentTime <= Integer.parseInt(f2.endHi) )) {
                        sDate2 = 999999999;
                    }

                    //사용가능 매장
                    if (!(f2.strYn)) {
                        sDate2 = 999999999;
                    }

                    // Lower values come first, so a sooner expiry outranks a later one.
                    if (sDate1 < sDate2) {
                        return -1;
                    } else if (sDate1 > sDate2) {
                        return 1;
                    } else {


                        //1번 유효기간이 있고 2번은 유효기간이 없으면
                        if(f1.endDay != null && f2.endDay == null)
                        {
                            // On equal date values, an item with an endDay ranks before one
                            // without. This covers two unusable items that both scored 999999999.
                            return -1;
                        }
                        // 1번 유효기간이 널, 2번 유효기간이 명시됨
                        else if(f1.endDay == null && f2.endDay != null)
                        {
                            return 1;
                        }

                        //1번 시간이 있고 2번은 시간이 없으면
                        else if(f1.startHi != null && f2.startHi == null)
                        {
                            // Next, an item limited to a time window ranks before one with no
                            // startHi.
                            return -1;
                        }
                        //1번 시간이 널, 2번 시간이 명시됨
                        else if(f1.startHi == null && f2.startHi != null)
                        {
                            return 1;
                        }

                        else if(f1.hdayYn == f2.hdayYn)
                        {
                            //요일, 1번에 0이 있고 2번에 0이 없으면
                            if(f1.useDay != null && f1.useDay.contains("0") && (f2.useDay == null || !f2.useDay.contains("0"))){
                                // When both share hdayYn, an item barred on some weekday (a 0 in
                                // useDay) ranks before an item allowed every day; the smaller
                                // balance then ranks first.
                                return -1;
                            }
                            //1번에 0이 없고 2번에 0이 있으면
                            else if((f1.useDay == null || !f1.useDay.contains("0")) && f2.useDay != null && f2.useDay.contains("0")){
                                return 1;
                            }

                            else if (f1Fee < f2Fee)
                            {
                                return -1;
                            }
                            else if(f1Fee > f2Fee)
                            {
                                return 1;
                            }
                        }
                        else if(f1.hdayYn == true && f2.hdayYn == false)
                        {
                            // When hdayYn differs, the item that cannot be used on holidays ranks
                            // first.
                            return 1;
                        }
                        else
                        {
                            return -1;
                        }
                        // Reached only when hdayYn, the weekday restriction and avCash all tie, so
                        // both items rank equal.
                        return 0;
                    }
                }

                // Raw Comparator, so any element that is not Models.Cash throws ClassCastException
                // here.
                @Override
                public int compare(Object o1, Object o2) {
                    return compareCash((Models.Cash) o1, (Models.Cash) o2);
                }
            };

            // The base call tells the attached list to rebuild its rows, which reruns getView and
            // its usableYn updates.
            super.notifyDataSetChanged();
        }
    }


}
