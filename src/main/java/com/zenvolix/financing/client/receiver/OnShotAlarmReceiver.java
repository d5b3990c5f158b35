package com.zenvolix.financing.client.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvanex.android.licaiclient.R;

/**
 * One-shot alarm set by CalendarHelper.scheduleAlarm ten minutes before a live video starts. Shows
 * the video's "title" and "description" extras as a notification (id 0, the one the app clears
 * when it comes back to the front); tapping it opens the app.
 */
public class OnShotAlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "video_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Either extra may be null, in which case that line of the notification is empty.
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from Android O on; creating an existing one again on each alarm does not
        // add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT: every alarm reuses one PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // A fixed id, so a later alarm replaces an earlier notification instead of adding one.
        manager.notify(0, builder.build());
    }
}
