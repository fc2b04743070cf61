/*
 * Stores push state in the "MEnginePreferences" file. Each new token replaces the old one, and
 * each push's data overwrites the previous push's, so only the latest is kept. All writes use
 * apply.
 */
package com.selmelia.mengine.lib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the push token and the last push's data in MEnginePreferences, where the engine reads
 * preferences (MEngineHelper.getStringForKey("fcm_token"/"push_data", ...)).
 */
public class MSupport {

    private static final String PREFS_NAME = "MEnginePreferences";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_PUSH_DATA = "push_data";

    public static void refreshFcmToken(Context context, String token) {
        // A null token is stored as "", so getFcmToken never returns null.
        prefs(context).edit().putString(KEY_FCM_TOKEN, token != null ? token : "").apply();
    }

    /**
     * The kept token, "" before one came.
     */
    public static String getFcmToken(Context context) {
        return prefs(context).getString(KEY_FCM_TOKEN, "");
    }

    /**
     * The push's data map as a JSON object string.
     */
    public static void handlePush(Context context, Map<String, String> data) {
        if (data == null) {
            return;
        }
        // JSONObject(Map) turns each entry into a string member, e.g. {title=Hi} becomes
        // {"title":"Hi"}.
        prefs(context).edit().putString(KEY_PUSH_DATA, new JSONObject(data).toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
