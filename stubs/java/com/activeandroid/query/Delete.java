// Stand-in for ActiveAndroid (not served): DELETE from a model's table.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Delete {
    private Class<? extends Model> type;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public void execute() {
        ActiveAndroid.database(type).delete(type.getSimpleName(), null, null);
    }
}
