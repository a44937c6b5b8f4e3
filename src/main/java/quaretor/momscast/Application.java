/*
 * Counts started activities through callbacks it registers on itself, so getAppStatus reports
 * FOREGROUND exactly while that count is positive and mContext follows each onActivityStarted.
 * Registration happens in onCreate, so no activity is counted before it runs; the other callbacks
 * do nothing.
 */
package quaretor.momscast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the activity lifecycle: the app is in the FOREGROUND while one of its activities is
 * started, and mContext is the activity started last, null when none is.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    public enum AppStatus { BACKGROUND, FOREGROUND }

    public static Context mContext;
    private static int started_count = 0;

    public static AppStatus getAppStatus() {
        return started_count > 0 ? AppStatus.FOREGROUND : AppStatus.BACKGROUND;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Statics outlive an Application instance, so both are reset before registering; a new
        // instance then starts in BACKGROUND with no context.
        started_count = 0;
        mContext = null;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started_count++;
        mContext = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started_count--;
        // Only the last stop clears mContext; stopping one of two started activities leaves it
        // pointing where it was.
        if (started_count == 0) {
            mContext = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
