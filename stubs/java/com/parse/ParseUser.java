// Stand-in for the Parse SDK's user: the current user of this device, an anonymous one until a
// provider signs in (automatic user).
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseUser extends ParseObject {
    static ParseUser current;
    private static boolean automatic;

    public ParseUser() {
        super("_User");
    }

    public static ParseUser getCurrentUser() {
        if (current == null && automatic) {
            current = new ParseUser();
            Map<String, Object> authData = new HashMap<>();
            authData.put("anonymous", "");
            current.put("authData", authData);
        }
        return current;
    }

    public static void enableAutomaticUser() {
        automatic = true;
    }

    public static void logOutInBackground(LogOutCallback callback) {
        Parse.inBackground(() -> {
            current = null;
            return null;
        }, callback == null ? null : (Parse.Done<Object>) (r, e) -> callback.done(e));
    }

    boolean isLinkedWith(String provider) {
        Object authData = get("authData");
        return authData instanceof Map && ((Map<?, ?>) authData).containsKey(provider);
    }

    /** Signs in the user that the provider's account id belongs to, made on first sign-in. */
    static void logInWith(String provider, String id, LogInCallback callback) {
        Parse.inBackground(() -> {
            current = LocalServer.userFor(provider, id);
            return current;
        }, callback == null ? null : callback::done);
    }
}
