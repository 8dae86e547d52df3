// Stand-in for Twitter Kit's sign-in (the sign-in service can't be had): hands back the session of
// the stand-in account that the setting stubs.account names.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import stubs.Accounts;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        Accounts.Account account = Accounts.current();
        final TwitterSession session = new TwitterSession(new TwitterAuthToken(account.token, account.secret),
                Long.parseLong(account.id), account.key);
        new Handler(Looper.getMainLooper()).post(() -> callback.success(new Result<>(session, null)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
