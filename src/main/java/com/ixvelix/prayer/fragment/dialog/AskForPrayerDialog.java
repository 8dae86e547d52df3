/*
 * Dialog that lets the user pick a prayer category and submit it as a prayer request. Each onStart
 * sizes the content to the display width, dims the background and fetches the category list from
 * Parse. The list is shown through an AskForPrayerAdapter that reports the checked title back
 * through onCheckTitle. The ask button sends that title to the "addOrison" cloud function. On
 * success it posts UpdateEvent, stores the time, dismisses the dialog, auto-posts a share message
 * and posts a ShowPrayDialogEvent; on failure the button is enabled again.
 */
package com.ixvelix.prayer.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.adapter.AskForPrayerAdapter;
import com.ixvelix.prayer.events.ShowPrayDialogEvent;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.ShareType;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.interfaces.ICheckCatTitleRequest;
import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;
import com.ixvelix.prayer.parser.PrayerCatParser;
import com.ixvelix.prayer.presentation.SharePresentation;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sessionm.api.SessionM;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Ask for Prayer
 */
public class AskForPrayerDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, ICheckCatTitleRequest {
    private final Lo Lo = new Lo(this);
    /**
     * Title of the category last checked. It is null until one is checked, and the ask button
     * sends nothing until then.
     */
    public String title_checked_item;
    private Button btn_cancel;
    private Button btn_ask_for_prayer;
    private ListView list_view;
    private RelativeLayout content;
    private ProgressBar progress_bar;
    private RelativeLayout wrap_double;
    private ImageView img_double;
    private RelativeLayout wrap_dealer;
    private RelativeLayout wrap_blackjack;
    private ImageView img_blackjack;
    private RelativeLayout wrap_split;
    private ImageView img_split;
    private RelativeLayout wrap_deck;
    private ImageView img_deck;
    private ImageView img_dealer;
    private ImageButton btn_close;

    public static AskForPrayerDialog newInstance() {
        return new AskForPrayerDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dialog_ask_for_praying, container, false);
        // content is the view that onStart resizes and that onGlobalLayout refers to.
        content = (RelativeLayout) v.findViewById(R.id.content);
        list_view = (ListView) v.findViewById(R.id.list_view);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        btn_ask_for_prayer = (Button) v.findViewById(R.id.btn_ask_for_prayer);
        btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        // set listeners
        btn_cancel.setOnClickListener(this);
        btn_ask_for_prayer.setOnClickListener(this);
        setData();
        return v;
    }

    private void setData() {
        Lo.g("# setData: ");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Popup);
        m_dialog.setTitle(null);
        m_dialog.show();
        return m_dialog;
    }

    /**
     * Load Cat list
     */
    private void loadPrayerCatList() {
        // Fetches the objects of the category class in the background; the progress bar stays
        // visible until the results arrive.
        ParseQuery<ParseObject> query_models = ParseQuery.getQuery(Constants.PRAYER_CATEGORY);
        query_models.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> modelsList, ParseException e) {
                Lo.g("# findInBackground e:  " + e + " /modelsList:  " + new Gson().toJson(modelsList));
                // The callback can arrive after the dialog has been dismissed or detached, and
                // then getString and the views could not be used, so nothing happens in that case.
                if (isAdded()) {
                    if (e == null) {
                        // The parsed categories go into the PrayerCatParser instance before the
                        // adapter is created and attached to the list.
                        PrayerCatParser.getInstance().parseData(modelsList);
                        // success
                        AskForPrayerAdapter adapter = new AskForPrayerAdapter();
                        // This dialog listens for checks, so title_checked_item is set once the
                        // user picks a category.
                        adapter.setOnCheckTitleListener(AskForPrayerDialog.this);
                        list_view.setAdapter(adapter);
                        // The progress bar is hidden only on success; on error the whole dialog is
                        // closed instead.
                        progress_bar.setVisibility(View.GONE);
                    } else {
                        // On error the user is told, and the dialog closes, to be opened again.
                        Utils.showDevToast("Error response");
                        Utils.showToast(getString(R.string.popup_try_again));
                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Lo.g("# onClick: " + v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Disabled at once so that repeated taps before dismissal record no second cancel
                // event.
                btn_cancel.setClickable(false);
                Utils.setTracker(Constants.TRACKER_CAT_SCREEN_VIEW, Constants.TRACKER_ACTION_REQUEST_CANCEL, Constants.TRACKER_LB_REQUEST_CANCEL);
                dismiss();
                break;
            case R.id.btn_ask_for_prayer:
                if (title_checked_item == null) {
                    break;
                }
                // Disabled to block duplicate submissions while the cloud call runs; only the
                // failure path enables it again.
                btn_ask_for_prayer.setClickable(false);
                saveRequest();
                break;
        }
    }

    private void saveRequest() {
        Lo.g("# saveRequest " + title_checked_item);
        // The cloud function gets one argument: the checked title under the key "orisonTitle".
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orisonTitle", title_checked_item);
        ParseCloud.callFunctionInBackground("addOrison", hashMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, com.parse.ParseException e) {
                Lo.g("# saveInBackground e:  " + e);
                if (isAdded()) {
                    // A failure tells the user and leaves the dialog open, so that the request can be
                    // sent again.
                    if (e != null) {
                        Utils.showDevToast(e.toString());
                        Utils.showToast(getString(R.string.popup_try_again));
                        btn_ask_for_prayer.setClickable(true);
                        return;
                    }
                    // Lets a resumed RequestsFragment reload with withoutSync false, so the new
                    // request appears.
                    EventBus.getDefault().post(new UpdateEvent());
                    // Stores the creation time of this request.
                    Utils.setCreatePray(System.currentTimeMillis());
                    progress_bar.setVisibility(View.GONE);
                    Utils.showToast(getString(R.string.popup_prayer_requested));
                    SessionM.getInstance().logAction(Constants.SESSIONM_ACTION_REQUEST_PRAYER);
                    dismiss();
                    // Sharing, the share dialog event and tracking happen only on success, after
                    // dismiss has been called.
                    // auto post
                    Utils.autoPost(getActivity(),SharePresentation.getNewPrayedMessage(getActivity(),title_checked_item),true);
                    // Matching the constructor order (shareType, requester, health), the requester
                    // gets the user's name field and health gets the checked category title.
                    EventBus.getDefault().post(new ShowPrayDialogEvent(ShareType.NewPray,ParseUser.getCurrentUser().getString(Constants.PARSE_FIELD_USER_NAME),title_checked_item));
                    // track
                    TrackerHelper.getInstance().track(TrackerEvents.requestprayer);
                }
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself on its first call, so it runs at most once per registration.
        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onCheckTitle(String title) {
        Lo.g("# onCheckTitle " + title);
        // The last checked title wins. Nothing sets it back to null, so once a category is checked
        // the ask button always sends.
        title_checked_item = title;
    }

    @Override
    public void onStart() {
        // This runs on every start, so the dialog is resized and dimmed and the categories are
        // fetched again each time it starts.
        super.onStart();
        ViewGroup.MarginLayoutParams params_frame = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // Worked example: on a display 1080 px wide, 1080 × 0.933 = 1007.64, which the int cast
        // truncates to 1007 px.
        params_frame.width = (int) (Utils.getDisplayW() * 0.933);
        params_frame.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(params_frame);
        // set attributes
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // A 70% dim behind the dialog; the dim amount only takes effect with FLAG_DIM_BEHIND set.
        windowParams.dimAmount = 0.70f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        // init
        loadPrayerCatList();
    }
}
