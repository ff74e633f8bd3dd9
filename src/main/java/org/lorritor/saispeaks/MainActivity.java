package org.lorritor.saispeaks;

import android.content.Intent;

import io.flutter.embedding.android.e_2;
import io.flutter.embedding.engine.b_2;

/**
 * The launcher activity. It attaches UtilsPlugin once the engine is ready, and hands a new intent
 * (a notification tap) to sendClickedNotification.
 */
public class MainActivity extends e_2 {
    @Override
    public void configureFlutterEngine(b_2 flutterEngine) {
        new UtilsPlugin().attachToEngine(this, flutterEngine, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UtilsPlugin.sendClickedNotification(intent);
    }
}
