// Stand-in for ActiveAndroid (not served): SELECT from a model's table, where clause with values
// as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Select {
    private Class<? extends Model> type;
    private String where;
    private String[] args;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<>();
        // Rows always come ordered by Id here; ActiveAndroid adds no ORDER BY unless orderBy is
        // called.
        try (Cursor cursor = ActiveAndroid.database(type).query(type.getSimpleName(), null, where, args, null, null, "Id")) {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(type, cursor));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
