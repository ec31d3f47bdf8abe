// Stand-in for LitePal 1.x (org.litepal): opens the database named in assets/litepal.xml and keeps a table per mapped model.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Connector {

    private static SQLiteOpenHelper sHelper;

    public static synchronized SQLiteDatabase getWritableDatabase() {
        return helper().getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getReadableDatabase() {
        return helper().getReadableDatabase();
    }

    /** Drops the helper so the next call opens the database on the current context. */
    public static synchronized void reset() {
        sHelper = null;
    }

    private static SQLiteOpenHelper helper() {
        if (sHelper != null) {
            return sHelper;
        }
        Context context = LitePalApplication.getContext();
        String name = null;
        int version = 1;
        final List<Class<?>> models = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            // Only the dbname, version and mapping tags are read; other litepal.xml settings such
            // as cases are ignored here.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = p.getAttributeValue(null, "value");
                if ("dbname".equals(p.getName())) {
                    name = value.trim();
                } else if ("version".equals(p.getName())) {
                    version = Integer.parseInt(value.trim());
                } else if ("mapping".equals(p.getName())) {
                    models.add(Class.forName(p.getAttributeValue(null, "class").trim()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml could not be read", e);
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        if (!name.endsWith(".db")) {
            name += ".db";
        }
        sHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                buildTables(db, models);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                buildTables(db, models);
            }
        };
        return sHelper;
    }

    /** Creates missing tables and adds missing columns; existing rows are kept. */
    static void buildTables(SQLiteDatabase db, List<Class<?>> models) {
        // Unlike LitePal's upgrade, this only adds tables and columns. Columns and tables no
        // longer mapped are never dropped, and a changed field type never changes its column's
        // type.
        for (Class<?> model : models) {
            String table = Mapping.table(model);
            Set<String> have = new HashSet<>();
            Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
            while (c.moveToNext()) {
                have.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
            }
            c.close();
            if (have.isEmpty()) {
                StringBuilder sql = new StringBuilder("create table " + table + " (id integer primary key autoincrement");
                for (Field f : Mapping.columns(model)) {
                    sql.append(", ").append(Mapping.column(f)).append(' ').append(Mapping.sqlType(f.getType()));
                    if (Mapping.isUnique(f)) {
                        sql.append(" unique");
                    }
                }
                db.execSQL(sql.append(")").toString());
            } else {
                for (Field f : Mapping.columns(model)) {
                    if (!have.contains(Mapping.column(f))) {
                        db.execSQL("alter table " + table + " add column " + Mapping.column(f) + " " + Mapping.sqlType(f.getType()));
                    }
                }
            }
            for (Field f : Mapping.allFields(model)) {
                Class<?> other = Mapping.linkedModel(f, models);
                if (other != null) {
                    String[] link = Mapping.linkTable(model, other);
                    db.execSQL("create table if not exists " + link[0] + " (" + link[1] + " integer, " + link[2] + " integer)");
                }
            }
        }
    }
}
