/*
 * Android activity that runs Flutter content, adding nothing to FlutterActivity's inherited
 * behavior.
 */
package me.brimetec.nophone;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}
