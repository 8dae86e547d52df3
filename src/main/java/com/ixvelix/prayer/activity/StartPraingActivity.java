/*
 * Shows one prayer request, loaded from the local database by the id in the launching intent, and
 * lets the user pray for it with a timed countdown on TimerImageView. When the countdown finishes,
 * the code logs SessionM actions, increments the server prayed count through a cloud function and,
 * on success, posts an UpdateEvent and pushes a notice to the request owner. A spam menu item
 * stays hidden until a server query finds no earlier report by this user; confirming the dialog
 * calls the spam cloud function and then records the per-user report. The praying_complete flag
 * set by the timer callback decides what a later button press and onDestroy do.
 */
package com.ixvelix.prayer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.custom_views.TimerImageView;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.events.ShowPrayDialogEvent;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.ShPreferences;
import com.ixvelix.prayer.helper.ShareType;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.interfaces.ICheckCatTitleRequest;
import com.ixvelix.prayer.interfaces.IOnTimerChanged;
import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;
import com.ixvelix.prayer.presentation.SharePresentation;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sessionm.api.SessionM;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

public class StartPraingActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, ICheckCatTitleRequest {

    private final Lo Lo = new Lo(this);

    /**
     * Holds the last title passed to onCheckTitle.
     */
    public String title_checked_item;
    private TimerImageView timer_clock;
    private OrisonItem item;
    private ImageButton btn_close;
    private Button btn_start_praying, btn_cancel, btn_done;
    private ListView list_view;
    private TextView name, title, description, text_timer;
    private RelativeLayout wrap_split, wrap_deck, wrap_dealer, wrap_double, wrap_blackjack;
    private ImageView img_split, img_deck, img_dealer, img_double, img_blackjack, avatar;
    private ProgressBar progress_bar;
    private RelativeLayout content;
    /**
     * Local database id read from the intent extras under Constants.DIALOG_AUTH_ITEM and used to
     * load item.
     */
    private long orisonId;
    private CountDownTimer timer;
    /**
     * Stays false until the timer finishes; it then turns the start button into a close button and
     * makes onDestroy run the completion work instead of the cancel tracking.
     */
    private boolean praying_complete = false;
    private MenuItem item_menu_spam;
    /**
     * Server object id from the "objectId" extra, used by the spam query and both spam cloud
     * calls, while incrementPrayedCount uses item.getObjectId() instead.
     */
    private String orison_object_Id;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_start_praing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        content = (RelativeLayout) findViewById(R.id.content);
        Bundle bn = getIntent().getExtras();
        orisonId = bn.getLong(Constants.DIALOG_AUTH_ITEM);

        orison_object_Id = bn.getString("objectId");
        item = DBHelper.getOrisonById(orisonId);
        // Without a stored request there is nothing to show, so the activity closes before any
        // view or listener is bound.
        if (item == null) {
            finish();
            return;
        }

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        timer_clock = (TimerImageView) findViewById(R.id.timer_clock);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        text_timer = (TextView) findViewById(R.id.text_timer);
        btn_start_praying = (Button) findViewById(R.id.btn_start_praying);
        btn_start_praying.setOnClickListener(this);
        // Both the clock and the button reach the same case in onClick, so tapping either starts
        // the prayer.
        timer_clock.setOnClickListener(this);

