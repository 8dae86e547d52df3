package com.ixvelix.prayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.ixvelix.crosspromosdk.CrossPromo;
import com.ixvelix.crosspromosdk.CrossPromoItem;
import com.ixvelix.crosspromosdk.IOnCrossPromoStateChangeListener;
import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    private MenuActivity activity;
    private ListView drawer;
    private String device;

    @Before
    public void launch() {
        activity = Host.launch(MenuActivity.class);
        drawer = (ListView) activity.findViewById(R.id.drawer_view).findViewById(R.id.list_view);
        device = CrossPromo.getDeviceId(activity);
        StandInServer.visits.remove(device);
        CrossPromo.requestData(activity);
        assertTrue(Host.until(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 3));
    }

    private CrossPromoItem item(int position) {
        return (CrossPromoItem) drawer.getAdapter().getItem(position);
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.drawer_view));
    }

    /** The colour at the centre of the badge that setToolbarLogo draws over the drawer icon. */
    private int badgeColour() {
        Bitmap icon = ((BitmapDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon()).getBitmap();
        // Samples 14 px right of two fifths of the icon's width and 14 px down, then drops alpha
        // so only RGB is compared. Example: for a 96 px icon, x = (int) 38.4 + 14 = 52.
        return icon.getPixel((int) (icon.getWidth() / 2.5) + 14, 14) & 0xffffff;
    }

    @Test
    public void drawerListsThePromotedAppsAndTheToolbarIconShowsTheirBadgeTotal() {
        assertEquals("Daily Verse", item(0).getName());
        assertEquals(2, item(0).getBadgeValue());
        assertEquals("Hymn Book", item(1).getName());
        assertEquals(null, item(1).getTeaser());
        assertEquals("Bible Quiz", item(2).getName());
        assertEquals(0xff9800, badgeColour()); // ic_drawer_3: 2 + 1 + 0

        // The total is passed in directly; 12 falls in the last bucket, for 10 and more.
        activity.setToolbarLogo(12);
        assertEquals(0x2196f3, badgeColour()); // ic_drawer_10 for 10 and more
        activity.setToolbarLogo(0);
        assertEquals(0xeeeeee, badgeColour() | 0); // the plain drawer icon again

        // a listener that removes itself while it is told: the next result still reaches the drawer
        final int[] told = new int[1];
        // An anonymous class rather than a lambda, so that this is the listener itself and can be
        // removed from inside onChange.
        CrossPromo.addOnCrossPromoStateChangeListener(new IOnCrossPromoStateChangeListener() {
            @Override
            public void onChange(ArrayList<CrossPromoItem> items, int masterBadge) {
                told[0]++;
                CrossPromo.removeOnCrossPromoStateChangeListener(this);
            }
        });
        CrossPromo.requestData(activity);
        assertTrue(Host.until(() -> told[0] == 1));
        // Cleared first so that the wait below can only pass if the drawer's own listener redraws
        // the badge, showing it was still told after the other listener removed itself.
        activity.setToolbarLogo(0);
        CrossPromo.requestData(activity);
        assertTrue(Host.until(() -> badgeColour() == 0xff9800));
        // Still one: the removed listener gets no second result.
        assertEquals(1, told[0]);
    }

    @Test
    public void tappingAPromotedAppRecordsTheVisitClosesTheDrawerAndOpensItsStorePage() {
        // The drawer opens with an animation, which the steps of until let run.
        activity.toggleMenu();
        assertTrue(Host.until(() -> drawerOpen()));

        // A freshly built row view is enough; clicking its content view runs the tap without
        // needing the row shown on screen.
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.content).performClick();

        assertTrue(Host.until(() -> !drawerOpen()));
        assertTrue(Host.until(() -> StandInServer.visits.get(device).contains("com.ixvelix.verse")));
        final Intent[] opened = new Intent[1];
        assertTrue(Host.until(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The store page is opened through the market: scheme with the promoted app's package.
        assertEquals("market://details?id=com.ixvelix.verse", opened[0].getDataString());

        // The next data shows the visited app's badge dropped from 2 to 0.
        assertTrue(Host.until(() -> drawer.getAdapter().getCount() == 3 && item(0).getBadgeValue() == 0));
    }

    @Test
    public void installReferrerSavesTheCampaignAndSendsItWithRetention() {
        // Cleared so that the wait below sees only what this broadcast sends.
        StandInServer.retention.remove(device);
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dads%26campaign%3Dspring"));
        assertTrue(Host.until(() -> "spring".equals(StandInServer.retention.get(device))));

        CrossPromo.persistMetadata(activity, "level", "3");
        assertTrue(Host.until(() -> StandInServer.metadata.containsKey(device)
                && "3".equals(StandInServer.metadata.get(device).get("level"))));
    }

    @Test
    public void resetDeviceForgetsTheVisitsOutsideProductionOnly() {
        // The launch initialised the SDK for PRODUCTION, where resetDevice leaves the recorded
        // visit in place.
        CrossPromo.trackVisit(activity, "com.ixvelix.verse");
        assertTrue(Host.until(() -> item(0).getBadgeValue() == 0));
        CrossPromo.resetDevice(activity);
        // An absence cannot be waited for, so a fixed 500 ms (25 steps) runs before checking that
        // the badge stayed at 0.
        Host.run(500);
        assertEquals(0, item(0).getBadgeValue());

        // initialize can be called again to switch environment; outside production the reset
        // clears the visit and the badge returns to 2.
        CrossPromo.initialize(CrossPromo.Environment.DEVELOPMENT, activity.getPackageName(), false);
        CrossPromo.resetDevice(activity);
        assertTrue(Host.until(() -> item(0).getBadgeValue() == 2));
    }

    @Test
    public void trackerEventsReachTheStatsServer() {
        TrackerHelper.getInstance().track(TrackerEvents.sendprayer);
        assertTrue(Host.until(() -> StandInServer.tracked.contains("prod-pif-and-sendprayer")));
        // Not tracked in this test: it must already have reached the server during the launch,
        // under the same prod-pif-and- prefix.
        assertTrue(StandInServer.tracked.contains("prod-pif-and-viewprayers"));
    }
}
