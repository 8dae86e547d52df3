/*
 * Shows the prayer feed of request, prayed and thanks items in a list with pull-to-refresh and
 * swipe-to-dismiss. Every load goes through loader 0. updatePrayersList starts or restarts it
 * unless a load is already running, onCreateLoader builds a FullDataLoader with the current
 * withoutSync flag, and onLoadFinished fills the adapter and restores the scroll position.
 * EventBus UpdateEvent and SyncFinished trigger reloads with withoutSync false or true, but only
 * while the fragment is between onResume and onPause. Taps are handled by item type: a request
 * opens the pray screen or the sign-in dialog, a prayed item sends thanks, and a thanks item is
 * dismissed.
 */
package com.ixvelix.prayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.activity.StartPraingActivity;
import com.ixvelix.prayer.adapter.OrisonAdapter;
import com.ixvelix.prayer.custom_views.RequestsListView;
import com.ixvelix.prayer.data.BaseItem;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.ItemType;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.data.PrayedItem;
import com.ixvelix.prayer.data.ThanksItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.events.SyncFinished;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.fragment.dialog.AuthDialog;
import com.ixvelix.prayer.helper.Constants;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.helper.NetworkHelper;
import com.ixvelix.prayer.helper.Utils;
import com.ixvelix.prayer.listener.SwipeDismissListViewTouchListener;
import com.ixvelix.prayer.loaders.FullDataLoader;
import com.ixvelix.prayer.network.TrackerEvents;
import com.ixvelix.prayer.network.TrackerHelper;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RequestsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<IBaseItem>>,
        ListView.OnItemClickListener {

    private final Lo Lo = new Lo(this);
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read only when onCreateLoader runs. It starts false, and only a SyncFinished event sets it
     * true; a pull refresh or an UpdateEvent resets it to false.
     */
    private boolean withoutSync = false;
    private RequestsListView listView;
    /**
     * Scroll state saved before each reload and restored once the new data is in, so the list
     * keeps its position across refreshes.
     */
    private Parcelable listState;

    private static final String LIST_STATE = "list_state";

    public RequestsFragment() {
    }

    public static RequestsFragment newInstance() {
        return new RequestsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requests, container, false);
        /////////////////////////////////
        // initializing
        listView = (RequestsListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Create a ListView-specific touch listener. ListViews are given special treatment because
        // by default they handle touches for their list items... i.e. they're in charge of drawing
        // the pressed state (the list selector), handling list item clicks, etc.
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            // Returns false for Orison and Thanks items, so only the other types,
                            // such as Praied, can be swiped away.
                            @Override
                            public boolean canDismiss(int position) {
                                OrisonAdapter adapter = (OrisonAdapter) listView.getAdapter();
                                // requests and thanks can't be swiped away
                                return !(adapter.getItem(position).getType() == ItemType.Orison || adapter.getItem(position).getType() == ItemType.Thanks);
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                OrisonAdapter adapter = (OrisonAdapter) listView.getAdapter();
                                // Positions come in reverse sorted order, so removing the highest
                                // index first leaves the lower indexes still pointing at the right
                                // rows later in the loop.
                                for (int position : reverseSortedPositions) {
                                    if (adapter.getItem(position).getType() == ItemType.Praied) {
                                        // A swiped prayed entry is also removed on the server,
                                        // with no callback supplied, so a failure there goes
                                        // unreported.
                                        NetworkHelper.callRemovePrayedFunction(adapter.getItem(position).getObjectId(), null);
                                    }
                                    // The item is fetched from the adapter again for each call, so
                                    // it must be deleted from the database before the adapter
                                    // removes it from this position.
                                    DBHelper.removeItem((BaseItem) adapter.getItem(position));
                                    adapter.remove(adapter.getItem(position));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
        listView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        listView.setOnScrollListener(touchListener.makeScrollListener());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TrackerHelper.getInstance().track(TrackerEvents.viewprayers);
        // First load; withoutSync is still false here.
        updatePrayersList();
    }

    @Override
    public void onRefresh() {
        // A manual pull always reloads with withoutSync false.
        withoutSync = false;
        updatePrayersList();
    }

    private void updatePrayersList() {
        // is_refreshing blocks overlapping reloads. A request made while a load runs is dropped
        // rather than queued, so a flag set in that window only takes effect on the next reload.
        if (!listView.is_refreshing) {
            Lo.g("# updatePrayersList:  ");
            listView.setRefreshing(true);
            listState = listView.onSaveInstanceState();
            mSwipeRefreshLayout.measure(Utils.getDisplayW(), Utils.getDisplayW()); //(displayW,displayW)
            mSwipeRefreshLayout.setRefreshing(true);
            // Loader id 0 is the only loader. initLoader creates it on first use, and
            // restartLoader later discards the old one and calls onCreateLoader again, so each
            // reload builds a new FullDataLoader with the flag's current value.
            Loader loader = getLoaderManager().getLoader(0);
            if (loader == null) {
                getLoaderManager().initLoader(0, null, this);
            } else {
                getLoaderManager().restartLoader(0, null, this);
            }
        }
    }

    @Override
    public Loader<ArrayList<IBaseItem>> onCreateLoader(int id, Bundle args) {
        // The flag is captured into the loader at creation, so later changes to withoutSync do not
        // affect a load already running.
        return new FullDataLoader(getActivity(), withoutSync);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<IBaseItem>> loader, ArrayList<IBaseItem> data) {
        // The first result creates the adapter; later results go into the same adapter through
        // updateData, which the swipe and click handlers then read back from the list.
        OrisonAdapter adapter = (OrisonAdapter) listView.getAdapter();
        if (adapter == null) {
            listView.setAdapter(new OrisonAdapter(getActivity(), data));
        } else {
            adapter.updateData(data);
        }
        // Clearing is_refreshing lets updatePrayersList run again. The saved state is restored
        // after the data swap so the position applies to the new rows.
        listView.setRefreshing(false);
        if (listState != null)
            listView.onRestoreInstanceState(listState);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<IBaseItem>> loader) {
    }

    /**
     * Handles a tap on a list item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrisonAdapter adapter = (OrisonAdapter) parent.getAdapter();
        IBaseItem item = adapter.getItem(position);
        if (item.getType() == ItemType.Orison) {//prayer requests
            // A signed-out user gets a toast and the sign-in dialog, which carries this request's
            // local id and the pray flag.
            if (!Utils.isLinked(getActivity())) {
                Utils.showToast(getActivity().getString(R.string.popup_no_signin_make_prayer));
                showAuthPrayDialog((OrisonItem) item);
                Utils.setTracker(Constants.TRACKER_CAT_LOGIN, Constants.TRACKER_ACTION_LOGIN_PRAYING, Constants.TRACKER_LB_LOGIN);
            } else {
                // When Utils.isAllow returns false, the tap does nothing at all.
                if (Utils.isAllow()) {
                    if (isMyselfRequest(item)) { // If this my request
                        Utils.showToast(getActivity().getString(R.string.popup_click_myself_request));
                    } else if (!DBHelper.checkIfCurrentUserPrayedForRequestWithID(item.getObjectId())) { // We can pray for this request
                        showPrayDialog((OrisonItem) item);
                        TrackerHelper.getInstance().track(TrackerEvents.viewprayerrequest);
                    } else { // If already pray for this
                        Utils.showToast(getActivity().getString(R.string.popup_click_twice_request));
                    }
                }
            }
        } else if (item.getType() == ItemType.Praied) {//Send a Thank
            if (Utils.isAllow()) {
                final PrayedItem prayedItem = (PrayedItem) item;
                // Thanks are sent asynchronously, but the item is removed from the database and
                // the adapter right away, before the server answers. On failure the row is already
                // gone and only a toast with the error is shown.
                NetworkHelper.callThanksFunction(prayedItem.getOrisonId(), prayedItem.getUserId(), new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, com.parse.ParseException e) {
                        if (e == null) {
                            Utils.showToast(getActivity().getString(R.string.popup_click_thanks_request, prayedItem.getUserName()));
                            TrackerHelper.getInstance().track(TrackerEvents.sendThanks);
                        } else {
                            Utils.showToast(e.getLocalizedMessage());
                        }
                    }
                });
                DBHelper.removeItem(prayedItem);
                adapter.remove(prayedItem);
            }
        } else if (item.getType() == ItemType.Thanks) {
            if (Utils.isAllow()) {
                final ThanksItem thanksItem = (ThanksItem) item;
                // Tapping a thanks item dismisses it: it is removed on the server with no
                // callback, then from the local database and the adapter.
                NetworkHelper.callRemoveThanksFunction(thanksItem.getObjectId(), null);
                DBHelper.removeItem(thanksItem);
                adapter.remove(thanksItem);
            }
        }
    }

    /**
     * Whether the item was created by the current user.
     */
    public boolean isMyselfRequest(IBaseItem item) {
        // Compares the item's owner id with the signed-in Parse user's object id. It needs a
        // current user and a non-null item user id, which holds here because it is only called
        // after the linked check.
        return item.getUserId().equals(ParseUser.getCurrentUser().getObjectId());
    }

    private void showPrayDialog(OrisonItem item) {
        // The pray screen receives the local row id under the DIALOG_AUTH_ITEM key and the server
        // id under "objectId".
        Intent intent = new Intent(getActivity(), StartPraingActivity.class);
        intent.putExtra(Constants.DIALOG_AUTH_ITEM, item.getId());
        intent.putExtra("objectId", item.getObjectId());
        startActivity(intent);
    }

    private void showAuthPrayDialog(OrisonItem item) {
        AuthDialog dialog = AuthDialog.newInstance();
        Bundle bn = new Bundle();
        bn.putString(Constants.DIALOG_AUTH_FLAG, Constants.DIALOG_AUTH_FLAG_PRAY);
        // The sign-in dialog gets the local row id, not the server objectId.
        bn.putLong(Constants.DIALOG_AUTH_ITEM, item.getId());
        dialog.setArguments(bn);
        dialog.show(getActivity().getSupportFragmentManager(), "AuthDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while the fragment is paused are lost
        // and trigger no reload.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A newly saved request triggers a reload with withoutSync false.
     */
    public void onEventMainThread(UpdateEvent event) {
        withoutSync = false;
        updatePrayersList();
    }

    public void onEventMainThread(SyncFinished event) {
        // A finished sync triggers a reload with withoutSync true.
        withoutSync = true;
        updatePrayersList();
    }
}
