/*
 * Plays a two-account exchange through the backend's cloud functions and the feed. One account
 * adds requests and the other prays for them; thanking and dismissing rows must then update both
 * the list and the backend lists that getFullData returns. Accounts switch by logging in again
 * through ParseTwitterUtils with fixed ids. Each cloud call acts as whichever account is signed in
 * at that moment, so the order of the signInAs and call lines decides who owns each request and
 * each prayer.
 */
package com.ixvelix.prayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.activity.MenuActivity;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.ItemType;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Two stand-in accounts on one device: Mary asks, John prays, Mary thanks, John sees the thanks. */
@RunWith(RobolectricTestRunner.class)
public class ThankTest {

    /**
     * Logs in with a Twitter id plus a token and secret built from the key (key "k" gives
     * "k-token" and "k-secret"), then saves the display name. The wait covers that save's
     * callback, so later cloud calls see a named user.
     */
    private static void signInAs(String key, String id, String name) {
        final boolean[] done = new boolean[1];
        ParseTwitterUtils.logIn(id, key, key + "-token", key + "-secret", (user, e) -> {
            user.put("name", name);
            user.saveInBackground(e2 -> done[0] = true);
        });
        assertTrue(Host.until(() -> done[0]));
    }

    /**
     * Wraps a cloud function that takes one named parameter and returns its result as is, for the
     * caller to cast.
     */
    private static Object call(String function, String key, Object value) throws ParseException {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        return ParseCloud.callFunction(function, params);
    }

    /**
     * Fetches every list through getFullData and returns the size of the named one, such as
     * "prayed" or "thanks"; the cast expects that entry to exist and be a List.
     */
    private static int count(String list) throws ParseException {
        HashMap<String, Object> data = ParseCloud.callFunction("getFullData", new HashMap<String, Object>());
        return ((List<?>) data.get(list)).size();
    }

    private static IBaseItem row(ListView feed, int position) {
        return (IBaseItem) feed.getAdapter().getItem(position);
    }

    private static void swipeAway(ListView feed, int position) {
        // getChildAt counts only the views on screen, so the adapter position is offset by the
        // first visible position to find the row's view.
        View row = feed.getChildAt(position - feed.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture goes down near the left edge, makes two moves right and lifts near the right
        // edge, over 150 ms at the row's vertical middle, so a swipe handler sees a full-width
        // horizontal drag.
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, row.getWidth() - 10, y, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, row.getWidth() - 10, y, 0));
    }

    @Test
    public void thankingAPrayerTellsThePrayerAndDismissingRemovesRowsHereAndOnTheBackend() throws Exception {
        signInAs("mary", "100001", "Mary Hope");
        String request = ((ParseObject) call("addOrison", "orisonTitle", "peace")).getObjectId();
        signInAs("john", "100002", "John Faith");
        String johns = ((ParseObject) call("addOrison", "orisonTitle", "work")).getObjectId();
        call("addPrayed", "orison_id", request);
        signInAs("mary", "100001", "Mary Hope");
        call("addPrayed", "orison_id", johns);

        MenuActivity activity = Host.launch(MenuActivity.class);
        final ListView feed = Host.list(activity);
        assertTrue(Host.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 6));
        // The last sign-in was the first account, so the top row should be the prayer the second
        // account made for its request.
        assertEquals(ItemType.Praied, row(feed, 0).getType());
        assertEquals("John Faith", row(feed, 0).getUserName());

        // Clicking a prayer row thanks its author: the row leaves the list (6 to 5), and the
        // prayed list that getFullData returns for this account comes back empty.
        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        assertTrue(Host.until(() -> "You thanked John Faith".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(5, feed.getAdapter().getCount());
        assertEquals(0, count("prayed"));

        // Back as the second account, the refresh must bring in the first account's prayer and its
        // thanks as the top two rows, seven rows in all.
        signInAs("john", "100002", "John Faith");
        assertTrue(Host.refreshUntil(activity, () -> feed.getAdapter().getCount() == 7));
        assertEquals(ItemType.Praied, row(feed, 0).getType());
        assertEquals("Mary Hope", row(feed, 0).getUserName());
        assertEquals(ItemType.Thanks, row(feed, 1).getType());
        assertEquals("Mary Hope", row(feed, 1).getUserName());

        // Clicking the thanks row removes it (7 to 6), and swiping the prayer row away removes
        // that one too (6 to 5).
        feed.performItemClick(null, 1, feed.getAdapter().getItemId(1));
        assertTrue(Host.until(() -> feed.getAdapter().getCount() == 6));
        swipeAway(feed, 0);
        assertTrue(Host.until(() -> feed.getAdapter().getCount() == 5));
        // Host.run(300) gives both removals time to reach the backend before the two lists are
        // counted.
        Host.run(300);
        assertEquals(0, count("thanks"));
        assertEquals(0, count("prayed"));
    }

    @Test
    public void theThankedRowGoesEvenWhenTheThanksFail() throws Exception {
        signInAs("mary", "100001", "Mary Hope");
        String request = ((ParseObject) call("addOrison", "orisonTitle", "peace")).getObjectId();
        signInAs("john", "100002", "John Faith");
        call("addPrayed", "orison_id", request);
        signInAs("mary", "100001", "Mary Hope");

        MenuActivity activity = Host.launch(MenuActivity.class);
        final ListView feed = Host.list(activity);
        assertTrue(Host.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 5));
        // Deleting the prayer on the backend after the feed has loaded leaves its row on screen,
        // but the thanks then has no prayer to point at.
        call("removePrayed", "prayed_id", row(feed, 0).getObjectId());

        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        // The count drops to four straight after the click, before the failing call answers, so
        // the row goes even though the thanks then fail.
        assertEquals(4, feed.getAdapter().getCount());
        assertTrue(Host.until(() -> "no such prayer to thank for".equals(ShadowToast.getTextOfLatestToast())));
    }
}
