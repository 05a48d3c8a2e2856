// Stand-in for the Flutter engine's MethodChannel (the engine is not rebuilt here): it hands its
// handler to the messenger under the channel's name.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel {
    private final FlutterView messenger;
    private final String name;

    public MethodChannel(FlutterView messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
