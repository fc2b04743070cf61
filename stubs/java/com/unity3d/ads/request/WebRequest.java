// Stand-in for the Unity Ads SDK's WebRequest: named by the bridge as a class only; it sends nothing.
package com.unity3d.ads.request;

public class WebRequest {
}
