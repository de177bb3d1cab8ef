/*
 * Displays a user's cash balances as checkable rows and tracks which of them, and how much of
 * each, go toward the payment total set with setTotalPay. The inner CashAdapter owns the items and
 * the CheckedCash entries, and every notifyDataSetChanged re-sorts the items so that rows usable
 * right now come first, ordered by end day. Usability combines a shop flag, a per-weekday digit
 * string, a holiday flag, a start day and an HHmm time window. All of these are checked against
 * the day and time captured once in init. Rows are toggled by a touch listener attached in
 * getView, autoSelect fills the total greedily, and totalAvailableCash sums what could be spent.
 * Callers add items with setCashList and then call refresh so the new items get sorted and drawn.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.PointFormatter;
import app.common.Models;
import app.common.Models.Cash;
import app.common.Models.CheckedCash;
import app.common.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class SikconUserCashListView extends ListView {

    /**
     * Used to inflate rows, read strings and fetch the user session through AppPrefs.
     */
    public Context context;
    private CashAdapter adapter;
    /**
     * Calendar weekday captured in init, 1 for Sunday through 7 for Saturday; dayOfWeek - 1 picks
     * today's digit out of useDay.
     */
    private int dayOfWeek;
    private ContentClickListener clickListener;
    /**
     * Amount the checked entries must cover. remainingCash starts from it, so it should be set
     * before autoSelect runs or any tap adds entries.
     */
    private int totalPay = 0;
    private int intStCash = 0;
    /**
     * Time of day from init as hours times 100 plus minutes, so 09:30 becomes 930. It is compared
     * with startHi and endHi parsed the same way, and both bounds are inclusive.
     */
    private int currentHhmm = 0;
    /**
     * Date from init as year times 10000 plus month times 100 plus day, compared with startDay
     * after its dashes are removed. Neither this value nor currentHhmm changes after init.
     */
    private int currentYyyymmdd = 0;

    private boolean pointMode = false;

    public interface ContentClickListener {
        void onContentClick();
    }

    /**
     * Appends to the items the adapter already holds and neither sorts nor redraws; call refresh
     * afterwards so notifyDataSetChanged sorts the new rows into place. Each element must be a
     * Models.Cash, or the cast in addItems throws.
     */
    public void setCashList(ArrayList list) {
        if (this.adapter != null) this.adapter.addItems(list);
    }

    /**
     * Returns 0 when there is no adapter. Otherwise see CashAdapter.measureItemsHeight for how
     * rows before pos fill in when too few follow it.
     */
    public int measureItemsHeight(int pos, int itemCnt) {
        if (this.adapter != null) return this.adapter.measureItemsHeight(pos, itemCnt);
        return 0;
    }

    /**
     * Called from the constructor, so the adapter and the date and time snapshot exist as soon as
     * the view does.
     */
    public void init() {
        this.setDivider(new ColorDrawable(0xffffffff));
        this.setDividerHeight(2);
        this.setEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // While a finger is down, the parent is asked not to intercept, so an enclosing scrolling
        // container does not take the gesture; on release, interception is allowed again. The
        // event is still passed to the list's own onTouchEvent, and returning true consumes it.
        this.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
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

        this.adapter = new CashAdapter();
        this.setAdapter(adapter);
        // A single Calendar reading supplies the weekday, the time and the date, so all three
        // describe the same moment.
        Calendar cal = Calendar.getInstance();
        dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        SimpleDateFormat f2 = new SimpleDateFormat("HHmm");
        currentHhmm = Integer.parseInt(f2.format(cal.getTime()));
        SimpleDateFormat f3 = new SimpleDateFormat("yyyyMMdd");
        currentYyyymmdd = Integer.parseInt(f3.format(cal.getTime()));
    }

    /**
     * Goes through CashAdapter.notifyDataSetChanged, which re-sorts items before redrawing, so row
     * positions can change on every refresh.
     */
    public void refresh() {
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
    }

    /**
     * Discards the current selection and rebuilds it. The rows are redrawn with the new selection
     * only when the caller next triggers notifyDataSetChanged, for example through refresh.
     */
    public void autoSelect() {
        if (this.adapter != null) this.adapter.autoSelect();

    }

    /**
     * This XML-inflation constructor is the only constructor, and it runs init right away.
     */
    public SikconUserCashListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits made through it change the
     * selection. resetChecked swaps in a new list, after which an earlier reference no longer
     * follows the adapter.
     */
    public ArrayList<CheckedCash> getCheckedCashList() {
        if (this.adapter != null) return this.adapter.getCheckedList();
        return null;
    }

    /**
     * Overrides AdapterView.getCount. The null check covers any call made before init has assigned
     * the adapter.
     */
    @Override
    public int getCount() {
        if (this.adapter != null) return this.adapter.getCount();
        return 0;
    }

    /**
     * Sum of avCash over the rows that pass every usability rule right now; see
     * CashAdapter.totalAvailableCash.
     */
    public int getTotalAvCash() {
        if (this.adapter != null) return this.adapter.totalAvailableCash();
        return 0;
    }

    /**
     * The listener fires after every row release, including a release that ended a scroll and
     * changed nothing.
     */
    public void setContentViewClickListener(ContentClickListener contentClickListener) {
        this.clickListener = contentClickListener;
    }

    /**
     * Changes the day rule but does not redraw or re-sort; call refresh so row labels and order
     * follow the new flag.
     */
    public void setHolyDayCheck(boolean isHoliday) {
        if (adapter != null) {
            adapter.holiday = isHoliday;
        }
    }

    public void setIntStCash(int intStCash) {
        this.intStCash = intStCash;
    }

    public void setPointMode(boolean pointMode) {
        this.pointMode = pointMode;
    }

    /**
     * Read by remainingCash each time it runs, so a new total takes effect on the next tap or
     * autoSelect, while existing entries keep their amounts.
     */
    public void setTotalPay(int totalPay) {
        this.totalPay = totalPay;
    }

    /**
     * Keeps the cash items and the checked entries. Each checked CheckedCash stores a position in
     * items, so an entry points at whatever sits at that position in the current order of items.
     */
    class CashAdapter extends BaseAdapter {
        /**
         * Cash rows in display order; notifyDataSetChanged sorts this list in place.
         */
        ArrayList<Cash> items;
        /**
         * CheckedCash entries, each holding an item position, the amount to take from that item
         * and its cashSvNo.
         */
        ArrayList checkedList;
        /**
         * Holder of the row most recently bound; getView reassigns it on each call before using
         * it.
         */
        ViewHolder holder;
        /**
         * Gesture state shared by all rows. It is set on a move past 20 pixels and reset on each
         * ACTION_DOWN, so a release after scrolling toggles nothing.
         */
        boolean moved = false;
        float touchX, touchY;
        /**
         * When true, an item's hdayYn flag decides its day rule in place of today's weekday digit.
         */
        boolean holiday = false;

        class ViewHolder {
            LinearLayout layEnableDay;
            LinearLayout layEnableTime;
            LinearLayout layWillPay;
            LinearLayout content;
            TextView cash, minusCash, date, enableDayText, enableTimeText;
            TextView title;
            TextView won1, won2, selectedPoint, enablePoint;
            CheckBox checkBox;
            LinearLayout noPointLayout;
            TextView noPointText;

            /**
             * Resets what a recycled row may have shown for its previous item; getView then sets
             * only what applies to the new one. The checkbox is left alone because getView sets it
             * on every bind.
             */
            public void clear() {
                title.setText(null);
                cash.setText(null);
                date.setText(null);
                noPointLayout.setVisibility(View.GONE);
                noPointText.setText(null);
                enableDayText.setText(null);
                enableTimeText.setText(null);
                layEnableDay.setVisibility(View.GONE);
                layEnableTime.setVisibility(View.GONE);
                layWillPay.setVisibility(View.GONE);
                content.setSelected(false);
            }
        }

        public Models.Cash getItem(int position) {
            return (Models.Cash) items.get(position);
        }

        /**
         * Appends in list order without sorting or redrawing. A null list throws, and an element
         * that is not a Cash fails the cast.
         */
        public void addItems(ArrayList list) {
            for (int i = 0; i < list.size(); i++) {
                items.add((Models.Cash) list.get(i));
            }
        }

        /**
         * On a holiday, the answer is the item's holiday flag alone. Otherwise only a weekday
         * digit equal to 1 counts, so the digit 0 gives false. Used only by the sort key in
         * notifyDataSetChanged.
         */
        public boolean isUsable(boolean enabled, int day) {
            if (this.holiday) {
                if (enabled) return true;
                return false;
            }
            if (day == 1) return true;
            return false;
        }

        /**
         * The same live list that the tap handler and autoSelect modify.
         */
        public ArrayList getCheckedList() {
            return this.checkedList;
        }

        /**
         * Width is capped at the list's current width and height is left free, so each row reports
         * its natural height. Example: with five items, pos 3 and itemCnt 4, rows 3 and 4 are
         * measured, two are still missing, so rows 2 and 1 are added. Rows are freshly inflated
         * through getView. On any exception, the height summed so far is returned.
         */
        public int measureItemsHeight(int pos, int itemCnt) {
            int spec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
            int validItemCnt = 0;
            int height = 0;
            try {
                for (int i = 0; i < itemCnt; i++) {
                    int targetPos = pos + i;
                    if (0 <= targetPos && targetPos < adapter.getCount()) {
                        View view = adapter.getView(targetPos, null, SikconUserCashListView.this);
                        view.setLayoutParams(new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                        view.measure(spec, MeasureSpec.UNSPECIFIED);
                        validItemCnt++;
                        height += view.getMeasuredHeight();
                    }
                }
                // Not enough items after pos: fill up with items before it
                if (validItemCnt < itemCnt) {
                    for (int i = 1; i <= (itemCnt - validItemCnt); i++) {
                        int targetPos = pos - i;
                        if (0 <= targetPos && targetPos < adapter.getCount()) {
                            View view = adapter.getView(targetPos, null, SikconUserCashListView.this);
                            view.setLayoutParams(new LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                            // Rows before pos are measured with both specs unspecified and size 0,
                            // so their width is not capped by the list.
                            view.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
                            height += view.getMeasuredHeight();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return height;
        }

        public CashAdapter() {
            // items must exist before anything else uses the adapter; resetChecked creates the
            // empty selection.
            items = new ArrayList();
            resetChecked();
        }

        /**
         * Subtracts every checked amount from totalPay. Example: totalPay 5000 with entries of
         * 3000 and 1500 gives 500. Entries are capped at the remaining amount when added, but a
         * later change to totalPay can make this zero or negative.
         */
        public int remainingCash() {
            int remaining = totalPay;
            for (int i = 0; i < checkedList.size(); i++) {
                int val1 = ((CheckedCash) checkedList.get(i)).amount;
                remaining -= val1;
            }
            return remaining;
        }

        /**
         * An item counts only when strYn is set and avCash is positive. It must also pass the day
         * rule: holiday-usable on a holiday, no useDay, or a nonzero digit for today. Finally it
         * must be inside its time window, meet the minimum below and have reached its startDay.
         */
        public int totalAvailableCash() {
            int sum = 0;
            for (int i = 0; i < items.size(); i++) {
                if (((Cash) items.get(i)).strYn) {
                    if (Integer.parseInt(((Cash) items.get(i)).avCash) > 0) {
                        // enableDays holds one digit per weekday, starting with Sunday
                        if ((this.holiday && ((Cash) items.get(i)).hdayYn) || ((Cash) items.get(i)).useDay == null || (((Cash) items.get(i)).useDay != null && Integer.parseInt(((Cash) items.get(i)).useDay.charAt(dayOfWeek - 1) + "") > 0)) {
                            // Both bounds must be present for the window to apply. With 0900 to
                            // 1800 and currentHhmm 1830 the item is skipped, while exactly 1800
                            // still counts.
                            if (((Cash) items.get(i)).startHi != null && ((Cash) items.get(i)).endHi != null && ((Integer.parseInt(((Cash) items.get(i)).startHi) > currentHhmm || currentHhmm > Integer.parseInt(((Cash) items.get(i)).endHi)))) {
                                continue;
                            } else {
                                // When the session's dirCashYn is N, a balance smaller than the
                                // session's stCash is left out of the sum.
                                if (AppPrefs.getUserSession(context).getDirCashYn().equals("N") && Integer.parseInt(((Cash) items.get(i)).avCash) < AppPrefs.getUserSession(context).getStCash()) {
                                    continue;
                                }
                                // startDay may contain dashes, which are stripped before parsing
                                // so it compares as a yyyyMMdd number.
                                if (((Cash) items.get(i)).startDay == null || (((Cash) items.get(i)).startDay != null && currentYyyymmdd >= Integer.parseInt(((Cash) items.get(i)).startDay.replaceAll("-", "")))) {
                                    sum += Integer.parseInt(((Cash) items.get(i)).avCash);
                                }
                            }
                        }
                    }
                }
            }
            return sum;
        }

        /**
         * Replaces the list instead of clearing it, so references obtained earlier through
         * getCheckedList keep the old entries.
         */
        public void resetChecked() {
            checkedList = new ArrayList();
        }

        // Checks usable items one at a time until the total pay is covered
        public void autoSelect() {
            // Clearing first keeps old and new entries from mixing. notifyDataSetChanged then
            // sorts items, so the scan below walks them in display order and prefers the rows that
            // sort first.
            resetChecked();
            notifyDataSetChanged();
            // With an empty selection this equals totalPay, so a total of 0 or less selects
            // nothing.
            int remaining = remainingCash();
            String str = "";
            if (items.size() > 0) {
                // Each pass of this loop adds at most one entry, because the inner scan stops at
                // the first unchecked usable item. Example: totalPay 10000 over usable balances
                // 3000 and 8000, in sorted order, takes 3000 and then 7000 from the second, then
                // stops because nothing remains.
                while (remaining > 0) {
                    // Stops once every item is selected, even if some of the total is still
                    // uncovered.
                    if (checkedList.size() == items.size()) return;
                    int before = checkedList.size();
                    str = "";
                    for (int i = 0; i < items.size(); i++) {
                        str = "";
                        for (int j = 0; j < checkedList.size(); j++) {
                            str += "(" + ((CheckedCash) checkedList.get(j)).index + "): " + ((CheckedCash) checkedList.get(j)).amount + ", ";
                        }
                        boolean exist = false;
                        // Skips positions that already have an entry, so each item is taken only
                        // once.
                        for (int j = 0; j < checkedList.size(); j++) {
                            if (((CheckedCash) checkedList.get(j)).index == i) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            boolean useable = true;
                            // An item is unusable when strYn is false or avCash is 0 or less. It
                            // is also unusable when today's weekday digit is 0 and the holiday
                            // rule does not apply, or when the current time falls outside a
                            // complete startHi to endHi window. A null useDay never blocks the
                            // item.
                            if (!((Cash) items.get(i)).strYn || Integer.parseInt(((Cash) items.get(i)).avCash) <= 0 || ((!holiday || !((Cash) items.get(i)).hdayYn) && ((Cash) items.get(i)).useDay != null && (((Cash) items.get(i)).useDay == null || Integer.parseInt(((Cash) items.get(i)).useDay.charAt(dayOfWeek - 1) + "") <= 0)) || (((Cash) items.get(i)).startHi != null && ((Cash) items.get(i)).endHi != null && (Integer.parseInt(((Cash) items.get(i)).startHi) > currentHhmm || currentHhmm > Integer.parseInt(((Cash) items.get(i)).endHi)))) {
                                useable = false;
                            }
                            if (((Cash) items.get(i)).startDay != null && currentYyyymmdd < Integer.parseInt(((Cash) items.get(i)).startDay.replaceAll("-", ""))) {
                                useable = false;
                            }
                            if (useable) {
                                if (remaining > 0) {
                                    CheckedCash counter = new CheckedCash();
                                    counter.index = i;
                                    // Takes the whole balance unless less is owed; with 7000
                                    // remaining and avCash 8000, the entry is 7000.
                                    counter.amount = remaining > Integer.parseInt(((Cash) items.get(i)).avCash) ? Integer.parseInt(((Cash) items.get(i)).avCash) : remaining;
                                    counter.cashNo = ((Cash) items.get(i)).cashSvNo;
                                    checkedList.add(counter);
                                }
                                break;
                            }
                        }
                    }
                    // A pass that found no usable item ends the loop; without this check the loop
                    // would repeat forever whenever the usable balances cannot cover the total.
                    if (checkedList.size() == before) return;
                    remaining = remainingCash();

                    str = "";
                    for (int j = 0; j < checkedList.size(); j++) {
                        str += "(" + ((CheckedCash) checkedList.get(j)).index + "): " + ((CheckedCash) checkedList.get(j)).amount + ", ";
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are looked up once, then the holder is stored as
            // the tag; a recycled row gets its holder back from the tag and is cleared.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.pay_method_list_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkPay);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.cash = (TextView) convertView.findViewById(R.id.tvCash);
                holder.minusCash = (TextView) convertView.findViewById(R.id.tvMinusCash);
                holder.date = (TextView) convertView.findViewById(R.id.tvDate);
                holder.layEnableDay = (LinearLayout) convertView.findViewById(R.id.lay_Enable_day);
                holder.enableDayText = (TextView) convertView.findViewById(R.id.tvEnable_day);
                holder.layEnableTime = (LinearLayout) convertView.findViewById(R.id.lay_Enable_time);
                holder.won1 = (TextView) convertView.findViewById(R.id.txtWon1);
                holder.won2 = (TextView) convertView.findViewById(R.id.txtWon2);
                holder.selectedPoint = (TextView) convertView.findViewById(R.id.txtselectedPoint);
                holder.enablePoint = (TextView) convertView.findViewById(R.id.txtEnablePoint);
                holder.layWillPay = (LinearLayout) convertView.findViewById(R.id.lay_will_pay);
                holder.content = (LinearLayout) convertView.findViewById(R.id.content);

                holder.enableTimeText = (TextView) convertView.findViewById(R.id.tvEnable_time);
                holder.noPointLayout = (LinearLayout) convertView.findViewById(R.id.noPointLayout);
                holder.noPointText = (TextView) convertView.findViewById(R.id.textView1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.clear();
            }

            holder.checkBox.setButtonDrawable(SikconUserCashListView.this.getResources().getDrawable(R.drawable.sales_tracking_checkbox2));
            // When the session's cash unit code is present and differs from 00000, and both cashYn
            // and dirCashYn are Y, the unit and header labels switch to the ticket strings.
            // Otherwise the layout's own text stays.
            if (AppPrefs.getUserSession(context).getCashUtCode() != null && !AppPrefs.getUserSession(context).getCashUtCode().equals("00000") && AppPrefs.getUserSession(context).getCashYn().equals("Y") && AppPrefs.getUserSession(context).getDirCashYn().equals("Y")) {
                holder.won1.setText(context.getString(R.string.sheet2));
                holder.won2.setText(context.getString(R.string.sheet2));
                holder.selectedPoint.setText(context.getString(R.string.selected_ticket));
                holder.enablePoint.setText(context.getString(R.string.enable_ticket));
            }
            holder.title.setText(items.get(position).cashPuNm);
            holder.cash.setText(PointFormatter.formatNumberWithCommas(items.get(position).avCash));

            // An endDay of null or 0 shows the empty string resource instead of a date.
            if (items.get(position).endDay == null || items.get(position).endDay.equals("0")) {
                holder.date.setText(R.string.empty);
            } else {
                holder.date.setText(items.get(position).endDay);
            }

            boolean isChecked = false;
            // A row counts as checked when an entry holds its position; that entry's amount is
            // shown negated, with thousands separators.
            for (int i = 0; i < checkedList.size(); i++) {
                if (((CheckedCash) checkedList.get(i)).index == position) {
                    isChecked = true;
                    holder.layWillPay.setVisibility(View.VISIBLE);
                    holder.minusCash.setText("-" + PointFormatter.formatNumberWithCommas(((CheckedCash) checkedList.get(i)).amount + ""));
                    holder.content.setSelected(true);
                    break;
                }
            }

            // The checkbox only displays state. Toggling happens in the row's touch listener,
            // which reads this checked state back on release.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(isChecked);


            // A row with strYn false is marked unusable and shows the shop message; the day and
            // time checks below are skipped for it.
            if (!items.get(position).strYn) {
                // This class only ever sets usableYn to false, never back to true, and the tap
                // handler reads it to decide whether a row may be checked.
                items.get(position).usableYn = false;
                holder.noPointLayout.setVisibility(View.VISIBLE);
                holder.noPointText.setText(getResources().getString(R.string.not_enable_shop));

            } else if (items.get(position).strYn) {

                String enableDayString = "";

                if (items.get(position).useDay != null) {
                    // The day list is hidden only when every weekday digit is 1 and the item is
                    // holiday-usable. Otherwise each nonzero digit adds its weekday label,
                    // comma-separated, starting from index 0.
                    if (!items.get(position).useDay.equals("1111111") || !(items.get(position).hdayYn)) {
                        holder.layEnableDay.setVisibility(View.VISIBLE);

                        for (int i = 0; i < items.get(position).useDay.length(); i++) {
                            if (Integer.parseInt(items.get(position).useDay.charAt(i) + "") > 0) {
                                if (enableDayString.length() > 0) enableDayString += ",";
                                switch (i) {
                                    case 0:
                                        enableDayString += "일";
                                        break;
                                    case 1:
                                        enableDayString += "월";
                                        break;
                                    case 2:
                                        enableDayString += "화";
                                        break;
                                    case 3:
                                        enableDayString += "수";
                                        break;
                                    case 4:
                                        enableDayString += "목";
                                        break;
                                    case 5:
                                        enableDayString += "금";
                                        break;
                                    case 6:
                                        enableDayString += "토";
                                        break;
                                }
                            }
                        }
                    } else {
                        holder.layEnableDay.setVisibility(View.GONE);
                    }


                    // Marks the row unusable when its startDay is still ahead. On a holiday it is
                    // also unusable when not holiday-usable; on other days, when today's digit is
                    // 0.
                    if ((
                            items.get(position).startDay != null && currentYyyymmdd < Integer.parseInt(items.get(position).startDay.replaceAll("-", ""))
                    ) || (
                            holiday
                                    ? !(items.get(position).hdayYn)
                                    : Integer.parseInt(items.get(position).useDay.charAt(dayOfWeek - 1) + "") == 0
                    )) {
                        items.get(position).usableYn = false;
                        holder.noPointLayout.setVisibility(View.VISIBLE);
                        holder.noPointText.setText(getResources().getString(R.string.not_enable_day));
                    }
                } else {
                    // With no useDay, every weekday is allowed; the full list of day labels is
                    // shown only for items that are not holiday-usable.
                    if (items.get(position).hdayYn) {
                        holder.layEnableDay.setVisibility(View.GONE);
                    } else {
                        holder.layEnableDay.setVisibility(View.VISIBLE);
                        enableDayString += "일, 월, 화, 수, 목, 금, 토";
                    }
                }

                // A holiday note is appended to the day text in both branches, after any weekday
                // labels.
                enableDayString += context.getString(items.get(position).hdayYn ? R.string.hday_useable : R.string.hday_no_useable);
                holder.enableDayText.setText(enableDayString);


                if (items.get(position).startHi == null || items.get(position).endHi == null) {
                    holder.enableTimeText.setText("");
                    holder.layEnableTime.setVisibility(View.GONE);
                } else {
                    // The time reason is recorded only when no earlier reason is already showing,
                    // so a day restriction keeps its own message. The window is inclusive at both
                    // ends.
                    if (holder.noPointLayout.getVisibility() == View.GONE && (Integer.parseInt(items.get(position).startHi) > currentHhmm || currentHhmm > Integer.parseInt(items.get(position).endHi))) {
                        items.get(position).usableYn = false;
                        holder.noPointLayout.setVisibility(View.VISIBLE);
                        holder.noPointText.setText(getResources().getString(R.string.not_enable_time));
                    }
                    // Inserting a colon at index 2 turns 0930 into 09:30, which relies on the
                    // stored values having four digits.
                    StringBuffer stStart = new StringBuffer(items.get(position).startHi).insert(2, ":");
                    StringBuffer stEnd = new StringBuffer(items.get(position).endHi).insert(2, ":");
                    holder.layEnableTime.setVisibility(View.VISIBLE);
                    holder.enableTimeText.setText(stStart + " ~ " + stEnd);
                }
            }

            // A new listener is attached on every bind so that it captures this row's position.
            convertView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP: {
                            // A release after moving past the slop toggles nothing. Otherwise the
                            // checkbox state set during bind decides whether this tap removes or
                            // adds the row's entry.
                            if (!moved) {
                                if (((CheckBox) v.findViewById(R.id.chkPay)).isChecked()) {
                                    // Removing an entry does not change the amounts of the others,
                                    // so the freed amount is available to the next row tapped.
                                    for (int i = 0; i < checkedList.size(); i++) {
                                        if (((CheckedCash) checkedList.get(i)).index == position) {
                                            checkedList.remove(i);
                                            break;
                                        }
                                    }
                                } else {
                                    // A new entry takes the smaller of the balance and what is
                                    // still owed. Example: totalPay 5000 with 3000 already checked
                                    // leaves 2000, so tapping a 4000 balance adds 2000. With
                                    // nothing owed, the tap adds nothing.
                                    int remaining = remainingCash();
                                    if (items.get(position).usableYn) {
                                        if (remaining > 0) {
                                            CheckedCash counter = new CheckedCash();
                                            counter.index = position;
                                            counter.amount = remaining > Integer.parseInt(items.get(counter.index).avCash) ? Integer.parseInt(items.get(position).avCash) : remaining;
                                            counter.cashNo = items.get(position).cashSvNo;
                                            checkedList.add(counter);
                                        }
                                    }
                                }
                            }
                            // The listener is told on every release, whether or not the selection
                            // changed.
                            if (SikconUserCashListView.this.clickListener != null) {
                                SikconUserCashListView.this.clickListener.onContentClick();
                            }
                            // Redraws and re-sorts through the override below, so the checked look
                            // and the amounts follow the new selection.
                            notifyDataSetChanged();
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Treat the gesture as a scroll once it leaves the touch slop
                            if (Math.abs(event.getX() - touchX) > 20 || Math.abs(event.getY() - touchY) > 20) {
                                // Redrawing here refreshes the rows as soon as the gesture turns
                                // into a scroll.
                                moved = true;
                                notifyDataSetChanged();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_DOWN: {
                            // Keeps the parent from taking the gesture while this row tracks it;
                            // the release case allows interception again.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            touchX = event.getX();
                            touchY = event.getY();
                            moved = false;
                            break;
                        }
                    }
                    // The event still reaches the row's own handler, and returning true consumes
                    // it.
                    v.onTouchEvent(event);
                    return true;
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Items that cannot be used now get 999999999 and sort last
            Comparator comparator = new Comparator() {
                // Builds a sort key per item: its endDay as a yyyyMMdd number, 999999998 when
                // endDay is missing or empty. Example: an item without endDay sorts after every
                // dated usable item but ahead of any unusable one.
                private int compareCash(Cash f1, Cash f2) {

                    int date1 = 0, date2 = 0;

                    if (f1.endDay != null && !f1.endDay.equals(""))
                        date1 = Integer.parseInt(f1.endDay.replaceAll("-", ""));
                    if (f2.endDay != null && !f2.endDay.equals(""))
                        date2 = Integer.parseInt(f2.endDay.replaceAll("-", ""));

                    // avCash must parse as an integer; it decides the order only when the keys and
                    // every earlier tie rule match.
                    int amount1 = Integer.parseInt(f1.avCash);
                    int amount2 = Integer.parseInt(f2.avCash);

                    // An endDay of 0 also lands here and is treated like a missing one.
                    if (date1 == 0) date1 = 999999998;
                    if (date2 == 0) date2 = 999999998;

                    if (f1.startDay != null && currentYyyymmdd < Integer.parseInt(f1.startDay.replaceAll("-", "")))
                        date1 = 999999999;
                    // An item with null enableDays has no weekday restriction and is not checked
                    // here.
                    if (f1.useDay != null && !f1.useDay.equals("1111111") && !isUsable(f1.hdayYn, Integer.parseInt(f1.useDay.charAt(dayOfWeek - 1) + "")))
                        date1 = 999999999;

                    // A complete window that excludes the current time moves the item to the
                    // unusable key; a window missing either bound is ignored.
                    if (f1.startHi != null && f1.endHi != null) {
                        int startTime = Integer.parseInt(f1.startHi);
                        int endTime = Integer.parseInt(f1.endHi);
                        if (startTime > currentHhmm || currentHhmm > endTime) date1 = 999999999;
                    }

                    // Like the other unusable cases, a false strYn overrides any date key.
                    if (!f1.strYn) {
                        date1 = 999999999;
                    }

                    // f2 gets the same checks as f1 in a different order, which does not change
                    // the result because each check only sets the key to 999999999.
                    if (f2.useDay != null && !f2.useDay.equals("1111111") && !isUsable(f2.hdayYn, Integer.parseInt(f2.useDay.charAt(dayOfWeek - 1) + "")))
                        date2 = 999999999;
                    if (f2.startDay != null && currentYyyymmdd < Integer.parseInt(f2.startDay.replaceAll("-", "")))
                        date2 = 999999999;

                    if (f2.startHi != null && f2.endHi != null) {
                        int startTime = Integer.parseInt(f2.startHi);
                        int endTime = Integer.parseInt(f2.endHi);
                        if (startTime > currentHhmm || currentHhmm > endTime) date2 = 999999999;
                    }

                    if (!f2.strYn) {
                        date2 = 999999999;
                    }

                    // Smaller keys come first, so the earliest end day among usable items leads
                    // the list.
                    if (date1 < date2) {
                        return -1;
                    } else if (date1 > date2) {
                        return 1;
                    } else {
                        // On equal keys, the order prefers the following in turn: items that have
                        // a date, then items that have a time window, then, when the holiday flags
                        // match, items with restricted days, and then the smaller amount.
                        // Otherwise items that are not holiday-usable come first. Full ties
                        // return 0.
                        if (f1.endDay != null && f2.endDay == null) return -1;
                        else if (f1.endDay == null && f2.endDay != null) return 1;
                        else if (f1.startHi != null && f2.startHi == null) return -1;
                        else if (f1.startHi == null && f2.startHi != null) return 1;
                        else if (f1.hdayYn == f2.hdayYn) {
                            // A useDay containing a 0 marks restricted weekdays; when both items
                            // share the holiday flag, such an item goes first.
                            if (f1.useDay != null && f1.useDay.contains("0") && (f2.useDay == null || !f2.useDay.contains("0")))
                                return -1;
                            else if ((f1.useDay == null || !f1.useDay.contains("0")) && f2.useDay != null && f2.useDay.contains("0"))
                                return 1;
                            else if (amount1 < amount2) {
                                return -1;
                            } else {
                                return amount1 > amount2 ? 1 : 0;
                            }
                        } else {
                            if (f1.hdayYn) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    }
                }


                public int compare(Object o1, Object o2) {
                    return compareCash((Cash) o1, (Cash) o2);
                }
            };

            // List.sort exists only from API 24, so older devices use Collections.sort; both sort
            // items in place.
            if (Build.VERSION.SDK_INT > 23) {
                items.sort(comparator);
            } else {
                Collections.sort(items, comparator);
            }

            // Sorting happens before the base call, so the list redraws its rows in the new order.
            super.notifyDataSetChanged();
        }
    }
}
