/*
 * Extends the Parse push receiver: every callback runs the Parse default first, then passes the
 * intent to Lo.g. A push that carries extras posts an UpdateEvent on the default EventBus.
 * Notifications use the launcher icon as their large icon, and all of this app's notifications are
 * cleared before each new one is built.
 */
package com.ixvelix.prayer.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.events.UpdateEvent;
import com.ixvelix.prayer.helper.Lo;
import com.parse.ParsePushBroadcastReceiver;

import de.greenrobot.event.EventBus;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    public final Lo Lo = new Lo(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so Parse's own dispatch happens before this logging.
        super.onReceive(context, intent);
        Lo.g("# onReceive:  " + intent);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        super.onPushReceive(context, intent);
        Lo.g("# onPushReceive:  " + intent);

        // A push with no extras posts no UpdateEvent.
        if (intent.getExtras() != null) {
            Lo.g("# getExtras:  " + intent.getExtras());
            EventBus.getDefault().post(new UpdateEvent());
        }
    }


    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        // The large icon ignores the push content and is always the launcher icon.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
        Lo.g("# onPushOpen:  " + intent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Lo.g("# getNotification:  " + intent);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification this app has posted, not only earlier pushes, before
        // Parse builds the new one.
        notifyMgr.cancelAll();
        return super.getNotification(context, intent);
    }

}
