/*
 * Event with no state; the two-argument constructor discards its code and message.
 */
package com.ixvelix.prayer.events;

public class SyncFinished {
    public SyncFinished(int code, String localizedMessage) {
    }

    public SyncFinished() {
    }
}
