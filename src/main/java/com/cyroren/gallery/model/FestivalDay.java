/*
 * Gson fills the fields by their names, so renaming a field breaks reading it. The getters return
 * what was read, unchanged.
 */
package com.cyroren.gallery.model;

/**
 * One day of the festival calendar (festival.json), read with Gson. festival is empty on days
 * that are no festival; day is the date as yyyyMMdd, set after reading.
 */
public class FestivalDay {
    private String festival;
    private String lunarMonthName;
    private String lunarDayName;
    private int day;

    public String getFestival() {
        return festival;
    }

    public String getLunarMonthName() {
        return lunarMonthName;
    }

    public String getLunarDayName() {
        return lunarDayName;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
