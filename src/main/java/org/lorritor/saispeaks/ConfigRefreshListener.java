/*
 * Receives the result of a remote-config fetch started by UtilsPlugin.refreshRemoteConfig. Its
 * fields carry the config instance, the Flutter call, the map to fill and the pending Result, and
 * ConfigActivateListener reads them back through the reference passed to it. A failed fetch is
 * only written to the app log; activation runs in either case and the activate listener sends the
 * reply.
 */
package org.lorritor.saispeaks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

class ConfigRefreshListener implements OnCompleteListener<Void> {
    final FirebaseRemoteConfig remoteConfig;
    final MethodCall call;
    final HashMap configMap;
    final MethodChannel.Result result;
    final UtilsPlugin utilsPlugin;

    ConfigRefreshListener(
            UtilsPlugin utilsPlugin,
            FirebaseRemoteConfig remoteConfig,
            MethodCall call,
            HashMap configMap,
            MethodChannel.Result result) {
        this.utilsPlugin = utilsPlugin;
        this.remoteConfig = remoteConfig;
        this.call = call;
        this.configMap = configMap;
        this.result = result;
    }

    @Override
    public void onComplete(@androidx.annotation.NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            // Reporting is itself guarded, so an exception while logging still lets activation go
            // ahead.
            try {
                if (task.getException() != null) {
                    UtilsPlugin.appendAppLog("Error fetching config:");
                    UtilsPlugin.appendAppLog(task.getException().getMessage());
                    task.getException().printStackTrace();
                }
            } catch (Exception ex) {
                UtilsPlugin.appendAppLog(ex.getMessage());
                ex.printStackTrace();
            }
        }

        remoteConfig.activate()
                .addOnCompleteListener(new ConfigActivateListener(this)
                );
    }
}
