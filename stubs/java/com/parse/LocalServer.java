// The stand-in for the Parse backend, in-process: its classes, cloud functions, config and push,
// started afresh from parse-seed.json by Parse.initialize; with this device's local datastore.
// Stored objects keep pointers as class and id; what it hands out are copies, with the pointers
// of the top object filled in.
package com.parse;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public final class LocalServer {
    private static final Map<String, List<ParseObject>> classes = new HashMap<>();
    private static final List<ParseObject> pinned = new ArrayList<>();
    private static final Map<String, Object> config = new HashMap<>();

    static synchronized void reset() {
        classes.clear();
        pinned.clear();
        config.clear();
        try (InputStream in = LocalServer.class.getResourceAsStream("/parse-seed.json")) {
            JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
                String name = names.next();
                if (name.equals("config")) {
                    config.putAll(fromJson(seed.getJSONObject(name)));
                    continue;
                }
                JSONArray rows = seed.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ParseObject o = ParseObject.createWithoutData(name, row.getString("objectId"));
                    o.createdAt = new Date(System.currentTimeMillis() - row.optLong("minutesAgo") * 60000L);
                    row.remove("objectId");
                    row.remove("minutesAgo");
                    o.data.putAll(fromJson(row));
                    table(name).add(o);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> fromJson(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = json.get(key);
            if (v instanceof JSONObject && "Pointer".equals(((JSONObject) v).optString("__type"))) {
                v = ParseObject.createWithoutData(((JSONObject) v).getString("className"), ((JSONObject) v).getString("objectId"));
            }
            map.put(key, v);
        }
        return map;
    }

    private static List<ParseObject> table(String className) {
        List<ParseObject> rows = classes.get(className);
        if (rows == null) {
            classes.put(className, rows = new ArrayList<>());
        }
        return rows;
    }

    private static ParseObject stored(String className, String objectId) {
        for (ParseObject o : table(className)) {
            if (o.objectId.equals(objectId)) {
                return o;
            }
        }
        return null;
    }

    /** A copy of o; with resolve, its pointers are copies of what they point at. */
    private static ParseObject copy(ParseObject o, boolean resolve) {
        ParseObject c = ParseObject.createWithoutData(o.className, o.objectId);
        c.createdAt = o.createdAt;
        synchronized (o) {
            for (Map.Entry<String, Object> e : o.data.entrySet()) {
                Object v = e.getValue();
                if (v instanceof ParseObject) {
                    ParseObject target = resolve ? stored(((ParseObject) v).className, ((ParseObject) v).objectId) : null;
                    v = target != null ? copy(target, false)
                            : ParseObject.createWithoutData(((ParseObject) v).className, ((ParseObject) v).objectId);
                }
                c.data.put(e.getKey(), v);
            }
        }
        return c;
    }

    private static ParseObject insert(ParseObject o) {
        o.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        o.createdAt = new Date();
        table(o.className).add(copy(o, false));
        return o;
    }

    static synchronized void save(ParseObject o) {
        // An object whose id is not stored is inserted under a fresh id here, where Parse answers
        // a save of an unknown id with object not found.
        ParseObject target = o.objectId == null ? null : stored(o.className, o.objectId);
        if (target == null) {
            insert(o);
        } else {
            target.data.putAll(copy(o, false).data);
        }
    }

    static synchronized void pin(ParseObject o) {
        // Each pin adds another snapshot copy, so pinning twice stores two entries and later
        // changes to o are not seen, unlike Parse's local datastore.
        pinned.add(copy(o, false));
    }

    static synchronized List<ParseObject> find(ParseQuery<?> query, boolean local) {
        List<ParseObject> found = new ArrayList<>();
        for (ParseObject o : local ? pinned : table(query.className)) {
            if (query.matches(o)) {
                // Every match is returned with its pointers filled in and with no result limit,
                // where Parse leaves pointers unfetched unless included and returns 100 results by
                // default.
                found.add(copy(o, true));
            }
        }
        return found;
    }

    static synchronized Map<String, Object> config() {
        return new HashMap<>(config);
    }

    /** For tests and tries: sets a config parameter of the backend. */
    public static synchronized void setConfig(String key, Object value) {
        config.put(key, value);
    }

    static synchronized ParseUser userFor(String provider, String id) {
        for (ParseObject o : table("_User")) {
            Object authData = o.get("authData");
            if (authData instanceof Map && id.equals(((Map<?, ?>) authData).get(provider))) {
                return (ParseUser) copy(o, false);
            }
        }
        ParseUser user = new ParseUser();
        Map<String, Object> authData = new HashMap<>();
        authData.put(provider, id);
        user.put("authData", authData);
        return (ParseUser) insert(user);
    }

    /** Delivers the message to this device when the query finds its installation with push on. */
    static synchronized void push(ParseQuery<ParseInstallation> query, String message) throws org.json.JSONException {
        String device = ParseInstallation.getCurrentInstallation().objectId;
        for (ParseObject o : find(query, false)) {
            // Only this device's installation can get the message, and one whose push_on is false
            // is skipped, where Parse pushes to every installation the query finds.
            if (o.objectId.equals(device) && !Boolean.FALSE.equals(o.get("push_on"))) {
                Parse.context.sendBroadcast(new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE)
                        .setPackage(Parse.context.getPackageName())
                        .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, new JSONObject().put("alert", message).toString()));
            }
        }
    }

    private static ParseObject pointer(String className, Object id) {
        return ParseObject.createWithoutData(className, String.valueOf(id));
    }

    private static List<ParseObject> where(String className, Object... keyValues) {
        List<ParseObject> found = new ArrayList<>();
        outer:
        for (ParseObject o : table(className)) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (!ParseObject.same(o.get((String) keyValues[i]), keyValues[i + 1])) {
                    continue outer;
                }
            }
            found.add(o);
        }
        return found;
    }

    private static ParseObject request(Object id) throws ParseException {
        ParseObject request = stored("Requests", String.valueOf(id));
        if (request == null) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no such request: " + id);
        }
        return request;
    }

    static synchronized Object call(String name, Map<String, ?> params, ParseUser user) throws ParseException {
        ParseObject me = user == null || user.objectId == null ? null : pointer("_User", user.objectId);
        if (me == null && !name.equals("getFullData")) {
            throw new ParseException(ParseException.INVALID_SESSION_TOKEN, name + " needs a signed-in user");
        }
        switch (name) {
            case "getFullData": {
                HashMap<String, Object> result = new HashMap<>();
                result.put("prayed", copies(me == null ? new ArrayList<ParseObject>() : where("Prayed", "user_id", me)));
                result.put("thanks", copies(me == null ? new ArrayList<ParseObject>() : where("Thanks", "user_id", me)));
                List<ParseObject> requests = new ArrayList<>(table("Requests"));
                Collections.sort(requests, (a, b) -> b.createdAt.compareTo(a.createdAt));
                result.put("orison", copies(requests));
                return result;
            }
            case "addOrison": {
                ParseObject request = new ParseObject("Requests");
                request.put("user_id", me);
                request.put("title", params.get("orisonTitle"));
                request.put("prayed_count", 0);
                return copy(insert(request), true);
            }
            case "addPrayed": {
                ParseObject request = request(params.get("orison_id"));
                request.put("prayed_count", request.getInt("prayed_count") + 1);
                ParseObject prayed = new ParseObject("Prayed");
                prayed.put("user_id", request.get("user_id"));
                prayed.put("prayed_user_id", me);
                prayed.put("orison_id", pointer("Requests", request.objectId));
                return copy(insert(prayed), true);
            }
            case "addThanks": {
                ParseObject prayedUser = pointer("_User", params.get("prayed_user_id"));
                ParseObject orison = pointer("Requests", params.get("orison_id"));
                List<ParseObject> prayers = where("Prayed", "user_id", me, "prayed_user_id", prayedUser, "orison_id", orison);
                if (prayers.isEmpty()) {
                    throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no such prayer to thank for");
                }
                table("Prayed").removeAll(prayers);
                ParseObject thanks = new ParseObject("Thanks");
                thanks.put("user_id", prayedUser);
                thanks.put("thanks_user_id", me);
                thanks.put("orison_id", orison);
                return copy(insert(thanks), true);
            }
            case "removeThanks":
                return remove("Thanks", params.get("thanks_id"), me);
            case "removePrayed":
                return remove("Prayed", params.get("prayed_id"), me);
            case "addOrisonSpam": {
                ParseObject request = request(params.get("orison_id"));
                request.put("spam_count", request.getInt("spam_count") + 1);
                return request.getInt("spam_count");
            }
            case "spamOrisonUser": {
                ParseObject report = new ParseObject("SpamOrisonUser");
                report.put("orison_id", pointer("Requests", request(params.get("orison_id")).objectId));
                report.put("user_id", pointer("_User", params.get("user_id")));
                return copy(insert(report), true);
            }
            default:
                throw new ParseException(ParseException.SCRIPT_ERROR, "no such function: " + name);
        }
    }

    private static ArrayList<ParseObject> copies(List<ParseObject> objects) {
        ArrayList<ParseObject> result = new ArrayList<>();
        for (ParseObject o : objects) {
            result.add(copy(o, true));
        }
        return result;
    }

    /** Removes the current user's record of that class and id. */
    private static Object remove(String className, Object id, ParseObject me) throws ParseException {
        ParseObject record = stored(className, String.valueOf(id));
        if (record == null || !ParseObject.same(record.get("user_id"), me)) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no such " + className + ": " + id);
        }
        table(className).remove(record);
        return true;
    }
}
