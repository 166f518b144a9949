// Stand-in for LitePal's DataSupport (org.litepal.crud), which is not served: each model class is a
// SQLite table named after it, with one column for each of its own String and number fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private static SQLiteDatabase createdIn;

    public boolean save() {
        Class<?> type = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Every call inserts a new row, and the new id is not stored on the model. LitePal's
        // save() keeps the id, so saving the same object again updates its row.
        return LitePal.getDatabase().insert(table(type), null, values) != -1;
    }

    /** conditions[0] is the WHERE clause, the rest its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(table(modelClass), clause(conditions), args(conditions));
    }

    static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            Class<?> t = field.getType();
            // Boxed fields such as Integer or Boolean, and Date fields, get no column here, though
            // LitePal maps them.
            if (!Modifier.isStatic(field.getModifiers()) && (t.isPrimitive() || t == String.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The model's table, made on first use in the database LitePal holds. */
    static synchronized String table(Class<?> type) {
        String name = type.getSimpleName().toLowerCase();
        if (createdIn != LitePal.getDatabase()) {
            CREATED.clear();
            createdIn = LitePal.getDatabase();
        }
        if (CREATED.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                sql.append(", ").append(field.getName()).append(t == String.class ? " TEXT"
                        : t == float.class || t == double.class ? " REAL" : " INTEGER");
            }
            LitePal.getDatabase().execSQL(sql.append(')').toString());
        }
        return name;
    }

    static <T> T read(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        T model = type.getDeclaredConstructor().newInstance();
        for (Field field : columns(type)) {
            int i = cursor.getColumnIndexOrThrow(field.getName());
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(model, cursor.getString(i));
            } else if (t == int.class) {
                field.setInt(model, cursor.getInt(i));
            } else if (t == long.class) {
                field.setLong(model, cursor.getLong(i));
            } else if (t == boolean.class) {
                field.setBoolean(model, cursor.getInt(i) != 0);
            } else if (t == float.class) {
                field.setFloat(model, cursor.getFloat(i));
            } else if (t == double.class) {
                field.setDouble(model, cursor.getDouble(i));
            }
        }
        return model;
    }
}
