package com.ixvelix.prayer;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixvelix.crosspromosdk.CrossPromo;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

/**
 * Starts what the app needs before any screen: Parse with its local datastore and an automatic
 * user, the local database, the sign-in SDKs and the cross-promo SDK.
 */
public class GlobalApplication extends Application {

    /**
     * Shows the developer toasts when set.
     */
    public static final boolean API_STAGE = false;

    public static Context context;

    private static GlobalApplication instance;

    private Tracker tracker;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();

        Parse.enableLocalDatastore(this);
        Parse.initialize(this);
        ParseUser.enableAutomaticUser();
        ActiveAndroid.initialize(this);

        FacebookSdk.sdkInitialize(this);
        ParseFacebookUtils.initialize(this);
        ParseTwitterUtils.initialize(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));

        CrossPromo.initialize(CrossPromo.Environment.PRODUCTION, getPackageName(), false);
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
