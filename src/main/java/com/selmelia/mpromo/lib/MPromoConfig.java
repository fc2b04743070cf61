/*
 * Holds the settings MPromo is initialized with: a developer-mode flag fixed at construction and
 * an optional deep-link listener that stays null until set, in which case MPromo skips deep-link
 * delivery.
 */
package com.selmelia.mpromo.lib;

import android.net.Uri;

public class MPromoConfig {

    private boolean developerMode;

    private MPromoDeeplinkResponseListener deeplinkResponseListener = null;

    public MPromoConfig(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public MPromoDeeplinkResponseListener getDeeplinkResponseListener() {
        return deeplinkResponseListener;
    }

    public void setDeeplinkResponseListener(MPromoDeeplinkResponseListener deeplinkResponseListener) {
        this.deeplinkResponseListener = deeplinkResponseListener;
    }

    public interface MPromoDeeplinkResponseListener {
        boolean launchReceivedDeeplink(Uri deepLink);
    }

}
