/*
 * Checks sign-in through the AuthDialog fragment with Facebook or with Twitter. After sign-in the
 * user should carry a name and an avatar URL from the provider, the device's installation should
 * be tied to the user's id, and the toolbar should swap its login item for the avatar. Tapping a
 * request while signed out also leads to sign-in, which then opens StartPraingActivity for that
 * request unless the request is the user's own. An anonymous current user counts as signed out,
 * and signInWith and the last test both wait on that state.
 */
package com.ixvelix.prayer.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.activity.MenuActivity;
import com.ixvelix.prayer.activity.StartPraingActivity;
import com.ixvelix.prayer.helper.Utils;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private MenuActivity activity;
    private ListView feed;

    @Before
    public void launch() {
        activity = Host.launch(MenuActivity.class);
        feed = Host.feed(activity);
    }

    /**
     * Waits for the dialog, clicks the given provider button, then waits until the current user is
     * no longer anonymous and carries the expected name, so callers can read user fields at once.
     */
    private void signInWith(int button) {
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthDialog");
        dialog.getDialog().findViewById(button).performClick();
        assertTrue(Host.until(() -> !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())
                && "Mary Hope".equals(ParseUser.getCurrentUser().getString("name"))));
    }

    /**
     * Reads a toolbar menu item's visibility; findItem returns null for an id that is not in the
     * menu, so only toolbar menu ids can be passed.
     */
    private boolean toolbarShows(int item) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    @Test
    public void facebookSignInNamesTheUserFromTheGraphAndLinksTheInstallation() {
        activity.findViewById(R.id.btn_login).performClick();
        signInWith(R.id.btn_facebook);

        // The avatar URL is built from the Facebook user id with the large picture type.
        assertEquals("https://graph.facebook.com/100001/picture?type=large", ParseUser.getCurrentUser().getString("avatar_url"));
        // The installation's user_id is saved in the background, so the test waits for it to match
        // the user's object id.
        assertTrue(Host.until(() -> ParseUser.getCurrentUser().getObjectId().equals(
                ParseInstallation.getCurrentInstallation().getString("user_id"))));
        assertTrue(Host.until(() -> !toolbarShows(R.id.action_login) && toolbarShows(R.id.action_avatar)));
    }

    @Test
    public void twitterSignInTakesNameAndAvatarFromTwitterAndKeepsTheToken() {
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(toolbarShows(R.id.action_login));
        signInWith(R.id.btn_twitter);

        assertEquals("https://api.twitter.com/profile_images/100001/mary.png", ParseUser.getCurrentUser().getString("avatar_url"));
        // The Twitter token from sign-in is still held on ParseTwitterUtils' Twitter object
        // afterwards.
        assertEquals("mary-token", ParseTwitterUtils.getTwitter().getAuthToken());
        assertTrue(Host.until(() -> ParseUser.getCurrentUser().getObjectId().equals(
                ParseInstallation.getCurrentInstallation().getString("user_id"))));
        assertTrue(Host.until(() -> !toolbarShows(R.id.action_login) && toolbarShows(R.id.action_avatar)));
    }

    @Test
    public void tappingARequestSignedOutSignsInThenOpensThePrayScreen() {
        // A tap while signed out shows the toast and the sign-in dialog instead of the pray
        // screen; after sign-in the pray screen starts with the tapped request's objectId.
        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        assertEquals("Sign in to pray for this request", ShadowToast.getTextOfLatestToast());
        signInWith(R.id.btn_twitter);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartPraingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("reqGrace", opened.getStringExtra("objectId"));
    }

    @Test
    public void signingInToPrayForOnesOwnRequestOnlySaysSo() throws Exception {
        activity.findViewById(R.id.btn_login).performClick();
        signInWith(R.id.btn_twitter);
        HashMap<String, Object> ask = new HashMap<>();
        ask.put("orisonTitle", "peace");
        ParseCloud.callFunction("addOrison", ask);
        // Logging out returns to an anonymous user, as the next wait checks; the refresh then
        // shows four rows, with the new request at the top.
        ParseUser.logOutInBackground(null);
        assertTrue(Host.until(() -> ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())));
        assertTrue(Host.refreshUntil(activity, () -> feed.getAdapter().getCount() == 4));

        feed.performItemClick(null, 0, feed.getAdapter().getItemId(0));
        signInWith(R.id.btn_twitter);
        // Signing in shows that the tapped request is the user's own, so only the toast appears
        // and no activity is started.
        assertTrue(Host.until(() -> "This is your own request".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserWithoutANameIsSignedOut() {
        activity.findViewById(R.id.btn_login).performClick();
        signInWith(R.id.btn_twitter);
        // The name is blanked only on the in-memory user object; isAllow sees the empty name,
        // refuses and signs the user out, which makes the user anonymous and brings the login item
        // back.
        ParseUser.getCurrentUser().put("name", "");

        assertFalse(Utils.isAllow());
        assertTrue(Host.until(() -> ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())));
        assertTrue(Host.until(() -> toolbarShows(R.id.action_login)));
    }
}
