// Stand-in for LitePal 1.x (org.litepal): how a model class maps to a table (stand-in internals, shared by crud).
package org.litepal.tablemanager;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Mapping {

    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();

    private Mapping() {
    }

    public static String table(Class<?> model) {
        return model.getSimpleName();
    }

    /** Column names are the field names in lower case, as LitePal writes them by default. */
    public static String column(Field f) {
        return f.getName().toLowerCase(Locale.US);
    }

    /** Instance fields from the top mapped superclass down to the model, below DataSupport. */
    public static List<Field> allFields(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    /** The field named id, the primary key even when marked ignore; null if the model has none. */
    public static Field idField(Class<?> model) {
        // Only a field named id counts here; LitePal also takes a field named _id as the id.
        for (Field f : allFields(model)) {
            if (f.getName().equalsIgnoreCase("id")) {
                return f;
            }
        }
        return null;
    }

    /** The mapped columns other than id. */
    public static List<Field> columns(Class<?> model) {
        List<Field> cols = COLUMNS.get(model);
        if (cols == null) {
            cols = new ArrayList<>();
            for (Field f : allFields(model)) {
                Column ann = f.getAnnotation(Column.class);
                if (!f.getName().equalsIgnoreCase("id") && (ann == null || !ann.ignore())
                        && sqlType(f.getType()) != null) {
                    cols.add(f);
                }
            }
            COLUMNS.put(model, cols);
        }
        return cols;
    }

    public static boolean isUnique(Field f) {
        Column ann = f.getAnnotation(Column.class);
        return ann != null && ann.unique();
    }

    /** The SQLite type for a Java type, or null when LitePal keeps no column for it. */
    public static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        return t == byte[].class ? "blob" : null;
    }

    /** For a field List<M> with M among the mapped models, M; else null. */
    public static Class<?> linkedModel(Field f, Collection<Class<?>> mapped) {
        if (!Collection.class.isAssignableFrom(f.getType()) || !(f.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        Type arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        return arg instanceof Class && mapped.contains(arg) ? (Class<?>) arg : null;
    }

    /** Many-to-many link table name: both lower-case simple names in alphabetical order, joined by "_". */
    public static String[] linkTable(Class<?> a, Class<?> b) {
        String x = a.getSimpleName().toLowerCase(Locale.US);
        String y = b.getSimpleName().toLowerCase(Locale.US);
        if (x.compareTo(y) > 0) {
            String t = x;
            x = y;
            y = t;
        }
        return new String[]{x + "_" + y, x + "_id", y + "_id"};
    }
}
