/*
 * Launches the main screen and checks its toolbar title, that the plus button is visible, and that
 * the feed holds the three seed requests once its first sync is in.
 */
package com.ixvelix.prayer;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixvelix.prayer.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void mainScreenOpensWithToolbarPlusButtonAndFeed() {
        MenuActivity activity = Host.launch(MenuActivity.class);

        assertEquals("Prayer Requests", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_action_plus).getVisibility());
        // Host.feed already waits for three rows and throws if they never come, so this line
        // states the expected count.
        assertEquals(3, Host.feed(activity).getAdapter().getCount());
    }
}
