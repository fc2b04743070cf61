/*
 * Tracks the app's visibility by counting lifecycle callbacks from every activity it is registered
 * for, in static counters that only ever increase. isApplicationVisible compares starts with
 * stops, and isApplicationInForeground compares resumes with pauses.
 */
package com.selmelia.royaljourney2.google;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = "LifeCycleHandler";
    /**
     * Static, so every instance and the static checks share one set of counts.
     */
    private static int paused = 0;
    private static int resumed = 0;
    private static int stopped = 0;
    private static int started = 0;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        started++;
        Log.d(TAG, "onActivityStarted: " + LifeCycleHandler.started);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        Log.d(TAG, "onActivityResumed: " + LifeCycleHandler.resumed);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
        Log.d(TAG, "onActivityPaused: " + LifeCycleHandler.paused);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        stopped++;
        Log.d(TAG, "onActivityStopped: " + LifeCycleHandler.stopped);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /**
     * Example: A starts and resumes, then B opens: A pauses, B starts and resumes, A stops, giving
     * started 2, stopped 1, resumed 2, paused 1, so both checks return true.
     */
    public static boolean isApplicationVisible() {
        Log.d(TAG, "isApplicationVisible: " + (started > stopped));
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        Log.d(TAG, "isApplicationInForeground: " + (resumed > paused));
        return resumed > paused;
    }

}
