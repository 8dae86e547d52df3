/*
 * Checks the share dialog that opens when a ShowPrayDialogEvent is posted on the EventBus, and
 * checks Utils.autoPost. Outcomes are read from StandInServer's statuses and tracked lists. A
 * Twitter share should add a status built from the account's key and the prompt text, ending in an
 * image marker. A Facebook share hands off to the SDK's own activity. autoPost stops posting once
 * the backend config's AutoPost flag is turned off and fetched again.
 */
package com.ixvelix.prayer.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.activity.MenuActivity;
import com.ixvelix.prayer.events.ShowPrayDialogEvent;
import com.ixvelix.prayer.helper.ShareType;
import com.ixvelix.prayer.helper.Utils;
import com.parse.LocalServer;
import com.parse.ParseConfig;
import com.parse.ParseTwitterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private MenuActivity activity;

    @Before
    public void launch() {
        activity = Host.launch(MenuActivity.class);
        // Both lists are static fields, so they are emptied before each test to keep posts from
        // earlier tests from matching.
        StandInServer.statuses.clear();
        StandInServer.tracked.clear();
    }

    private DialogFragment sharePrompt() {
        EventBus.getDefault().post(new ShowPrayDialogEvent(ShareType.Prayed, "Grace Miller", "health"));
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("share_dialog") != null));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_dialog");
    }

    /**
     * The dialog counts as closed once its tag no longer finds a fragment in the support manager.
     */
    private boolean closed() {
        return activity.getSupportFragmentManager().findFragmentByTag("share_dialog") == null;
    }

    @Test
    public void sharingOnTwitterPostsTheStatusWithTheImage() {
        Host.signInWithTwitter(activity);
        DialogFragment share = sharePrompt();
        assertEquals("Thank you for praying", ((TextView) share.getDialog().findViewById(R.id.share_title)).getText().toString());

        share.getDialog().findViewById(R.id.share_twitter).performClick();
        assertTrue(Host.until(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast())));
        // The status is expected as "<account key>: <text> +image", which shows that the image
        // went along with the post.
        assertTrue(StandInServer.statuses.contains("mary: I just prayed for Grace Miller. +image"));
        assertTrue(closed());
    }

    @Test
    public void aRefusedTwitterPostSaysSo() {
        Host.signInWithTwitter(activity);
        // Swapping the stored token for a revoked pair makes the post fail, so the error toast
        // shows and no status is recorded.
        ParseTwitterUtils.getTwitter().setAuthToken("revoked-token", "revoked-secret");
        sharePrompt().getDialog().findViewById(R.id.share_twitter).performClick();
        assertTrue(Host.until(() -> "Could not post to Twitter".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(StandInServer.statuses.isEmpty());
    }

    @Test
    public void sharingOnTwitterAfterFacebookSignInAuthorizesTwitterFirst() {
        // This account signs in through Facebook, so the Twitter share must first obtain Twitter
        // authorization; the status must still appear under the same key.
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthDialog"))
                .getDialog().findViewById(R.id.btn_facebook).performClick();
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AuthDialog") == null));

        sharePrompt().getDialog().findViewById(R.id.share_twitter).performClick();
        assertTrue(Host.until(() -> StandInServer.statuses.contains("mary: I just prayed for Grace Miller. +image")));
    }

    @Test
    public void sharingOnFacebookOpensTheSdkShareDialogAndCancelCloses() {
        DialogFragment share = sharePrompt();
        share.getDialog().findViewById(R.id.share_facebook).performClick();
        // The Facebook SDK share runs in its own FacebookActivity, which Robolectric records as a
        // started intent instead of launching it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", opened.getComponent().getClassName());

        // Cancel must close the dialog without any post; the wait uses the same closed check.
        share.getDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(Host.until(this::closed));
    }

    @Test
    public void autoPostFollowsTheBackendSettingAndTracksByKind() {
        Host.signInWithTwitter(activity);
        // The boolean picks the kind that is tracked: true is tracked as a prayer-request
        // auto-share, false as a send-prayer auto-share.
        Utils.autoPost(activity, "Please pray for my peace.", true);
        assertTrue(Host.until(() -> StandInServer.statuses.contains("mary: Please pray for my peace.")));
        assertTrue(Host.until(() -> StandInServer.tracked.contains("prod-pif-and-autoshareprayerrequesttwitter")));
        Utils.autoPost(activity, "I just prayed for Ruth Green.", false);
        assertTrue(Host.until(() -> StandInServer.tracked.contains("prod-pif-and-autosharesendprayertwitter")));

        // Turning AutoPost off on the local server changes nothing until the client fetches the
        // config again, so the test waits until the fetched value reads false.
        LocalServer.setConfig("AutoPost", false);
        ParseConfig.getInBackground();
        assertTrue(Host.until(() -> !ParseConfig.getCurrentConfig().getBoolean("AutoPost")));
        Utils.autoPost(activity, "I just prayed for Peter Stone.", false);
        // When no post is expected there is nothing to wait for, so a fixed 500 ms run gives any
        // post time to appear before the check that none did.
        Host.run(500);
        assertFalse(StandInServer.statuses.contains("mary: I just prayed for Peter Stone."));
    }
}
