// Stand-in for Firebase Crashlytics: one instance per process that logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /**
     * Each call only writes to Logcat; nothing is kept or sent to Crashlytics.
     */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId: " + identifier);
    }

    public void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey: " + key + " = " + value);
    }
}