        // Sizing waits for the first layout pass so the clock can be scaled from the display
        // width; onGlobalLayout removes this listener.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setToolBar(item.getUserName());
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start_praing, menu);
        // The field must be set here before onPrepareOptionsMenu runs setDescription, whose query
        // callback makes this item visible.
        item_menu_spam = menu.findItem(R.id.action_spam);
        item_menu_spam.setVisible(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs every time the menu is prepared, so the text is rebound and the spam query may be
        // sent more than once.
        setDescription();
        return super.onPrepareOptionsMenu(menu);
    }

    private void setDescription() {
        Lo.g("=>  setDescription item:  " + item);

        title.setText(String.format(getString(R.string.request_text_template), item.getTitle()));
        // The spam query is only sent when the request has a description, so requests without one
        // never offer reporting.
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            description.setText(item.getDescription());

            ParseQuery<ParseObject> spam_orison_user = ParseQuery.getQuery(Constants.PARSE_CLASS_SPAM_ORISON_USER);
            // Matches a spam record that points to this request and to the current user, using
            // objects created from their ids without fetching them.
            spam_orison_user.whereEqualTo(Constants.PARSE_FIELD_ORISON_ID, ParseObject.createWithoutData(Constants.PARSE_CLASS_REQUESTS, orison_object_Id));
            spam_orison_user.whereEqualTo(Constants.PARSE_FIELD_USER_ID, ParseObject.createWithoutData(Constants.PARSE_CLASS_USERS, ParseUser.getCurrentUser().getObjectId()));
            spam_orison_user.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject o, ParseException e) {

                    Lo.g("=>  spam_orison_user getFirstInBackground:  " + e);

                    // no spam report by this user yet, so reporting is offered
                    if (e != null) {
                        item_menu_spam.setVisible(true);
                    }
                }
            });
        }

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_spam:
                showConfirmDialog(menuItem);
                break;

            default:
                break;
        }

        // After the spam case the call still falls through to the superclass handler.
        return super.onOptionsItemSelected(menuItem);
    }

    private void showConfirmDialog(final MenuItem menuItem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons

        builder.setMessage(R.string.alert_title_spam)
                .setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The item is disabled before the call so the report cannot be sent twice
                        // while it is pending; only the failure branch enables it again.
                        menuItem.setEnabled(false);
                        spamRequest(menuItem);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

// Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void spamRequest(final MenuItem menuItem) {
        Lo.g("# spamRequest ");
        HashMap<String, Object> defParams = new HashMap<>();
        defParams.put(Constants.PARSE_FIELD_ORISON_ID, orison_object_Id);
        ParseCloud.callFunctionInBackground(Constants.PARSE_JOB_SPAM, defParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

                Lo.g("# spamRequest e:  " + e);
                if (e != null) {
                    // Debug
                    Utils.showDevToast(e.toString());
                    // The report was not sent: the user is told and can report again.
                    Utils.showToast(getString(R.string.popup_try_again));
                    menuItem.setEnabled(true);
                } else {
                    Utils.showToast(getString(R.string.toast_spam_detected));
                    // Recording the per-user report lets the next setDescription query find it, so
                    // the item stays hidden from then on.
                    saveSpamOrison();
                }

            }
        });

    }

    private void saveSpamOrison() {

        final HashMap<String, Object> defParams = new HashMap<>();
        defParams.put(Constants.PARSE_FIELD_ORISON_ID, orison_object_Id);
        defParams.put(Constants.PARSE_FIELD_USER_ID, ParseUser.getCurrentUser().getObjectId());

        // The result is only logged; if this call fails, no record exists and the next query will
        // offer reporting again.
        ParseCloud.callFunctionInBackground(Constants.PARSE_JOB_SPAM_ORISON_USER, defParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

                Lo.g("# saveSpamOrison e:  " + e);

            }
        });

    }

    @Override
    public void onClick(View view) {
        Lo.g("# onClick :  ");
        switch (view.getId()) {
            case R.id.timer_clock:
            case R.id.btn_start_praying:
                // A press after the countdown only closes the activity; the completion work then
                // runs in onDestroy.
                if (praying_complete) {
                    finish();
                    return;
                }
                // Both controls are made unclickable for the countdown, and the button already
                // reads "done" but is dimmed until onTimerFinished brightens it and makes it
                // clickable.
                timer_clock.setClickable(false);
                btn_start_praying.setText(getString(R.string.btn_title_done));
                btn_start_praying.setAlpha(0.6f);
                btn_start_praying.setClickable(false);
                Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_PRAYER_SUCCESS, Constants.TRACKER_LB_PRAYER_SUCCESS);
                Utils.showToast(String.format(getString(R.string.popup_praying_start), item.getUserName()));
                startTimer();
                break;

            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Completion feedback is tied to destruction, so it runs however the activity is closed
        // once the timer has finished, and cancel tracking runs otherwise.
        if (praying_complete) {
            Utils.showToast(String.format(getString(R.string.popup_praying_finished), item.getUserName()));
            Utils.autoPost(this, SharePresentation.getAfterPrayedMessage(this, item.getUserName()), false);
            EventBus.getDefault().post(new ShowPrayDialogEvent(ShareType.Prayed, item.getUserName(), item.getTitle()));

        } else {
            Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_PRAYER_CANCEL, Constants.TRACKER_LB_PRAYER_CANCEL);
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }


    private void setSessionMAction() {
        Lo.g("# setSessionMAction:");
        // Example: a stored start of 0 means no prayer yet, so the window opens at now with count
        // 1 and PRAY is logged. Three hours later the gap is under a day and count is 1, so count
        // becomes 2 and PRAY_SECOND is logged. A third prayer in that window logs nothing. After
        // more than a day, the window restarts.
        final long time = Calendar.getInstance().getTimeInMillis();
        Lo.g("# time: " + time);
        Lo.g("# PRAYER_FIRST_TIME: " + ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME));
        Lo.g("# DIFF: " + (time - ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME)));
        Lo.g("# PRAYER_COUNT: " + ShPreferences.getInteger(ShPreferences.PRAYER_COUNT));

        // a second prayer within 24 hours of the first one counts as "super"
        if (ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME) == 0 || time - ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME) > DateUtils.DAY_IN_MILLIS) {
            Lo.g("# if");
            ShPreferences.setLong(ShPreferences.PRAYER_FIRST_TIME, time);
            ShPreferences.putInteger(ShPreferences.PRAYER_COUNT, 1);
            SessionM.getInstance().logAction(Constants.SESSIONM_ACTION_PRAY);
        } else if (ShPreferences.getInteger(ShPreferences.PRAYER_COUNT) == 1) {
            Lo.g("# else if");
            ShPreferences.putInteger(ShPreferences.PRAYER_COUNT, 2);
            SessionM.getInstance().logAction(Constants.SESSIONM_ACTION_PRAY_SECOND);
        }
    }

    private void sendPush() {
        Lo.g("# sendPush: " + item.getUserId());
        ParseQuery<ParseInstallation> pQuery = ParseInstallation.getQuery();
        // Targets the installations whose user id field equals the request owner's id; the message
        // carries the current user's name field.
        pQuery.whereEqualTo(Constants.PARSE_FIELD_USER_ID, item.getUserId());
        ParsePush push = new ParsePush();
        push.setMessage(String.format(getString(R.string.push_title_prayed), ParseUser.getCurrentUser().get(Constants.PARSE_FIELD_USER_NAME)));
        push.setQuery(pQuery);
        push.sendInBackground();
    }

    private void startTimer() {
        Lo.g("# startTimer ");
        timer_clock.addOnTimerChangedListener(new IOnTimerChanged() {
            @Override
            public void onTimerChanged(int val) {
                Lo.g(" # onTimerChanged: " + val);
                // Seconds below 10 get a leading zero, so 7 shows as "00:07" and 10 shows as
                // "00:10".
                text_timer.setText(val == 10 ? "00:" + val : "00:0" + val);
            }

            @Override
            public void onTimerFinished() {
                Lo.g(" # onTimerFinished: ");
                // The guard keeps a repeated finish callback from counting the prayer or logging
                // actions twice.
                if (!praying_complete) {
                    setSessionMAction();
                    incrementPrayedCount();

                    text_timer.setText("00:00");
                    btn_start_praying.setAlpha(255f);
                    praying_complete = true;
                    btn_start_praying.setClickable(true);

                    // Failures in the toast or tracking are printed and swallowed, so the
                    // completion state already set above still stands.
                    try {
                        Utils.showToast(getString(R.string.popup_praying_before_done));
                        TrackerHelper.getInstance().track(TrackerEvents.sendprayer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timer_clock.startAnimation();
    }


    private void incrementPrayedCount() {

        Lo.g("# incrementPrayedCount: " + item.getObjectId());
        HashMap<String, Object> defParams = new HashMap<>();
        defParams.put(Constants.PARSE_FIELD_ORISON_ID, item.getObjectId());

        // The "addPrayed" cloud function receives the request's server object id.
        ParseCloud.callFunctionInBackground("addPrayed", defParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                Lo.g("# saveInBackground e:  " + e);
                if (e == null) {
                    // Listeners are told to refresh, and the request's owner is told by push, only
                    // when the server increment succeeds.
                    EventBus.getDefault().post(new UpdateEvent());
                    // The push goes out only after the server count was raised, so the owner is
                    // not notified about a prayer that was not counted.
                    sendPush();

                } else {
                    // Debug
                    Utils.showDevToast(e.toString());
                }

            }
        });

        // The local save sits outside the callback, so it runs at once whatever the server result
        // turns out to be.
        DBHelper.savePrayedRequestIDAsync(item.getObjectId());
    }

    @Override
    public void onGlobalLayout() {
        Lo.g("# onGlobalLayout ");

        // Removing the listener on the first call means the clock is resized only once, not after
        // every later layout pass.
        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        RelativeLayout.LayoutParams params_timer_clock = (RelativeLayout.LayoutParams) timer_clock.getLayoutParams();
        // Example: a display 1080 pixels wide gives 1080 × 0.42 = 453.6, cast to 453; the height
        // copies it so the clock stays square.
        params_timer_clock.width = (int) (Utils.getDisplayW() * 0.42);
        params_timer_clock.height = params_timer_clock.width;
        timer_clock.setLayoutParams(params_timer_clock);

    }

    @Override
    public void onCheckTitle(String title) {
        Lo.g("# onCheckTitle " + title);
        title_checked_item = title;
    }
}
