// Stand-in for Parse's Facebook sign-in (the sign-in service can't be had): it signs in the
// stand-in account that the setting stubs.account names, as the real Facebook SDK's current
// access token, and the Parse user linked to it.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Collection;

import stubs.Accounts;

public class ParseFacebookUtils {

    public static void initialize(Context context) {
    }

    public static void logInWithPublishPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                               LogInCallback callback) {
        Accounts.Account account = Accounts.current();
        AccessToken.setCurrentAccessToken(new AccessToken(account.token, FacebookSdk.getApplicationId(), account.id,
                permissions, null, AccessTokenSource.WEB_VIEW, null, null));
        ParseUser.logInWith("facebook", account.id, callback);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
