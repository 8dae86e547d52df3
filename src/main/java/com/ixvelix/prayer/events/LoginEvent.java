/*
 * Declares an empty event class that has no fields, constructors or methods.
 */
package com.ixvelix.prayer.events;

public class LoginEvent {
}
