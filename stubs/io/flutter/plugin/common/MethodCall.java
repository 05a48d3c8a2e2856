// Stand-in for the Flutter engine's MethodCall (the engine is not rebuilt here): the name of a
// method that the Dart side calls.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
