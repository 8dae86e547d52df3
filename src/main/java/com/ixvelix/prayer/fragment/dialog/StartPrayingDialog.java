/*
 * Shows one prayer request as a popup and runs a countdown on a custom clock view before the
 * prayer counts as done. onCreateView binds the views and wires clicks. onActivityCreated loads
 * the request from the local database by the id in the arguments. onStart sizes the popup and
 * fills in the texts. A click on the clock or the start button registers a finish listener and
 * starts the clock animation; the finish callback records the prayer remotely, locally and for
 * rewards, then sets praying_complete. onDestroy reads that flag to choose between the success
 * follow-ups and logging a cancel.
 */
package com.ixvelix.prayer.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sessionm.api.SessionM;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

public class StartPrayingDialog extends DialogFragment implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, ICheckCatTitleRequest {

    /**
     * Public, and written only by onCheckTitle when a caller reports the checked title.
     */
    public String title_checked_item;
    private final Lo Lo = new Lo(this);

    /**
     * Set true once, in onTimerFinished. It keeps that callback's work from running twice and
     * tells onDestroy whether to run the success follow-ups or track a cancel.
     */
    private boolean praying_complete = false;

    private ImageView avatar;
    private TextView name, sub_title;
    private Button btn_start_praying, btn_cancel, btn_done;
    private ProgressBar progress_bar;
    private ImageButton btn_close;
    private TimerImageView timer_clock;
    private TextView text_timer;

    private ImageView img_blackjack;
    private RelativeLayout wrap_blackjack;
    private ImageView img_dealer;
    private RelativeLayout wrap_dealer;
    private ImageView img_deck;
    private RelativeLayout wrap_deck;
    private ImageView img_double;
    private RelativeLayout wrap_double;
    private ImageView img_split;
    private RelativeLayout wrap_split;

    private CountDownTimer timer;

    private ListView list_view;

    // data vars
    private OrisonItem item;

    public static StartPrayingDialog newInstance() {
        return new StartPrayingDialog();
    }

    private RelativeLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Lo.g("# onCreateView :  ");
        // attachToRoot is false because the DialogFragment attaches the returned view to its own
        // window.
        final View v = inflater.inflate(R.layout.activity_start_praing, container, false);

