/*
 * Holds one Retrofit client for the analytics endpoint and sends TrackerEvents through it. The
 * nested Singleton class builds the instance on the first getInstance call, and the JVM runs that
 * class initialization only once, even across threads. track adds a fixed prefix to each event
 * name and discards the response.
 */
package com.ixvelix.prayer.network;

import com.squareup.okhttp.OkHttpClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public final class TrackerHelper {
    private final AnalyticsTracker analyticsTracker;

    private TrackerHelper() {
        OkHttpClient okHttpClient = new OkHttpClient();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://stats.example")
                .setClient(new OkClient(okHttpClient))
                        .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        analyticsTracker = restAdapter.create(AnalyticsTracker.class);
    }

    public static TrackerHelper getInstance() {
        return Singleton.instance;
    }

    public void track(TrackerEvents trackEvent) {
        // Example: TrackerEvents.sendprayer goes out as name=prod-pif-and-sendprayer; both
        // callbacks are empty, so errors are not reported.
        analyticsTracker.track("prod-pif-and-" + trackEvent.getName(), new Callback<Object>() {
            @Override
            public void success(Result<Object> result) {

            }

            @Override
            public void failure(TwitterException error) {

            }
        });
    }

    private static final class Singleton {
        private static final TrackerHelper instance = new TrackerHelper();
    }
}
