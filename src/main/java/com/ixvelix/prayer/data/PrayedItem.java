/*
 * A Praied-type item saved through ActiveAndroid. It stores an extra string in its orisonId
 * column.
 */
package com.ixvelix.prayer.data;

import com.activeandroid.annotation.Column;

public class PrayedItem extends BaseItem {
    @Column(name = "orisonId")
    public String orisonId;

    @Override
    public ItemType getType() {
        return ItemType.Praied;
    }

    public String getOrisonId() {
        return orisonId;
    }

    public void setOrisonId(String orisonId) {
        this.orisonId = orisonId;
    }
}
