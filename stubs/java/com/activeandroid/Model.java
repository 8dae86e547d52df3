// Stand-in for ActiveAndroid (not served): a stored row; its @Column fields are its columns.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                Object v = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (v instanceof Date) {
                    values.put(name, ((Date) v).getTime());
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else {
                    // Any other value, a related Model too, is stored as its toString text here;
                    // ActiveAndroid stores numbers as numbers and a related model as its id.
                    values.put(name, v == null ? null : v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = getClass().getSimpleName();
        if (mId == null) {
            mId = ActiveAndroid.database(getClass()).insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "Id = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public static void delete(Class<? extends Model> type, long id) {
        ActiveAndroid.database(type).delete(type.getSimpleName(), "Id = ?", new String[]{String.valueOf(id)});
    }

    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws Exception {
        T model = type.newInstance();
        ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : ActiveAndroid.columns(type)) {
            int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> t = field.getType();
            if (cursor.isNull(i)) {
                continue;
            } else if (t == int.class) {
                field.setInt(model, cursor.getInt(i));
            } else if (t == long.class) {
                field.setLong(model, cursor.getLong(i));
            } else if (t == boolean.class) {
                field.setBoolean(model, cursor.getInt(i) != 0);
            } else if (t == Date.class) {
                field.set(model, new Date(cursor.getLong(i)));
            } else {
                field.set(model, cursor.getString(i));
            }
        }
        return model;
    }
}
