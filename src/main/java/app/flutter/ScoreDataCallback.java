/*
 * Completes a request to Flutter for score data. A non-null reply clears pending work on the
 * supplied handler, refreshes widgets and sets statuses 3 then 11. An error is logged, shown as a
 * toast and sets status 3 only.
 */
package app.flutter;

import android.content.Context;
import android.os.Handler;

import io.flutter.plugin.common.MethodChannel;

class ScoreDataCallback implements MethodChannel.Result {
    final Handler handler;
    final Context context;

    ScoreDataCallback(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void success(Object flutterResponse) {

        if (flutterResponse != null) {
            AppHelper.log("MyApp", "WIDGET: Back in Java: scoreData is " + flutterResponse);

            // 移除 handler 中所有待处理的回调和消息
            handler.removeCallbacksAndMessages(null);

            AppHelper.refreshWidgets(context);

            AppHelper.setStatus(context, 3);

            AppHelper.setStatus(context, 11);
        }
    }

    @Override
    public void error(String errorCode, String errorMessage,
                      Object errorDetails) {
        AppHelper.log("MyApp",
                "F_FLUTTER: getScoreDataFromFlutter In error() " + errorMessage);
        AppHelper.showToast(context, errorMessage + "");

        AppHelper.setStatus(context, 3);
    }

    @Override
    public void notImplemented() {
    }
}
