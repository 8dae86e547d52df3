// Stand-in for the Parse SDK (not served at the API the app calls; its server can't be had).
// initialize starts this device afresh against LocalServer, the in-process stand-in backend.
// Background work runs on one worker thread; callbacks come back on the main thread.
package com.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Parse {
    static Context context;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    interface Work<T> {
        T run() throws ParseException;
    }

    interface Done<T> {
        void done(T result, ParseException e);
    }

    public static void enableLocalDatastore(Context context) {
    }

    public static void initialize(Context context) {
        Parse.context = context.getApplicationContext();
        ParseUser.current = null;
        ParseInstallation.current = null;
        ParseConfig.current = null;
        LocalServer.reset();
    }

    static <T> void inBackground(final Work<T> work, final Done<T> done) {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            T result = null;
            ParseException error = null;
            try {
                result = work.run();
            } catch (ParseException e) {
                error = e;
            }
            if (done != null) {
                final T r = result;
                final ParseException e = error;
                main.post(() -> done.done(r, e));
            }
        });
    }
}
