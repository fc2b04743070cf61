// Stand-in for the Unity Ads SDK's WebViewEventCategory (3.x): the event categories the bridge maps names to.
package com.unity3d.services.core.webview;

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
