/*
 * Builds one calendar month for a store from its arguments. onCreate works out the weekday offset
 * and the month's length, onCreateView lays out the weekday header and a seven-column grid, and
 * loadMonth fetches the schedule; its callback fills mealsByDay and refreshes the adapter.
 * DayAdapter and the click listener both map a grid position to a day as position - leadingBlanks
 * + 1, so both depend on leadingBlanks and daysInMonth. Taps on real days open the daily menu
 * screen through the host activity.
 */
package app.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.ui.act.storepoint.ActStoreMenuDaily;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One month of a store's meal schedule (one page of the meal calendar): a seven-column calendar
 * whose days list their meal names, loaded from the server (2010). Tapping a day opens that day's
 * menus.
 */
public class MealMenuFragment extends BaseFragment {
    private static final String ARG_STORE_NO = "storeNo";
    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String[] WEEKDAYS = {"일", "월", "화", "수", "목", "금", "토"};

    private int storeNo;
    private int year;
    /** 1 to 12. */
    private int month;
    /** Blank cells before day 1, so the 1st falls under its weekday (Sunday first). */
    private int leadingBlanks;
    private int daysInMonth;
    /** Meal names of each day of the month, by day of month. */
    private HashMap<Integer, String> mealsByDay = new HashMap<Integer, String>();
    private DayAdapter adapter;

    /**
     * Parameters travel in the argument bundle so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static MealMenuFragment newInstance(int storeNo, int year, int month) {
        MealMenuFragment fragment = new MealMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_NO, storeNo);
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeNo = getArguments().getInt(ARG_STORE_NO);
        year = getArguments().getInt(ARG_YEAR);
        month = getArguments().getInt(ARG_MONTH);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, 1);
        // Example: when the 1st is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, giving 3 blanks.
        leadingBlanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Between 28 and 31, depending on the month and year.
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getActivity());
        for (int i = 0; i < WEEKDAYS.length; i++) {
            TextView label = new TextView(getActivity());
            label.setGravity(Gravity.CENTER);
            label.setText(WEEKDAYS[i]);
            // The first column (Sunday) is red and the last (Saturday) blue.
            label.setTextColor(i == 0 ? Color.RED : (i == 6 ? Color.BLUE : Color.DKGRAY));
            // Zero width with weight 1 gives the seven labels equal widths, lining them up with
            // the grid's seven columns.
            header.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(header);

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(WEEKDAYS.length);
        adapter = new DayAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 3 blanks, position 5 is day 3; blank positions give a day below 1
                // and are ignored.
                int day = position - leadingBlanks + 1;
                if (day >= 1) {
                    openDay(day);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadMonth();
        return root;
    }

    /** The daily screen reports the month it ended on back to the calendar screen. */
    private void openDay(int day) {
        Intent intent = new Intent(getActivity(), ActStoreMenuDaily.class);
        intent.putExtra("EXTRA_STR_NO", storeNo);
        intent.putExtra("YEAR", year);
        intent.putExtra("MONTH", month);
        intent.putExtra("DAY", day);
        // Started from the activity, not the fragment, so the result with request code 0 arrives
        // at the activity's onActivityResult.
        getActivity().startActivityForResult(intent, 0);
    }

    /** Fetches the month's schedule, from the 1st to the last day. */
    private void loadMonth() {
        try {
            ApiRequest request = new ApiRequest(getActivity(), false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    // The response may arrive after the fragment has left its activity; nothing is
                    // touched then.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    // A non-null code means the server reported an error; it is shown, and the
                    // calendar keeps its current contents.
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), getActivity());
                        return;
                    }
                    // Cleared before refilling so that days missing from the new response don't
                    // keep old names.
                    mealsByDay.clear();
                    for (Object o : ResponseParser.parseMealDayList(json)) {
                        Models.MealSchedule schedule = (Models.MealSchedule) o;
                        // mealDay is yyyyMMdd; days outside this month are ignored.
                        if (schedule == null || schedule.mealDay == null || schedule.mealDay.length() < 8
                                || Integer.parseInt(schedule.mealDay.substring(0, 6)) != year * 100 + month) {
                            continue;
                        }
                        ArrayList<String> names = new ArrayList<String>();
                        for (Object m : schedule.meals) {
                            names.add(((Models.MealItem) m).mealNm);
                        }
                        // Characters 6 and 7 give the day of month, and the meal names become one
                        // cell text with one name per line; a later entry for the same day
                        // replaces an earlier one.
                        mealsByDay.put(Integer.parseInt(schedule.mealDay.substring(6, 8)), TextUtils.join("\n", names));
                    }
                    // The adapter redraws every cell from mealsByDay.
                    adapter.notifyDataSetChanged();
                }
            });
            String yyyymm = String.format("%04d%02d", year, month);
            // Example: for a 30-day month the range runs from yyyymm01 to yyyymm30; the whole q
            // string is then URL-encoded as a single parameter value.
            String q = "startDay=" + yyyymm + "01" + "&endDay=" + yyyymm + String.format("%02d", daysInMonth)
                    + "&usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
            params.add(new BasicNameValuePair("q", URLEncoder.encode(q, "UTF-8")));
            request.method = "GET";
            request.send(2010, new String[]{String.valueOf(storeNo)}, params, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Calendar cells: blanks, then each day's number over its meal names. */
    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per blank plus one per day; the last row may be only partly filled.
            return leadingBlanks + daysInMonth;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Blank cells are disabled so they don't react to taps.
            return position >= leadingBlanks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are, so a blank must clear its text below, because
            // the cell may have shown a day before.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(getActivity());
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setMinHeight(DisplayUtil.dpToPx(getActivity(), 60, true));
                cell.setTextSize(11);
            }
            int day = position - leadingBlanks + 1;
            if (day < 1) {
                cell.setText("");
            } else {
                String meals = mealsByDay.get(day);
                // A day with no loaded meals shows just its number.
                cell.setText(meals == null ? String.valueOf(day) : day + "\n" + meals);
            }
            return cell;
        }
    }
}
