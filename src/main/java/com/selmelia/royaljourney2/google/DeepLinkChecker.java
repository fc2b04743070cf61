/*
 * Records which of a fixed set of markers appear in an incoming URI by flagging each one as
 * "active" in shared preferences.
 */
package com.selmelia.royaljourney2.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

class DeepLinkChecker {

    private static String[] deepLinksList = {"sony_exclusive","samsung_exclusive"} ;// list of deep links to check

    static void checkDeepLink(Context context, Uri uri)
    {
        if(uri != null)
            for(String deepLink: deepLinksList) {
                // Matches anywhere in the whole URI string, so one link can flag several markers;
                // apply writes asynchronously.
                if (uri.toString().contains(deepLink)) {
                    SharedPreferences preferences = context.getSharedPreferences("MEnginePreferences", Context.MODE_PRIVATE); // save deep link for future
                    SharedPreferences.Editor preferenceEditor = preferences.edit();
                    preferenceEditor.putString(deepLink, "active");
                    preferenceEditor.apply();
                }
            }
    }

}
