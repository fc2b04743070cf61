// Replacement for the OpenUDID library's manager: sync makes a random 64-bit id once per install
// and keeps it in the app's preferences; getOpenUDID answers it (null before the first sync).
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY_ID = "openudid";

    private static String openUDID;

    /**
     * This runs at once and asks no other app, unlike the OpenUDID library, whose sync gathers ids
     * from other installed apps before settling.
     */
    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = String.format("%016x", new SecureRandom().nextLong());
            prefs.edit().putString(KEY_ID, id).commit();
        }
        openUDID = id;
    }

    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
