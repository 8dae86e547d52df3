/*
 * Shows the profile settings screen inside BaseActivity's layout and toolbar, with a PrefsFragment
 * filling content_frame. The activity listens to the default shared preferences from onCreate
 * until onDestroy. When the push preference changes, its boolean is copied to the Parse
 * installation's "push_on" field and saved in the background. onCreateOptionsMenu attaches action
 * views to the avatar and SessionM items and keeps those items in fields. onPrepareOptionsMenu,
 * which runs after it, uses those fields to set the portal icon and load the avatar.
 */
package com.ixvelix.prayer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.fragment.PrefsFragment;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.sessionm.api.PortalButton;
import com.squareup.picasso.Picasso;

public class PreferencesActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final Lo log = new Lo(this);

    private MenuItem item_menu_avatar;
    private MenuItem item_menu_sessionm;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_preferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolBar(getString(R.string.title_profile));
        // Because it goes through getFragmentManager, PrefsFragment must be a framework fragment,
        // not a support one.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new PrefsFragment()).commit();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so no changes are delivered
        // after destruction.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // item_menu_sessionm is dereferenced without a check, so this relies on
        // onCreateOptionsMenu having already run.
        setPortalButton();
        setAvatar(true);
        return true;
    }

    /**
     * Unlike MenuActivity, this shows the avatar regardless of the flag, sized to 80% of the
     * toolbar height. If there is no current user or no URL, the exception is caught and printed
     * and the image is left unchanged.
     */
    private void setAvatar(boolean show) {

        if (item_menu_avatar != null) {

            ImageView avatar = (ImageView) item_menu_avatar.getActionView().findViewById(R.id.item_menu_avatar);

            ViewGroup.MarginLayoutParams params_avatar = (ViewGroup.MarginLayoutParams) avatar.getLayoutParams();
            params_avatar.width = params_avatar.height = (int) (toolbar.getHeight() * 0.8);
            avatar.setLayoutParams(params_avatar);
            try {
                Picasso.with(this)
                        .load(ParseUser.getCurrentUser().getString(Constants.PARSE_FIELD_AVATAR_URL))
                        .into(avatar, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setPortalButton() {
        final PortalButton portalButton = (PortalButton) item_menu_sessionm.getActionView().findViewById(R.id.btn_session_portal);
        portalButton.setResourceId(R.drawable.ic_sessionm);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pref, menu);
        item_menu_avatar = menu.findItem(R.id.action_avatar);
        item_menu_avatar.setActionView(R.layout.layout_menu_avatar);

        item_menu_sessionm = menu.findItem(R.id.action_sessionm);
        item_menu_sessionm.setActionView(R.layout.layout_menu_sessionm);
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the push key is mirrored to the installation; a missing value is saved as false.
        if (key.equals("pref_key_push")) {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("push_on", sharedPreferences.getBoolean("pref_key_push", false));
            installation.saveInBackground();
        }
    }
}
