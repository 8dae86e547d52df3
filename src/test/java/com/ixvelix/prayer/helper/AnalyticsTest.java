package com.ixvelix.prayer.helper;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * In a sandbox of its own (the graphics mode differs from the other tests'), so that the analytics
 * library's process-wide instance belongs to this test's application and its hit store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnalyticsTest {

    /** The hits that the real Google Analytics library keeps until it can dispatch them. */
    private static boolean hitStored(String... parts) {
        if (!RuntimeEnvironment.getApplication().getDatabasePath("google_analytics_v4.db").exists()) {
            return false;
        }
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("google_analytics_v4.db", 0, null);
        try (Cursor hits = db.rawQuery("SELECT hit_string FROM hits2", null)) {
            while (hits.moveToNext()) {
                boolean all = true;
                for (String part : parts) {
                    all &= hits.getString(0).contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void screenEventsGoThroughTheRealAnalyticsTracker() {
        Host.launch(MenuActivity.class);
        assertTrue(Host.until(() -> hitStored("t=event", "ec=Screen_view", "ea=Main_Screen_Open", "tid=UA-00000000-1")));
    }
}
