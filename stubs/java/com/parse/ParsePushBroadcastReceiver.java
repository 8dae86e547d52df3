// Stand-in for the Parse SDK's push receiver: a received push becomes a notification whose tap
// opens the activity set through PushService.
package com.parse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    public static final String KEY_PUSH_DATA = "com.parse.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
            onPushReceive(context, intent);
        } else if (ACTION_PUSH_OPEN.equals(intent.getAction())) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushReceive(Context context, Intent intent) {
        Notification notification = getNotification(context, intent);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify((int) System.currentTimeMillis(), notification);
        }
    }

    protected void onPushOpen(Context context, Intent intent) {
        // The push's uri field is not read here; the Parse SDK opens that uri when one is given.
        Intent open = PushService.defaultCallback != null
                ? new Intent(context, PushService.defaultCallback)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(open.putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }

    protected Notification getNotification(Context context, Intent intent) {
        String alert;
        try {
            alert = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA)).getString("alert");
        } catch (Exception e) {
            return null;
        }
        Intent open = new Intent(ACTION_PUSH_OPEN).setPackage(context.getPackageName()).putExtras(intent);
        // The title is always the app label here; the Parse SDK uses the push's title field when
        // present.
        return new Notification.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(getLargeIcon(context, intent))
                .setContentIntent(PendingIntent.getBroadcast(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
    }
}
