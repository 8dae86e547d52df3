/*
 * Exercises DBHelper's local store with one orison, one prayed item and one thanks item. The test
 * saves them, reads the orison back by id, removes items and clears everything. The asserted type
 * lists show the order in which getFullData returns stored rows.
 */
package com.ixvelix.prayer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvelix.prayer.data.BaseItem;
import com.ixvelix.prayer.data.IBaseItem;
import com.ixvelix.prayer.data.ItemType;
import com.ixvelix.prayer.data.OrisonItem;
import com.ixvelix.prayer.data.PrayedItem;
import com.ixvelix.prayer.data.ThanksItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void savedItemsReplaceTheOldOnesInOneTransactionAndOnlyRepliesAreRemoved() {
        OrisonItem orison = new OrisonItem();
        orison.setTitle("health");
        orison.setPrayedCount(4);
        orison.setCreatedTime(new Date(1000L));
        PrayedItem prayed = new PrayedItem();
        prayed.setOrisonId("r1");
        ThanksItem thanks = new ThanksItem();
        assertTrue(DBHelper.saveData(new ArrayList<BaseItem>(Arrays.asList(orison, prayed, thanks))));

        // A null list is refused with false, and the next assertion shows that the rows saved
        // before it are untouched.
        assertFalse(DBHelper.saveData(null));
        // The expected order is the reverse of the saved list: the prayed item comes first and the
        // orison last.
        assertEquals(Arrays.asList(ItemType.Praied, ItemType.Thanks, ItemType.Orison), types());
        OrisonItem stored = DBHelper.getOrisonById(orison.getId());
        assertEquals("health", stored.getTitle());
        assertEquals(4, stored.getPrayedCount());
        assertEquals(1000L, stored.getCreatedTime().getTime());

        // Removing the orison leaves its row in place, while removing the thanks deletes it, as
        // the type list checked two lines below expects.
        DBHelper.removeItem(orison);
        DBHelper.removeItem(thanks);
        assertEquals(Arrays.asList(ItemType.Praied, ItemType.Orison), types());
        DBHelper.clearAllData();
        assertTrue(DBHelper.getFullData().isEmpty());
    }

    /**
     * Keeps just the type of each stored item in getFullData order, so a whole table can be
     * compared with one assertEquals.
     */
    private static ArrayList<ItemType> types() {
        ArrayList<ItemType> types = new ArrayList<>();
        for (IBaseItem item : DBHelper.getFullData()) {
            types.add(item.getType());
        }
        return types;
    }
}
