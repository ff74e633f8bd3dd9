// Stand-in for the Flutter engine's BinaryMessenger (the engine is served by no registry): it takes
// a call that the Dart side sends on a channel name to the handler set for that name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** As in the engine: no handler replies notImplemented, a thrown RuntimeException an error. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException ex) {
            result.error("error", ex.getMessage(), null);
        }
    }
}
