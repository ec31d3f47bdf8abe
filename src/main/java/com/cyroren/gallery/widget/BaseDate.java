/*
 * Holds one Calendar in the default time zone and locale and reads the pieces the date views show
 * from it, after setTime has moved it to a moment. Every getter and getFormatDateWithoutYear
 * depend on that setTime call. getFormatDate alone formats its own argument and ignores the stored
 * time.
 */
package com.cyroren.gallery.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats one point in time (set with setTime) in the parts the views show. Months count from 1.
 */
public class BaseDate {

    private static final String[] MONTHS_CHINESE = {"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private static final String[] MONTHS_ENGLISH = {"January", "February", "March", "April", "May",
            "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Calendar.getInstance starts at the current time, so getters called before setTime report the
     * moment this object was made.
     */
    private final Calendar calendar = Calendar.getInstance();

    public void setTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar.MONTH counts from 0, so May reads 4 and is returned as 5; the month-name arrays
        // are indexed with the raw 0-based value instead.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDate() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The hour on a 12-hour clock, 1 to 12.
     */
    public int getHours() {
        // Calendar.HOUR gives 0 for both midnight and noon; mapping 0 to 12 makes 00:30 read as 12
        // AM and 12:30 as 12 PM.
        int hour = calendar.get(Calendar.HOUR);
        return hour == 0 ? 12 : hour;
    }

    public String getAmPm() {
        return calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
    }

    public String getMinNumberString() {
        return twoDigits(calendar.get(Calendar.MINUTE));
    }

    public String getDayNumberString() {
        return twoDigits(getDate());
    }

    public String getMonthNumberString() {
        return twoDigits(getMonth());
    }

    public String getMonthChineseString() {
        return MONTHS_CHINESE[calendar.get(Calendar.MONTH)];
    }

    public String getMonthEnglishString() {
        return MONTHS_ENGLISH[calendar.get(Calendar.MONTH)];
    }

    /**
     * For example "2016年03月05日".
     */
    public String getFormatDate(long millis) {
        // Uses the millis argument, not the calendar, and builds a new formatter in the default
        // locale on each call.
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(millis));
    }

    /**
     * The time set with setTime, for example "03月05日".
     */
    public String getFormatDateWithoutYear() {
        return new SimpleDateFormat("MM月dd日").format(calendar.getTime());
    }

    private static String twoDigits(int value) {
        // Pads only single digits: 5 gives "05", 12 gives "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
