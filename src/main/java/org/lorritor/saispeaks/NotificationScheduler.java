package org.lorritor.saispeaks;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Schedules the signup notification with an inexact alarm, and, as the receiver of that alarm,
 * posts it. Its tap opens MainActivity with the "link" as the intent's data.
 */
public class NotificationScheduler extends BroadcastReceiver {
    static final int NOTIFICATION_ID = 1;

    /** Reads "title", "text", "delay" (seconds from now) and "link" from the call's "args" map. */
    public static void schedule(Context context, MethodCall call, MethodChannel.Result result) {
        Map<String, Object> args = call.argument("args");
        long delay = ((Number) args.get("delay")).longValue();

        Intent intent = new Intent(context, NotificationScheduler.class)
                .putExtra("title", (String) args.get("title"))
                .putExtra("text", (String) args.get("text"))
                .putExtra("link", (String) args.get("link"));
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, alarm);

        result.success(Boolean.TRUE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String link = intent.getStringExtra("link");
        if (link != null) {
            open.setData(Uri.parse(link));
        }

        Notification notification = builder(context, "signup", "Signup", open)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, notification);
    }

    /**
     * A builder on its own channel (Android 8 and later) whose tap starts the given intent. The
     * channel's id is also the tap's request code, so each channel keeps its own tap intent.
     */
    public static Notification.Builder builder(Context context, String channelId, String channelName, Intent tap) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(
                            channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentIntent(PendingIntent.getActivity(context, channelId.hashCode(), tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
