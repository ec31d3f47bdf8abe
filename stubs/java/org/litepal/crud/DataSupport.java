// Stand-in for LitePal 1.x (org.litepal): base of the models; saves, updates, deletes and finds their rows by reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.Mapping;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only save, update, delete, find, findAll and deleteAll exist here. LitePal's query chain (where,
 * order, limit), count, saveThrows and updateAll are absent.
 */
public class DataSupport {

    /** Row id of a model that declares no id field of its own. */
    private long baseObjId;

    /** Inserts the row, or updates it when a row with this object's id exists; sets the id. */
    public boolean save() {
        SQLiteDatabase db = Connector.getWritableDatabase();
        String table = Mapping.table(getClass());
        ContentValues values = values(this);
        long id = getRowId();
        if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return true;
        }
        id = db.insert(table, null, values);
        if (id == -1) {
            return false;
        }
        setRowId(this, id);
        return true;
    }

    /** Writes this object's mapped columns to the row with the given id. */
    public int update(long id) {
        // This writes every mapped column, nulls and zeros included. LitePal's update skips fields
        // still at their default values unless setToDefault names them.
        return Connector.getWritableDatabase().update(Mapping.table(getClass()), values(this), "id = ?",
                new String[]{String.valueOf(id)});
    }

    /** Deletes this object's row; the object is then unsaved (id 0). */
    public int delete() {
        long id = getRowId();
        if (id <= 0) {
            return 0;
        }
        int rows = Connector.getWritableDatabase().delete(Mapping.table(getClass()), "id = ?",
                new String[]{String.valueOf(id)});
        setRowId(this, 0);
        return rows;
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = findAll(modelClass, id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All rows of the model, or those with the given ids, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        String where = null;
        String[] args = null;
        if (ids != null && ids.length > 0) {
            args = new String[ids.length];
            char[] marks = new char[ids.length * 2 - 1];
            Arrays.fill(marks, ',');
            for (int i = 0; i < ids.length; i++) {
                args[i] = String.valueOf(ids[i]);
                marks[i * 2] = '?';
            }
            where = "id in (" + new String(marks) + ")";
        }
        Cursor c = Connector.getReadableDatabase().query(Mapping.table(modelClass), null, where, args, null, null, "id");
        try {
            Map<String, Field> byColumn = new HashMap<>();
            for (Field f : Mapping.columns(modelClass)) {
                byColumn.put(Mapping.column(f), f);
            }
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<T> rows = new ArrayList<>();
            while (c.moveToNext()) {
                T obj = ctor.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String name = c.getColumnName(i).toLowerCase(java.util.Locale.US);
                    if (name.equals("id")) {
                        setRowId(obj, c.getLong(i));
                    } else if (byColumn.containsKey(name)) {
                        read(byColumn.get(name), obj, c, i);
                    }
                }
                rows.add(obj);
            }
            return rows;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        } finally {
            c.close();
        }
    }

    /** deleteAll(Model.class, "where clause with ?", arg, ...); no condition deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions != null && conditions.length > 1
                ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return Connector.getWritableDatabase().delete(Mapping.table(modelClass), where, args);
    }

    private long getRowId() {
        Field id = Mapping.idField(getClass());
        try {
            return id == null ? baseObjId : ((Number) id.get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setRowId(Object obj, long value) {
        ((DataSupport) obj).baseObjId = value;
        Field id = Mapping.idField(obj.getClass());
        if (id != null) {
            try {
                Class<?> t = id.getType();
                id.set(obj, t == int.class || t == Integer.class ? (Object) (int) value : (Object) value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static ContentValues values(Object obj) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : Mapping.columns(obj.getClass())) {
                String col = Mapping.column(f);
                Object v = f.get(obj);
                if (v == null) {
                    cv.putNull(col);
                } else if (v instanceof Boolean) {
                    cv.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    cv.put(col, ((Date) v).getTime());
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(col, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    cv.put(col, ((Number) v).longValue());
                } else if (v instanceof byte[]) {
                    cv.put(col, (byte[]) v);
                } else {
                    cv.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private static void read(Field f, Object obj, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(obj, null);
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(obj, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(obj, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(obj, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(obj, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(obj, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(obj, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(obj, c.getDouble(i));
        } else if (t == Date.class) {
            f.set(obj, new Date(c.getLong(i)));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            f.set(obj, s.isEmpty() ? '\0' : s.charAt(0));
        } else if (t == byte[].class) {
            f.set(obj, c.getBlob(i));
        } else {
            f.set(obj, c.getString(i));
        }
    }
}
