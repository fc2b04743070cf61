/*
 * Passes the "referrer" extra straight through; when the extra is missing it arrives as null,
 * which CampaignHandler ignores without writing anything.
 */
package com.selmelia.royaljourney2.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the install referrer to CampaignHandler, which keeps its UTM values.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CampaignHandler.getInstance().sendReferrer(intent.getStringExtra("referrer"), context);
    }
}
