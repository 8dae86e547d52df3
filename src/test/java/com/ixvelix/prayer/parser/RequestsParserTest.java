/*
 * Checks RequestsParser in two ways. parseFullData must turn a map of prayed, thanks and orison
 * lists into items. parseData is run twice on background AsyncTasks, and the result must reflect
 * only the second call. The second test holds both tasks on a PausedExecutorService so they are
 * queued before either runs, then runs them and idles the main looper to deliver their results.
 */
package com.ixvelix.prayer.parser;

import static org.junit.Assert.assertEquals;

import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.ItemType;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestsParserTest {

    @Test
    public void itemsWithoutAUserAreSkippedAndNamelessUsersGetTheDefaultName() {
        ParseUser nameless = (ParseUser) ParseObject.createWithoutData("_User", "u1");
        ParseObject request = new ParseObject("Requests");
        // A user pointer made without data has no name, so the parsed item is expected to show the
        // default name together with the pointer's id.
        request.put("user_id", nameless);
        request.put("title", "work");
        // This request has no user_id, so it is expected to be dropped.
        ParseObject orphan = new ParseObject("Requests");
        orphan.put("title", "health");
        ParseObject prayed = new ParseObject("Prayed");
        prayed.put("orison_id", request);

        HashMap<String, Object> data = new HashMap<>();
        // The prayed entry points at the kept request, yet the expected count of one shows that it
        // does not become an item of its own.
        data.put("prayed", new ArrayList<>(Arrays.asList(prayed)));
        data.put("thanks", new ArrayList<ParseObject>());
        data.put("orison", new ArrayList<>(Arrays.asList(orphan, request)));

        ArrayList<IBaseItem> items = RequestsParser.getInstance().parseFullData(data);
        assertEquals(1, items.size());
        assertEquals(ItemType.Orison, items.get(0).getType());
        assertEquals("Anonymous", items.get(0).getUserName());
        assertEquals("u1", items.get(0).getUserId());
    }

    @Test
    public void aSecondParseHoldsOnlyItsOwnRequestsWhileTheFirstStillRuns() {
        ParseObject request = new ParseObject("Requests");
        request.put("user_id", ParseObject.createWithoutData("_User", "u1"));
        request.put("title", "work");
        PausedExecutorService background = new PausedExecutorService();
        // With the AsyncTask executor replaced, neither parse runs until runAll, so the two calls
        // overlap as the test name describes.
        ShadowPausedAsyncTask.overrideExecutor(background);

        RequestsParser.getInstance().parseData(Arrays.asList(request, request));
        RequestsParser.getInstance().parseData(Arrays.asList(request));
        background.runAll();
        ShadowLooper.idleMainLooper();

        // The first parse saw two requests and the second saw one; a single entry left means the
        // second parse's list replaced the first's and was not added to it.
        assertEquals(1, RequestsParser.getInstance().getPrayers_list().size());
    }
}
