/*
 * Holds app-wide values fixed when the class first loads, so yearTitle keeps the year read at that
 * moment.
 */
package com.cyroren.gallery.app;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConfig {

    /**
     * The current year as BaseDate.getFormatDate writes it, e.g. "2016年"; callers strip it so
     * dates of this year show without the year.
     */
    public static String yearTitle = new SimpleDateFormat("yyyy年").format(new Date());
}
