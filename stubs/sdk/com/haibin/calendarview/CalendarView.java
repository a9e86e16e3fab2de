/*
 * Stand-in for the calendar library's CalendarView: a month grid (header with previous/next
 * month, 6 weeks of day cells; each cell's tag is its Calendar). Days outside setRange are
 * grey and report onCalendarSelectOutOfRange; intercepted days report onCalendarInterceptClick.
 * In range mode (app:select_mode="range_mode") the first tap picks the
 * start, a later day the end (a day before the start picks a new start; a range shorter or
 * longer than setSelectRange's min/max days, -1 = no limit, reports onSelectOutOfRange); a tap
 * after a complete range starts a new one. Not the vendor's code.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class CalendarView extends LinearLayout {
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    private static final int RANGE_MODE = 2;
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private final int selectMode;
    private Calendar min, max, start, end;
    private int minRange = -1, maxRange = -1, shownYear, shownMonth;
    private OnCalendarInterceptListener interceptListener;
    private OnCalendarRangeSelectListener rangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        selectMode = a.getInt(R.styleable.CalendarView_select_mode, 0);
        a.recycle();
        setOrientation(VERTICAL);
        // The library's CalendarView has no title or arrow row; its months change by swiping a
        // pager, which this stub lacks.
        LinearLayout head = row();
        head.addView(cell("<", v -> showMonth(shownYear, shownMonth - 1)));
        title = cell("", null);
        head.addView(title);
        head.addView(cell(">", v -> showMonth(shownYear, shownMonth + 1)));
        LinearLayout week = row();
        for (String d : new String[]{"日", "一", "二", "三", "四", "五", "六"}) week.addView(cell(d, null));
        for (int r = 0; r < 6; r++) {
            LinearLayout days = row();
            for (int c = 0; c < 7; c++) {
                TextView t = cell("", v -> onDayClick((Calendar) v.getTag()));
                cells[r * 7 + c] = t;
                days.addView(t);
            }
        }
        scrollToCurrent();
    }

    private LinearLayout row() {
        LinearLayout l = new LinearLayout(getContext());
        addView(l, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return l;
    }

    private TextView cell(String text, OnClickListener click) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (click != null) t.setOnClickListener(click);
        return t;
    }

    public int getCurYear() { return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR); }
    public int getCurMonth() { return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1; }
    public int getCurDay() { return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH); }

    public void scrollToCurrent() {
        showMonth(getCurYear(), getCurMonth());
    }

    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        min = new Calendar(minYear, minMonth, minDay);
        max = new Calendar(maxYear, maxMonth, maxDay);
        showMonth(shownYear, shownMonth);
    }

    public void setSelectRange(int minRange, int maxRange) {
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeListener = listener;
    }

    private void onDayClick(Calendar day) {
        if (day == null) return;
        if ((min != null && day.compareTo(min) < 0) || (max != null && day.compareTo(max) > 0)) {
            // Out-of-range days reach the range listener here in every select mode; the library
            // does this only in range mode and otherwise calls its select listener's
            // onCalendarOutOfRange.
            if (rangeListener != null) rangeListener.onCalendarSelectOutOfRange(day);
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        boolean isEnd = false;
        if (selectMode != RANGE_MODE || start == null || end != null || day.compareTo(start) < 0) {
            start = day;
            end = null;
        } else {
            int days = start.daysTo(day) + 1;
            if ((minRange != -1 && days < minRange) || (maxRange != -1 && days > maxRange)) {
                if (rangeListener != null) rangeListener.onSelectOutOfRange(day, minRange != -1 && days < minRange);
                return;
            }
            end = day;
            isEnd = true;
        }
        showMonth(shownYear, shownMonth);
        if (selectMode == RANGE_MODE && rangeListener != null) rangeListener.onCalendarRangeSelect(day, isEnd);
    }

    private void showMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        shownYear = c.get(java.util.Calendar.YEAR);
        shownMonth = c.get(java.util.Calendar.MONTH) + 1;
        title.setText(String.format(Locale.ROOT, "%d年%d月", shownYear, shownMonth));
        int first = c.get(java.util.Calendar.DAY_OF_WEEK) - 1, count = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            int d = i - first + 1;
            // Cells of neighbouring months stay blank and can't be tapped here; by default the
            // library fills them with those months' days.
            Calendar day = d >= 1 && d <= count ? new Calendar(shownYear, shownMonth, d) : null;
            TextView t = cells[i];
            t.setTag(day);
            t.setText(day == null ? "" : String.valueOf(d));
            boolean out = day != null && ((min != null && day.compareTo(min) < 0) || (max != null && day.compareTo(max) > 0));
            boolean edge = day != null && (day.equals(start) || day.equals(end));
            boolean inside = day != null && start != null && end != null && day.compareTo(start) > 0 && day.compareTo(end) < 0;
            t.setTextColor(edge ? Color.WHITE : out ? Color.LTGRAY : Color.DKGRAY);
            t.setBackgroundColor(edge ? 0xFF2E87FF : inside ? 0xFFD6E6FF : Color.TRANSPARENT);
        }
    }
}
