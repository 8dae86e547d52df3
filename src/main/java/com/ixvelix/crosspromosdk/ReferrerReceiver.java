/*
 * Handles the Play Store install-referrer broadcast. It pulls a campaign from the referrer string,
 * saves it with RetentionHelper and at once sends a retention hit carrying it.
 */
package com.ixvelix.crosspromosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {
    public ReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // Other actions are ignored; an intent with no action throws a NullPointerException
            // that the outer catch absorbs.
            if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

                String referrerString = intent.getStringExtra("referrer");

                if (referrerString != null) {

                    referrerString = URLDecoder.decode(referrerString, "UTF-8");
                    // The "?" prefix makes Uri parse the decoded referrer as a query, so
                    // "campaign=abc&x=1" yields campaign "abc".
                    Uri referringUri = Uri.parse("?" + referrerString);
                    String campaign = referringUri.getQueryParameter("campaign");

                    if (campaign != null && campaign.length() > 0) {
                        RetentionHelper r = new RetentionHelper(context);
                        r.setCampaign(campaign);
                        r.trackRetention();
                    }

                    Log.v("campaign", ">" + referringUri);
                    Log.v("campaign", ">" + campaign);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
