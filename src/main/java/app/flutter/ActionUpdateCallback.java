/*
 * Handles Flutter's reply to an action update. A non-empty string reply is stored as background
 * score data and sets statuses 11 then 3, plus status 6 when an alert was requested. It then
 * schedules a sync if one is needed. An error is logged, shown as a toast and sets status 3.
 */
package app.flutter;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

/**
 * 处理从 Flutter 动作更新调用返回的评分数据。
 */

class ActionUpdateCallback implements MethodChannel.Result {
    final Context context;
    final boolean sendAlert;

    ActionUpdateCallback(Context context, boolean sendAlert) {
        this.context = context;
        this.sendAlert = sendAlert;
    }

    @Override
    public void success(Object flutterResponse) {

        // A null reply skips everything, including clearPending; an empty string still reaches
        // clearPending.
        if (flutterResponse != null) {
            // The cast requires a String reply; any other type throws ClassCastException here.
            String scoreData = (String) flutterResponse;

            if (!scoreData.isEmpty()) {
                // 保存新的评分数据
                AppHelper.saveString(context, "DartBackgroundScoreData", scoreData);

                AppHelper.setStatus(context, 11);
                AppHelper.setStatus(context, 3);

                if (sendAlert) {
                    AppHelper.setStatus(context, 6);
                }

                // 如果需要同步，安排同步
                if (AppHelper.needsSync(context)) {
                    AppHelper.scheduleSync(context);
                }
            }

            AppHelper.clearPending(context, null);
        }
    }

    @Override
    public void error(String errorCode, String errorMessage,
                      Object errorDetails) {

        AppHelper.log("MyApp",
                "F_FLUTTER: updateActionInFlutter In error() " + errorMessage);
        // Concatenation turns a null message into the text "null" for the toast.
        AppHelper.showToast(context, errorMessage + "");

        AppHelper.setStatus(context, 3);
    }

    @Override
    public void notImplemented() {
    }
}
