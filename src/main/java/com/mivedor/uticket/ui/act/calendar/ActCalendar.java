/*
 * Date picker that edits one end of a day range, either the start or the end as chosen by the
 * launching intent's "isStartDay" extra. init reads both day strings from the intent, preselects
 * the day being edited and bolds it through DayDecorator. Each tap updates the matching
 * "yyyy.MM.dd" field and redraws the bold day. The custom left and right buttons page the months
 * because the built-in top bar is hidden, and onMonthChanged keeps the header text in step. OK
 * checks the range and returns both strings to the caller.
 */
package com.mivedor.uticket.ui.act.calendar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.BaseActivity;
import app.common.ScreenTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActCalendar extends BaseActivity implements OnMonthChangedListener, OnDateSelectedListener {
    private MaterialCalendarView calendarView;
    private RelativeLayout leftButton;
    private RelativeLayout rightButton;
    private TextView dateText;
    private Button cancelButton;
    private Button okButton;
    private CalendarDay today;

    SimpleDateFormat dayFormat;
    SimpleDateFormat yearMonthFormat;
    String startDay;
    String endDay;
    boolean isStartDay=true;
    boolean tabReservation = false;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.animation_exit_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        today = CalendarDay.today();
        init();
    }

    // Shows the currently selected day of the month in bold
    public class DayDecorator implements DayViewDecorator {

        /**
         * Scratch Calendar reused for each day checked. Only the day of month is compared, so the
         * same day number is bolded in any month shown.
         */
        private final Calendar calendar = Calendar.getInstance();
        private final int dayOfMonth;

        public DayDecorator(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            day.copyTo(calendar);
            return (calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new StyleSpan(Typeface.BOLD));
        }
    }

    private void refreshDecorator() {
        // Clears every decorator first, so only the newest selected day number stays bold.
        calendarView.removeDecorators();
        calendarView.addDecorator(new DayDecorator(calendarView.getSelectedDate().getDay()));
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Keeps the header in sync after paging, since the calendar's own title bar is hidden in
        // init.
        dateText.setText(yearMonthFormat.format(date.getDate()));
    }


    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_calendar);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // canGoBack and canGoForward respect the maximum date set in init, so paging stops
                // at the current month unless tabReservation is set.
                case R.id.btnLeft:
                    if (calendarView.canGoBack()) {
                        calendarView.goToPrevious();
                    }
                    break;
                case R.id.btnRight:
                    if (calendarView.canGoForward()) {
                        calendarView.goToNext();
                    }
                    break;
                case R.id.btnCancel:
                    finish();
                    break;
                case R.id.btnOk:
                    if(isValidRange()) {

                        Intent intent;
                        // A non-null "activity" extra makes this a plain result for the caller,
                        // with RESULT_OK. Otherwise the result carries an ActMain intent marked
                        // single top, plus isStartDay, under result code 1009.
                        if(getIntent().getStringExtra("activity") != null) {
                            intent = new Intent();
                            intent.putExtra("startDay", startDay);
                            intent.putExtra("endDay", endDay);
                            ActCalendar.this.setResult(RESULT_OK, intent);
                        } else {
                            intent = new Intent(ActCalendar.this, ActMain.class);
                            intent.putExtra("startDay", startDay);
                            intent.putExtra("endDay", endDay);
                            intent.putExtra("isStartDay", isStartDay);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ActCalendar.this.setResult(1009, intent);
                        }

                        finish();

                    }
                    break;
            }
        }
    };

    boolean isValidRange() {
        try {
            // Dropping the dots turns "yyyy.MM.dd" into an eight-digit yyyyMMdd number whose
            // numeric order matches calendar order. For example, start 2024.03.05 becomes 20240305
            // and end 2024.02.28 becomes 20240228, so the check fails and the toast shows.
            if(Integer.parseInt(startDay.replace(".", "")) > Integer.parseInt(endDay.replace(".",""))){
                Toast.makeText(this, getString(R.string.wrong_startDay), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch(Exception e) {

        }
        return true;
    }
                @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Only the field being edited changes. The other end keeps the value that came from the
        // intent.
        if(isStartDay)
            startDay = dayFormat.format(date.getDate());
        else
            endDay = dayFormat.format(date.getDate());
        refreshDecorator();
    }


    void init() {
        isStartDay = getIntent().getBooleanExtra("isStartDay", true);
        tabReservation = getIntent().getBooleanExtra("tabReservation", false);
        startDay = getIntent().getStringExtra("startDay");
        endDay = getIntent().getStringExtra("endDay");

        leftButton = (RelativeLayout) findViewById(R.id.btnLeft);
        rightButton = (RelativeLayout) findViewById(R.id.btnRight);
        dateText = (TextView) findViewById(R.id.txtDate);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        calendarView = (MaterialCalendarView) findViewById(R.id.mcv);
        calendarView.setTopbarVisible(false);

        // Unless the screen serves reservations, days after today cannot be selected.
        if(!tabReservation)
            calendarView.state().edit().setMaximumDate(CalendarDay.today()).commit();

        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);

        // The same pattern is used to parse the intent strings and to format the returned ones.
        dayFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date();
        if(getIntent().getStringExtra("activity") != null) {
            // In this mode both ends fall back to today when missing, so neither is null when
            // returned.
            startDay = startDay == null ? dayFormat.format(CalendarDay.today().getDate()) : startDay;
            endDay = endDay == null ? dayFormat.format(CalendarDay.today().getDate()) : endDay;
            try {
                if(isStartDay && startDay != null) {
                    date = dayFormat.parse(startDay);
                } else if(!isStartDay && endDay != null) {
                    date = dayFormat.parse(endDay);
                }
            } catch (ParseException e) {
            }
            calendarView.setDateSelected(date, true);
        } else {
            // With no days supplied, today is selected but both strings stay null until the user
            // taps a day.
            if (startDay == null && endDay == null)
                calendarView.setDateSelected(CalendarDay.today(), true);
            else {
                try {
                    date = dayFormat.parse(isStartDay ? startDay : endDay);
                } catch (ParseException e) {
                }
                // Rewrites the edited field from the parsed date, so it is in dayFormat form even
                // when parsing failed and date fell back to now.
                if(isStartDay)
                    startDay = dayFormat.format(date);
                else
                    endDay = dayFormat.format(date);
                calendarView.setDateSelected(date, true);
            }
        }
        // Runs after a date has been selected on every path above, so getSelectedDate has a day to
        // bold.
        refreshDecorator();

        yearMonthFormat = new SimpleDateFormat("yyyy년 MM월");

        // The header starts at the current month. Later month changes arrive through
        // onMonthChanged.
        dateText.setText(yearMonthFormat.format(CalendarDay.today().getDate()));
    }


}
