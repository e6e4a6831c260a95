/*
 * Result handler that only logs when Flutter returns a non-null value; null replies, errors and
 * unimplemented methods are ignored.
 */
package app.flutter;

import io.flutter.plugin.common.MethodChannel;

/**
 * 仅在成功时记录日志的回调。
 */
class NoopCallback implements MethodChannel.Result {
    @Override
    public void success(Object flutterResponse) {
        if (flutterResponse != null) {
            AppHelper.log("MyApp", "Back in Java:");
        }
    }

    @Override
    public void error(String errorCode, String errorMessage,
                      Object errorDetails) {
        // 此处无动作。
    }

    @Override
    public void notImplemented() {
        // 此处无动作。
    }
}
