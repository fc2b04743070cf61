/*
 * The static block runs when the class is first loaded, which is before Application.onCreate and
 * so before any component code in the process.
 */
package com.selmelia.royaljourney2.google;

import android.app.Application;

/**
 * Loads the engine library once for the process, before any activity or receiver runs:
 * MainActivity calls natives before super.onCreate, and InstallReceiver can create MPromo before
 * any activity. LifeCycleHandler is registered here, before the first activity starts, so its
 * counters balance.
 */
public class MainApplication extends Application {

    static {
        System.loadLibrary("mengine");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new LifeCycleHandler());
    }
}
