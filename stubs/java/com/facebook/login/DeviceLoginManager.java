// Stand-in for the Facebook SDK's DeviceLoginManager: the login manager a TV device uses.
package com.facebook.login;

public class DeviceLoginManager extends LoginManager {
    private static DeviceLoginManager instance;

    private DeviceLoginManager() {
    }

    public static synchronized DeviceLoginManager getInstance() {
        if (instance == null) {
            instance = new DeviceLoginManager();
        }
        return instance;
    }
}
