/*
 * Declares a broadcast receiver whose onReceive is empty, so any broadcast delivered to it is
 * received and ignored.
 */
package com.selmelia.royaljourney2.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClientReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
