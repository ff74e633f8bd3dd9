/*
 * Posts and cancels one ongoing notification on the "audio" channel when the Dart side asks.
 * attach must run before execute, because execute takes its context and the class that a tap
 * reopens from the stored activity. show builds through NotificationScheduler.builder, so its tap
 * intent gets that method's channel-keyed request code.
 */
package org.lorritor.saispeaks.audio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorritor.saispeaks.NotificationScheduler;

/**
 * Shows and hides the app's one audio notification. Its tap brings the app's activity to the front.
 */
public class AudioHandler {
    /**
     * Differs from NotificationScheduler's id 1, so the audio and signup notifications never
     * replace each other.
     */
    static final int NOTIFICATION_ID = 2;

    private FlutterActivity activity;

    public void attach(FlutterActivity activity, FlutterEngine engine) {
        this.activity = activity;
    }

    /** "show" posts or replaces the notification from args[0]'s "title" and "text"; "hide" cancels it. */
    public void execute(String action, JSONArray args, MethodChannel.Result result) throws JSONException {
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        switch (action) {
            case "show":
                JSONObject options = args.getJSONObject(0);
                // Reopens the attached activity's own class; REORDER_TO_FRONT brings a running
                // instance forward instead of starting a second one.
                Intent open = new Intent(context, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The fixed id makes a second show replace the first. A missing "title" gives an
                // empty string through optString, while a missing "text" stays null and leaves the
                // text unset.
                manager.notify(NOTIFICATION_ID, NotificationScheduler.builder(context, "audio", "Audio", open)
                        .setSmallIcon(android.R.drawable.ic_media_play)
                        .setContentTitle(options.optString("title"))
                        .setContentText(options.optString("text", null))
                        .setOngoing(true)
                        .build());
                result.success(Boolean.TRUE);
                break;
            case "hide":
                manager.cancel(NOTIFICATION_ID);
                result.success(Boolean.TRUE);
                break;
            default:
                result.notImplemented();
        }
    }
}
