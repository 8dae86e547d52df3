/*
 * An Orison-type item saved through ActiveAndroid. It adds a prayedCount column, which starts at 0
 * until it is set.
 */
package com.ixvelix.prayer.data;

import com.activeandroid.annotation.Column;

public class OrisonItem extends BaseItem {
    @Column(name = "prayedCount")
    public int prayedCount = 0;

    @Override
    public ItemType getType() {
        return ItemType.Orison;
    }

    public int getPrayedCount() {
        return prayedCount;
    }

    public void setPrayedCount(int prayedCount) {
        this.prayedCount = prayedCount;
    }
}
