// Stand-in for ActiveAndroid (not served): the app's SQLite database, and its transactions.
// Each model class has a table of its simple name: an Id key and its @Column fields.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    public static synchronized void initialize(Context context) {
        created.clear();
        // The name is fixed here; ActiveAndroid reads it from the AA_DB_NAME manifest setting.
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    /** The database, with the model's table made on first use. */
    public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        // Tables are made per model on first use here; ActiveAndroid makes all of them when the
        // database is created.
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                boolean number = t == int.class || t == long.class || t == boolean.class || t == java.util.Date.class;
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(number ? " INTEGER" : " TEXT");
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
