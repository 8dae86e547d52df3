// Stand-in for the Parse SDK's config: the backend's parameters as last fetched.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseConfig {
    /**
     * In memory only; Parse keeps the last fetched config on disk.
     */
    static ParseConfig current;
    private final Map<String, Object> params;

    private ParseConfig(Map<String, Object> params) {
        this.params = params;
    }

    public static ParseConfig getCurrentConfig() {
        return current != null ? current : new ParseConfig(new HashMap<String, Object>());
    }

    public static void getInBackground() {
        Parse.inBackground(() -> current = new ParseConfig(LocalServer.config()), null);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(params.get(key));
    }
}
