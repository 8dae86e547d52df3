package com.ixvelix.prayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.data.IBaseItem;
import com.parse.ParseUser;
import com.sessionm.api.SessionM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AskTest {

    /** The ask dialog that the plus button opened, once its categories are in. */
    private static DialogFragment askDialog(MenuActivity activity) {
        // Waits for the fragment first, then separately for its four categories, so callers get a
        // dialog whose list is filled.
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AskForPrayerDialog") != null));
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AskForPrayerDialog");
        final ListView categories = (ListView) ask.getDialog().findViewById(R.id.list_view);
        assertTrue(Host.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4));
        return ask;
    }

    @Test
    public void signingInFromThePlusButtonGoesOnToAskAndTheRequestIsPostedThenAMinuteWaits() {
        final MenuActivity activity = Host.launch(MenuActivity.class);
        final ListView feed = Host.list(activity);
        activity.findViewById(R.id.btn_action_plus).performClick();
        // Checked without stepping, so the toast must be shown inside the click itself.
        assertEquals("Sign in to ask for prayer", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthDialog"))
                .getDialog().findViewById(R.id.btn_twitter).performClick();

        DialogFragment ask = askDialog(activity);
        ListView categories = (ListView) ask.getDialog().findViewById(R.id.list_view);
        View row = categories.getAdapter().getView(0, null, categories);
        RadioButton radio = (RadioButton) row.findViewById(R.id.btn_radio);
        // Position 0 starts checked, as the default category.
        assertTrue(radio.isChecked());
        // the list recycles the checked row's view for "work", which shows unchecked until tapped
        categories.getAdapter().getView(2, row, categories);
        assertFalse(radio.isChecked());
        // Tapping the recycled row, now bound to position 2, selects that category, whose word
        // shows in the posted status below.
        row.performClick();
        assertTrue(radio.isChecked());
        ask.getDialog().findViewById(R.id.btn_ask_for_prayer).performClick();

        assertTrue(Host.until(() -> "Your prayer request has been sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(SessionM.getInstance().getLoggedActions().contains("Request a Prayer"));
        assertTrue(Host.until(() -> feed.getAdapter().getCount() == 4
                && "Mary Hope".equals(((IBaseItem) feed.getAdapter().getItem(0)).getUserName())));
        assertTrue(Host.until(() -> StandInServer.statuses.contains("mary: Please pray for my work.")));
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("share_dialog") != null));

        activity.findViewById(R.id.btn_action_plus).performClick();
        // The second tap follows at once, well inside the minute after the post.
        assertEquals("Please wait a minute before asking again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequestThatFailsIsNotShownAsSentAndTheDialogStaysToAskAgain() {
        final MenuActivity activity = Host.launch(MenuActivity.class);
        // Signed in beforehand, so the plus button goes straight to the dialog.
        Host.signInWithTwitter(activity);
        activity.findViewById(R.id.btn_action_plus).performClick();
        DialogFragment ask = askDialog(activity);
        // the session ends before the request goes out, so addOrison fails
        ParseUser.logOutInBackground(null);
        // GlobalApplication enables automatic users, so after logout getCurrentUser returns a new
        // unsaved user rather than null; its missing objectId marks the logout as done.
        assertTrue(Host.until(() -> ParseUser.getCurrentUser().getObjectId() == null));
        ask.getDialog().findViewById(R.id.btn_ask_for_prayer).performClick();

        assertTrue(Host.until(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast())));
        // The dialog stays added with its button clickable again, so the request can be sent once
        // more.
        assertTrue(ask.isAdded());
        assertTrue(ask.getDialog().findViewById(R.id.btn_ask_for_prayer).isClickable());
    }
}
