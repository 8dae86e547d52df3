/*
 * A Thanks-type item that adds no columns beyond BaseItem.
 */
package com.ixvelix.prayer.data;

public class ThanksItem extends BaseItem {
    @Override
    public ItemType getType() {
        return ItemType.Thanks;
    }
}
