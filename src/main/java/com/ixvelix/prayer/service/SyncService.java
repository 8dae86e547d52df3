package com.ixvelix.prayer.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixvelix.prayer.data.BaseItem;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.db.DBHelper;
import com.ixvelix.prayer.events.SyncFinished;
import com.ixvelix.prayer.helper.Lo;
import com.ixvelix.prayer.parser.RequestsParser;
import com.parse.ParseCloud;
import com.parse.ParseException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Делает синхронизацюю клиентских данных
 */
public class SyncService extends IntentService {
    private final Lo log = new Lo(this);

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            // This is a blocking call, which is acceptable on the IntentService worker thread. A
            // ParseException skips the save.
            // The cloud function's result is cast to a map. Only ParseException is caught, so a
            // different result type ends the sync with no SyncFinished.
            HashMap resObj = (HashMap) ParseCloud.callFunction("getFullData", map);
            ArrayList<IBaseItem> parsedItems = RequestsParser.getInstance().parseFullData(resObj);

            ArrayList<BaseItem> items = new ArrayList<>();
            for (IBaseItem parsedItem : parsedItems) {
                // Every parsed item must be a BaseItem for this cast to hold.
                items.add((BaseItem) parsedItem);
            }

            DBHelper.saveData(items);


            EventBus.getDefault().post(new SyncFinished());
        } catch (ParseException e) {
            e.printStackTrace();

            // Listeners get SyncFinished on both outcomes, and this form carries the Parse error
            // code and message.
            EventBus.getDefault().post(new SyncFinished(e.getCode(), e.getLocalizedMessage()));
        }
    }
}
