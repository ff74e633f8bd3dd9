/*
 * Answers calls from Dart on one method channel by routing each method name to a private handler.
 * attachToEngine must come first: it stores the activity and the static preferences that the
 * handlers read, attaches the shared audioHandler and clears the persisted app log. Handlers reply
 * through the Result they receive, either at once or from a Firebase task callback;
 * refreshRemoteConfig hands its Result to the two config listeners, and getClickedNotificationData
 * parks its Result until sendClickedNotification answers it. Recording state lives in three
 * instance fields that recordAudio and stopRecording keep in step, while sharing stages files in a
 * cache subfolder before passing a content URI to other apps.
 */
package org.lorritor.saispeaks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorritor.saispeaks.audio.AudioHandler;

/**
 * Native side of the "org.lorritor.saispeaks/utils" method channel. prefs and audioHandler are
 * static and shared by every instance. prefs stays null until attachToEngine runs, so the config
 * methods need it to have run first.
 */
public class UtilsPlugin {
    public static SharedPreferences prefs;
    /**
     * Created once at class load and shared by every instance; attachToEngine re-attaches it to
     * each new activity and engine.
     */
    public static final AudioHandler audioHandler = new AudioHandler();

    ArrayList<AudioTrack> audioTracks = new ArrayList<>();
    /**
     * Pending reply of the latest getClickedNotificationData call. Each such call replaces it, and
     * sendClickedNotification answers it once and clears it.
     */
    public static MethodChannel.Result clickedNotificationResult;

    /**
     * Recording state: recorder is non-null only while a recording runs, and recordFilePath and
     * recordStartTime describe that recording. stopRecording returns all three to null, "" and
     * null together.
     */
    private MediaRecorder recorder = null;
    private String recordFilePath = "";
    private Date recordStartTime = null;

    /**
     * Set by attachToEngine; every handler that needs a context, intent, package manager or
     * permission reads it, so such a call before attach fails with a NullPointerException.
     */
    private FlutterActivity activity;

    private void getApplicationDocumentsDirectory(
            @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Replies with the app-private data directory from Flutter's PathUtils; the call's
        // arguments are not read.
        result.success(
                PathUtils.getDataDirectory(activity.getApplicationContext()));
    }

    private File getShareDirectory() {
        // A "share" subfolder of the external cache directory. shareContent clears it before every
        // file share and copyToShareDirectory recreates it; FileProvider.getUriForFile only
        // accepts files under paths the provider is configured for, so this location must stay
        // covered.
        return new File(activity.getExternalCacheDir(), "share");
    }

