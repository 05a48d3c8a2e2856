// Stand-in for the registrant that the Flutter tool generates (the engine is not rebuilt here).
// The app uses no Flutter plugins, so it registers none.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity registry) {
    }
}
