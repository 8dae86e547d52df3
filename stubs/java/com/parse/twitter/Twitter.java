// Stand-in for the Parse SDK's Twitter client: authorizes the stand-in account that the setting
// stubs.account names, and signs requests with its token (OAuth 1.0a, HMAC-SHA1).
package com.parse.twitter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.parse.internal.AsyncCallback;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.Accounts;

public class Twitter {
    private final String consumerKey;
    private final String consumerSecret;
    private String authToken;
    private String authTokenSecret;

    public Twitter(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken, String authTokenSecret) {
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    /**
     * This asks nothing of the user. It takes the token and secret of Accounts.current() and
     * reports success on the main thread, while the Parse SDK's client opens Twitter's sign-in
     * page in a web view for the user to approve.
     */
    public void authorize(Context context, final AsyncCallback callback) {
        Accounts.Account account = Accounts.current();
        setAuthToken(account.token, account.secret);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(this));
    }

    public void signRequest(HttpUriRequest request) {
        try {
            TreeMap<String, String> params = new TreeMap<>();
            params.put("oauth_consumer_key", consumerKey);
            params.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
            params.put("oauth_signature_method", "HMAC-SHA1");
            params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("oauth_token", authToken);
            params.put("oauth_version", "1.0");
            List<NameValuePair> signed = new ArrayList<>(URLEncodedUtils.parse(request.getURI(), "UTF-8"));
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntityEnclosingRequest withBody = (HttpEntityEnclosingRequest) request;
                if (withBody.getEntity() != null && withBody.getEntity().getContentType() != null
                        && withBody.getEntity().getContentType().getValue().startsWith("application/x-www-form-urlencoded")) {
                    signed.addAll(URLEncodedUtils.parse(withBody.getEntity()));
                }
            }
            List<String> pairs = new ArrayList<>();
            for (NameValuePair p : signed) {
                pairs.add(encode(p.getName()) + "=" + encode(p.getValue()));
            }
            for (String k : params.keySet()) {
                pairs.add(encode(k) + "=" + encode(params.get(k)));
            }
            Collections.sort(pairs);
            String url = request.getURI().getScheme() + "://" + request.getURI().getAuthority() + request.getURI().getPath();
            String base = request.getMethod() + "&" + encode(url) + "&" + encode(String.join("&", pairs));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(authTokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
            params.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
            StringBuilder header = new StringBuilder("OAuth ");
            for (String k : params.keySet()) {
                header.append(header.length() > 6 ? ", " : "").append(k).append("=\"").append(encode(params.get(k))).append('"');
            }
            request.setHeader("Authorization", header.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
