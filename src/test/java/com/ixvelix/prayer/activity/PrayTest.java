/*
 * Each test launches the main screen, waits for the three seed requests and signs in with Twitter,
 * then builds the first request's pray screen by hand from the intent Robolectric records. The
 * tests cover a full countdown with its reward, count and share offer; a spam report that hides
 * the report option on reopen; and a second prayer within a day logged as a super prayer.
 */
package com.ixvelix.prayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.helper.ShPreferences;
import com.sessionm.api.SessionM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PrayTest {

    private MenuActivity activity;
    private ListView feed;

    @Before
    public void signIn() {
        activity = Host.launch(MenuActivity.class);
        feed = Host.feed(activity);
        Host.signInWithTwitter(activity);
    }

    @Test
    public void prayingForAnotherUsersRequestCountsItAndOffersToShare() {
        // The click passes no view, only the position and its id, which is all the feed's item
        // handler gets.
        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records the started intent, so the pray screen is built and set up from
        // it here.
        ActivityController<StartPraingActivity> controller = Robolectric.buildActivity(StartPraingActivity.class, opened).setup();
        StartPraingActivity pray = controller.get();
        final TextView title = (TextView) pray.findViewById(R.id.title);
        assertTrue(Host.until(() -> "Please pray for my health".equals(title.getText().toString())));

        pray.findViewById(R.id.btn_start_praying).performClick();
        final TextView clock = (TextView) pray.findViewById(R.id.text_timer);
        // Waits for 00:05 on the way down and then 00:00, each step moving the main looper's clock
        // by 20 ms.
        assertTrue(Host.until(() -> "00:05".equals(clock.getText().toString())));
        assertTrue(Host.until(() -> "00:00".equals(clock.getText().toString())));
        // The prayer is recorded locally for request reqGrace once the countdown ends.
        assertTrue(Host.until(() -> DBHelper.checkIfCurrentUserPrayedForRequestWithID("reqGrace")));
        assertTrue(SessionM.getInstance().getLoggedActions().contains("Pray It Forward"));

        // Tearing the pray screen down brings the main screen back; the toast is already there
        // when destroy returns, while the status and share dialog follow later.
        controller.pause().stop().destroy();
        assertEquals("You prayed for Grace Miller", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.until(() -> StandInServer.statuses.contains("mary: I just prayed for Grace Miller.")));
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("share_dialog") != null));
        // The feed row is re-read on each step, so the wait passes once the reloaded item carries
        // the new count.
        assertTrue(Host.until(() -> {
            OrisonItem grace = (OrisonItem) feed.getAdapter().getItem(0);
            return grace.getPrayedCount() == 3;
        }));

        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        // A second tap on the same request is refused with a toast.
        assertEquals("You have already prayed for this request", ShadowToast.getTextOfLatestToast());
    }

    private StartPraingActivity openPrayScreen() {
        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(StartPraingActivity.class, opened).setup().get();
    }

    private boolean spamOffered(StartPraingActivity pray) {
        // The report option's visibility is read from the toolbar's own menu.
        return ((Toolbar) pray.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_spam).isVisible();
    }

    @Test
    public void reportingARequestAsSpamRecordsItAndHidesTheReportAfterwards() {
        final StartPraingActivity pray = openPrayScreen();
        // The option becomes visible only after the screen has loaded, hence the wait.
        assertTrue(Host.until(() -> spamOffered(pray)));
        shadowOf(pray).clickMenuItem(R.id.action_spam);
        // The report is sent only after the alert's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> "Thank you, the request has been reported".equals(ShadowToast.getTextOfLatestToast())));

        final StartPraingActivity again = openPrayScreen();
        // A fixed 500 ms, since the option staying hidden cannot be waited for.
        Host.run(500);
        assertFalse(spamOffered(again));
    }

    @Test
    public void aSecondPrayerWithinADayIsRewardedAsSuper() {
        // Seeds a first prayer one hour ago (3,600,000 ms) and a count of 1, so this prayer is the
        // second inside a day.
        ShPreferences.setLong("prayer_first_time", System.currentTimeMillis() - 3600000L);
        ShPreferences.putInteger("prayer_count", 1);
        StartPraingActivity pray = openPrayScreen();
        pray.findViewById(R.id.btn_start_praying).performClick();
        final TextView clock = (TextView) pray.findViewById(R.id.text_timer);
        assertTrue(Host.until(() -> "00:00".equals(clock.getText().toString())));
        List<String> actions = SessionM.getInstance().getLoggedActions();
        // The last logged action is the super variant, and the stored count goes from 1 to 2.
        assertEquals("Super Pray It Forward", actions.get(actions.size() - 1));
        assertEquals(2, (int) ShPreferences.getInteger("prayer_count"));
    }
}
