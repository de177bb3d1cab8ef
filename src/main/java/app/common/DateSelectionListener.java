/*
 * Single-method callback taking a MaterialCalendarView and a CalendarDay, usable as a lambda.
 */
package app.common;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public interface DateSelectionListener {

    void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay);
}
