// Stand-in for the Parse SDK's object: a class name, an id, a creation date and fields;
// pointers are ParseObjects. Saving and pinning go to LocalServer.
package com.parse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ParseObject {
    final String className;
    String objectId;
    Date createdAt;
    final Map<String, Object> data = new HashMap<>();

    public ParseObject(String className) {
        this.className = className;
    }

    static ParseObject create(String className) {
        switch (className) {
            case "_User":
                return new ParseUser();
            case "_Installation":
                return new ParseInstallation();
            default:
                return new ParseObject(className);
        }
    }

    public static ParseObject createWithoutData(String className, String objectId) {
        ParseObject o = create(className);
        o.objectId = objectId;
        return o;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public synchronized void put(String key, Object value) {
        // Null keys and values are stored here, where the Parse SDK's put throws
        // IllegalArgumentException.
        data.put(key, value);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public ParseObject getParseObject(String key) {
        Object v = get(key);
        return v instanceof ParseObject ? (ParseObject) v : null;
    }

    public ParseUser getParseUser(String key) {
        Object v = get(key);
        return v instanceof ParseUser ? (ParseUser) v : null;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        Parse.inBackground(() -> {
            // The whole object is sent on each save here, not only its changed fields as in the
            // Parse SDK.
            LocalServer.save(this);
            return null;
        }, callback == null ? null : (Parse.Done<Object>) (r, e) -> callback.done(e));
    }

    public void pinInBackground() {
        Parse.inBackground(() -> {
            LocalServer.pin(this);
            return null;
        }, null);
    }

    /** Pointers are the same object when class and id agree; other values when equal. */
    static boolean same(Object a, Object b) {
        if (a instanceof ParseObject && b instanceof ParseObject) {
            ParseObject x = (ParseObject) a;
            ParseObject y = (ParseObject) b;
            return x.className.equals(y.className) && x.objectId != null && x.objectId.equals(y.objectId);
        }
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return className + ":" + objectId + data;
    }
}
