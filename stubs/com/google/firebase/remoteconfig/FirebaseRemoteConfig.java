// Stand-in for Firebase Remote Config (its servers and Play services can't be had here). The
// server's replacement is a JSON object file named by the system property "remoteconfig.file":
// fetch reads it, activate makes what was fetched active. Tasks are real play-services-tasks ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private boolean fetchedIsActive = true;
    private long lastFetchMillis;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Sets the defaults. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultValues) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Fails as offline without a server file; within the interval keeps the last fetch. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(null);
        }
        String path = System.getProperty("remoteconfig.file");
        try {
            if (path == null) {
                throw new IllegalStateException("No remote config server (remoteconfig.file) is set");
            }
            JSONObject values = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
            Map<String, String> read = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                read.put(key, values.getString(key));
            }
            fetched = read;
            fetchedIsActive = false;
            lastFetchMillis = now;
            return Tasks.forResult(null);
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }

    /** Makes the fetched values active; the result tells whether any were activated. */
    public Task<Boolean> activate() {
        if (fetchedIsActive) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        fetchedIsActive = true;
        return Tasks.forResult(true);
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new HashSet<>();
        for (String key : active.keySet()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        for (String key : defaults.keySet()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys;
    }

    /** The key's value: active, else default, else "". */
    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
