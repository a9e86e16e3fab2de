/*
 * Stand-in for the calendar library's Calendar: one day (year, month 1-12, day) of the calendar
 * view. Not the vendor's code.
 */
package com.haibin.calendarview;

public class Calendar implements Comparable<Calendar> {
    private final int year, month, day;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** A day marked by the app; the app marks none. */
    public boolean hasScheme() {
        return false;
    }

    /** Local midnight of the day. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** Days from this day to the other (negative when the other is earlier). */
    int daysTo(Calendar other) {
        return (int) Math.round((other.getTimeInMillis() - getTimeInMillis()) / 86400000.0);
    }

    @Override
    public int compareTo(Calendar o) {
        return Integer.compare(year * 10000 + month * 100 + day, o.year * 10000 + o.month * 100 + o.day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && compareTo((Calendar) o) == 0;
    }

    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", year, month, day);
    }
}
