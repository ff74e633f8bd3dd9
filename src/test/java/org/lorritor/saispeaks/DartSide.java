package org.lorritor.saispeaks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The example that plays the Dart side (README): it starts MainActivity (-Ddata=URI gives the
 * launch intent's data), sends each call of the file -Dcalls=FILE, one JSON object a line, on
 * "org.lorritor.saispeaks/utils", lets the main looper run, and prints one line per call.
 * Left out of the plain test run by its name; the tests send their calls through send().
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    /** One call's reply, as the Dart side sees it. */
    static class Reply implements MethodChannel.Result {
        final String method;
        boolean replied;
        boolean notImplemented;
        Object value;
        String errorCode;
        String errorMessage;

        Reply(String method) {
            this.method = method;
        }

        /** As the engine does, a second reply to one call throws. */
        private void submit() {
            if (replied) throw new IllegalStateException("Reply already submitted");
            replied = true;
        }

        @Override
        public void success(Object result) {
            submit();
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            submit();
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            submit();
            notImplemented = true;
        }

        @Override
        public String toString() {
            if (!replied) return method + ": no reply";
            if (notImplemented) return method + ": notImplemented";
            if (errorCode != null) return method + ": error " + errorCode + ": " + errorMessage;
            return method + ": " + JSONObject.wrap(value);
        }
    }

    /** Sends a call whose arguments are JSON text (or null), then lets the main looper run. */
    static Reply send(MainActivity activity, String method, String jsonArguments) throws Exception {
        Reply reply = new Reply(method);
        Object arguments = jsonArguments == null ? null : toJava(new JSONTokener(jsonArguments).nextValue());
        activity.getFlutterEngine().getDartExecutor()
                .send("org.lorritor.saispeaks/utils", new MethodCall(method, arguments), reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** JSON objects and arrays become the HashMap and ArrayList that the engine's codec gives. */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("data") != null) {
            launch.setData(Uri.parse(System.getProperty("data")));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        List<Reply> replies = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) continue;
            JSONObject call = new JSONObject(line);
            Object arguments = call.opt("arguments");
            replies.add(send(activity, call.getString("method"), arguments == null ? null : arguments.toString()));
        }
        for (Reply reply : replies) {
            System.out.println(reply);
        }
    }
}
