// Stand-in for the Unity Ads SDK's UnityAds: keeps the listeners it is given; shows no ad and fetches nothing.
package com.unity3d.ads;

import java.util.ArrayList;
import java.util.List;

public final class UnityAds {
    private static final String VERSION = "3.0.0";
    private static final List<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();

    /**
     * These three enums have no constants here, unlike the SDK, so no state, error or finish
     * result can be passed.
     */
    public enum PlacementState {
    }

    public enum UnityAdsError {
    }

    public enum FinishState {
    }

    private UnityAds() {
    }

    /** This stand-in's own version. */
    public static String getVersion() {
        return VERSION;
    }

    /** The listener set (or the first one added), or null. */
    public static synchronized IUnityAdsListener getListener() {
        return listeners.isEmpty() ? null : listeners.get(0);
    }

    /** Replaces all listeners with this one (none for null). */
    public static synchronized void setListener(IUnityAdsListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }
}
