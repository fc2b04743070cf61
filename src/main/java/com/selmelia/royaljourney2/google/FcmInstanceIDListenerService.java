/*
 * Receives each new Firebase messaging token, logs it, hands it to MSupport.refreshFcmToken and
 * then sets a static flag.
 */
package com.selmelia.royaljourney2.google;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.selmelia.mengine.lib.MSupport;

public class FcmInstanceIDListenerService extends FirebaseMessagingService {

    /**
     * Static, so it reflects any token seen in this process and starts false again after each
     * process restart.
     */
    private static boolean tokenReceived = false;
    private String TAG = "FcmInstanceIDListenerService";

    public static boolean isTokenReceived() {
        return tokenReceived;
    }

    @Override
    public void onNewToken(String pToken) {
        Log.d(TAG, "REGISTER TOKEN: " + pToken);
        MSupport.refreshFcmToken(this, pToken);
        tokenReceived = true;
    }

}
