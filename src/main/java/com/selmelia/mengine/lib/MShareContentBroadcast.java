/*
 * Stores the component the user picked in the share chooser, flattened to "package/class" form, or
 * "" when the extra is absent. apply updates the in-memory preferences at once and writes to disk
 * later.
 */
package com.selmelia.mengine.lib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The share chooser's callback: keeps the chosen app's component where
 * MEngineActivity.onActivityResult reads it ("share_content_file"/"share_chosen_component").
 */
public class MShareContentBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        context.getSharedPreferences("share_content_file", Context.MODE_PRIVATE).edit()
                .putString("share_chosen_component", chosen != null ? chosen.flattenToString() : "")
                .apply();
    }
}
