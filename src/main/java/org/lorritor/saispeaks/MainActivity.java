package org.lorritor.saispeaks;

import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher activity. It attaches UtilsPlugin once the engine is ready, and hands a new intent
 * (a notification tap) to sendClickedNotification.
 */
public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        new UtilsPlugin().attachToEngine(this, flutterEngine, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UtilsPlugin.sendClickedNotification(intent);
    }
}
