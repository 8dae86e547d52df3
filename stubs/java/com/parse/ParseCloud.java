// Stand-in for the Parse SDK's cloud function calls, answered by LocalServer as the current user.
package com.parse;

import java.util.Map;

public class ParseCloud {
    @SuppressWarnings("unchecked")
    public static <T> T callFunction(String name, Map<String, ?> params) throws ParseException {
        return (T) LocalServer.call(name, params, ParseUser.getCurrentUser());
    }

    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params,
                                                    FunctionCallback<T> callback) {
        Parse.inBackground(() -> ParseCloud.<T>callFunction(name, params), callback == null ? null : callback::done);
    }
}