        content = (RelativeLayout) v.findViewById(R.id.content);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);

        timer_clock = (TimerImageView) v.findViewById(R.id.timer_clock);

        avatar = (ImageView) v.findViewById(R.id.avatar);
        name = (TextView) v.findViewById(R.id.name);
        sub_title = (TextView) v.findViewById(R.id.sub_title);

        text_timer = (TextView) v.findViewById(R.id.text_timer);

        btn_start_praying = (Button) v.findViewById(R.id.btn_start_praying);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        btn_done = (Button) v.findViewById(R.id.btn_done);

        btn_cancel.setOnClickListener(this);
        btn_start_praying.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        // The clock and the start button share one click branch, so tapping either starts the
        // countdown.
        timer_clock.setOnClickListener(this);

        // Sizing the clock waits for the first layout pass; onGlobalLayout unregisters this
        // listener as soon as it runs.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, so DBHelper is then asked for id 0.
            long orisonId = getArguments().getLong(Constants.DIALOG_AUTH_ITEM);
            item = DBHelper.getOrisonById(orisonId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Popup);
        m_dialog.setTitle(null);
        m_dialog.show();
        return m_dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Lo.g("# onStart :  ");

        // The popup is 93.3% of the display width wide and as tall as the display is wide. For
        // example, 1080 px gives a width of (int) 1007.64 = 1007 and a height of 1080.
        ViewGroup.MarginLayoutParams params_frame = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        params_frame.width = (int) (Utils.getDisplayW() * 0.933);
        params_frame.height = Utils.getDisplayW() * 1;
        content.setLayoutParams(params_frame);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Content behind the popup is dimmed to 70%; the flag must be added or dimAmount has no
        // effect.
        windowParams.dimAmount = 0.70f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        // This runs on every onStart, so the texts and avatar are filled again each time the
        // dialog comes back to the foreground.
        setValues();
    }

    private void setValues() {
        try {
            if (item == null) {
                dismiss();
            }

            name.setText(item.getUserName());
            sub_title.setText(String.format(getActivity().getString(R.string.request_text_template), item.getTitle()));

            // The button reads the start-praying template with the requester's name, upper-cased
            // in the default locale.
            btn_start_praying.setText(String.format(getActivity().getString(R.string.btn_title_start_praying_for), item.getUserName()).toUpperCase());

            // Picasso loads the avatar asynchronously and shows the placeholder until the image
            // arrives.
            Picasso.with(getActivity())
                    .load(item.getAvatar())
                    .placeholder(R.drawable.img_placeholder)
                    .into(avatar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Lo.g("# onClick :  ");
        switch (v.getId()) {
            case R.id.timer_clock:
            case R.id.btn_start_praying:
                // The clock is made unclickable so a second tap can't start another countdown;
                // startTimer hides the start button itself.
                timer_clock.setClickable(false);
                // The success event is tracked when the countdown starts, before it finishes.
                Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_PRAYER_SUCCESS, Constants.TRACKER_LB_PRAYER_SUCCESS);
                Utils.showToast(String.format(getActivity().getString(R.string.popup_praying_start), item.getUserName()));
                startTimer();
                break;

            case R.id.btn_cancel:
                // Cancel and Done both only dismiss; onDestroy decides what to report from
                // praying_complete.
                dismiss();
                break;
            case R.id.btn_done: {
                dismiss();
                break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a completed prayer this shows a toast, auto-posts the after-prayed message and posts
        // a ShowPrayDialogEvent carrying ShareType.Prayed with the requester's name and title.
        // Otherwise it tracks a cancel.
        if (praying_complete) {
            Utils.showToast(String.format(getActivity().getString(R.string.popup_praying_finished), item.getUserName()));
            Utils.autoPost(getActivity(), SharePresentation.getAfterPrayedMessage(getActivity(), item.getUserName()), false);
            EventBus.getDefault().post(new ShowPrayDialogEvent(ShareType.Prayed, item.getUserName(), item.getTitle()));
        } else {
            Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_PRAYER_CANCEL, Constants.TRACKER_LB_PRAYER_CANCEL);
        }
    }

    /**
     * Rewards at most two prayers per window, and the window starts at the first prayer rather
     * than at midnight. If the first prayer is at time T, it stores T and count 1 and logs the
     * first action. A second prayer before T plus 24 h moves the count to 2 and logs the second
     * action. Later prayers in that window log nothing.
     */
    private void setSessionMAction() {
        Lo.g("# setSessionMAction:");
        long time = Calendar.getInstance().getTimeInMillis();
        Lo.g("# time: " + time);
        Lo.g("# PRAYER_FIRST_TIME: " + ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME));
        Lo.g("# DIFF: " + (time - ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME)));
        Lo.g("# PRAYER_COUNT: " + ShPreferences.getInteger(ShPreferences.PRAYER_COUNT));

        // A stored 0 means no window yet. A gap of more than DateUtils.DAY_IN_MILLIS (86,400,000
        // ms) starts a new window.
        if (ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME) == 0 ||
                (time - ShPreferences.getLong(ShPreferences.PRAYER_FIRST_TIME)) > DateUtils.DAY_IN_MILLIS) {
            Lo.g("# if");
            ShPreferences.setLong(ShPreferences.PRAYER_FIRST_TIME, time);
            ShPreferences.putInteger(ShPreferences.PRAYER_COUNT, 1);
            SessionM.getInstance().logAction(Constants.SESSIONM_ACTION_PRAY);

        } else {
            if (ShPreferences.getInteger(ShPreferences.PRAYER_COUNT) == 1) {
                Lo.g("# else if");
                ShPreferences.putInteger(ShPreferences.PRAYER_COUNT, 2);
                SessionM.getInstance().logAction(Constants.SESSIONM_ACTION_PRAY_SECOND);
            }
        }

    }

    /**
     * Targets every installation whose user_id equals the request owner's id. The message is
     * filled from the current ParseUser's name field.
     */
    private void sendPush() {
        Lo.g("# sendPush: " + item.getUserId());
        ParseQuery<ParseInstallation> pQuery = ParseInstallation.getQuery();
        pQuery.whereEqualTo(Constants.PARSE_FIELD_USER_ID, item.getUserId());
        ParsePush parsePush = new ParsePush();
        parsePush.setMessage(String.format(getString(R.string.push_title_prayed), ParseUser.getCurrentUser().get(Constants.PARSE_FIELD_USER_NAME)));
        parsePush.setQuery(pQuery);
        parsePush.sendInBackground();
    }

    /**
     * Registers the tick and finish listener first, then swaps Cancel and Start for Done, and only
     * then starts the clock animation.
     */
    private void startTimer() {
        Lo.g("# startTimer ");
        timer_clock.addOnTimerChangedListener(new IOnTimerChanged() {
            @Override
            public void onTimerChanged(int val) {
                Lo.g(" # onTimerChanged: " + val);
                // A value of 10 gives "00:10" and a value of 7 gives "00:07".
                text_timer.setText(val == 10 ? "00:" + val : "00:0" + val);
            }

            @Override
            public void onTimerFinished() {
                Lo.g(" # onTimerFinished: ");

                // This guard makes the recording run once per dialog, even if the finish callback
                // fires again.
                if (!praying_complete) {
                    setSessionMAction();
                    incrementPrayedCount();
                    text_timer.setText("00:00");
                    // Enables Done, which startTimer has already made visible.
                    btn_done.setEnabled(true);
                    praying_complete = true;

                    // If the toast or the tracking throws, the error is printed and the completion
                    // state set above stays as it is.
                    try {
                        Utils.showToast(getActivity().getString(R.string.popup_praying_before_done));
                        TrackerHelper.getInstance().track(TrackerEvents.sendprayer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btn_cancel.setVisibility(View.GONE);
        btn_start_praying.setVisibility(View.GONE);
        btn_done.setVisibility(View.VISIBLE);

        timer_clock.startAnimation();
    }

    /**
     * Asks the addPrayed cloud function to record the prayer for this request's objectId, then
     * saves the id locally.
     */
    private void incrementPrayedCount() {
        Lo.g("# incrementPrayedCount: " + item.getObjectId());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(Constants.PARSE_FIELD_ORISON_ID, item.getObjectId());
        ParseCloud.callFunctionInBackground("addPrayed",
                hashMap,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, ParseException e) {
                        Lo.g("# saveInBackground e:  " + e);
                        // The result is ignored once the fragment is detached, so no UpdateEvent
                        // or toast comes from a closed dialog.
                        if (isAdded()) {
                            if (e == null) {
                                EventBus.getDefault().post(new UpdateEvent());
                            } else {
                                Utils.showDevToast(e.toString());
                            }
                        }
                    }
                });
        // The local save starts right after the cloud call is dispatched, without waiting for its
        // result, so it runs even when the cloud call later fails.
        DBHelper.savePrayedRequestIDAsync(item.getObjectId());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Lo.g("# onDismiss ");
        if (timer != null)
            timer.cancel();
        timer = null;

    }

    @Override
    public void onGlobalLayout() {
        Lo.g("# onGlobalLayout ");
        // The listener is removed first so this sizing runs once; a later layout pass would
        // otherwise call it again.
        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        RelativeLayout.LayoutParams params_timer_clock = (RelativeLayout.LayoutParams) timer_clock.getLayoutParams();
        // The clock is a square 42% of the display width on each side. For example, 1080 px gives
        // (int) 453.6 = 453.
        params_timer_clock.width = (int) (Utils.getDisplayW() * 0.42);
        params_timer_clock.height = params_timer_clock.width;
        timer_clock.setLayoutParams(params_timer_clock);
    }

    @Override
    public void onCheckTitle(String title) {
        Lo.g("# onCheckTitle " + title);
        // Only stores the title; nothing else happens here.
        title_checked_item = title;
    }
}
