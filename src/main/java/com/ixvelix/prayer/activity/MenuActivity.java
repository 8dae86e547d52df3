/*
 * Runs the main screen: a toolbar inflated into the content area, a navigation drawer listing
 * cross-promotion items, a floating add button, and a RequestsFragment in the content frame.
 * onCreate finds the views and builds the toolbar and drawer toggle. It then installs a CrossPromo
 * listener whose item list both feeds the drawer's adapter and is summed into a badge drawn on the
 * navigation icon, and only after that requests the promo data. The options menu shows either a
 * login button or the user's avatar, depending on whether a Parse user exists and Utils.isLinked
 * holds; onResume and LoginEvent both invalidate the menu so that choice is recomputed. Activity
 * results are forwarded to ParseFacebookUtils and to the fragments tagged "RequestsFragment" and
 * "AuthDialog".
 */
package com.ixvelix.prayer.activity;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvelix.crosspromosdk.CrossPromo;
import com.ixvelix.crosspromosdk.CrossPromoItem;
import com.ixvelix.crosspromosdk.IOnCrossPromoStateChangeListener;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.adapter.PromoAdapter;
import com.ixvelix.prayer.events.LoginEvent;
import com.ixvelix.prayer.events.ShowPrayDialogEvent;
import com.ixvelix.prayer.fragment.RequestsFragment;
import com.ixvelix.prayer.fragment.dialog.AskForPrayerDialog;
import com.ixvelix.prayer.fragment.dialog.AuthDialog;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.ShareType;
import com.ixvelix.prayer.helper.UIUtils;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.presentation.SharePresentation;
import com.facebook.appevents.AppEventsLogger;
import com.parse.ParseConfig;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.PushService;
import com.sessionm.api.SessionM;
import com.software.shell.fab.ActionButton;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MenuActivity extends
        ActionBarActivity implements View.OnClickListener {

    public final Lo Lo = new Lo(this);

    //ui
    private DrawerLayout mDrawerLayout;
    /**
     * Created in setDrawerLayot during onCreate. onPostCreate and onConfigurationChanged call it
     * without a null check, so it must exist before either runs.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;
    private LinearLayout parent;

    private LinearLayout drawerView;
    private ListView list_view;

    private MenuItem item_menu;
    /**
     * Captured on the first setToolbarLogo call, before any badge replaces it, so that a count of
     * zero can restore the plain icon. Because it is only captured while still null, a badged icon
     * is never mistaken for the original.
     */
    private Drawable originalNavigationIcon;
    private View layout_toolbar;
    /**
     * Its height sizes the avatar and login views. It is 0 before layout, which would give those
     * views zero size.
     */
    private Toolbar toolbar;

    private final int group1Id = 1;
    private final int homeId = 1;
    private final int settingId = 2;

    private FragmentManager fm;

    private ActionButton btn_action_plus;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply content, drawer_layout, drawer_view, list_view, btn_action_plus
        // and content_frame; each is cast without a null check.
        setContentView(R.layout.activity_menu);

        parent = (LinearLayout) findViewById(R.id.content);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (LinearLayout) findViewById(R.id.drawer_view);
        list_view = (ListView) findViewById(R.id.list_view);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        btn_action_plus = (ActionButton) findViewById(R.id.btn_action_plus);

        mTitle = getTitle();

        Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_MAIN_SCREEN, "");

        // The toolbar must exist before the promo listener can reach setToolbarLogo, which reads
        // and replaces its navigation icon.
        createToolBar();
        setDrawerLayot();

        btn_action_plus.setOnClickListener(this);

        // A null item list is ignored, so the drawer keeps its previous adapter and badge. Each
        // non-null list rebuilds both.
        CrossPromo.setOnCrossPromoStateChangeListener(new IOnCrossPromoStateChangeListener() {
            @Override
            public void onChange(ArrayList<CrossPromoItem> items, int masterBadge) {
                if (items != null) {
                    setTotalBadges(items);
                    list_view.setAdapter(new PromoAdapter(items));
                }
            }
        });

        // The listener is installed before data is requested, so it is in place when results
        // arrive.
        CrossPromo.requestData(this);
        CrossPromo.trackRetention(this);

        // Tapping a Parse push notification opens this activity by default.
        PushService.setDefaultPushCallback(this, MenuActivity.class);

        setFragment();
        ParseConfig.getInBackground();

    }

    /**
     * Sums every item's badge value; for example badges 2, 0 and 3 give 5, which selects
     * ic_drawer_5. A null list gives 0, which restores the original icon.
     */
    private void setTotalBadges(ArrayList<CrossPromoItem> items) {
        int count = 0;

        if (items != null) {
            for (CrossPromoItem item : items) {
                count += item.getBadgeValue();
            }
        }
        setToolbarLogo(count);
    }

    private void setFragment() {

        // replace discards whatever fragment is in content_frame, including one restored after
        // recreation. The "RequestsFragment" tag is what onActivityResult uses to find it.
        // commitAllowingStateLoss lets the commit proceed even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                RequestsFragment.newInstance(), "RequestsFragment")
                .commitAllowingStateLoss();
    }

    /**
     * The drawer indicator is disabled, so the toolbar shows ic_drawer as the home-as-up icon.
     * Taps on it reach onOptionsItemSelected as android.R.id.home, which calls toggleMenu.
     */
    private void setDrawerLayot() {
        //работа с ним происходит в ActionbarActivity
        mDrawerToggle = new ActionBarDrawerToggle(this,  mDrawerLayout, R.drawable.ic_drawer,  R.string.app_name,

                R.string.app_name) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setFocusableInTouchMode(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the hardware menu key stops it from opening the options menu; all other keys
        // get the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }

    private void createToolBar() {
        ViewGroup parent = (ViewGroup) findViewById(R.id.content);
        LayoutInflater lli = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no root, so its size comes from rLParams. Index 0 places it
        // before the existing children of content.
        layout_toolbar = lli.inflate(R.layout.layout_toolbar, null);

        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(layout_toolbar, 0, rLParams);

        toolbar = (Toolbar) layout_toolbar.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));

        setSupportActionBar(toolbar);
        // Together with setHomeButtonEnabled, this makes taps on the navigation icon arrive as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Opens the drawer if it is closed and closes it if it is open; the drawer is always the
     * drawerView panel.
     */
    public void toggleMenu() {
        if (mDrawerLayout.isDrawerOpen(drawerView)) {
            mDrawerLayout.closeDrawer(drawerView);
        } else {
            mDrawerLayout.openDrawer(drawerView);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Lo.g(" #onCreateOptionsMenu ");
        // Clearing first keeps items from being duplicated if the menu is built again.
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Shows the avatar only when show is true, a Parse user exists and Utils.isLinked holds;
     * otherwise it hides the item. The image is sized to 80% of the toolbar height, so a 56px
     * toolbar gives 44px. If the avatar URL fails to load, the exception is printed and the item
     * stays visible.
     */
    public void setAvatar(Menu menu, boolean show) {
        MenuItem itemMenuAvatar = menu.findItem(R.id.action_avatar);
        if (itemMenuAvatar != null) {

            ImageView avatar = (ImageView) itemMenuAvatar.getActionView().findViewById(R.id.item_menu_avatar);

            if (show && ParseUser.getCurrentUser() != null && Utils.isLinked(this)) {
                avatar.setOnClickListener(this);

                ViewGroup.MarginLayoutParams params_avatar = (ViewGroup.MarginLayoutParams) avatar.getLayoutParams();
                params_avatar.width = params_avatar.height = (int) (toolbar.getHeight() * 0.8);
                avatar.setLayoutParams(params_avatar);

                itemMenuAvatar.setVisible(true);
                try {
                    Picasso.with(this)
                            .load(ParseUser.getCurrentUser().getString(Constants.PARSE_FIELD_AVATAR_URL))
                            .into(avatar, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                itemMenuAvatar.setVisible(false);
            }
        }
    }

    /**
     * Sizes the login button at 40% of the toolbar height, with a height of about 1.19 times its
     * width; a 130px toolbar gives a width of 52 and a height of 61 after truncation. Its
     * visibility is the inverse of the avatar's, so exactly one of the two shows.
     */
    private void initLoginBtn(Menu menu) {
        final MenuItem itemMenuLogin = menu.findItem(R.id.action_login);
        if (itemMenuLogin != null) {

            ImageButton ic_login = (ImageButton) itemMenuLogin.getActionView().findViewById(R.id.btn_login);
            ic_login.setOnClickListener(this);

            final ViewGroup.MarginLayoutParams params_avatar = (ViewGroup.MarginLayoutParams) ic_login.getLayoutParams();
            params_avatar.width = (int) (toolbar.getHeight() * 0.4);
            params_avatar.height = (int) (params_avatar.width * 1.19230769230769);
            ic_login.setLayoutParams(params_avatar);

            ParseUser currentUser = ParseUser.getCurrentUser();
            if (currentUser != null && Utils.isLinked(this)) {
                itemMenuLogin.setVisible(false);
            } else {
                itemMenuLogin.setVisible(true);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both methods run on every menu invalidation, which happens on resume and on each
        // LoginEvent.
        initLoginBtn(menu);
        setAvatar(menu, true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Lo.g(" #onOptionsItemSelected " + (menuItem.getItemId() == android.R.id.home));

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                toggleMenu();
                break;
            default:
                break;
        }
        // Home taps still pass through to super, and super's result is what is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        // One listener serves the add button, the avatar in the menu and the login button, told
        // apart by view id.
        switch (view.getId()) {
            case R.id.btn_action_plus:
                // Checks run in order. If canCreatePray fails, the user only sees a wait toast. If
                // the account is not linked, a toast and the auth dialog with the ask-for-prayer
                // flag appear. If isAllow fails, nothing visible happens here.
                if (Utils.canCreatePray()) {
                    if (Utils.isLinked(this)) {
                        if (Utils.isAllow()) {
                            AskForPrayerDialog.newInstance().show(getSupportFragmentManager(), Constants.DIALOG_ASK_FOR_PR);
                        }
                    } else {
                        Utils.showToast(getString(R.string.popup_no_signin_ask_for_prayer));

                        showAuthAskDialog(Constants.DIALOG_AUTH_FLAG_ASK_FOR_PR);
                        Utils.setTracker(Constants.TRACKER_CAT_LOGIN, Constants.TRACKER_ACTION_LOGIN_REQUEST, Constants.TRACKER_LB_LOGIN);
                    }
                } else {
                    Utils.showToast(getString(R.string.popup_wait_one_minute));
                }
                break;
            case R.id.item_menu_avatar:
                // The avatar opens preferences only for a linked account; otherwise the tap does
                // nothing.
                if (Utils.isLinked(this)) {
                    Utils.startActivityWithMAnim(this, PreferencesActivity.class.getName());
                }
                break;
            case R.id.btn_login:
                showAuthAskDialog(null);
                break;
            default:
                break;
        }
    }

    /**
     * The flag tells AuthDialog where to go on after sign-in; null goes nowhere.
     */
    private void showAuthAskDialog(String flag) {
        // The "AuthDialog" tag must match the lookup in onActivityResult, or sign-in results won't
        // be forwarded to the dialog.
        AuthDialog dialog = AuthDialog.newInstance();
        Bundle bn = new Bundle();
        bn.putString(Constants.DIALOG_AUTH_FLAG, flag);
        dialog.setArguments(bn);

        dialog.show(getSupportFragmentManager(), "AuthDialog");
    }

    /**
     * Draws a count image onto a copy of ic_drawer at x = width / 2.5, y = 0; a 48px-wide icon
     * puts it at x 19. Values 1 to 9 use their own drawable, values above 9 share ic_drawer_10,
     * and zero or less restores the original icon. If the toolbar had no navigation icon on the
     * first call, nothing changes.
     */
    protected void setToolbarLogo(int value) {
        Lo.g(" #setToolbarLogo: " + value);

        float dpi = getResources().getDisplayMetrics().density;
        if (originalNavigationIcon == null) {
            originalNavigationIcon = toolbar.getNavigationIcon();
        }
        if (originalNavigationIcon != null) {
            if (value > 0) {
                // Bitmaps decoded from resources are immutable, so a mutable ARGB_8888 copy is
                // needed before a Canvas can draw on it.
                Bitmap bitmap = BitmapFactory
                        .decodeResource(getResources(), R.drawable.ic_drawer)
                        .copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();

                int num = 0;
                switch (value) {
                    case 1:
                        num = R.drawable.ic_drawer_1;
                        break;
                    case 2:
                        num = R.drawable.ic_drawer_2;
                        break;
                    case 3:
                        num = R.drawable.ic_drawer_3;
                        break;
                    case 4:
                        num = R.drawable.ic_drawer_4;
                        break;
                    case 5:
                        num = R.drawable.ic_drawer_5;
                        break;
                    case 6:
                        num = R.drawable.ic_drawer_6;
                        break;
                    case 7:
                        num = R.drawable.ic_drawer_7;
                        break;
                    case 8:
                        num = R.drawable.ic_drawer_8;
                        break;
                    case 9:
                        num = R.drawable.ic_drawer_9;
                        break;
                    default:
                        // This branch only runs for values of 10 and above, because value > 0 is
                        // already known here.
                        num = R.drawable.ic_drawer_10;
                        break;
                }

                Lo.g(" #bitmap.getWidth(): " + bitmap.getWidth());
                canvas.drawBitmap(
                        BitmapFactory.decodeResource(getResources(), num),
                        (int) (bitmap.getWidth() / 2.5),
                        0, paint);

                toolbar.setNavigationIcon(new BitmapDrawable(getResources(), bitmap));
            } else {
                toolbar.setNavigationIcon(originalNavigationIcon);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets Parse complete a Facebook sign-in that returned through this activity.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

        // Results reach these fragments only through this explicit forwarding, found by the same
        // tags used when they were added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RequestsFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        Fragment authDialogFragment = getSupportFragmentManager().findFragmentByTag("AuthDialog");
        if (authDialogFragment != null) {
            authDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SessionM start and stop calls are paired across onStart and onStop, as are resume and
        // pause below.
        SessionM.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionM.getInstance().onActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionM.getInstance().onActivityResume(this);
        AppEventsLogger.activateApp(this);
        // Registering in onResume and unregistering in onPause means events are delivered only
        // while this activity is in the foreground. The onEventMainThread methods then run on the
        // main thread.
        EventBus.getDefault().register(this);
        // Rebuilds the menu so the login and avatar state reflect any sign-in made elsewhere.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionM.getInstance().onActivityPause(this);
        AppEventsLogger.deactivateApp(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A NewPray event builds its share text from the event's health value; a Prayed event builds
     * it from the requester. Any other share type is ignored.
     */
    public void onEventMainThread(ShowPrayDialogEvent event) {
        if (event.getShareType() == ShareType.NewPray) {
            String shareText = SharePresentation.getNewPrayedMessage(this, event.getHealth());
            UIUtils.showPrayAfterCreateDialog(this, shareText);

        } else if (event.getShareType() == ShareType.Prayed) {
            String shareText = SharePresentation.getAfterPrayedMessage(this, event.getRequester());
            UIUtils.showAfterPrayDialog(this, shareText);
        }
    }

    public void onEventMainThread(LoginEvent event) {
        invalidateOptionsMenu();
    }

}
