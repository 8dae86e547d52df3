/*
 * Tweets the given text to the Twitter statuses/update endpoint on the IntentService worker
 * thread. It posts only when the Parse config flag AutoPost is true and the Parse Twitter session
 * holds a non-empty auth token. Callers build intents with one of two factory methods. The
 * "new_prayer" action only changes which tracker event is recorded after a 200 response. Other
 * responses and all exceptions record nothing.
 */
package com.ixvelix.prayer.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;
import com.parse.ParseConfig;
import com.parse.ParseTwitterUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

public class AutoPostService extends IntentService {
    /**
     * Extra key shared by both factory methods and onHandleIntent.
     */
    private static final String MESSAGE_KEY = "message_key";

    public AutoPostService() {
        super(AutoPostService.class.getName());
    }

    /**
     * The action marks this post as sharing a new prayer request, so success is tracked as
     * autoshareprayerrequesttwitter.
     */
    public static Intent getIntentNewPrayer(Context context, String status) {
        return new Intent(context, AutoPostService.class)
                .putExtra(MESSAGE_KEY, status)
                .setAction("new_prayer");
    }


    /**
     * Without an action, a successful post is tracked as autosharesendprayertwitter.
     */
    public static Intent getIntent(Context context, String status) {
        return new Intent(context, AutoPostService.class)
                .putExtra(MESSAGE_KEY, status);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String status = intent.getStringExtra(MESSAGE_KEY);

        // Uses the locally cached config without fetching, and a missing AutoPost key reads as
        // false.
        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config != null && config.getBoolean("AutoPost")) {
            // A null or empty token, meaning no linked Twitter session, skips the post silently.
            if (!TextUtils.isEmpty(ParseTwitterUtils.getTwitter().getAuthToken())) {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://api.twitter.com/1.1/statuses/update.json");
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("status", status));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Sign the request with the logged-in user's Twitter credentials.
                    ParseTwitterUtils.getTwitter().signRequest(post);

                    // Send the request.
                    HttpResponse response = client.execute(post, new BasicHttpContext());

                    int code = response.getStatusLine().getStatusCode();
                    // Only an exact 200 counts as success; other codes are neither tracked nor
                    // reported.
                    if (code == HttpStatus.SC_OK) {
                        if ("new_prayer".equals(intent.getAction())) {
                            TrackerHelper.getInstance().track(TrackerEvents.autoshareprayerrequesttwitter);
                        } else {
                            TrackerHelper.getInstance().track(TrackerEvents.autosharesendprayertwitter);
                        }
                    }

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure, including network errors from execute, is only printed,
                    // and the intent is not retried.
                    e.printStackTrace();
                }
            }
        }
    }
}
