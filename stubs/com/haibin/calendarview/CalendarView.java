// Stand-in for haibin CalendarView (com.haibin.calendarview, not served here): a plain month grid
// (weeks from Sunday, a cell a day) that shows each day's scheme (its text under the day, a circle
// in its colour), selects a tapped day, and scrolls by month, with the app's listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final TextView[] cells = new TextView[42];
    private final int curYear, curMonth, curDay;
    private int year, month;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = curYear = now.get(java.util.Calendar.YEAR);
        month = curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        // Weeks always start on Sunday here, while the library lets the first day of the week be
        // set.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays(); // [1] is Sunday
        LinearLayout row = row();
        for (int d = 1; d <= 7; d++) row.addView(cell(weekdays[d]));
        for (int i = 0; i < cells.length; i++) {
            if (i % 7 == 0) row = row();
            cells[i] = cell("");
            row.addView(cells[i]);
            cells[i].setOnClickListener(v -> {
                if (v.getTag() != null) select(day(year, month, (Integer) v.getTag()), true);
            });
        }
        show();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setText(text);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /** The day with its scheme, if one was set for it. */
    private Calendar day(int y, int m, int d) {
        Calendar day = new Calendar();
        day.setYear(y);
        day.setMonth(m);
        day.setDay(d);
        Calendar scheme = schemes.get(day.toString());
        if (scheme != null) {
            day.setScheme(scheme.getScheme());
            day.setSchemeColor(scheme.getSchemeColor());
        }
        return day;
    }

    private void show() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int d = i - offset + 1;
            boolean inMonth = d >= 1 && d <= days;
            cell.setTag(inMonth ? d : null);
            cell.setBackground(null);
            cell.setTextColor(Color.DKGRAY);
            cell.setTypeface(null, Typeface.NORMAL);
            // Days of the neighbouring months are left blank and cannot be tapped here, while the
            // library's month view shows them in the grid's spare cells.
            if (!inMonth) {
                cell.setText("");
                continue;
            }
            Calendar day = day(year, month, d);
            cell.setText(day.getScheme() == null ? String.valueOf(d) : d + "\n" + day.getScheme());
            if (day.getScheme() != null) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(day.getSchemeColor());
                cell.setBackground(circle);
                cell.setTextColor(Color.WHITE);
            }
            if (day.equals(selected) || (year == curYear && month == curMonth && d == curDay)) {
                cell.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        show();
        if (selectListener != null) selectListener.onCalendarSelect(day, isClick);
    }

    private void showMonth(int y, int m) {
        int oldYear = year;
        boolean changed = y != year || m != month;
        year = y;
        month = m;
        show();
        if (!changed) return;
        if (monthListener != null) monthListener.onMonthChange(year, month);
        if (year != oldYear && yearListener != null) yearListener.onYearChange(year);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener l) { selectListener = l; }
    public void setOnYearChangeListener(OnYearChangeListener l) { yearListener = l; }
    public void setOnMonthChangeListener(OnMonthChangeListener l) { monthListener = l; }

    /** Today's year. */
    public int getCurYear() { return curYear; }
    /** Today's month, 1..12. */
    public int getCurMonth() { return curMonth; }
    public int getCurDay() { return curDay; }

    /** Marks, keyed by Calendar.toString(); they replace the earlier ones. */
    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        schemes = schemeDate == null ? new HashMap<>() : new HashMap<>(schemeDate);
        show();
    }

    /**
     * smoothScroll is ignored and the month changes at once, while the library animates the page
     * change when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        if (month == 1) showMonth(year - 1, 12);
        else showMonth(year, month - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        if (month == 12) showMonth(year + 1, 1);
        else showMonth(year, month + 1);
    }

    /** Back to this month, with today selected. */
    public void scrollToCurrent() {
        showMonth(curYear, curMonth);
        select(day(curYear, curMonth, curDay), false);
    }
}