    /**
     * Always replies with a two-element list split from the token at ':'. "a:b" gives ["a","b"]
     * and "a:b:c" gives ["a","b"]. A token without ':' gives [token, ""] because slot 0 is set
     * before tokenParts[1] throws. A failed task gives ["",""].
     */
    private void getFirebaseToken(
            @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        List<String> rsp = new ArrayList<>();
                        rsp.add("");
                        rsp.add("");

                        if (!task.isSuccessful()) {
                            appendAppLog("Fetching FCM registration token failed: " + task.getException());
                            logMessage("Fetching FCM registration token failed");
                            logValue(task.getException());
                        } else {
                            String fcmToken = task.getResult();
                            try {
                                String[] tokenParts = fcmToken.split(":");
                                rsp.set(0, tokenParts[0]);
                                rsp.set(1, tokenParts[1]);
                            } catch (Exception ex) {
                                appendAppLog("Exception while fetching Firebase Token: " + ex.getMessage());
                            }
                        }

                        result.success(rsp);
                    }
                });
    }

    /**
     * Collects app and device details into a map of strings. name, model and localizedModel all
     * hold the same manufacturer-plus-model text; systemVersion joins the SDK level and the
     * incremental build id, e.g. SDK 33 with build 1234 gives "33 - 1234"; uid is the device's
     * ANDROID_ID.
     */
    private void getPackageInfo(
            @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {

            Context context = activity.getApplicationContext();

            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);

            Map<String, String> data = new HashMap<String, String>();

            data.put("appName",
                    info.applicationInfo.loadLabel(manager).toString());
            data.put("packageName", context.getPackageName());
            data.put("version", info.versionName);
            data.put("buildNumber", String.valueOf(info.versionCode));
            data.put("name", Build.MANUFACTURER + " " + Build.MODEL);
            data.put("systemName", Build.DEVICE);
            data.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT) + " - " + Build.VERSION.INCREMENTAL);
            data.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            data.put("localizedModel", Build.MANUFACTURER + " " + Build.MODEL);
            data.put("uid", android.provider.Settings.Secure.getString(activity.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID));

            result.success(data);
        } catch (PackageManager.NameNotFoundException e) {
            // Only reachable if the app cannot look up its own package; the error carries the
            // exception message.
            result.error("Name not found", e.getMessage(), null);
        }
    }

    private void getRemoteConfig(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Reads the currently active value only, with no fetch, so it reflects the last activate
        // completed through refreshRemoteConfig; an unknown key gives the library's default string
        // value.
        String key = call.argument("name");

        FirebaseRemoteConfig remoteConfig =
                FirebaseRemoteConfig.getInstance();

        result.success(remoteConfig.getString(key));
    }

    private void getShortcutData(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // The data URI of the activity's current intent, e.g. the one that launched it from a
        // shortcut, or null when that intent carries none.
        String rsp = activity.getIntent().getDataString();

        result.success(rsp);
    }

    private void getStorageDirectory(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Root of shared external storage, not an app-specific folder.
        result.success(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private void getTemporaryDirectory(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // App-internal cache directory, which the system may clear when space runs low.
        result.success(activity.getApplicationContext().getCacheDir().getPath());
    }

    public static final void logValue(Object value) {
        // Accepts any object, including exceptions, and logs a fixed placeholder for null instead
        // of throwing.
        String message = value != null ? value.toString() : "Message is null";

        Log.d("saispeaks", message);
    }

    public static final void logMessage(String message) {
        Log.d("saispeaks", message);
    }

    public static void sendClickedNotification(Intent intent) {
        // Called with an intent that may carry notification data. Without a waiting call, or when
        // the intent has no data string, nothing happens and a waiting call stays pending for a
        // later intent.
        if (clickedNotificationResult != null && intent.getDataString() != null) {
            clickedNotificationResult.success(intent.getDataString());
            clickedNotificationResult = null;
        }
    }

    /**
     * Actions are "status", "stop", "start" and "hasPermissions"; anything else replies
     * notImplemented. The map is filled before the action runs. "stop" therefore reports the file
     * and duration of the recording it just ended. Duration is in milliseconds, e.g. started
     * 10:00:00.000 and queried 10:00:05.250 gives 5250; it is 0 when idle. A "start" whose
     * recorder can't be prepared replies SS_RECORD_ERROR and leaves the state idle.
     */
    private void recordAudio(
            @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String action = call.argument("action");

        Map<String, Object> rsp = new HashMap<>();
        rsp.put("status", recorder != null);
        rsp.put("fileName", recordFilePath);
        rsp.put("duration", recordStartTime != null ? Calendar.getInstance()
                .getTime().getTime() - recordStartTime.getTime() : 0);

        switch (action) {
            case "status":
                break;
            case "stop":
                stopRecording();
                rsp.put("status", false);
                break;
            case "start":
                // Ends any recording already in progress first, so its recorder releases the
                // microphone before a new MediaRecorder is created.
                stopRecording();
                recordFilePath = call.argument("file");
                // Recorded before prepare; if prepare fails, stopRecording clears it again so
                // status reports idle.
                recordStartTime = Calendar.getInstance().getTime();

                recorder = new MediaRecorder();

                // MediaRecorder requires this order: audio source, then output format, then output
                // file and encoder, then prepare and start; calling them out of order throws
                // IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(recordFilePath);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                try {
                    recorder.prepare();
                } catch (java.io.IOException e) {
                    logValue(e);
                    // Resets the fields set above and releases the unprepared recorder; the Result
                    // gets the error, and the return skips the success reply at the end.
                    stopRecording();
                    result.error("SS_RECORD_ERROR", e.getMessage(), null);

                    return;
                }

                recorder.start();

                // Overrides the pre-action snapshot so the reply names the new file and reports
                // recording; duration keeps the value measured before the restart.
                rsp.put("fileName", recordFilePath);
                rsp.put("status", true);

                break;
            case "hasPermissions":
                Context context = activity.getApplicationContext();

                boolean hasPermission = (PackageManager.PERMISSION_GRANTED ==
                        context.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, context.getPackageName()));

                // When missing, the system request dialog is opened with request code 0, but the
                // reply is sent right away with false; the dialog's outcome is not passed back
                // through this call.
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                }

                result.success(hasPermission);

                return;
            default:
                result.notImplemented();

                return;
        }

        result.success(rsp);
    }

    private void refreshRemoteConfig(
            @NonNull
            final MethodCall call,
            @NonNull
            final MethodChannel.Result result) {
        final FirebaseRemoteConfig remoteConfig =
                FirebaseRemoteConfig.getInstance();

        // Minimum fetch interval in seconds: while the cached config is younger than this, fetch
        // completes from the cache without contacting the server. The default 3600 is one hour; a
        // caller can pass a smaller "expiration", such as 0, to allow a fresh fetch sooner.
        int expiration = 3600;

        if (call.hasArgument("expiration")) {
            expiration = call.argument("expiration");
        }

        // The same map serves as defaults and later collects the fetched values
        final HashMap<String, Object> configMap = new HashMap<>();

        remoteConfig.setDefaultsAsync(configMap);

        // Control continues through fetch, ConfigRefreshListener, activate and
        // ConfigActivateListener, which copies the matching keys into configMap and sends the only
        // reply; this method returns without answering.
        remoteConfig.fetch(expiration)
                .addOnCompleteListener(new ConfigRefreshListener(this, remoteConfig, call, configMap, result));
    }

    private void removeAppConfig(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String key = call.argument("name");

        // commit writes synchronously; the reply is TRUE whatever commit returns, and removing an
        // absent key is not an error.
        prefs.edit().remove(key).commit();

        result.success(Boolean.TRUE);
    }

    private void scheduleSignupNotification(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        NotificationScheduler.schedule(activity.getApplicationContext(), call, result);
    }

    private void setAppConfig(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String key = call.argument("name");
        String value = call.argument("value");

        // Values are stored only as strings, and getAppConfig reads them back with getString. A
        // null "value" acts like a removal, as putString with null does.
        prefs.edit().putString(key, value).commit();

        result.success(Boolean.TRUE);
    }

    private void shareContent(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            String file = call.argument("filePath");
            String subject = call.argument("subject");
            String text = call.argument("text");
            String mimeType = call.argument("mimeType");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            if (text != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }

            if (subject != null) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            shareIntent.putExtra(Intent.EXTRA_TITLE, "Sharing from the Daily Discourses App");

            Intent chooserIntent = Intent.createChooser(shareIntent, null);

            if (file != null) {
                File sourceFile = new File(file);

                // Deletes the copy left by the previous share before staging a new one.
                clearShareDirectory();

                File shareFile = sourceFile;

                // Files already under external storage are shared in place; anything else, such as
                // a file in app-private storage, is first copied into the share directory.
                if (!isInExternalStorage(sourceFile)) {
                    // Copy File to share directory
                    shareFile = copyToShareDirectory(sourceFile);
                }

                Uri uri =
                        FileProvider.getUriForFile(activity,
                                activity.getPackageName(), shareFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                if (mimeType == null) {
                    mimeType = "*/*";
                }

                shareIntent.setType(mimeType);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Besides the read flag on shareIntent, each package that resolves the chooser
                // intent is granted read access to the URI explicitly.
                List<ResolveInfo> resInfoList =
                        activity.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                // Without a file, only text and subject are sent, typed as plain text.
                shareIntent.setType("text/plain");
            }

            activity.startActivity(chooserIntent);

            result.success(Boolean.TRUE);
        } catch (Exception ex) {
            // Any exception, e.g. getUriForFile rejecting a path or the copy failing, replies
            // SS_SHARE_ERROR with its message.
            result.error("SS_SHARE_ERROR", ex.getMessage(), ex);
        }
    }

    private void shortLink(@NonNull final MethodCall call,
                           @NonNull final MethodChannel.Result result) {
        // Arguments read: "link" as the target and as the Android and iOS fallback URL,
        // "uriPrefix", the two bundle ids, and "title", "description" and "imageUrl" for the
        // social preview.
        final DynamicLink.Builder builder =
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse(call.argument("link")))
                        .setDomainUriPrefix(call.argument("uriPrefix"))
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(call
                                .argument("androidBundle"))
                                .setFallbackUrl(Uri.parse(call.argument("link")))
                                .build())
                        .setIosParameters(new DynamicLink.IosParameters.Builder(call
                                .argument("iosBundle"))
                                .setFallbackUrl(Uri.parse(call.argument("link")))
                                .build())
                        .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                                .setSource("app").build())
                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(call.argument("title"))
                                .setDescription(call.argument("description"))
                                .setImageUrl(Uri.parse(call.argument("imageUrl"))).build());

        boolean shortenResults = call.argument("short");

        // With "short" true, the link service is asked for a short link and the reply comes later
        // from the callback; otherwise the long link is built locally and sent at once.
        if (shortenResults) {
            builder.buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            Object reply = "";

                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                reply = shortLink.toString();

                                try {
                                    if (task.getResult().getWarnings() != null) {
                                        for (int i = 0; i < task.getResult().getWarnings().size(); i++) {
                                            logMessage(task.getResult().getWarnings().get(i).getMessage());
                                        }
                                    }
                                } catch (Exception ex) {
                                    // code run if we got an error
                                    ex.printStackTrace();

                                    logMessage(ex.getMessage());
                                }
                            } else {
                                logMessage("Unable to generate Short link");

                                // An unsuccessful task still replies, falling back to the original
                                // long target link so the caller still gets a usable URL.
                                reply = call.argument("link");
                            }

                            result.success(reply);
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            logMessage("Unable to generate Short link. Got Exception");
                            logValue(e);
                        }
                    });
        } else {
            DynamicLink dynamicLink = builder.buildDynamicLink();
            String link = dynamicLink.getUri().toString();

            result.success(link);
        }
    }

    private void showAudioNotification(
            @NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String action = call.argument("action");

        HashMap args = call.argument("args");

        // The args map becomes one JSON object wrapped in a single-element array, e.g. {"id":1} is
        // passed as [{"id":1}].
        JSONObject jsonObject = new JSONObject(args);

        try {
            // The Result is passed along rather than answered here; if execute throws, the
            // exception is only printed and this method sends no reply.
            audioHandler.execute(
                    action, new JSONArray("[" + jsonObject.toString() + "]"), result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call when idle. The recorder is reset and released and the fields are reset even
     * when stop throws, so the microphone is freed and the state always reads idle afterwards.
     */
    private void stopRecording() {
        try {
            if(recorder != null) {
                try {
                    // stop throws a RuntimeException when no valid audio was captured, such as
                    // right after start; the finally block still resets and releases.
                    recorder.stop();
                } finally {
                    recorder.reset();
                    recorder.release();
                }
            }
        } catch (Exception ex) {
            logValue(ex);
        }

        recorder = null;
        recordStartTime = null;
        recordFilePath = "";
    }

    /**
     * Appends to one string preference, "os.app.log", which grows with every call until
     * attachToEngine or clearAllAppConfig removes it. Starting from no entry, logging "a" then "b"
     * stores "\na\nb". Before attach, prefs is null and the message only reaches logcat;
     * preference errors are swallowed.
     */
    public static void appendAppLog(String message) {
        logMessage(message);
        try {
            if (prefs != null) {

                String originalMesage = prefs.getString("os.app.log", "");

                prefs.edit().putString("os.app.log", (originalMesage + "\n" + message)).commit();
            }
        } catch (Exception ex) {
            // Doing nothing
        }
    }

    private void clearAllAppConfig(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Removes every key of the activity's preferences in one commit, the app log included, and
        // replies with commit's boolean.
        Set<String> keys = prefs.getAll().keySet();

        boolean updateSuccess = false;

        SharedPreferences.Editor editor = prefs.edit();

        for (String key : keys) {
            logMessage("Deleting value: " + key);

            editor.remove(key);
        }

        updateSuccess = editor.commit();

        result.success(updateSuccess);
    }

    private void clearShareDirectory() {
        // Only files directly inside are deleted, which matches the flat copies
        // copyToShareDirectory makes; the folder itself is removed too and is recreated on the
        // next copy.
        File shareDir = getShareDirectory();

        if (shareDir.exists()) {
            File[] files = shareDir.listFiles();

            for (File file : files) {
                file.delete();
            }

            shareDir.delete();
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        // Copies in 1024-byte chunks until read signals end of stream, and an existing dst is
        // overwritten. The nested finally blocks close the output before the input and still close
        // the input if opening the output fails.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private File copyToShareDirectory(File file) throws IOException {
        File shareDirectory = getShareDirectory();

        if (!shareDirectory.exists()) {
            shareDirectory.mkdirs();
        }

        // Keeps the source file name so receiving apps see it; shareContent clears the folder
        // first, so an earlier copy with that name is already gone.
        File shareFile = new File(shareDirectory, file.getName());

        copyFile(file, shareFile);

        return shareFile;
    }

    // Helper method to check if a file is in external storage
    private boolean isInExternalStorage(File file) {
        try {
            // Canonical paths resolve symlinks and "..", so two spellings of the same location
            // compare equal. An IOException or no storage root yields false, which makes
            // shareContent copy the file.
            String filePath = file.getCanonicalPath();
            File externalStorageDir = Environment.getExternalStorageDirectory();
            if (externalStorageDir != null) {
                return filePath.startsWith(externalStorageDir.getCanonicalPath());
            }
        } catch (IOException e) {
            // Ignore
        }
        return false;
    }

    private void getAllAppConfig(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Every stored entry with its stored type, including the os.app.log entry.
        Map<String, ?> allEntries = prefs.getAll();

        result.success(allEntries);
    }

    private void getAppConfig(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String key = call.argument("name");

        // null when the key is absent, which reaches Dart as null.
        String value = prefs.getString(key, null);

        result.success(value);
    }

    public void attachToEngine(
            FlutterActivity newActivity,
            @NonNull FlutterEngine flutterEngine,
            @NonNull Intent received) {
        // Must run before any channel call. A second attach replaces the activity and the static
        // prefs, and registers a handler on the engine passed in.
        activity = newActivity;

        // getPreferences uses a preferences file private to this activity's class, so every config
        // method reads and writes that file.
        prefs =
                activity.getPreferences(Context.MODE_PRIVATE);

        audioHandler.attach(newActivity, flutterEngine);

        new MethodChannel(
                flutterEngine.getDartExecutor(), "org.lorritor.saispeaks/utils")
                .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        switch (call.method) {
                            case "getTemporaryDirectory":
                                getTemporaryDirectory(call, result);
                                break;
                            case "getApplicationDocumentsDirectory":
                                getApplicationDocumentsDirectory(call, result);
                                break;
                            case "getStorageDirectory":
                                getStorageDirectory(call, result);
                                break;
                            case "getShortcutData":
                                getShortcutData(call, result);
                                break;
                            case "refreshRemoteConfig":
                                refreshRemoteConfig(call, result);
                                break;
                            case "getRemoteConfig":
                                getRemoteConfig(call, result);
                                break;
                            case "share":
                                shareContent(call, result);
                                break;
                            case "getPackageInfo":
                                getPackageInfo(call, result);
                                break;
                            case "showAudioNotification":
                                showAudioNotification(call, result);
                                break;
                            case "getClickedNotificationData":
                                // Parks the Result without replying; an earlier unanswered one is
                                // dropped and never gets a reply.
                                clickedNotificationResult = result;
                                break;
                            case "recordAudio":
                                recordAudio(call, result);
                                break;
                            case "setAppConfig":
                                setAppConfig(call, result);
                                break;
                            case "getAppConfig":
                                getAppConfig(call, result);
                                break;
                            case "getAllAppConfig":
                                getAllAppConfig(call, result);
                                break;
                            case "scheduleSignupNotification":
                                scheduleSignupNotification(call, result);
                                break;
                            case "removeAppConfig":
                                removeAppConfig(call, result);
                                break;
                            case "getFirebaseToken":
                                getFirebaseToken(call, result);
                                break;
                            case "clearAllAppConfig":
                                clearAllAppConfig(call, result);
                                break;
                            case "shortLink":
                                shortLink(call, result);
                                break;
                            default:
                                // Unknown method names are logged and answered with
                                // notImplemented.
                                logMessage("METHOD NOT IMPLEMENTED: " + call.method);
                                result.notImplemented();
                        }
                    }
                });

        // Runs on every attach, so the log only holds lines appended since the latest attach.
        prefs.edit().remove("os.app.log").commit();
    }
}
