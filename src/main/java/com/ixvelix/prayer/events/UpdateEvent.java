/*
 * Empty event that AskForPrayerDialog posts after a request is saved.
 */
package com.ixvelix.prayer.events;

public class UpdateEvent {
}
