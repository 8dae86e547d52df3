/*
 * Holds the static data-access helpers. The first set stores items in three ActiveAndroid tables,
 * one per item type. saveData replaces the tables' contents, and getFullData, getOrisonById,
 * removeItem and clearAllData read or delete them. The second set keeps a record of which requests
 * the current Parse user has prayed for, held in the Parse local datastore.
 * savePrayedRequestIDAsync pins a record for a request, and
 * checkIfCurrentUserPrayedForRequestWithID counts the matching records.
 */
package com.ixvelix.prayer.db;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ixvelix.prayer.GlobalApplication;
import com.ixvelix.prayer.data.BaseItem;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.ItemType;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.data.PrayedItem;
import com.ixvelix.prayer.data.ThanksItem;
import com.ixvelix.prayer.helper.Lo;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    // index - quick find by key
    private static final String PrayerRequestDataStoreRequestIDIndexName = "requestID";
    /**
     * These are the Parse class name and field keys for a prayed-request record. The save and
     * check methods must use the same keys for lookups to match.
     */
    private static final String PrayerRequestDataStoreUserIDIndexName = "userID";
    private static final String PrayerRequestDataStoreTableName = "PrayedRequests";

    private static final Lo logger = new Lo(GlobalApplication.context);


    /**
     * Replaces all stored items: the three tables are emptied, and then each given item is saved.
     * An empty list just clears the tables and returns true. If any step throws, the transaction
     * is not marked successful, so endTransaction in finally rolls back to the previous contents
     * and false is returned.
     */
    public static boolean saveData(ArrayList<BaseItem> items) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(PrayedItem.class).execute();
            new Delete().from(OrisonItem.class).execute();
            new Delete().from(ThanksItem.class).execute();

            for (BaseItem item : items) {
                item.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            logger.ge(e.getLocalizedMessage());
            return false;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    /**
     * Reads all three tables into one list. The order is grouped as prayed items, then thanks,
     * then orisons, with no sorting by date or any other field.
     */
    public static ArrayList<IBaseItem> getFullData() {
        List<PrayedItem> prayedItems = new Select().from(PrayedItem.class).execute();
        List<ThanksItem> thanksItems = new Select().from(ThanksItem.class).execute();
        List<OrisonItem> orisonItems = new Select().from(OrisonItem.class).execute();

        ArrayList<IBaseItem> items = new ArrayList<>();
        items.addAll(prayedItems);
        items.addAll(thanksItems);
        items.addAll(orisonItems);

        return items;
    }

    /**
     * The lookup uses the local ActiveAndroid row Id, not the Parse object id string.
     */
    public static OrisonItem getOrisonById(long orisonId) {
        return new Select().from(OrisonItem.class).where("Id = ?", orisonId).executeSingle();
    }

    /**
     * Only the local datastore is searched, so only requests pinned on this device count. The
     * result is false when nobody is logged in or when the query throws a ParseException.
     */
    public static boolean checkIfCurrentUserPrayedForRequestWithID(String prayedRequestID) {

        boolean isPraied = false;

        try {

            if ( ParseUser.getCurrentUser() != null) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery( PrayerRequestDataStoreTableName );
                query.whereEqualTo(PrayerRequestDataStoreRequestIDIndexName, prayedRequestID);
                query.whereEqualTo(PrayerRequestDataStoreUserIDIndexName, ParseUser.getCurrentUser().getObjectId());
                query.fromLocalDatastore();
                // Any count above zero means at least one matching record exists, so duplicate
                // pins still give true.
                isPraied = (query.count() == 0) ? false : true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isPraied;
    }


    /**
     * Nothing is stored, and no error is reported, when there is no logged-in user or the user's
     * object id is empty.
     */
    public static void savePrayedRequestIDAsync(String prayedRequestID) {
        if (ParseUser.getCurrentUser() != null && !TextUtils.isEmpty(ParseUser.getCurrentUser().getObjectId())) {
            try {
                ParseObject prayedRequest = new ParseObject(PrayerRequestDataStoreTableName);
                prayedRequest.put(PrayerRequestDataStoreRequestIDIndexName, prayedRequestID);
                prayedRequest.put(PrayerRequestDataStoreUserIDIndexName, ParseUser.getCurrentUser().getObjectId());
                // The pin runs in the background, so this method returns before the record is
                // stored locally.
                prayedRequest.pinInBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only Thanks and Praied items are deleted. An Orison item passed here is left in the
     * database.
     */
    public static void removeItem(BaseItem item) {
        if (item.getType() == ItemType.Thanks) {
            BaseItem.delete(ThanksItem.class, item.getId());
        } else if (item.getType() == ItemType.Praied) {
            BaseItem.delete(PrayedItem.class, item.getId());
        }
    }

    /**
     * Empties the same three tables as saveData, but without a transaction, so each delete commits
     * on its own.
     */
    public static void clearAllData() {
        new Delete().from(PrayedItem.class).execute();
        new Delete().from(OrisonItem.class).execute();
        new Delete().from(ThanksItem.class).execute();
    }
}
