package com.ixvelix.prayer.helper;

/**
 * Prayed goes with ShowPrayDialogEvent once a prayer countdown completes.
 */
public enum ShareType {
    NewPray,
    Prayed;
}
