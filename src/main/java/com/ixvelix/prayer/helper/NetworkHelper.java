/*
 * Static wrappers that build a parameter map keyed by Constants and call a Parse cloud function in
 * the background. Each passes the caller's callback straight through, so results arrive only
 * through it.
 */
package com.ixvelix.prayer.helper;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;

import java.util.HashMap;

public class NetworkHelper {
    public static void callThanksFunction(String objectId, String orisonOwnerId, FunctionCallback<Object> functionCallback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.PARSE_FIELD_ORISON_ID, objectId);
        // addThanks takes both the orison id and the owner id of the request being thanked.
        map.put(Constants.PARSE_FIELD_PRAYED_USER_ID, orisonOwnerId);
        ParseCloud.callFunctionInBackground("addThanks", map, functionCallback);
    }

    public static void callRemoveThanksFunction(String thanksId, FunctionCallback<Object> functionCallback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.PARSE_FIELD_THANKS_ID, thanksId);
        ParseCloud.callFunctionInBackground("removeThanks", map, functionCallback);
    }

    public static void callRemovePrayedFunction(String prayedId, FunctionCallback<Object> functionCallback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(Constants.PARSE_FIELD_PRAYED_ID, prayedId);
        ParseCloud.callFunctionInBackground("removePrayed", map, functionCallback);
    }
}
