/*
 * Completes a download call to Flutter. Success logs, sets status 1 and refreshes widgets; an
 * error only sets status 1, so the status is reset either way and widgets refresh only on success.
 */
package app.flutter;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

class DownloadCallback implements MethodChannel.Result {
    final Context context;

    DownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(Object flutterResponse) {

        AppHelper.log("MyApp", "C_SYNC: Back in Java from download");

        AppHelper.setStatus(context, 1);
        AppHelper.refreshWidgets(context);

    }

    @Override
    public void error(String errorCode, String errorMessage,
                      Object errorDetails) {
        AppHelper.setStatus(context, 1);
    }

    @Override
    public void notImplemented() {
    }
}
