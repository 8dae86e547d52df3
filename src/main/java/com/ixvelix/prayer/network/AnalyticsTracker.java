/*
 * Retrofit interface that sends an event name as a GET query to /tracker and answers through an
 * asynchronous callback.
 */
package com.ixvelix.prayer.network;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AnalyticsTracker {

    @GET("/tracker")
    void track(@Query("name") String eventName, Callback<Object> trackerResultCallback);
}
