/*
 * Static client for a promotion web API. initialize sets the environment, verbosity and package
 * name that every later request reads, so it should run first; until then production and an empty
 * package are sent. Each public call builds a fresh parameter map, wraps it in a Request and runs
 * it on an AsyncTask. Fetch, visit and reset go through CrossPromoTask, which hands the parsed
 * items and master badge to the registered listeners. Retention and metadata go through
 * RetentionTask, whose result is dropped.
 */
package com.ixvelix.crosspromosdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrossPromo {

    private static final String LOG_TAG = "CrossPromo";
    /**
     * Controls only the Log.v output; warnings from failed requests are logged either way.
     */
    private static boolean isVerbose = false;
    private static final String API_VER = "1.4";
    private static final String EP_DEVELOPMENT = "https://www.stage.promo-api.example/api";
    private static final String EP_PRODUCTION = "https://www.promo-api.example/api";

    /**
     * Picks the endpoint in getBaseURL and decides whether resetDevice sends anything.
     */
    private static Environment env = Environment.PRODUCTION;
    /**
     * Filled on the first call to getOsVersion and then reused.
     */
    private static String osVersion;

    private static String appPackage = "";

    public enum Environment {
        PRODUCTION,
        DEVELOPMENT
    }

    /**
     * Duplicates are allowed, so a listener added twice is told twice.
     */
    private static ArrayList<IOnCrossPromoStateChangeListener> stateChangeListeners = new ArrayList<>();

    /**
     * Overwrites all three settings; later requests see the new values because URLs and parameters
     * are built per call.
     */
    public static void initialize(Environment env, String appPackage, boolean isVerbose) {
        CrossPromo.env = env;
        CrossPromo.isVerbose = isVerbose;
        CrossPromo.appPackage = appPackage;

        if (isVerbose()) {
            Log.v(LOG_TAG, "initialize");
            Log.v(LOG_TAG, "env: " + env);
            Log.v(LOG_TAG, "api url: " + getFetchURL());
            Log.v(LOG_TAG, "api version: " + API_VER);
            Log.v(LOG_TAG, "exclude package: " + appPackage);
        }

    }

    public static void setOnCrossPromoStateChangeListener(IOnCrossPromoStateChangeListener l) {
        removeAllOnCrossPromoStateChangeListeners();
        addOnCrossPromoStateChangeListener(l);
    }

    public static void addOnCrossPromoStateChangeListener(IOnCrossPromoStateChangeListener l) {
        stateChangeListeners.add(l);
    }

    public static void removeOnCrossPromoStateChangeListener(IOnCrossPromoStateChangeListener l) {
        stateChangeListeners.remove(l);
    }

    public static void removeAllOnCrossPromoStateChangeListeners() {
        // Replaces the list instead of clearing it; a notification in progress keeps going over
        // its own copy.
        stateChangeListeners = new ArrayList<>();
    }

    /**
     * Called from onPostExecute, so listeners run on the thread that started the task. The loop
     * runs over a copy, so a listener may add or remove listeners while it is told.
     */
    private static void notifyAllOnCrossPromoStateChangeListeners(ArrayList<CrossPromoItem> items, int masterBadge) {
        for (IOnCrossPromoStateChangeListener l : new ArrayList<>(stateChangeListeners)) {
            l.onChange(items, masterBadge);
        }
    }

    /**
     * If the request or parsing fails, listeners still receive an empty list and badge 0.
     */
    public static void requestData(Context context) {
        HashMap<String, String> params = getCommonParams(context);
        new CrossPromoTask().execute(new Request(getFetchURL(), params));
    }

    /**
     * Sends nothing in PRODUCTION. It runs through CrossPromoTask, so listeners are told after a
     * reset as well.
     */
    public static void resetDevice(Context context) {
        if (Environment.PRODUCTION != env) {
            HashMap<String, String> params = getCommonParams(context);
            new CrossPromoTask().execute(new Request(getResetURL(), params, Request.HttpMethod.POST));
        }
    }

    /**
     * Also runs through CrossPromoTask, so listeners are told afterwards; a reply without success
     * and data gives them an empty list.
     */
    public static void trackVisit(Context context, String targetPackage) {
        HashMap<String, String> params = getCommonParams(context);
        params.put("target-package", targetPackage);
        new CrossPromoTask().execute(new Request(getTrackURL(), params, Request.HttpMethod.POST));
    }

    /**
     * After 500 ms, records the visit, then opens the installed app. If there is no launch intent,
     * it tries the market URI and, when no activity handles that, the web store URL. A null item
     * returns before anything is posted.
     */
    public static void launchTargetApp(final Context context, final CrossPromoItem item) {


        if (item == null)
            return;

        // new Handler() binds to the current thread's Looper, so the caller's thread must have
        // one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                trackVisit(context, item.getPackage());
                Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(item.getPackage());
                if (mIntent != null) {
                    context.startActivity(mIntent);
                } else {
                    int intentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, item.getMarketURL()).setFlags(intentFlags));
                    } catch (ActivityNotFoundException e) {

                        context.startActivity(new Intent(Intent.ACTION_VIEW, item.getWebURL()).setFlags(intentFlags));
                    }
                }
            }
        }, 500); // 500 millisecond delay
    }

    /**
     * Adds the campaign stored by RetentionHelper when one exists; ReferrerReceiver calls this
     * right after saving a campaign.
     */
    public static void trackRetention(Context context) {

        HashMap<String, String> params = getCommonParams(context);


        RetentionHelper r = new RetentionHelper(context);
        String campaign = r.getCampaign();
        if (campaign != null)
            params.put("campaign", campaign);

        new RetentionTask().execute(new Request(getRetentionURL(), params, Request.HttpMethod.POST));

    }

    /**
     * The name and value go out as the "name" and "value" parameters; the caller is not told the
     * outcome.
     */
    public static void persistMetadata(Context context, String name, String value) {
        HashMap<String, String> params = getCommonParams(context);
        params.put("name", name);
        params.put("value", value);
        new RetentionTask().execute(new Request(getPersistMetadataURL(), params, Request.HttpMethod.POST));
    }


    private static boolean isVerbose() {
        return isVerbose;
    }

    private static String getTrackURL() {
        return getBaseURL("/cross-promo/write");
    }

    private static String getResetURL() {
        return getBaseURL("/cross-promo/reset");
    }

    private static String getFetchURL() {
        return getBaseURL("/cross-promo/read");
    }

    private static String getPersistMetadataURL() {
        return getBaseURL("/cross-promo/persist-metadata");
    }

    private static String getRetentionURL() {
        return getBaseURL("/retention");
    }

    /**
     * tz-offset is in seconds and os-min-version is the cached number from getOsVersion.
     */
    private static HashMap<String, String> getCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tz-offset", Long.toString(getTimezoneOffset()));
        params.put("v", API_VER);
        params.put("os", "android");
        params.put("os-min-version", "" + getOsVersion());
        params.put("package", appPackage);
        params.put("device-id", getDeviceId(context));
        return params;
    }

    /**
     * DEVELOPMENT selects the staging endpoint and anything else production; the action is
     * appended as given.
     */
    private static String getBaseURL(String action) {
        String url = (env == Environment.DEVELOPMENT) ? EP_DEVELOPMENT : EP_PRODUCTION;
        return url + action;
    }

    /**
     * Returns seconds east of UTC: the raw offset plus one hour while DST applies. Example: a raw
     * offset of 3,600,000 ms in summer gives (3,600,000 + 3,600,000) / 1000 = 7200.
     */
    private static long getTimezoneOffset() {
        long offset = 0;
        TimeZone tz = TimeZone.getDefault();
        // if we are currently in a DST.
        Date now = new Date();
        if (tz.inDaylightTime(now)) {
            offset += DateUtils.HOUR_IN_MILLIS;
        }
        offset += TimeZone.getDefault().getRawOffset(); // milliseconds
        return offset / 1000;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Packs Build.VERSION.RELEASE as major, two-digit minor and two-digit revision: "7.1.2" gives
     * "70102" and "10" gives "100000". Case 3 falls through to case 2 on purpose. Parts are parsed
     * as revision, then minor, then major, so a NumberFormatException leaves the failing part and
     * the ones after it at 0. A release with more than three parts matches no case and gives
     * "00000".
     */
    private static String getOsVersion() {
        if (osVersion == null) {
            int majorVersion = 0;
            int minorVersion = 0;
            int revision = 0;
            String[] parts = Build.VERSION.RELEASE.split("\\.");
            try {
                switch (parts.length) {
                    case 3:
                        revision = Integer.parseInt(parts[2]);
                    case 2:
                        minorVersion = Integer.parseInt(parts[1]);
                        majorVersion = Integer.parseInt(parts[0]);
                        break;
                    case 1:
                        majorVersion = Integer.parseInt(parts[0]);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            osVersion = String.format(Locale.US, "%d%02d%02d", majorVersion, minorVersion, revision);
        }
        return osVersion;
    }


    /**
     * Only the first Request passed to execute is used.
     */
    private static class CrossPromoTask extends AsyncTask<Request, Integer, Response> {


        @Override
        protected Response doInBackground(Request... params) {
            Request request = params[0];
            Response result = new Response();
            ArrayList<CrossPromoItem> crossPromoItems = new ArrayList<>();
            int masterBadge = 0;

            try {
                if (isVerbose()) {
                    Log.v(LOG_TAG, "Request: " + request.getMethod() + ": " + request.getUrl() + ":" + request.getParams());
                }
                HttpRequest r;
                // Any method other than POST is sent as GET. With encode true, the library
                // URL-encodes params into the query string, for POST too.
                if (request.getMethod() == Request.HttpMethod.POST)
                    r = HttpRequest.post(request.getUrl(), request.getParams(), true);
                else
                    r = HttpRequest.get(request.getUrl(), request.getParams(), true);

                // ask for an uncompressed response body
                r.getConnection().setRequestProperty("Accept-Encoding", "identity");
                // The Accept-Encoding header must be set before this call, because body() opens
                // the connection and request properties can't change after that.
                String response = r.body();
                if (isVerbose()) {
                    Log.v(LOG_TAG, "Response: " + response);
                }
                JSONObject json = new JSONObject(response);
                // Only the presence of both keys is checked, not the value of success. A missing
                // items key or item field throws and is caught below; items added so far are kept
                // and masterBadge stays 0.
                if (json.has("success") && json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray items = data.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        crossPromoItems.add(new CrossPromoItem(
                                item.getString("name"),
                                item.getString("teaser"),
                                Uri.parse(item.getString("iconUrl")),
                                item.getString("package"),
                                item.getInt("badge")
                        ));
                    }
                    masterBadge = data.getInt("masterBadge");
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Exception: " + e.getMessage());
            }
            // A failed request still yields an empty list and badge 0, so listeners are told after
            // errors too.
            result.setItems(crossPromoItems);
            result.setMasterBadge(masterBadge);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Response response) {
            notifyAllOnCrossPromoStateChangeListeners(response.getItems(), response.getMasterBadge());
        }
    }

    /**
     * Reports only whether the reply has a success key, and onPostExecute ignores even that.
     */
    private static class RetentionTask extends AsyncTask<Request, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Request... params) {
            Request request = params[0];

            Boolean result = false;
            try {
                if (isVerbose()) {
                    Log.v(LOG_TAG, "Request: " + request.getMethod() + ": " + request.getUrl() + ":" + request.getParams());
                }
                HttpRequest r;
                if (request.getMethod() == Request.HttpMethod.POST)
                    r = HttpRequest.post(request.getUrl(), request.getParams(), true);
                else
                    r = HttpRequest.get(request.getUrl(), request.getParams(), true);

                // ask for an uncompressed response body
                r.getConnection().setRequestProperty("Accept-Encoding", "identity");
                String response = r.body();
                if (isVerbose()) {
                    Log.v(LOG_TAG, "Response: " + response);
                }
                JSONObject json = new JSONObject(response);

                // This checks key presence only, so a reply with success false still counts as
                // true.
                result = json.has("success");
            } catch (Exception e) {
                Log.w(LOG_TAG, "Exception: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean response) {
        }
    }
}
