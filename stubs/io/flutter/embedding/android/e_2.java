// Stand-in for the Flutter activity (the embedding is served by no registry): on create it makes
// the engine and hands it to configureFlutterEngine, which the app's activity overrides.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.b_2;

public class e_2 extends Activity {
    private b_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new b_2();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(b_2 flutterEngine) {
    }

    public b_2 getFlutterEngine() {
        return engine;
    }
}
