/*
 * Stores the install campaign in private SharedPreferences named after the app package plus
 * ".REFERRER". It forwards retention tracking to CrossPromo, which reads the campaign back.
 */
package com.ixvelix.crosspromosdk;

import android.content.Context;
import android.content.SharedPreferences;

class RetentionHelper {

    private static final String SHARED_PREFERENCES_CAMPAIGN = "CAMPAIGN";

    private Context context;

    public RetentionHelper(Context context) {
        super();
        this.context = context;
    }

    public void setCampaign(String campaign) {
        // commit writes synchronously, so the value is saved before trackRetention reads it.
        getSharedPreference(context).edit().putString(SHARED_PREFERENCES_CAMPAIGN, campaign).commit();
    }

    public String getCampaign() {
        // Null when no campaign was saved.
        return getSharedPreference(context).getString(SHARED_PREFERENCES_CAMPAIGN, null);
    }

    public void trackRetention() {
        CrossPromo.trackRetention(context);
    }

    private SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ".REFERRER", Context.MODE_PRIVATE);
    }

}
