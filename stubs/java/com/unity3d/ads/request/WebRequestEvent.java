// Stand-in for the Unity Ads SDK's WebRequestEvent: how a web request ended.
package com.unity3d.ads.request;

public enum WebRequestEvent {
    COMPLETE,
    FAILED
}
