/*
 * The item kinds; each item class returns one of these from getType.
 */
package com.ixvelix.prayer.data;

public enum ItemType {
    Orison,
    Praied,
    Thanks
}
