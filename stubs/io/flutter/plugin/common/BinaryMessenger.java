// Stand-in for the Flutter engine's messenger. Each engine keeps the Java handlers of its channels;
// the handlers standing for the Dart side are one set, by channel name, as one Dart program
// answers every engine. A call into Dart is answered later on the main thread, as Flutter does.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private static final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();

    /** Sets (or with null removes) the handler standing for the Dart side of a channel. */
    public static void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    /** A call from the Dart side: reaches the Java handler of the channel, else notImplemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        // The handler runs at once on the calling thread instead of being posted to the main
        // thread.
        dispatch(platformHandlers.get(channel), call, result);
    }

    void callDart(String channel, MethodCall call, MethodChannel.Result result) {
        new Handler(Looper.getMainLooper()).post(() -> dispatch(dartHandlers.get(channel), call, result));
    }

    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call,
                                 MethodChannel.Result result) {
        // Exceptions from the handler propagate here, where Flutter answers them with an error
        // reply.
        if (handler != null) handler.onMethodCall(call, result);
        else if (result != null) result.notImplemented();
    }
}
