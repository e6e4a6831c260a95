/*
 * Completes an upload call to Flutter; success and error both set status 9, with success also
 * logging, so the status advances whichever way the call ends.
 */
package app.flutter;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

class UploadCallback implements MethodChannel.Result {
    final Context context;

    UploadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(Object flutterResponse) {

        AppHelper.log("MyApp", "C_SYNC: Back from upload");

        AppHelper.setStatus(context, 9);

    }

    @Override
    public void error(String errorCode, String errorMessage,
                      Object errorDetails) {
        AppHelper.setStatus(context, 9);
    }

    @Override
    public void notImplemented() {
    }
}
