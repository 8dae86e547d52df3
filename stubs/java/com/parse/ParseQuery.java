// Stand-in for the Parse SDK's query: equality constraints (pointers compare by class and id),
// against LocalServer or, with fromLocalDatastore, against what this device pinned.
package com.parse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {
    final String className;
    final Map<String, Object> where = new LinkedHashMap<>();
    private boolean local;

    private ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public ParseQuery<T> fromLocalDatastore() {
        local = true;
        return this;
    }

    boolean matches(ParseObject o) {
        if (!o.className.equals(className)) {
            return false;
        }
        for (Map.Entry<String, Object> e : where.entrySet()) {
            if (!ParseObject.same(o.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Here find() is package-private and declares no ParseException, while the Parse SDK's find()
     * is public and throws ParseException.
     */
    @SuppressWarnings("unchecked")
    List<T> find() {
        return (List<T>) LocalServer.find(this, local);
    }

    public int count() throws ParseException {
        return find().size();
    }

    public void findInBackground(FindCallback<T> callback) {
        Parse.inBackground(this::find, callback::done);
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        Parse.inBackground(() -> {
            List<T> found = find();
            if (found.isEmpty()) {
                throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
            }
            return found.get(0);
        }, callback::done);
    }
}
