/*
 * Checks the feed ListView that MenuActivity fills from backend data. The tests cover the seeded
 * newest-first order, a pull-to-refresh that picks up a request saved elsewhere, a Parse push that
 * both raises a notification and reloads the feed, and the wording of Utils.getTimeAgo.
 * newRequestElsewhere writes one more request straight to the backend, so the feed reaches four
 * rows only after the app syncs again.
 */
package com.ixvelix.prayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.activity.MenuActivity;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.helper.Utils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private MenuActivity activity;
    private ListView feed;

    /**
     * Runs before every test, so each test works on a newly launched MenuActivity and its own feed
     * reference.
     */
    @Before
    public void launch() {
        activity = Host.launch(MenuActivity.class);
        feed = Host.feed(activity);
    }

    /** Another user's new request, saved on the backend. */
    private void newRequestElsewhere() {
        ParseObject request = new ParseObject("Requests");
        // The user field is a pointer to an existing _User by id, built without fetching it, so
        // the request is credited to that account and not to whoever is signed in.
        request.put("user_id", ParseObject.createWithoutData("_User", "seedRuth"));
        request.put("title", "peace");
        request.saveInBackground();
    }

    @Test
    public void feedShowsTheSyncedRequestsNewestFirst() {
        // Row 0 holds the newest request; the check on row 2 shows that another user's older
        // request comes after it.
        IBaseItem first = (IBaseItem) feed.getAdapter().getItem(0);
        assertEquals("Grace Miller", first.getUserName());
        assertEquals("health", first.getTitle());
        assertEquals("My mother has surgery on Friday.", first.getDescription());
        assertEquals("Ruth Green", ((IBaseItem) feed.getAdapter().getItem(2)).getUserName());
    }

    @Test
    public void pullToRefreshSyncsAgain() {
        newRequestElsewhere();
        // The new request was created last, which is why it sits at row 0 once the refresh brings
        // it in.
        assertTrue(Host.refreshUntil(activity, () -> feed.getAdapter().getCount() == 4));
        assertEquals("peace", ((IBaseItem) feed.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void pushToThisDeviceShowsTheNotificationReloadsTheFeedAndOpensTheApp() throws Exception {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Tagging this device's installation with the user id that the push query matches makes
        // this device the push's target.
        installation.put("user_id", "seedRuth");
        installation.saveInBackground();
        // Host.run(200) lets the installation save finish before the push is sent, so the query
        // can find it.
        Host.run(200);
        newRequestElsewhere();

        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
        query.whereEqualTo("user_id", "seedRuth");
        ParsePush push = new ParsePush();
        push.setMessage("Grace Miller prayed for you");
        push.setQuery(query);
        push.sendInBackground();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.until(() -> shadowOf(manager).size() == 1));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Grace Miller prayed for you", shadowOf(shown).getContentText());
        // The same push also reloads the feed, which picks up the request saved just before the
        // push was sent.
        assertTrue(Host.until(() -> feed.getAdapter().getCount() == 4));

        // Sending the notification's PendingIntent should start MenuActivity; the poll stores the
        // first started intent it sees in the array.
        shown.contentIntent.send();
        final Intent[] opened = new Intent[1];
        assertTrue(Host.until(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(MenuActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void timeAgoSaysNowWithinAMinuteThenMinutes() {
        // Thirty seconds ago is still inside the first minute and reads "now"; 5 × 60000 ms is
        // 300000 ms, five whole minutes, which reads "5 minutes ago".
        assertEquals("now", Utils.getTimeAgo(System.currentTimeMillis() - 30000));
        assertEquals("5 minutes ago", Utils.getTimeAgo(System.currentTimeMillis() - 5 * 60000));
    }
}
