// Stand-in for the OneSignal SDK, which can't be reached here: init and the log level are only
// recorded; a permission request answers whether POST_NOTIFICATIONS is granted.
package com.onesignal;

import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.debug.LogLevel;

public class OneSignal {

    static Context context;
    static String appId;
    static LogLevel logLevel;

    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context.getApplicationContext();
        OneSignal.appId = appId;
    }

    public static Debug getDebug() {
        return new Debug();
    }

    public static Notifications getNotifications() {
        return new Notifications();
    }

    public static class Debug {
        public void setLogLevel(LogLevel level) {
            logLevel = level;
        }
    }

    public static class Notifications {
        public void requestPermission(boolean fallbackToSettings, Continue<Boolean> continuation) {
            boolean granted = context != null && context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            continuation.resume(new ContinueResult<>(true, granted));
        }
    }
}
