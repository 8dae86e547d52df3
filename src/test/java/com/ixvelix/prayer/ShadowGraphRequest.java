package com.ixvelix.prayer;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The host's part for the real Facebook SDK: Android's HttpURLConnection ignores the chunked
 * streaming mode that the SDK sets on every connection when the request is a GET, where the JVM's
 * refuses to send the GET. So connections are opened as the SDK opens them, less that mode.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
