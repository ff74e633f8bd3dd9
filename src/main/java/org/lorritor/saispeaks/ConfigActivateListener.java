/*
 * Final step of the remote-config refresh: after activation finishes, successfully or not, it logs
 * the outcome, copies every remote key starting with the requested prefix into the map held by its
 * ConfigRefreshListener, and sends that map as the reply to the original Flutter call.
 */
package org.lorritor.saispeaks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Set;

class ConfigActivateListener implements OnCompleteListener<Boolean> {
    final ConfigRefreshListener refreshListener;

    ConfigActivateListener(ConfigRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onComplete(@androidx.annotation.NonNull Task<Boolean> task) {
        if (!task.isSuccessful()) {
            if(task.getException() != null) {
                UtilsPlugin.logMessage("Error activating Config: " + task.getException().getMessage());
                task.getException().printStackTrace();
            }

        } else {
            UtilsPlugin.logMessage("Config loaded & activated");
        }

        // The prefix comes from the call's "domain" argument; a null or empty value falls back to
        // "sai_speaks", so keys such as "sai_speaks_title" are collected.
        String configDomain = refreshListener.call.argument("domain");
        if (configDomain == null || configDomain.length() == 0) {
            configDomain = "sai_speaks";
        }

        Set<String> fetchedKeys = refreshListener.remoteConfig.getKeysByPrefix(configDomain);

        for (String key : fetchedKeys) {
            refreshListener.configMap.put(key, refreshListener.remoteConfig.getString(key));
        }

        refreshListener.result.success(refreshListener.configMap);
    }
}
