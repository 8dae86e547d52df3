package com.ixvelix.prayer.helper;

import android.util.Log;

/**
 * Logger tagged with its owner's class name: g logs debug, ge errors.
 */
public class Lo {

    private static final String TAG = "Lo";

    private final String tag;

    public Lo(Object owner) {
        tag = owner == null ? TAG : owner.getClass().getSimpleName();
    }

    public void g(String msg) {
        Log.d(tag, msg);
    }

    public void ge(String msg) {
        Log.e(tag, msg);
    }

    public static void gg(Object o) {
        Log.e(TAG, String.valueOf(o), o instanceof Throwable ? (Throwable) o : null);
    }
}
