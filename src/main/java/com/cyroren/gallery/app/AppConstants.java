/*
 * Holds shared string constants used when dates are written out or trimmed for display.
 */
package com.cyroren.gallery.app;

public class AppConstants {

    /**
     * The day suffix of the "yyyy年MM月dd日" dates.
     */
    public static final String DAY_SUFFIX = "日";
}
