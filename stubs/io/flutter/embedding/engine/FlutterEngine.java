// Stand-in for the Flutter engine (served by no registry): it only holds the messenger that
// carries the Dart side's calls.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();

    /** The engine's messenger. */
    public BinaryMessenger getDartExecutor() {
        return messenger;
    }
}
