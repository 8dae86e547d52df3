// Stand-in for Parse's Twitter sign-in (the sign-in service can't be had): it keeps the Twitter
// token that later Twitter calls sign with, and signs in the Parse user linked to the account.
package com.parse;

import com.parse.twitter.Twitter;

public class ParseTwitterUtils {
    private static Twitter twitter;

    public static void initialize(String consumerKey, String consumerSecret) {
        twitter = new Twitter(consumerKey, consumerSecret);
    }

    public static Twitter getTwitter() {
        return twitter;
    }

    public static void logIn(String twitterId, String screenName, String authToken, String authTokenSecret,
                             LogInCallback callback) {
        twitter.setAuthToken(authToken, authTokenSecret);
        ParseUser.logInWith("twitter", twitterId, callback);
    }
}
