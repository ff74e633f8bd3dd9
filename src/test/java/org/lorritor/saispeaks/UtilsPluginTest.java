/*
 * Robolectric tests of the utility calls: the app config store and log, directories, launch data,
 * sharing, package info and audio recording. Each test sets up a fresh MainActivity, whose
 * configureFlutterEngine attaches UtilsPlugin, and sends calls with DartSide.send. send idles the
 * main looper, so the reply is already in place when it returns. In one test DeviceRecorder
 * replaces Robolectric's MediaRecorder shadow so that prepare and stop fail the way they do on a
 * device.
 */
package org.lorritor.saispeaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lorritor.saispeaks.DartSide.send;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorritor.saispeaks.DartSide.Reply;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startAttachesThePluginAndUnknownMethodsReplyNotImplemented() throws Exception {
        // A true reply from setAppConfig shows that the plugin is attached to the channel; an
        // unknown method gets notImplemented.
        assertEquals(Boolean.TRUE, send(activity, "setAppConfig", "{name: 'a', value: 'b'}").value);
        assertTrue(send(activity, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void directories() throws Exception {
        assertEquals(activity.getCacheDir().getPath(), send(activity, "getTemporaryDirectory", null).value);
        String documents = (String) send(activity, "getApplicationDocumentsDirectory", null).value;
        // Only existence as a directory is checked, not a fixed path.
        assertTrue(new File(documents).isDirectory());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                send(activity, "getStorageDirectory", null).value);
    }

    @Test
    public void shortcutDataIsTheLaunchIntentsData() throws Exception {
        // The default launch intent has no data, so the reply is null.
        assertNull(send(activity, "getShortcutData", null).value);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/talk/7"));
        // A second activity launched with a VIEW intent replies with that intent's data as a
        // string.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("https://example.org/talk/7", send(launched, "getShortcutData", null).value);
    }

    @Test
    public void appConfigStore() throws Exception {
        send(activity, "setAppConfig", "{name: 'a', value: '1'}");
        send(activity, "setAppConfig", "{name: 'b', value: '2'}");
        assertEquals("1", send(activity, "getAppConfig", "{name: 'a'}").value);
        // An unset name gives null, not an error.
        assertNull(send(activity, "getAppConfig", "{name: 'missing'}").value);
        assertEquals(Map.of("a", "1", "b", "2"), send(activity, "getAllAppConfig", null).value);
        send(activity, "removeAppConfig", "{name: 'a'}");
        assertNull(send(activity, "getAppConfig", "{name: 'a'}").value);

        // The log is kept in the same store under os.app.log, so clearAllAppConfig removes it too,
        // and the map that follows is empty.
        UtilsPlugin.appendAppLog("line");
        assertEquals(Boolean.TRUE, send(activity, "clearAllAppConfig", null).value);
        assertEquals(Map.of(), send(activity, "getAllAppConfig", null).value);
    }

    @Test
    public void appLogAddsLinesAndAttachClearsIt() throws Exception {
        UtilsPlugin.appendAppLog("first");
        UtilsPlugin.appendAppLog("second");
        // Each append adds "\n" and then the line, so "first" and "second" give "\nfirst\nsecond".
        assertEquals("\nfirst\nsecond", send(activity, "getAppConfig", "{name: 'os.app.log'}").value);

        // Setting up another activity attaches the plugin again, and that attach empties the log.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(send(restarted, "getAppConfig", "{name: 'os.app.log'}").value);
    }

    @Test
    public void shareTextAlone() throws Exception {
        assertEquals(Boolean.TRUE, send(activity, "share", "{text: 'hello', subject: 'hi'}").value);
        // The started activity is a chooser; the send intent itself sits in its EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shared.getType());
    }

    @Test
    public void shareCopiesAFileOutsideExternalStorageAndSharesOneInsideInPlace() throws Exception {
        // A file in internal storage is copied to externalCacheDir/share and shared under the
        // provider's "share" path.
        File internal = new File(activity.getFilesDir(), "note.txt");
        Files.write(internal.toPath(), "note".getBytes());
        send(activity, "share", new JSONObject().put("filePath", internal.getPath()).put("mimeType", "text/plain").toString());
        File copy = new File(activity.getExternalCacheDir(), "share/note.txt");
        assertEquals("note", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(Uri.parse("content://org.lorritor.saispeaks/share/note.txt"), streamOfNextShare());

        // A file under external storage is shared in place under the "external" path; the earlier
        // copy in the share folder is gone after this share.
        File external = new File(Environment.getExternalStorageDirectory(), "talk.mp3");
        Files.write(external.toPath(), "mp3".getBytes());
        send(activity, "share", new JSONObject().put("filePath", external.getPath()).toString());
        assertFalse(copy.exists());
        assertEquals(Uri.parse("content://org.lorritor.saispeaks/external/talk.mp3"), streamOfNextShare());
    }

    @Test
    public void aFailedShareRepliesShareError() throws Exception {
        // Sharing a file that does not exist replies with the SS_SHARE_ERROR code rather than
        // throwing.
        File missing = new File(activity.getFilesDir(), "missing.txt");
        Reply reply = send(activity, "share", new JSONObject().put("filePath", missing.getPath()).toString());
        assertEquals("SS_SHARE_ERROR", reply.errorCode);
    }

    private Uri streamOfNextShare() {
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return shared.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void packageInfo() throws Exception {
        // The name, version and build number come from the test build's package; systemVersion is
        // only checked for presence.
        Map<?, ?> info = (Map<?, ?>) send(activity, "getPackageInfo", null).value;
        assertEquals("Talks", info.get("appName"));
        assertEquals("org.lorritor.saispeaks", info.get("packageName"));
        assertEquals("1.0.0", info.get("version"));
        assertEquals("1", info.get("buildNumber"));
        assertTrue(info.containsKey("systemVersion"));
    }

    @Test
    public void recordAudioStartStatusStop() throws Exception {
        String file = new File(activity.getCacheDir(), "take.m4a").getPath();
        Map<?, ?> started = (Map<?, ?>) send(activity, "recordAudio", new JSONObject().put("action", "start").put("file", file).toString()).value;
        assertEquals(true, started.get("status"));
        assertEquals(file, started.get("fileName"));
        // The 20 ms sleep guarantees that the duration reported by stop is at least 20.
        Thread.sleep(20);

        Map<?, ?> stopped = (Map<?, ?>) send(activity, "recordAudio", "{action: 'stop'}").value;
        assertEquals(false, stopped.get("status"));
        assertEquals(file, stopped.get("fileName"));
        assertTrue((Long) stopped.get("duration") >= 20);

        // After stop, status resets to an empty file name and a duration of 0L.
        Map<?, ?> idle = (Map<?, ?>) send(activity, "recordAudio", "{action: 'status'}").value;
        assertEquals(Map.of("status", false, "fileName", "", "duration", 0L), idle);
    }

    /** Fails as a device does: prepare on an unwritable file, and stop when not recording. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Holds the shadow constructed most recently, so a test can check the recorder's state
         * after the plugin is done with it.
         */
        static DeviceRecorder last;

        public DeviceRecorder() {
            last = this;
        }

        @Implementation
        protected void prepare() {
            // Prepare fails with an IOException when the output file's folder does not exist, as
            // it does on a device.
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                DeviceRecorder.<RuntimeException>raise(new IOException(getOutputPath()));
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Stop outside recording throws, as on a device, instead of quietly doing nothing.
            if (getState() != STATE_RECORDING) throw new IllegalStateException("stop failed");
            super.stop();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable checked) throws T {
            // T is inferred as RuntimeException at the call, so the compiler accepts throwing a
            // checked IOException with no throws clause; the cast is erased, and the IOException
            // propagates unchanged.
            throw (T) checked;
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void recordAudioStartThatCannotPrepareRepliesAnErrorAndFreesTheRecorder() throws Exception {
        // The "missing" folder does not exist, so DeviceRecorder's prepare throws. The call
        // replies SS_RECORD_ERROR, the recorder ends released, and status reports not recording.
        String file = new File(activity.getCacheDir(), "missing/take.m4a").getPath();
        Reply started = send(activity, "recordAudio", new JSONObject().put("action", "start").put("file", file).toString());
        assertEquals("SS_RECORD_ERROR", started.errorCode);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.last.getState());
        Map<?, ?> idle = (Map<?, ?>) send(activity, "recordAudio", "{action: 'status'}").value;
        assertEquals(false, idle.get("status"));
    }

    @Test
    public void recordAudioPermissionsAndUnknownActions() throws Exception {
        // The reply is true and no permission request is started.
        assertEquals(true, send(activity, "recordAudio", "{action: 'hasPermissions'}").value);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(send(activity, "recordAudio", "{action: 'pause'}").notImplemented);
    }
}
