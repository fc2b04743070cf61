/*
 * MainActivity hands its build-specific steps to this helper, which keeps the activity for its
 * whole life and works through it. It reads string resources for the tracking settings, reads the
 * token from MSupport's preferences, and relaunches GameStartActivity. The activity reference is
 * its only state.
 */
package com.selmelia.royaljourney2.google;

import android.content.Intent;

import com.selmelia.mengine.lib.MFacebookManager;
import com.selmelia.mengine.lib.MSupport;

/**
 * The store build's part of MainActivity: Facebook start, AppsFlyer settings, the restart after a
 * restored instance, and the push token.
 */
public class MainActivityHelper {

    private final MainActivity activity;

    public MainActivityHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        // Nothing to set up at creation in this build.
    }

    public void initializeSDK() {
        MFacebookManager.initialize(activity);
    }

    public String getAppsFlyerDevKey() {
        // The string resource is read on every call; nothing is cached.
        return activity.getString(R.string.appsflyer_dev_key);
    }

    /**
     * The out-of-store channel; empty in the store build.
     */
    public String getAppsflyerChannel() {
        return activity.getString(R.string.appsflyer_channel);
    }

    /**
     * The restored instance has finished, so the game starts again from its launcher.
     */
    public void handleOnStop() {
        Intent intent = new Intent(activity, GameStartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public boolean isDeviceTokenRefreshed() {
        // This reports whether FcmInstanceIDListenerService has seen a token, which is checked
        // apart from whether the stored token is non-empty.
        return FcmInstanceIDListenerService.isTokenReceived();
    }

    public String getDeviceToken() {
        return MSupport.getFcmToken(activity);
    }

    /**
     * Only an instant build has MStats parameters; this is the installed build.
     */
    public String getInstantAppMStatsParams() {
        return "";
    }
}
