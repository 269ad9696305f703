// Stand-in for haibin CalendarView's Calendar (com.haibin.calendarview, not served here): a day
// (month 1..12) with its scheme mark (text and colour). toString() is the scheme map's key.
package com.haibin.calendarview;

import java.io.Serializable;

public class Calendar implements Serializable {
    private int year, month, day, schemeColor;
    private String scheme;

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getSchemeColor() { return schemeColor; }
    public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }

    /** Local midnight at the start of the day. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** yyyyMMdd, e.g. "20240305". */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
