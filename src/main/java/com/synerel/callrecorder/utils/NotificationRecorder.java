package com.synerel.callrecorder.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.synerel.callrecorder.MainActivity;
import com.synerel.callrecorder.R;
import com.synerel.callrecorder.service.RecordService;

/**
 * Both states are posted under RecordService.RECORDING_NOTIFICATION_ID, so the recording and
 * stopped notifications replace each other instead of stacking.
 */
public class NotificationRecorder {

    /**
     * This is true while the last notification posted was the recording one. It is static, so it
     * is shared process-wide and starts false in a new process.
     */
    public static boolean RECORDING_STATUS = false;

    /**
     * A true status posts an ongoing notification the user can't swipe away. A false status posts
     * one that clears on tap and opens MainActivity. A null status throws on unboxing.
     */
    public static void updateNotification(Context context, Boolean status) {
        RECORDING_STATUS = status;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);

        if (status) {
            int icon = R.drawable.ic_notiff_recording;
            CharSequence tickerText = context.getString(R.string.app_name);
            long when = System.currentTimeMillis();

            Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon)
                    .setTicker(tickerText).setWhen(when);
            builder.setOngoing(true);

            CharSequence contentTitle = context.getString(R.string.app_name);
            CharSequence contentText = context.getString(R.string.notification_content_recording);
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, 0);

            Notification notification = builder.setContentTitle(contentTitle)
                    .setContentText(contentText).setContentIntent(contentIntent).build();
            mNotificationManager.notify(RecordService.RECORDING_NOTIFICATION_ID,
                    notification);
        } else {
            int icon = R.drawable.ic_notiff_stop;
            CharSequence tickerText = context.getString(R.string.app_name);
            long when = System.currentTimeMillis();

            Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon)
                    .setTicker(tickerText).setWhen(when);
            builder.setAutoCancel(true);

            CharSequence contentTitle = context.getString(R.string.app_name);
            CharSequence contentText = context.getString(R.string.stop_recording);


            // These flags reuse an existing MainActivity instead of stacking another one.
            // FLAG_UPDATE_CURRENT refreshes the extras of a pending intent already held under
            // request code 0.
            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifyIntent.putExtra("name", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = builder.setContentTitle(contentTitle)
                    .setContentText(contentText).setContentIntent(pendingIntent).build();

            mNotificationManager.notify(RecordService.RECORDING_NOTIFICATION_ID,
                    notification);
        }
    }

    public static void removeNotification(Context context, boolean isStopRecording) {
        // A call that is not a stop only cancels when no recording is flagged, so it never removes
        // an active recording notification.
        if(isStopRecording || !RECORDING_STATUS) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(RecordService.RECORDING_NOTIFICATION_ID);
            RECORDING_STATUS = false;
        }
    }
}
