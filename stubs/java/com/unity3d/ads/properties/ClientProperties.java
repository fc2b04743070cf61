// Stand-in for the Unity Ads SDK's ClientProperties: the game id, which only the service's initialisation sets.
package com.unity3d.ads.properties;

public final class ClientProperties {
    private ClientProperties() {
    }

    /** The service is never initialised here, so there is no game id: null. */
    public static String getGameId() {
        return null;
    }
}
