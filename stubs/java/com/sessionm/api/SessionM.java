// Stand-in for the SessionM rewards SDK (a rewards service: not rebuilt). It takes the activity
// lifecycle calls and records the actions logged, for the rewards portal to count.
package com.sessionm.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SessionM {
    private static final SessionM INSTANCE = new SessionM();
    private final List<String> actions = new ArrayList<>();

    public static SessionM getInstance() {
        return INSTANCE;
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public synchronized void logAction(String action) {
        actions.add(action);
    }

    /** The actions logged so far, oldest first. */
    public synchronized List<String> getLoggedActions() {
        return new ArrayList<>(actions);
    }
}
