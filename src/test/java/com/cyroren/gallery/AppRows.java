/*
 * Test helpers for the app's database and the phone. query runs raw SQL on LitePal's readable
 * database and flattens each row into one string. await advances the Phone in 100 ms steps until a
 * condition holds or a wall-clock deadline passes.
 */
package com.cyroren.gallery;

import android.database.Cursor;

import com.cyroren.gallery.host.Phone;

import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Reads the app's database as rows of "a|b|c", and waits on the phone until a condition holds. */
final class AppRows {

    private AppRows() {
    }

    static List<String> query(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = Connector.getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every column is read with getString and joined by '|', so a row (5, x)
                    // becomes "5|x". Tests can then compare whole results as list strings.
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Runs the phone until the condition holds, at most the given time; returns the condition's last answer. */
    static boolean await(Phone phone, long millis, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a false answer, so a condition that is already
            // true returns true even with zero millis.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            phone.run(100);
        }
        return true;
    }
}
