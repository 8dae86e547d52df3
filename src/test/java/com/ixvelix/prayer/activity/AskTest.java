package com.ixvelix.prayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.ixvelix.prayer.Host;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.data.IBaseItem;
import com.sessionm.api.SessionM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AskTest {

    @Test
    public void signingInFromThePlusButtonGoesOnToAskAndTheRequestIsPostedThenAMinuteWaits() {
        final MenuActivity activity = Host.launch(MenuActivity.class);
        final ListView feed = Host.list(activity);
        activity.findViewById(R.id.btn_action_plus).performClick();
        assertEquals("Sign in to ask for prayer", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AuthDialog") != null));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AuthDialog"))
                .getDialog().findViewById(R.id.btn_twitter).performClick();

        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("AskForPrayerDialog") != null));
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AskForPrayerDialog");
        final ListView categories = (ListView) ask.getDialog().findViewById(R.id.list_view);
        assertTrue(Host.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4));
        categories.getAdapter().getView(0, null, categories);
        ask.getDialog().findViewById(R.id.btn_ask_for_prayer).performClick();

        assertTrue(Host.until(() -> "Your prayer request has been sent".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(SessionM.getInstance().getLoggedActions().contains("Request a Prayer"));
        assertTrue(Host.until(() -> feed.getAdapter().getCount() == 4
                && "Mary Hope".equals(((IBaseItem) feed.getAdapter().getItem(0)).getUserName())));
        assertTrue(Host.until(() -> StandInServer.statuses.contains("mary: Please pray for my health.")));
        assertTrue(Host.until(() -> activity.getSupportFragmentManager().findFragmentByTag("share_dialog") != null));

        activity.findViewById(R.id.btn_action_plus).performClick();
        assertEquals("Please wait a minute before asking again", ShadowToast.getTextOfLatestToast());
    }
}
