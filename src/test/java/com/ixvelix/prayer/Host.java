package com.ixvelix.prayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ixvelix.prayer.custom_views.RequestsListView;
import com.ixvelix.prayer.data.BaseItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.fragment.RequestsFragment;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Does the host's part under Robolectric, as Android would: runs the services that the app starts
 * and lets the main looper and the background threads run.
 */
public final class Host {

    private static View screen;
    private static Bitmap frame;

    /**
     * Starts the activity as the launcher does, on a device without Google Play services (whose
     * advertising-id service the Facebook SDK binds to), with its Android id set, the manifest's
     * permissions granted as at install, and the local stand-in server up.
     */
    public static <T extends Activity> T launch(Class<T> activity) {
        StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        T started = Robolectric.buildActivity(activity).setup().get();
        screen = started.getWindow().getDecorView();
        step();
        return started;
    }

    /** The main screen's feed, as it stands. */
    public static RequestsListView list(Activity activity) {
        return (RequestsListView) activity.findViewById(R.id.content_frame).findViewById(R.id.list_view);
    }

    /** The main screen's feed, once its first sync shows the three seed requests. */
    public static ListView feed(Activity activity) {
        final ListView feed = list(activity);
        if (!until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 3)) {
            throw new AssertionError("no feed");
        }
        return feed;
    }

    /**
     * Pulls the main screen's feed to refresh until the condition holds, again whenever it is idle:
     * the feed drops a refresh asked for while it loads.
     */
    public static boolean refreshUntil(FragmentActivity activity, BooleanSupplier condition) {
        final RequestsFragment fragment = (RequestsFragment) activity.getSupportFragmentManager().findFragmentByTag("RequestsFragment");
        final RequestsListView feed = list(activity);
        return until(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (!feed.is_refreshing) {
                fragment.onRefresh();
            }
            return false;
        });
    }

    /**
     * Signs in with Twitter from the main screen's toolbar, as the stand-in account, and waits for
     * the re-sync that the sign-in starts: it gives every stored item a new local id, so the feed
     * is ready to tap once it is idle and its first row is found by its local id. It pulls again
     * when the feed dropped that reload, asked for while it loaded.
     */
    public static void signInWithTwitter(FragmentActivity activity) {
        activity.findViewById(R.id.btn_login).performClick();
        if (!until(() -> activity.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null)) {
            throw new AssertionError("no sign-in dialog");
        }
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthDialog"))
                .getDialog().findViewById(R.id.btn_twitter).performClick();
        if (!until(() -> !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())
                && ParseUser.getCurrentUser().getString("name") != null)) {
            throw new AssertionError("not signed in");
        }
        final RequestsListView feed = list(activity);
        if (!refreshUntil(activity, () -> !feed.is_refreshing && feed.getAdapter() != null && feed.getAdapter().getCount() > 0
                && DBHelper.getOrisonById(((BaseItem) feed.getAdapter().getItem(0)).getId()) != null)) {
            throw new AssertionError("the feed did not reload after the sign-in");
        }
    }

    /**
     * Runs until the condition holds, for 20 s of the main looper's clock at most, and at least as
     * long on the real one; tells whether it held.
     */
    public static boolean until(BooleanSupplier condition) {
        for (int steps = 0; steps < 1000; steps++) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets everything run for the given time of the main looper's clock, and at least as long on the real one. */
    public static void run(long millis) {
        final long[] steps = {millis / 20};
        until(() -> --steps[0] <= 0);
    }

    @SuppressWarnings("unchecked")
    private static void step() {
        // the main looper's clock goes on as the real one does between steps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // and the display draws a frame of the launched screen, which runs its animations
        if (screen != null && screen.getWidth() > 0) {
            if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
                frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            screen.draw(new Canvas(frame));
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> service =
                        (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                // not on this device (Google Play services' own): nothing starts
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
