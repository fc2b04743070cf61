// Stand-in for the Unity Ads SDK's WebViewEventCategory: the event categories the bridge maps names to.
package com.unity3d.ads.webview;

public enum WebViewEventCategory {
    ADUNIT,
    VIDEOPLAYER,
    REQUEST,
    RESOLVE,
    CACHE,
    CONNECTIVITY,
    STORAGE,
    BROADCAST,
    LIFECYCLE
}
