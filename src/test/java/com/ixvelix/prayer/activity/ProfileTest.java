/*
 * Drives a signed-in user from the main menu's avatar to the preferences screen under Robolectric,
 * then checks that turning the push switch off there reaches the backend. It signs in through
 * Twitter, clicks the avatar and rebuilds the started PreferencesActivity from the captured
 * intent. It then unchecks the push preference and queries the installations tagged with the
 * current user's id for their push_on field.
 */
package com.ixvelix.prayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sessionm.api.PortalButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void theAvatarOpensTheProfileWhosePushSwitchIsMirroredToTheInstallation() {
        MenuActivity menu = Host.launch(MenuActivity.class);
        Host.signInWithTwitter(menu);
        // The avatar item appears only after sign-in finishes, so the test waits for it instead of
        // clicking at once.
        assertTrue(Host.until(() -> menu.findViewById(R.id.item_menu_avatar) != null));
        menu.findViewById(R.id.item_menu_avatar).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), opened.getComponent().getClassName());

        // Robolectric records the intent but does not start it, so building the activity from it
        // with setup() runs create, start and resume; that gives the activity its views and
        // preference fragment.
        PreferencesActivity profile = Robolectric.buildActivity(PreferencesActivity.class, opened).setup().get();
        assertTrue(Host.until(() -> profile.findViewById(R.id.item_menu_avatar) != null));
        assertNotNull(((PortalButton) profile.findViewById(R.id.btn_session_portal)).getDrawable());

        PreferenceFragment prefs = (PreferenceFragment) profile.getFragmentManager().findFragmentById(R.id.content_frame);
        ((SwitchPreference) prefs.findPreference("pref_key_push")).setChecked(false);
        // Host.run(300) gives the switch's background save time to finish before the query reads
        // the installation back.
        Host.run(300);
        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
        query.whereEqualTo("user_id", ParseUser.getCurrentUser().getObjectId());
        // A one-element array lets the callback lambda store its result, because locals captured
        // by a lambda must be effectively final.
        final List<?>[] found = new List<?>[1];
        query.findInBackground((list, e) -> found[0] = list);
        assertTrue(Host.until(() -> found[0] != null));
        // Only the first matching installation is read, so the query must find at least one for
        // this user.
        assertEquals(Boolean.FALSE, ((ParseObject) found[0].get(0)).get("push_on"));
    }
}
