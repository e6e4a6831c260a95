/*
 * Completes a reset call to Flutter. A non-null reply is logged and sets status 0, while a null
 * reply, an error or a missing method leaves the status unchanged.
 */
package app.flutter;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

class ResetCallback implements MethodChannel.Result {
    final Context context;

    ResetCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(Object flutterResponse) {

        if (flutterResponse != null) {
            AppHelper.log("MyApp", "Back in Java:");

            AppHelper.setStatus(context, 0);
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
