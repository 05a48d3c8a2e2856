// Stand-in for the Flutter engine's embedding activity (the engine, a renderer and host, is not
// rebuilt here). It opens and shows an empty Flutter view in place of the Dart UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FlutterView(this));
    }
}
