/*
 * Loads the full item list from the local database in the background. It starts SyncService first
 * when a sync is wanted or the database is empty. Because onStartLoading always calls forceLoad,
 * every start reruns loadInBackground instead of reusing an earlier result.
 */
package com.ixvelix.prayer.loaders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.AsyncTaskLoader;

import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.service.SyncService;

import java.util.ArrayList;

public class FullDataLoader extends AsyncTaskLoader<ArrayList<IBaseItem>> {
    private final boolean withoutSync;

    public FullDataLoader(Context context, boolean withoutSync) {
        super(context);
        this.withoutSync = withoutSync;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public ArrayList<IBaseItem> loadInBackground() {

        // startService does not wait for the sync, so the list returned is what the database holds
        // at this moment.
        if (!this.withoutSync || DBHelper.getFullData().isEmpty()) {
            getContext().startService(new Intent(getContext(), SyncService.class));
        }

        return DBHelper.getFullData();
    }
}
