// Stand-in for the Facebook SDK's FacebookSdk: keeps the client token and the auto-log switch.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static String clientToken;
    private static boolean autoLogAppEventsEnabled = true;

    private FacebookSdk() {
    }

    public static synchronized void setClientToken(String token) {
        clientToken = token;
        Log.i(TAG, "setClientToken(" + token + ")");
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
        Log.i(TAG, "setAutoLogAppEventsEnabled(" + enabled + ")");
    }
}
