/*
 * Gathers static helpers used across the app: toasts, hiding the keyboard, cached screen size, a
 * connectivity check, animated activity starts, analytics hits, relative time text and prayer
 * posting through a service. Screen width and height are measured once and then kept in public
 * static fields. canCreatePray and setCreatePray share one timestamp stored in ShPreferences,
 * which spaces prayer creation by one minute. isAllow signs out a user who has no user name. Once
 * that sign-out succeeds, it resets the timestamp and clears local data before notifying
 * listeners.
 */
package com.ixvelix.prayer.helper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.transition.Explode;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvelix.prayer.GlobalApplication;
import com.ixvelix.prayer.R;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.events.LoginEvent;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.service.AutoPostService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogOutCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

public class Utils {

    public static final Lo Lo = new Lo(GlobalApplication.context);


    /**
     * The toast appears only while GlobalApplication.API_STAGE is true; otherwise the call does
     * nothing.
     */
    public static void showDevToast(String msg) {

        if (GlobalApplication.API_STAGE) {
            Toast.makeText(GlobalApplication.context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(String msg) {
        Toast.makeText(GlobalApplication.context, msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Uses the view's application window token; with HIDE_NOT_ALWAYS the keyboard stays open if
     * the user opened it explicitly.
     */
    public static void hideKeyBoard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Cached width in pixels; 0 means not measured yet, so the next getDisplayW call measures it.
     */
    public static int display_w = 0;

    /**
     * After the first measurement the cached value is returned without asking the WindowManager
     * again, so a later size change is only picked up if display_w is set back to 0.
     */
    public static int getDisplayW() {

        if (display_w != 0) {

            return display_w;
        } else {

            WindowManager wm = (WindowManager) GlobalApplication.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Display.getSize exists from API 13; older devices fall back to the deprecated
            // getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                display_w = size.x;
            } else {
                display_w = wm.getDefaultDisplay().getWidth();
            }

            return display_w;
        }

    }

    /**
     * Same caching rule as display_w, applied to the height.
     */
    public static int display_h = 0;

    public static int getDisplayH() {

        if (display_h != 0) {
            return display_h;
        } else {

            WindowManager wm = (WindowManager) GlobalApplication.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                display_h = size.y;
            } else {
                display_h = wm.getDefaultDisplay().getHeight();
            }

            return display_h;
        }

    }

    public static final int MAX_RENDER_SIZE_NORMAL = 1024;
    public static final int MAX_RENDER_SIZE_LARGE = 2048;
    public static final int MAX_RENDER_SIZE_XLARGE = 4096;
    public static int max_render_size = MAX_RENDER_SIZE_NORMAL;


    public static void showSnackBar(RelativeLayout mContent, int title, int title_action, View.OnClickListener mOnClickListener) {
    }

    /**
     * Returns true as soon as any entry from getAllNetworkInfo reports CONNECTED; a missing
     * ConnectivityManager, a null array or no connected entry all give false.
     */
    public static boolean isConnectingToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) GlobalApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);


        if (cm == null) {
            return false;
        }
        NetworkInfo[] info = cm.getAllNetworkInfo();

        if (info == null) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }

        }
        return false;
    }

    /**
     * Starts the activity named by a fully qualified class name. A null name does nothing. A name
     * that Class.forName cannot resolve, or any failure while starting, is caught and logged so
     * the caller carries on.
     */
    public static void startActivityWithMAnim(final Activity mActivity, String cls_name) {

        if (cls_name == null) {
            return;
        }

        try {
            Class cls = Class.forName(cls_name);
            Intent intent = new Intent(mActivity, cls);

            // From Lollipop on, the calling window gets an Explode exit transition and the start
            // uses scene transition options; older versions start without the animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.getWindow().setExitTransition(new Explode());

                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(mActivity);
                mActivity.startActivity(intent, options.toBundle());
            } else
                mActivity.startActivity(intent);
        } catch (Exception e) {
            Lo.ge("# Exception  e:: " + e);
            e.printStackTrace();
        }
    }


    public static boolean isLinked(Activity mActivity) {
        // True when the current Parse user is not an anonymous user.
        return !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser());
    }

    /**
     * Synchronized on the Utils class, so concurrent callers send their hits one at a time through
     * the shared Tracker.
     */
    public synchronized static void setTracker(String category, String action, String label){
        Tracker t = GlobalApplication.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category )
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static boolean canCreatePray(){

        // Example: a stored 1,000,000 ms allows the next prayer from 1,060,000 ms onward, while a
        // stored 0 allows it at once.
        long time = ShPreferences.getLong(ShPreferences.CAN_CREATE_PRAY);

        // a new prayer may be created one minute after the last one
        return System.currentTimeMillis() >= time + DateUtils.MINUTE_IN_MILLIS;

    }
    public static void setCreatePray(long time){

        // Any nonzero argument records the current time, not the value passed; 0 clears the record
        // so canCreatePray returns true right away.
        ShPreferences.setLong(ShPreferences.CAN_CREATE_PRAY, time  != 0 ? System.currentTimeMillis() : 0);

    }

    public static String getTimeAgo(long time) {
        CharSequence timeDisplay = "";
        // Times up to 59 seconds in the past, and any future time, show as now; older times go to
        // DateUtils with minute resolution, so a time 3 minutes ago gives text such as 3 minutes
        // ago.
        if (System.currentTimeMillis() <= time + 59L*1000) {
            timeDisplay = "now";
        } else {
            timeDisplay = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        }

        return timeDisplay.toString();
    }

    public static boolean isAllow(){

        // Only a signed-in user with an empty or missing user name is refused; with no current
        // user this returns true.
        if (ParseUser.getCurrentUser() != null && TextUtils.isEmpty(ParseUser.getCurrentUser().getString(Constants.PARSE_FIELD_USER_NAME))){
            // The sign-out runs in the background, so the toast and the false result come before
            // its callback runs.
            ParseUser.logOutInBackground(new LogOutCallback() {

                @Override
                public void done(ParseException e) {
                    if (e == null){
                        // Cleanup runs only after a successful sign-out: clear the creation
                        // timestamp and the local database, broadcast the logout to the main
                        // receiver, then post UpdateEvent and LoginEvent so screens refresh.
                        setCreatePray(0);
                        DBHelper.clearAllData();
                        GlobalApplication.context
                                .sendBroadcast(new Intent(Constants.RECEIVER_MAIN)
                                        .putExtra(Constants.RECEIVER_NAME, Constants.BRC_ACTION_LOGOUT));


                        EventBus.getDefault().post(new UpdateEvent());
                        EventBus.getDefault().post(new LoginEvent());
                    }
                }
            });
            Utils.showToast(GlobalApplication.context.getString(R.string.facebook_credentials));
            return false;
        }

        return true;
    }

    public static void autoPost(Context context, String description, boolean isNewCat){

        // Both branches pass the description to AutoPostService; only the intent differs, with new
        // categories using the new-prayer intent.
        if (isNewCat){
            context.startService(AutoPostService.getIntentNewPrayer(context,
                    description));
        }else {
            context.startService(AutoPostService.getIntent(context,
                    description));
        }

    }

}
