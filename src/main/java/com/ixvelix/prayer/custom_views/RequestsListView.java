/*
 * Keeps the list from reacting to touches while a refresh is in progress: setRefreshing sets the
 * flag, and dispatchTouchEvent checks it for every touch event.
 */
package com.ixvelix.prayer.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class RequestsListView extends ListView {

    public RequestsListView(Context context) {
        super(context);
    }

    public RequestsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean is_refreshing = false;

    /**
     * Callers must set this back to false when the refresh ends, or the list stays unresponsive to
     * touch.
     */
    public void setRefreshing(boolean flag) {
        is_refreshing = flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // while refreshing, touches are cancelled and consumed
        if (is_refreshing) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            // The cancelled event still goes to the list so it can drop a press or scroll that
            // began before refreshing started.
            super.dispatchTouchEvent(ev);
            result = true;
        } else result = super.dispatchTouchEvent(ev);
        return result;
    }

}
