// Stand-in for the Unity Ads SDK's WebRequestEvent (3.x): how a web request ended.
package com.unity3d.services.core.request;

public enum WebRequestEvent {
    COMPLETE,
    FAILED
}
