/*
 * Callback pair reporting a changing timer value and its end.
 */
package com.ixvelix.prayer.interfaces;

public interface IOnTimerChanged {

    public void onTimerChanged(int time);

    public void onTimerFinished();
}
